/*
 * Builds the change-password request parameters from the two passwords with LoginParamsBuilder. It
 * passes them, with the caller's observer, to the shared RetrofitUtils instance.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class ChangePwdModelImpl implements ChangePwdContract.ChangePwdModel {
    @Override
    public void changePwd(String oldPwd, String newPwd, Observer<ResponseBody> callback) {
        RetrofitUtils.getInstance().changePwd(LoginParamsBuilder.getInstance().buildChangePwd(oldPwd, newPwd), callback);
    }
}
