/*
 * Declares the model, presenter and view of the visitor login page. A click in the view calls
 * presenter.login, which starts model.visitorLogin and then asks the view to close.
 */
package com.lorlenix.wygamesdk.login.visitor;

import android.app.Activity;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

/**
 * 游客登录页的 Model、Presenter、View
 */
public interface VisitorRegisterContract {
    interface VisitorRegisterModelContract {
        /** 游客登录：已存游客账号时校验 token，否则注册新游客；结果经 SdkMainController.loginCallback 通知游戏 */
        void visitorLogin(Activity activity);
    }

    interface VisitorRegisterPresenterContract extends BasePresenter {
        void login(Activity activity);
    }

    interface VisitorRegisterViewContract extends BaseView<VisitorRegisterPresenterContract> {
        /** 关闭登录弹窗 */
        void close();
    }
}
