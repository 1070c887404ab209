/*
 * Defines the first-login screen's MVP contract. The presenter turns user choices into view calls
 * that display the visitor, phone or account login page. It also supplies the saved accounts and a
 * Facebook callback manager. The model contract declares no methods.
 */
package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

public interface FirstLoginContract {
    interface FirstLoginModelContract{

    }

    interface FirstLoginPresenterContract extends BasePresenter{
        /**
         * 打开游客登录页
         * */
        void showVisitorLogin();

        /**
         * 打开手机号登录页
         * */
        void showPhoneLogin();

        /**
         * 打开账号登录页
         * */
        void showAccountLogin();

        /**
         * 获取账号列表
         * */
        List<AccountInfo> getAccountList();

        /**
         * 获取facebook登录回调管理
         * */
        Object getCallbackManager();
    }

    /**
     * Presenter constructors call setPresenter on the view, so a view holds its presenter as soon
     * as that presenter is built.
     */
    interface FirstLoginViewContract extends BaseView<FirstLoginPresenterContract>{
        /**
         * 显示账号登录页,isLoginView 为 true 时显示登录,为 false 时显示注册
         * */
        void displayAccountLogin(boolean isLoginView);

        /**
         * 显示游客登录页
         * */
        void displayVisitorLogin();

        /**
         * 显示手机号登录页
         * */
        void displayPhoneLogin();

    }
}
