/*
 * Maps phone-login operations onto the RetrofitUtils and LoginParamsBuilder singletons and onto
 * AccountDao. The response to each network call goes to the given Observer.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.app.Activity;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.account.AccountDao;
import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * 手机登录页模块
 * */
public class PhoneLoginModel implements PhoneLoginContract.PhoneLoginModelContract{

    @Override
    public void loginByPhone(Activity activity, String countryCode,final String phoneNumber, String verificationCode, Observer<ResponseBody> callback) {
        // Only the phone-related slots of buildLoginParams are filled, and the rest are empty
        // strings or null. The phone-verification login type string is passed both inside the
        // params and as the request's login type.
        RetrofitUtils.getInstance().login(LoginParamsBuilder.getInstance().buildLoginParams(
                "", "", "", ResourceUtils.getString(ResourceUtils.getId("login_type_phone_verification_code","string")), "",countryCode, phoneNumber, verificationCode,  "", null),
                ResourceUtils.getString(ResourceUtils.getId("login_type_phone_verification_code","string")),callback);
    }

    @Override
    public void requestSmsCode(String countryCode,String phoneNumber, Observer<ResponseBody> callback) {
        // 请求手机验证码
        RetrofitUtils.getInstance().getVerificationCode(LoginParamsBuilder.getInstance().buildSmsCodeParams(countryCode,phoneNumber,ResourceUtils.getString(ResourceUtils.getId("verification_code_login","string"))),callback);
    }

    @Override
    public void saveAccount(String uid, String userName, String password, String token, String loginType,String bindPhoneNumber) {
        // Persists the values as given; the presenter passes the password already run through
        // EncryptUtil.encrypt.
        AccountDao.saveAccount(uid,userName,password,token,
                loginType,bindPhoneNumber);
    }
}
