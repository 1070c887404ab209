/*
 * Defines the three roles of the phone-binding screen. The model sends the SMS code and the bind
 * request and reports the raw HTTP response to an RxJava Observer. The presenter starts those
 * requests. The view supplies the country code, full phone number and SMS code and reacts with a
 * countdown, a toast or success.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

import okhttp3.ResponseBody;

public interface BindPhoneContract {
    interface BindPhoneModel {

        void sendVerificationCode(final String countryCode, String phone,
                                  Observer<ResponseBody> callback);

        void bindPhone(final String countryCode, String phone, String code, String uid,
                       Observer<ResponseBody> callback);
    }

    interface BindPhonePresenter extends BasePresenter {

        /**
         * uid identifies the account the number is bound to; the phone number and code are
         * available through the view getters.
         */
        void submitBind(String countryCode, String uid);

        void requestVerificationCode();
    }

    interface BindPhoneView extends BaseView<BindPhonePresenter> {

        String getFullPhone();

        String getCountryCode();

        String getSmsCode();

        void onBindSuccess();

        void startCountDown();

        void showToast(String msg);
    }
}
