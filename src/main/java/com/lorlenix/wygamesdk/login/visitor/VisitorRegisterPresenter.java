/*
 * Links the visitor page view and model: login starts the visitor login through the model and then
 * closes the dialog.
 */
package com.lorlenix.wygamesdk.login.visitor;

import android.app.Activity;

/**
 * 游客登录页逻辑：发起游客登录后关闭弹窗，结果由登录回调交给游戏
 */
public class VisitorRegisterPresenter implements VisitorRegisterContract.VisitorRegisterPresenterContract {
    private final VisitorRegisterContract.VisitorRegisterViewContract view;
    private final VisitorRegisterContract.VisitorRegisterModelContract model;

    public VisitorRegisterPresenter(VisitorRegisterContract.VisitorRegisterViewContract view,
                                    VisitorRegisterContract.VisitorRegisterModelContract model) {
        this.view = view;
        this.model = model;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void login(Activity activity) {
        model.visitorLogin(activity);
        // Closes right after the request starts, without waiting for its result.
        view.close();
    }
}
