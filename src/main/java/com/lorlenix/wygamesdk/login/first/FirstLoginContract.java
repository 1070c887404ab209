package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

/**
 * Groups the model, presenter and view roles of the first login page, so each side depends only on
 * these interfaces.
 */
public interface FirstLoginContract {
    interface FirstLoginModelContract{

    }

    interface FirstLoginPresenterContract extends BasePresenter{
        /**
         * 显示账号列表
         * */
        void showAccountList();

        /**
         * 隐藏账号列表
         * */
        void hideAccountList();

        /**
         * 开始加载
         * */
        void startLoading();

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
     * The view gets its presenter through setPresenter, which FirstLoginPresenter calls from its
     * own constructor.
     */
    interface FirstLoginViewContract extends BaseView<FirstLoginPresenterContract>{
        /**
         * 设置加载动画
         * */
        void setLoading(boolean loading);

        /**
         * 显示账号列表
         * */
        void displayAccountList();

        /**
         * 隐藏账号列表
         * */
        void dismissAccountList();

    }
}
