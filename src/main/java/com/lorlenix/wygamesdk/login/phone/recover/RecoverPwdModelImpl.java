/*
 * Turns recovery requests into network calls: each method builds a parameter map with
 * LoginParamsBuilder and passes it, together with the caller's Observer, to the matching
 * RetrofitUtils endpoint, so replies reach the presenter unparsed.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class RecoverPwdModelImpl implements RecoverPwdContract.RecoverPwdModel {
    @Override
    public void requestVerificationCode(String countryCode, String phone, Observer<ResponseBody> responseCallback) {
        // The third builder argument comes from the verification_code_forget_pwd string resource.
        RetrofitUtils.getInstance().getVerificationCode(LoginParamsBuilder.getInstance().buildSmsCodeParams(countryCode, phone, ResourceUtils.getString(ResourceUtils.getResourceId("verification_code_forget_pwd", "string"))), responseCallback);
    }

    @Override
    public void resetPassword(String countryCode, String phone, String verificationCode, String newPassword, Observer<ResponseBody> responseCallback) {
        RetrofitUtils.getInstance().recoverPwd(LoginParamsBuilder.getInstance().resetPwdParams(countryCode, phone, verificationCode, newPassword), responseCallback);
    }
}
