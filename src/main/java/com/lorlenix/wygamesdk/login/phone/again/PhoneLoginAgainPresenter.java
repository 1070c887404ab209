/*
 * Drives the re-login page for one stored AccountInfo. autoLogin passes a password-mode account
 * straight to a token login and closes the dialog. login reads the password or SMS code from the
 * view and sends it through the account model or the phone model. Both branches share the observer
 * from WyAccountLoginPresenter.loginObserver, so replies are parsed, saved and routed as on the
 * account page.
 */
package com.lorlenix.wygamesdk.login.phone.again;

import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginModel;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountLoginModel;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountLoginPresenter;
import com.lorlenix.wygamesdk.utils.EncryptUtil;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;

import okhttp3.ResponseBody;

/**
 * 已存手机账号再次登录页逻辑；account 为本机保存的该手机号账号
 */
public class PhoneLoginAgainPresenter implements PhoneLoginAgainContract.PhoneLoginAgainPresenter {
    private final PhoneLoginAgainContract.PhoneLoginAgainView view;
    private final AccountInfo account;
    /**
     * One phone model serves both the SMS code request and the code login.
     */
    private final PhoneLoginModel phoneModel = new PhoneLoginModel();

    public PhoneLoginAgainPresenter(PhoneLoginAgainContract.PhoneLoginAgainView view, AccountInfo account) {
        this.view = view;
        this.account = account;
        this.view.setPresenter(this);
    }

    private static String str(String name) {
        return ResourceUtils.getString(ResourceUtils.getResId(name, "string"));
    }

    /** 保存的号码带区号（区号都是 "+" 加两位，如 "+66"） */
    private static String countryCode(String phone) {
        // Takes the first three characters when the number starts with "+" and is longer than
        // three, so "+6612345678" gives "+66". "+66" alone, a number without "+", or null give an
        // empty string.
        return phone != null && phone.startsWith("+") && phone.length() > 3 ? phone.substring(0, 3) : "";
    }

    @Override
    public void start() {
    }

    @Override
    public void autoLogin(String phoneNum, boolean keepLogin) {
        // phoneNum is not read. In code mode, or when the view has no activity, nothing happens
        // and the dialog stays open.
        if (keepLogin && view.getActivity() != null) {
            Api.getInstance().tokenLogin(view.getActivity(), account);
            SdkMainController.dismissLoginDialog();
        }
    }

    @Override
    public void switchToCodeLogin() {
        view.showCodeLogin();
    }

    @Override
    public void switchToPwdLogin() {
        view.resetLoginView();
    }

    @Override
    public void getVerificationCode(String phoneNum) {
        // The country code is cut from the same number that is also sent in full.
        phoneModel.requestSmsCode(countryCode(phoneNum), phoneNum, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    ResultSmsCodeBody result = JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultSmsCodeBody.class);
                    // Status "ok" shows the sent message, and any other status shows the server's
                    // errmsg. A read or parse failure goes to the catch below.
                    view.showToast("ok".equals(result.getStatus()) ? str("verification_code_sent") : result.getErrmsg());
                } catch (Exception e) {
                    view.showToast(str("verification_code_send_error"));
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showToast(str("verification_code_send_error"));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 结果与账号登录页同样处理；账号仍按手机登录类型和号码保存，下次还会进入本页
     */
    @Override
    public void login(boolean keepLogin) {
        String phone = account.getPhone();
        // Both modes use this observer with the phone login type and the saved phone, so a
        // successful login is saved again as a phone account.
        Observer<ResponseBody> callback = WyAccountLoginPresenter.loginObserver(view.getActivity(), view,
                str("login_type_phone_verification_code"), phone);
        if (keepLogin) {
            String pwd = view.getPwd();
            // The minimum comes from the integer resource pwd_min_length. A shorter password stops
            // here with a toast.
            if (pwd.length() < ResourceUtils.getInteger(ResourceUtils.getResId("pwd_min_length", "integer"))) {
                view.showToast(str("pwd_length"));
                return;
            }
            // Password mode logs in with the saved account name, not the phone number, through the
            // account model.
            new WyAccountLoginModel().login(account.getAccount(), EncryptUtil.encrypt(pwd), callback);
        } else {
            String code = view.getCode();
            if (TextUtils.isEmpty(code)) {
                view.showToast(str("please_enter_verification_code"));
                return;
            }
            phoneModel.loginByPhone(view.getActivity(), countryCode(phone), phone, code, callback);
        }
    }
}
