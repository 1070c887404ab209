/*
 * Declares the model, presenter and view for account login and registration. submit checks the
 * input and chooses login or register on the model. Both calls report through one Observer of the
 * raw response body. The view receives toasts and the action string to follow after login.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.app.Activity;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import okhttp3.ResponseBody;

/**
 * 账号登录/注册页的 Model、Presenter、View
 */
public interface WyAccountLoginContract {
    interface WyAccountLoginModelContract {
        /** 账号登录（登录类型 1），password 为加密后的密码 */
        void login(String account, String password, Observer<ResponseBody> callback);

        /** 账号注册，password 为加密后的密码 */
        void register(String account, String password, Observer<ResponseBody> callback);
    }

    interface WyAccountLoginPresenterContract extends BasePresenter {
        /** isLogin 为 true 时登录，否则注册 */
        void submit(Activity activity, String account, String password, boolean isLogin);
    }

    /**
     * Other login pages' views extend this, so the shared login observer can show toasts and
     * success on them too.
     */
    interface WyAccountLoginViewContract extends BaseView<WyAccountLoginPresenterContract> {
        void showToast(String message);

        /** 登录成功，按服务器的 action 进入绑定手机、实名或关闭弹窗 */
        void onLoginSuccess(AccountInfo info, String action);
    }
}
