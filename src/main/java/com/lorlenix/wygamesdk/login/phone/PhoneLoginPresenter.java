/*
 * Runs phone verification-code login. sendSmsCode and login both read the country code and full
 * number from the view, reject a number that fails ResourceUtils.isPhoneNumberValid, and call the
 * model. Each response body is parsed as JSON, and any status other than ok is shown as the
 * server's errmsg. A successful login stores the user in SdkConfig, saves the account and reports
 * success through Api. Then, based on the server's action list, it opens the bind-phone or
 * real-name screen or closes the login dialog.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.app.Activity;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.EncryptUtil;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * 手机登录页逻辑
 * */
public class PhoneLoginPresenter implements PhoneLoginContract.PhoneLoginPresenterContract {

    private PhoneLoginContract.PhoneLoginViewContract view;
    private PhoneLoginContract.PhoneLoginModelContract model;

    public PhoneLoginPresenter(PhoneLoginContract.PhoneLoginViewContract view,PhoneLoginContract.PhoneLoginModelContract model){
        this.model=model;
        this.view=view;
        // Binding here means the view holds its presenter as soon as this constructor finishes.
        this.view.setPresenter(this);
    }

    @Override
    public void sendSmsCode() {
        // 获取 view 层的国家号码
        String countryCode = view.getCountryCode();
        // 获取 view 层的手机号码
        String telPhoneNumber = view.getFullPhoneNumber();

        // 验证号码国家一致性
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(telPhoneNumber) && !ResourceUtils.isPhoneNumberValid(telPhoneNumber, countryCode)) {
            // Reached only when both values are non-empty and validation fails; an empty code or
            // number skips the check and the request is still sent.
            view.showToast(ResourceUtils.getString(ResourceUtils.getId("please_enter_the_correct_phone_number","string")));
            return;
        }

        // 请求手机验证码
        model.requestSmsCode(countryCode, telPhoneNumber, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // Parsing and UI updates are delegated, and failures during that handling are
                // caught there rather than reaching onError.
                handleSmsCodeResponse(responseBody);
            }

            @Override
            public void onError(Throwable e) {
                // Transport failures, rather than a non-ok status, land here with the generic
                // send-error toast.
                e.printStackTrace();
                view.showToast(ResourceUtils.getString(ResourceUtils.getId("verification_code_send_error", "string")));
            }

