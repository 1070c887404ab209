/*
 * Declares the three roles of the password-recovery flow: the model sends network requests and
 * reports raw ResponseBody replies to an Observer, the presenter validates input and triggers
 * those requests, and the view supplies the entered values and shows toasts, the countdown and the
 * recovered credentials.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

import okhttp3.ResponseBody;

public interface RecoverPwdContract {
    public interface RecoverPwdModel {
        void requestVerificationCode(String countryCode, String phone, Observer<ResponseBody> responseCallback);
        void resetPassword(String countryCode, String phone, String verificationCode, String newPassword, Observer<ResponseBody> responseCallback);
    }

    public interface RecoverPwdPresenter extends BasePresenter {
        void recoverPassword();
        void sendVerificationCode();
    }

    public interface RecoverPwdView extends BaseView<RecoverPwdContract.RecoverPwdPresenter> {
        void showToast(String text);
        void showRecoverSuccess(String account, String password);
        String getVerificationCode();
        String getFullPhone();
        String getCountryCode();
        String getNewPassword();
        void startCountDown();
        void goBack();
    }
}
