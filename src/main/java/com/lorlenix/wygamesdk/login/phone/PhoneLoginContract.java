/*
 * Declares the phone-login MVP contract. The view supplies the country code, full number and code,
 * and shows toasts, the countdown and follow-up screens. The presenter validates input and starts
 * requests. The model issues the SMS-code and login requests, reporting each response to an RxJava
 * Observer, and stores accounts.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.app.Activity;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import okhttp3.ResponseBody;

public interface PhoneLoginContract {
    interface PhoneLoginModelContract{
        /**
         * 发起登录请求
         * */
        void loginByPhone(Activity activity, String countryCode,String phoneNumber, String verificationCode, final Observer<ResponseBody> callback);

        /**
         * 请求验证码
         * */
        void requestSmsCode(String countryCode,String phoneNumber, final Observer<ResponseBody> callback);

        /**
         * 保存账号
         * */
        void saveAccount(String uid, String userName, String password, String token,
                         String loginType,String bindPhoneNumber);
    }

    interface PhoneLoginPresenterContract extends BasePresenter{
        /**
         * 发送验证码
         * */
        void sendSmsCode();

        /**
         * 发起登录
         * */
        void login(Activity activity);
    }

    interface PhoneLoginViewContract extends BaseView<PhoneLoginPresenterContract>{

        /**
         * 获取完整的手机号码
         * */
        String getFullPhoneNumber();

        /**
         * Returns only the dialing prefix, while getFullPhoneNumber returns prefix plus number;
         * the presenter sends both to the model.
         */
        String getCountryCode();

        /**
         * 开始倒计时
         * */
        void startCountdown();

        /**
         * 获取输入的验证码
         * */
        String getVerificationCode();

        /**
         * tips提示
         * */
        void showToast(String message);

        /**
         * isMust marks real-name verification as mandatory.
         */
        void showRealName(AccountInfo accountInfo,boolean isMust);

        /**
         * realNameAction carries the action string built at login, such as mobile&real_name, on to
         * the bind-phone screen.
         */
        void showBindPhone(AccountInfo accountInfo,String realNameAction);

        void dismissLoginDialog();
    }
}