            @Override
            public void onComplete() {

            }
        });

    }

    // 处理短信验证响应结果
    private void handleSmsCodeResponse(ResponseBody responseBody) {
        try {
            // Reads the whole body as a string before parsing; a null status or malformed JSON
            // throws and is caught below.
            ResultSmsCodeBody result = JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultSmsCodeBody.class);
            if (result != null) {
                if (!result.getStatus().equals("ok")) {
                    LogUtils.log(result.getErrmsg());
                    view.showToast(result.getErrmsg());
                    return;
                }
                // The countdown starts only on an ok status, so a rejected request leaves the send
                // button enabled for another try.
                view.startCountdown();
                view.showToast(ResourceUtils.getString(ResourceUtils.getId("verification_code_sent", "string")));
            } else {
                view.showToast(ResourceUtils.getString(ResourceUtils.getId("verification_code_send_error", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.showToast(ResourceUtils.getString(ResourceUtils.getId("verification_code_send_error", "string")));
        }

    }

    @Override
    public void login(Activity activity) {
        // 获取 view 层的国家号码
        String countryCode = view.getCountryCode();
        // 获取 view 层的手机号码
        String telPhoneNumber = view.getFullPhoneNumber();

        // 验证号码国家一致性
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(telPhoneNumber) && !ResourceUtils.isPhoneNumberValid(telPhoneNumber, countryCode)) {
            // Same rule as in sendSmsCode: only a non-empty number that fails validation is
            // rejected.
            view.showToast(ResourceUtils.getString(ResourceUtils.getId("please_enter_the_correct_phone_number","string")));
            return;
        }

        // 获取 view 层的验证码
        String verificationCode = view.getVerificationCode();

        // 判空操作
        if (TextUtils.isEmpty(verificationCode)) {
            // 提示用户输入验证码
            view.showToast(ResourceUtils.getString(ResourceUtils.getId("please_enter_verification_code","string")));
            // Checked after the number, so a bad number is reported before a missing code.
            return;
        }
        // 登录
        model.loginByPhone(activity,countryCode,telPhoneNumber,verificationCode, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // telPhoneNumber is the full number with its prefix, later saved as the account's
                // bound phone.
                handleLoginResponse(activity, telPhoneNumber, responseBody);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.showToast(ResourceUtils.getString(ResourceUtils.getId("login_fail_please_check_network","string")));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // 处理登录响应结果
    private void handleLoginResponse(Activity activity, String telPhoneNumber, ResponseBody responseBody) {
        try {
            // A null result, a missing user or any exception all end in the same network-failure
            // toast; only a non-ok status shows the server's own message.
            ResultLoginBody result = JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultLoginBody.class);
            if (result != null) {
                // 登录失败
                if (!result.getStatus().equals("ok")) {
                    LogUtils.log(result.getErrmsg());
                    view.showToast(result.getErrmsg());
                    return;
                }
                if (result.getUser() != null) {
                    // When created is 1, the user id is also passed to fusionRegister with type
                    // mobile before login continues.
                    if (result.getUser().getCreated().equals("1")) {
                        FusionUtil.getInstance().fusionRegister("mobile", result.getUser().getId());
                    }

                    // The in-memory AccountInfo keeps the password as returned, uses an empty bind
                    // phone, and records the current time in milliseconds.
                    AccountInfo info = new AccountInfo(result.getUser().getId(),result.getUser().getName(),
                            result.getUser().getPassword(),result.getUser().getToken(),
                            ResourceUtils.getString(ResourceUtils.getId("login_type_phone_verification_code","string")),""
                            ,System.currentTimeMillis());
                    // 登录成功，处理后续的手机绑定或实名认证
                    handleLoginResult(activity,info,result, telPhoneNumber);

                } else {
                    view.showToast(ResourceUtils.getString(ResourceUtils.getId("login_fail_please_check_network", "string")));
                }
            } else {
                view.showToast(ResourceUtils.getString(ResourceUtils.getId("login_fail_please_check_network", "string")));
            }
        } catch (Exception e) {
            // 登录失败
            e.printStackTrace();
            view.showToast(ResourceUtils.getString(ResourceUtils.getId("login_fail_please_check_network","string")));
        }
    }

    private void handleLoginResult(Activity activity,AccountInfo info, ResultLoginBody result, String telPhoneNumber) {
        // action collects the phone-binding requirement and realAction the real-name one; each
        // stays empty when the server sends no matching entry.
        String action = "";
        String realAction = "";

        boolean isSubscribed = false;
        // 解析多个操作
        List<ResultLoginActions> list = result.getActions();
        if (list != null && list.size() > 0) {
            for (ResultLoginActions loginAction : list) {
                // If a type repeats, the last entry wins; a force value of 1 turns an entry into
                // its _must form.
                if (loginAction.getType().equals("subscribe")) {
                    isSubscribed = true;
                }
                if (loginAction.getType().equals("mobile")) {
                    action = "mobile";
                    if (loginAction.getForce().equals("1")) {
                        action = "mobile_must";
                    }
                }
                if (loginAction.getType().equals("real_name")) {
                    realAction = "real_name";
                    if (loginAction.getForce().equals("1")) {
                        realAction = "real_name_must";
                    }
                }
            }
            // With both parts present they are joined by &, so mobile_must and real_name give
            // mobile_must&real_name. With one part present, action becomes just that part. With
            // neither, action stays empty.
            if (!action.equals("") && !realAction.equals("")) {
                action = action + "&" + realAction;
            } else if (!action.equals("") || !realAction.equals("")) {
                action = action + realAction;
            }
        }

        // 是否关注
        SdkConfig.isSubscribed = isSubscribed;
        // 保存用户信息
        SdkConfig.uid = info.getUid();
        // Session fields are set before the account is saved and before callBackCpSuccess, so code
        // reached from that callback sees the new uid, token and name.
        SdkConfig.token = result.getUser().getToken();
        
        // The saved password goes through EncryptUtil.encrypt, and the full phone number is stored
        // as the bound phone.
        SdkConfig.userName = result.getUser().getName();
        // 保存账号
        model.saveAccount(result.getUser().getId(), result.getUser().getName(),
                EncryptUtil.encrypt(result.getUser().getPassword()), result.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getId("login_type_phone_verification_code","string")), telPhoneNumber);

        // 回调给cp
        Api.getInstance().callBackCpSuccess(activity,result, action);

        // A non-empty action picks the follow-up screen; an empty one falls through to closing the
        // login dialog.
        if (!action.equals("")) {
            switch (action) {
                case "mobile":                    //绑定手机:非必做
                    // 是否需要持续提醒
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("key_no_remind_again",
                            "string")), false)) {
                        // Optional binding is skipped when the user chose not to be reminded
                        // within the last 24 hours. The window is 24*60*60*1000 = 86400000 ms, so
                        // a choice stored 3 hours ago (10800000 ms) closes the dialog instead.
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long current = System.currentTimeMillis();
                        if (current - time < 24 * 60 * 60 * 1000) {
                            view.dismissLoginDialog();
                            return;
                        }
                    }
                    // 打开手机绑定界面
                    view.showBindPhone(info,"mobile");
                    break;
                case "mobile_must":
                    view.showBindPhone(info,"mobile_must");
                    break;
                case "real_name":               //实名:非必做
                    view.showRealName(info,false);
                    break;
                case "real_name_must":
                    view.showRealName(info,true);
                    break;
                case "mobile&real_name":     //绑定手机:非必做;实名:非必做
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("key_no_remind_again",
                            "string")), false)) {
                        // Same 24-hour suppression, but skipping the binding still shows real-name
                        // verification as optional.
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long current = System.currentTimeMillis();
                        if (current - time < 24 * 60 * 60 * 1000) {
                            // 显示实名
                            view.showRealName(info,false);
                            return;
                        }
                    }
                    view.showBindPhone(info,"mobile&real_name");
                    break;
                case "mobile&real_name_must":  //绑定手机:非必做;实名:必做
                    if (SpUtils.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getId("key_no_remind_again",
                            "string")), false)) {
                        long time = SpUtils.getInstance().getLong("key_no_remind_again_time");
                        long current = System.currentTimeMillis();
                        // Within the window the optional binding is skipped and mandatory
                        // real-name verification is shown directly.
                        if (current - time < 24 * 60 * 60 * 1000) {
                            view.showRealName(info,true);
                            return;
                        }
                    }
                    view.showBindPhone(info,"mobile&real_name_must");
                    break;
                case "mobile_must&real_name": //绑定手机:必做;实名:非必做
                    // Mandatory binding ignores the no-remind setting, and the combined action is
                    // passed on to the bind-phone screen.
                    view.showBindPhone(info,"mobile_must&real_name");
                    break;
                case "mobile_must&real_name_must": //绑定手机:必做;实名:必做
                    view.showBindPhone(info,"mobile_must&real_name_must");
                    break;
                default:
                    // Any action string outside the listed combinations just closes the dialog.
                    view.dismissLoginDialog();
                    break;
            }
            return;
        }
        view.dismissLoginDialog();
    }

    @Override
    public void start() {
    }

}
