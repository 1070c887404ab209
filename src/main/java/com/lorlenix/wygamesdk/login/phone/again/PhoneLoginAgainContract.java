/*
 * Defines the presenter and view for logging back in with a saved phone account, in password mode
 * or SMS-code mode. The view extends the account-login view, so it also has showToast and
 * onLoginSuccess, and the shared account-login result handler can drive this page.
 */
package com.lorlenix.wygamesdk.login.phone.again;

import android.app.Activity;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountLoginContract;

/**
 * 已存手机账号再次登录页：keepLogin 为 true 是密码模式（自动登录时沿用已存的 token），false 是验证码模式
 */
public interface PhoneLoginAgainContract {
    interface PhoneLoginAgainPresenter extends BasePresenter {
        /** 自动登录：keepLogin 为 true 时用已存账号的 token 登录并关闭弹窗 */
        void autoLogin(String phoneNum, boolean keepLogin);

        void switchToCodeLogin();

        void switchToPwdLogin();

        void getVerificationCode(String phoneNum);

        /** keepLogin 为 true 用账号密码登录，否则用短信验证码登录 */
        void login(boolean keepLogin);
    }

    interface PhoneLoginAgainView extends WyAccountLoginContract.WyAccountLoginViewContract {
        Activity getActivity();

        /** 切到密码模式 */
        void resetLoginView();

        /** 切到验证码模式 */
        void showCodeLogin();

        String getPwd();

        String getCode();
    }
}
