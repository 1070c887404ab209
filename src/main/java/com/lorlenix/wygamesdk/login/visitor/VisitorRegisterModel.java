/*
 * Passes visitor login straight to Api.getInstance().visitorLogin with the given activity.
 */
package com.lorlenix.wygamesdk.login.visitor;

import android.app.Activity;

import com.lorlenix.wygamesdk.fusion.Api;

/**
 * 游客登录页模块
 */
public class VisitorRegisterModel implements VisitorRegisterContract.VisitorRegisterModelContract {
    @Override
    public void visitorLogin(Activity activity) {
        Api.getInstance().visitorLogin(activity);
    }
}
