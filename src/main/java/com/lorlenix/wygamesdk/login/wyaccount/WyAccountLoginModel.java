/*
 * Builds request parameters with LoginParamsBuilder and sends them through RetrofitUtils. The
 * caller's observer gets the raw response.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * 账号登录（类型 1）/注册的请求
 */
public class WyAccountLoginModel implements WyAccountLoginContract.WyAccountLoginModelContract {

    /**
     * Reads the login type from string resource login_type_wk_account on each call.
     */
    private static String type() {
        return ResourceUtils.getString(ResourceUtils.getResId("login_type_wk_account", "string"));
    }

    @Override
    public void login(String account, String password, Observer<ResponseBody> callback) {
        // Only the account, password and type are filled; the other fields are empty strings and
        // the last is null. The type is also passed to login as its own argument.
        RetrofitUtils.getInstance().login(LoginParamsBuilder.getInstance().buildLoginParams("", account, password, type(),
                "", "", "", "", "", null), type(), callback);
    }

    @Override
    public void register(String account, String password, Observer<ResponseBody> callback) {
        RetrofitUtils.getInstance().register(LoginParamsBuilder.getInstance().buildRegisterParams(account, password), callback);
    }
}
