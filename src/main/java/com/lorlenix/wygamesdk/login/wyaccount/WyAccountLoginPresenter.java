/*
 * Checks the account and password, encrypts the password and sends a login or register request,
 * then turns the reply into a saved session. loginObserver and handleLogin are static so other
 * pages can reuse them. They parse the body, write the uid, token, name and subscription flag into
 * SdkConfig, save the account through AccountDao, notify the game through Api.callBackCpSuccess
 * and pass a combined action string to the view. Failures only show toasts.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.app.Activity;
import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.lorlenix.wygamesdk.account.AccountDao;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.EncryptUtil;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;

import okhttp3.ResponseBody;

/**
 * 账号登录/注册页逻辑
 */
public class WyAccountLoginPresenter implements WyAccountLoginContract.WyAccountLoginPresenterContract {

    private final WyAccountLoginContract.WyAccountLoginViewContract view;
    private final WyAccountLoginContract.WyAccountLoginModelContract model;

    public WyAccountLoginPresenter(WyAccountLoginContract.WyAccountLoginViewContract view,
                                   WyAccountLoginContract.WyAccountLoginModelContract model) {
        this.view = view;
        this.model = model;
        this.view.setPresenter(this);
    }

    private static String str(String name) {
        return ResourceUtils.getString(ResourceUtils.getResId(name, "string"));
    }

    @Override
    public void start() {
    }

    /**
     * 账号不能为空，密码不短于 pwd_min_length；发送的是 EncryptUtil.encrypt 后的密码
     */
    @Override
    public void submit(Activity activity, String account, String password, boolean isLogin) {
        if (TextUtils.isEmpty(account)) {
            view.showToast(str("wy_please_enter_account"));
            return;
        }
        // A password shorter than pwd_min_length stops here. The length checked is that of the raw
        // password, before encryption.
        if (password.length() < ResourceUtils.getInteger(ResourceUtils.getResId("pwd_min_length", "integer"))) {
            view.showToast(str("pwd_length"));
            return;
        }
        // Account logins are saved with the account login type and an empty phone, which also
        // makes handleLogin report a new user as "account".
        Observer<ResponseBody> callback = loginObserver(activity, view, str("login_type_wk_account"), "");
        if (isLogin) {
            model.login(account, EncryptUtil.encrypt(password), callback);
        } else {
            model.register(account, EncryptUtil.encrypt(password), callback);
        }
    }

    /**
     * 登录/注册回包的处理，与 PhoneLoginPresenter 相同：状态 "ok" 且有 user 时保存账号（loginType、phone
     * 为本地保存的登录类型和手机号）、更新 SdkConfig、通知游戏（Api.callBackCpSuccess），再把 action
     * （如 "mobile_must&real_name"）交给 view；否则提示服务器的 errmsg 或网络错误。
     */
    public static Observer<ResponseBody> loginObserver(final Activity activity,
                                                       final WyAccountLoginContract.WyAccountLoginViewContract view,
                                                       final String loginType, final String phone) {
        return new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // Read and parse errors, and exceptions thrown inside handleLogin, all end in
                    // the catch below with the network message.
                    handleLogin(activity, view, loginType, phone,
                            JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultLoginBody.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showToast(str("login_fail_please_check_network"));
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("login error: " + e);
                view.showToast(str("login_fail_please_check_network"));
            }

            @Override
            public void onComplete() {
            }
        };
    }

    private static void handleLogin(Activity activity, WyAccountLoginContract.WyAccountLoginViewContract view,
                                    String loginType, String phone, ResultLoginBody result) {
        // A status other than ok shows the server's errmsg. A null result, or an ok reply without
        // a user, shows the network message instead.
        if (result != null && !"ok".equals(result.getStatus())) {
            LogUtils.e(result.getErrmsg());
            view.showToast(result.getErrmsg());
            return;
        }
        if (result == null || result.getUser() == null) {
            view.showToast(str("login_fail_please_check_network"));
            return;
        }
        String uid = result.getUser().getId();
        // A created value of "1" reports a new registration to FusionUtil, tagged "mobile" when a
        // phone is given and "account" otherwise.
        if ("1".equals(result.getUser().getCreated())) {
            FusionUtil.getInstance().fusionRegister(TextUtils.isEmpty(phone) ? "account" : "mobile", uid);
        }
        // 组合 action：手机在前，实名在后，例如 "mobile_must&real_name"
        String mobile = "";
        String realName = "";
        boolean subscribed = false;
        if (result.getActions() != null) {
            // A later action of the same type overwrites an earlier one. Unknown types are
            // ignored.
            for (ResultLoginActions action : result.getActions()) {
                if (action.getType().equals("subscribe")) {
                    subscribed = true;
                } else if (action.getType().equals("mobile")) {
                    // Force "1" makes the step required. For example, mobile with force "1" and
                    // real_name with force "0" give "mobile_must&real_name".
                    mobile = "1".equals(action.getForce()) ? "mobile_must" : "mobile";
                } else if (action.getType().equals("real_name")) {
                    realName = "1".equals(action.getForce()) ? "real_name_must" : "real_name";
                }
            }
        }
        // The "&" appears only when both parts are set. Only real_name gives "real_name", and no
        // actions give an empty string.
        String action = !mobile.isEmpty() && !realName.isEmpty() ? mobile + "&" + realName : mobile + realName;

        // SdkConfig is updated before the account is saved and the callbacks run, so code run from
        // them sees the new uid and token.
        SdkConfig.isSubscribed = subscribed;
        SdkConfig.uid = uid;
        SdkConfig.token = result.getUser().getToken();
        SdkConfig.userName = result.getUser().getName();
        // The stored password is encrypted, while the AccountInfo below keeps the server's value
        // and stamps the current time.
        AccountDao.saveAccount(uid, result.getUser().getName(), EncryptUtil.encrypt(result.getUser().getPassword()),
                result.getUser().getToken(), loginType, phone);
        AccountInfo info = new AccountInfo(uid, result.getUser().getName(), result.getUser().getPassword(),
                result.getUser().getToken(), loginType, phone, System.currentTimeMillis());
        // The game is notified before the view moves on to the next step.
        Api.getInstance().callBackCpSuccess(activity, result, action);
        view.onLoginSuccess(info, action);
    }
}
