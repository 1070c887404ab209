/*
 * Turns the binding screen's two requests into network calls. Each method builds its parameters
 * with LoginParamsBuilder and hands them to RetrofitUtils, and the caller's Observer receives the
 * raw response body.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class BindPhoneModelImpl implements BindPhoneContract.BindPhoneModel {

    @Override
    public void sendVerificationCode(final String countryCode, String phone, Observer<ResponseBody> callback) {
        // The third parameter is the verification_code_bind_phone string resource; the country
        // code and phone come straight from the caller.
        RetrofitUtils.getInstance().getVerificationCode(
                LoginParamsBuilder.getInstance().buildSmsCodeParams(
                countryCode,
                phone,
                ResourceUtils.getString(ResourceUtils.getResId("verification_code_bind_phone", "string"))
                ), callback);
    }

    @Override
    public void bindPhone(String countryCode, String phone, String code, String uid, Observer<ResponseBody> callback) {
        RetrofitUtils.getInstance().bindPhone(
                LoginParamsBuilder.getInstance().buildBindPhoneParams(countryCode, phone, code, uid), callback);
    }
}
