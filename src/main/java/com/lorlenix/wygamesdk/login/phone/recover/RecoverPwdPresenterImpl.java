/*
 * Validates the recovery form and runs the two network steps: sendVerificationCode asks for an SMS
 * code and starts the view's countdown on an "ok" reply, while recoverPassword checks the phone
 * and code and then calls submitNewPassword. The phone and code read in recoverPassword are kept
 * in fields, and submitNewPassword sends those stored values with the encrypted new password, so
 * it must run after recoverPassword. On an "ok" reset reply carrying a user name, the view is
 * shown that name with the new password as typed.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import com.lorlenix.wygamesdk.bean.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.utils.EncryptUtil;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;

import okhttp3.ResponseBody;

public class RecoverPwdPresenterImpl implements RecoverPwdContract.RecoverPwdPresenter {

    private RecoverPwdContract.RecoverPwdView view;
    private RecoverPwdContract.RecoverPwdModel model;
    /**
     * Set by recoverPassword and read later by submitNewPassword; null before the first
     * recoverPassword call.
     */
    private String fullPhone;
    /**
     * Code read in recoverPassword; only a non-empty value reaches submitNewPassword.
     */
    private String verificationCode;

    public RecoverPwdPresenterImpl(RecoverPwdContract.RecoverPwdView view, RecoverPwdContract.RecoverPwdModel model) {
        this.view = view;
        this.model = model;
        // Registers with the view, which stores this presenter for its click handlers.
        view.setPresenter(this);
    }

    @Override
    public void recoverPassword() {
        // 检测手机号码
        fullPhone = view.getFullPhone();
        // The format check uses the view's current country code against the joined phone.
        if (!ResourceUtils.isPhoneNumberValid(fullPhone, view.getCountryCode())) {
            view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("please_enter_the_correct_phone_number", "string")));
            return;
        }
        // 取得验证码
        verificationCode = view.getVerificationCode();
        if (!TextUtils.isEmpty(verificationCode)) {
            // Runs only when the phone passed validation and a code was entered.
            submitNewPassword();
        } else {
            view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("please_enter_verification_code", "string")));
        }
    }

    /**
     * Thin forwarder to the view's success screen.
     */
    private void notifyRecoverSuccess(String account, String password) {
        view.showRecoverSuccess(account, password);
    }

    @Override
    public void sendVerificationCode() {
        String countryCode = view.getCountryCode();
        String phone = view.getFullPhone();
        // With the fragment shown here, getFullPhone always prefixes the country code, so phone is
        // never empty and the format check runs even when no number was typed.
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phone)) {
            if (!ResourceUtils.isPhoneNumberValid(phone, countryCode)) {
                view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("please_enter_the_correct_phone_number", "string")));
                return;
            }
        }
        model.requestVerificationCode(countryCode, phone, new Observer<ResponseBody>() {
            public void handleResponse(ResponseBody responseBody) {
                try {
                    // A null status makes equals throw, which the catch turns into the generic
                    // send error toast; a null parse result gets the same toast.
                    ResultSmsCodeBody resultSmsCodeBean = JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultSmsCodeBody.class);
                    if (resultSmsCodeBean != null) {
                        String status = resultSmsCodeBean.getStatus();
                        if (status.equals("ok")) {
                            view.startCountDown();
                            view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("verification_code_sent", "string")));
                        } else {
                            LogUtils.logError(resultSmsCodeBean.getErrmsg());
                            view.showToast(resultSmsCodeBean.getErrmsg());
                        }
                    } else {
                        view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("verification_code_send_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("verification_code_send_error", "string")));
                }
            }

            @Override
            public void onComplete() {
            }

            // Transport errors on this request show the generic send error toast.
            @Override
            public void onError(Throwable e) {
                view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("verification_code_send_error", "string")));
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                handleResponse(responseBody);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * Empty: nothing is loaded when the screen starts.
     */
    @Override
    public void start() {

    }

    /**
     * Public, but depends on fullPhone and verificationCode having been set by recoverPassword.
     */
    public void submitNewPassword() {

        String countryCode = view.getCountryCode();
        String newPassword = view.getNewPassword();
        // Length is checked on the trimmed password; if pwd_min_length were 6, "abc12" (5
        // characters) is rejected and "abc123" (6) passes.
        int minLength = ResourceUtils.getInteger(ResourceUtils.getResourceId("pwd_min_length", "integer"));
        if (newPassword.length() < minLength) {
            view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("pwd_length", "string")));
        } else {
            // Repeats the phone check on the stored fullPhone, which matters when this method is
            // called directly.
            if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(fullPhone)) {
                if (!ResourceUtils.isPhoneNumberValid(fullPhone, countryCode)) {
                    view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("please_enter_the_correct_phone_number", "string")));
                    return;
                }
            }
            // Only the encrypted value is sent; the plain newPassword is kept for the success
            // screen.
            String newPasswordMD5 = EncryptUtil.encrypt(newPassword);
            model.resetPassword(countryCode, fullPhone, verificationCode, newPasswordMD5, new Observer<ResponseBody>() {
                public void handleResponse(ResponseBody responseBody) {
                    try {
                        ResultResetPwdBody resetPwdBean = JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultResetPwdBody.class);
                        if (resetPwdBean != null) {
                            String status = resetPwdBean.getStatus();
                            if (status.equals("ok")) {
                                // An "ok" reply without a user name ends in the recover_pwd_fail
                                // toast, since the success screen needs the account name.
                                if (resetPwdBean.getUser() != null && resetPwdBean.getUser().getName() != null) {
                                    view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("recover_pwd_successs", "string")));
                                    String account = resetPwdBean.getUser().getName();
                                    notifyRecoverSuccess(account, newPassword);
                                } else {
                                    view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("recover_pwd_fail", "string")));
                                }
                            } else {
                                // Non-ok replies are logged and shown using the reply's own error
                                // message.
                                LogUtils.logError(resetPwdBean.getErrmsg());
                                view.showToast(resetPwdBean.getErrmsg());
                            }
                        } else {
                            view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("recover_pwd_fail", "string")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("recover_pwd_fail", "string")));
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                    // Transport errors and parse failures both end in the recover_pwd_fail toast.
                    view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("recover_pwd_fail", "string")));
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    handleResponse(responseBody);
                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });
        }
    }
}
