/*
 * Runs the SDK's account login, Facebook login, bind and invite flows, and its fusion order flows.
 * Each public entry builds request parameters with LoginParamsBuilder, sends them through
 * RetrofitUtils, parses the JSON reply and reports to SdkMainController.loginCallback or to one of
 * the WyGame static listeners. A successful login ends in registerSuccess, which saves a new
 * account row, or in loginSuccess, which updates a stored token. Both then hand off to
 * resultCpLogin, which builds the LoginInfo with its action type and Facebook bind flag. The
 * Facebook flows share one CallbackManager and a LoginButton that fbInit rebuilds, and the four
 * public flags pick what the shared callback does, so they must be set after fbInit and before
 * performClick. The host must forward onActivityResult, and mResultLoginBody, mActionType and
 * SdkConfig.currentUid/currentToken carry a finished game login over to the deferred info-only
 * Facebook callback.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lorlenix.wygamesdk.account.AccountCursor;
import com.lorlenix.wygamesdk.account.AccountDao;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.FbUserInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthApp;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUser;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderPaymentMethod;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultNotifyCheckOrder.ResultNotifyCheckOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.EncryptUtil;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Entry point for login and payment requests. getInstance hands out one shared instance, but the
 * constructor is public. The Facebook flags, the cached login body and the LoginButton live on
 * each instance, so a flow has to be started and finished on the same object for its callback to
 * see that state.
 */
public class Api {
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile Api sInstance;

    /* 是否是fb登录 */
    public boolean isFbLogin = false;

    /* fb登录成功后只获取fb id和token并回调给cp */
    public boolean isGetFbInfo = false;

    /* 是否是fb绑定 */
    public boolean isFbBind = false;

    /* 是否是邀请 */
    public boolean isFbInvite = false;

    /**
     * The oauth source tag sent by fbLoginApi and fbBindApi. registerSuccess also switches on it,
     * where "facebook" selects the wy_login_type_fb label for the saved account.
     */
    private String fbSrc = "facebook";
    /**
     * The login body used by the info-only Facebook callback when it reports the game user's id
     * and token. Only callBackCpSuccess and the bound-but-no-token branch of resultCpLogin assign
     * it.
     */
    private ResultLoginBody mResultLoginBody;
    /**
     * Action type reported together with mResultLoginBody. It stays empty until one of the same
     * two places assigns it.
     */
    private String mActionType = "";

    /**
     * Recreated on each fbInit call and null before the first one, so every performClick in this
     * class comes right after an fbInit call.
     */
    private LoginButton facebookLoginBtn;
    /**
     * Created once per instance. Each fbInit registers a new callback on it for the new button,
     * and onActivityResult must pass Activity results here or no Facebook callback fires.
     */
    public CallbackManager callbackManager;

    public Api() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Builds a fresh LoginButton bound to the given activity, applies the configured read
     * permissions and registers the shared result callback on callbackManager. fbLogin, fbBind and
     * fbInvite call it before setting their mode flag and clicking the button. The callback reads
     * the flags when a result arrives, not when it is registered, so flags set after this call
     * still decide what happens.
     */
    private void fbInit(final Activity activity) {
        facebookLoginBtn = new LoginButton(activity);

        // Permissions are applied only when the configured list is non-null, non-empty and its
        // first entry is non-empty. A list whose first entry is "" is ignored as a whole, while
        // empty entries later in a usable list are still copied.
        if (SdkConfig.facebookPermissions != null && SdkConfig.facebookPermissions.size() > 0 && !TextUtils.isEmpty(SdkConfig.facebookPermissions.get(0))) {
            final String[] perms = new String[SdkConfig.facebookPermissions.size()];

            for (int i = 0; i < SdkConfig.facebookPermissions.size(); i++) {
                perms[i] = SdkConfig.facebookPermissions.get(i);
            }

            if (perms.length > 0) {
                facebookLoginBtn.setPermissions(Arrays.asList(perms));
            }
        }

        facebookLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // All three values come from the access token of this login result, not from any
                // earlier cached token.
                final String fbUid = loginResult.getAccessToken().getUserId();
                final String fbToken = loginResult.getAccessToken().getToken();
                final String fbAppId = loginResult.getAccessToken().getApplicationId();
                // Modes are checked in this order and only the first true flag acts. isFbLogin
                // runs the full backend login, isGetFbInfo only reports the game login already
                // held plus these Facebook ids, isFbBind links them to the current account, and
                // isFbInvite opens the invite dialog.
                if (isFbLogin) {
                    // Full login: the Facebook token is exchanged for a game account and the
                    // result goes to SdkMainController.loginCallback through registerSuccess.
                    fbLoginApi(activity, fbSrc, fbAppId, fbUid, fbToken);
                } else if (isGetFbInfo) {
                    if (SdkMainController.loginCallback != null) {
                        // mResultLoginBody, once set by callBackCpSuccess or resultCpLogin, stays set
                        // across later requests and takes precedence over SdkConfig.currentUid and
                        // currentToken. Those two are set by tokenLogin and visitorLoginApi before
                        // their requests. The fourth LoginInfo argument is the fb bind flag,
                        // reported as "1" after a successful FB login.
                        if (mResultLoginBody != null) {
                            LoginInfo loginInfo = new LoginInfo(mResultLoginBody.getUser().getId(), mResultLoginBody.getUser().getToken(),
                                    mActionType, "1", fbUid, fbToken);
                            SdkMainController.loginCallback.onSuccess(loginInfo);
                        } else {
                            if (!TextUtils.isEmpty(SdkConfig.currentUid) && !TextUtils.isEmpty(SdkConfig.currentToken)) {
                                LoginInfo tokenLoginInfo = new LoginInfo(SdkConfig.currentUid, SdkConfig.currentToken,
                                        mActionType, "1", fbUid, fbToken);
                                SdkMainController.loginCallback.onSuccess(tokenLoginInfo);
                            } else {
                                SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                            }
                        }
                    }
                } else if (isFbBind) {
                    // The bind result goes to WyGame.sIResultFbBind, or to a toast when that
                    // listener is not set.
                    fbBindApi(fbSrc, fbAppId, fbUid, fbToken);
                } else if (isFbInvite) {
                    // Invite mode needed a Facebook login first; now that a token exists, the
                    // invite dialog is shown.
                    if (activity != null) {
                        FacebookHelper.showInvite(activity);
                    }
                }

                // Clearing every flag after a result keeps a later result from replaying this
                // mode. A new flow must set its own flag again after fbInit.
                isFbLogin = false;
                isGetFbInfo = false;
                isFbBind = false;
                isFbInvite = false;
            }

            @Override
            public void onCancel() {
                // Only the info-only and full-login modes report a cancel. In bind or invite mode
                // a cancel just clears the flags, and no listener is told.
                if (SdkMainController.loginCallback != null) {
                    // In info-only mode the game login has already succeeded, so a cancelled
                    // Facebook login is still reported as a success, with bind flag "0" and empty
                    // Facebook ids.
                    if (isGetFbInfo) {
                        if (mResultLoginBody != null) {
                            LoginInfo loginInfo = new LoginInfo(mResultLoginBody.getUser().getId(), mResultLoginBody.getUser().getToken(),
                                    mActionType, "0", "", "");
                            SdkMainController.loginCallback.onSuccess(loginInfo);
                        } else {
                            if (!TextUtils.isEmpty(SdkConfig.currentUid) && !TextUtils.isEmpty(SdkConfig.currentToken)) {
                                // In this fallback the action type is sent as an empty string,
                                // while the mResultLoginBody branch above sends mActionType.
                                LoginInfo tokenLoginInfo = new LoginInfo(SdkConfig.currentUid, SdkConfig.currentToken,
                                        "", "0", "", "");
                                SdkMainController.loginCallback.onSuccess(tokenLoginInfo);
                            } else {
                                SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                            }
                        }
                    } else if (isFbLogin) {
                        // A cancelled full Facebook login means there is no game account, so the
                        // cancel is reported as login_fail.
                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                }

                isFbLogin = false;
                isGetFbInfo = false;
                isFbBind = false;
                isFbInvite = false;
            }

            @Override
            public void onError(FacebookException error) {
                if (SdkMainController.loginCallback != null) {
                    if (isGetFbInfo) {
                        if (mResultLoginBody != null) {
                            LoginInfo loginInfo = new LoginInfo(mResultLoginBody.getUser().getId(), mResultLoginBody.getUser().getToken(),
                                    mActionType, "0", "", "");
                            SdkMainController.loginCallback.onSuccess(loginInfo);
                        } else {
                            if (!TextUtils.isEmpty(SdkConfig.currentUid) && !TextUtils.isEmpty(SdkConfig.currentToken)) {
                                LoginInfo tokenLoginInfo = new LoginInfo(SdkConfig.currentUid, SdkConfig.currentToken,
                                        "", "0", "", "");
                                SdkMainController.loginCallback.onSuccess(tokenLoginInfo);
                            } else {
                                SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                            }
                        }
                    } else if (isFbLogin) {
                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                }

                isFbLogin = false;
                isGetFbInfo = false;
                isFbBind = false;
                isFbInvite = false;
            }
        });

        FacebookHelper.checkFbLogin();
    }

    /**
     * Sends an oauth login with empty account fields and account type "0", carrying the Facebook
     * app id, user id and token. When the reply has a user, registerSuccess saves the account and
     * reports through SdkMainController.loginCallback, with isUseSdkCallback set to true. The
     * Facebook uid and token are passed along so that resultCpLogin reports them directly instead
     * of reading the SDK's current token.
     */
    private void fbLoginApi(final Activity activity, final String fbSrc, String fbAppId, final String fbUid, final String fbToken) {
        final ReqLoginOauthApp reqLoginOauthApp = new ReqLoginOauthApp(fbAppId);
        final ReqLoginOauthUser reqLoginOauthUser = new ReqLoginOauthUser(fbUid, fbToken);
        final ReqLoginOauth reqLoginOauth = new ReqLoginOauth(reqLoginOauthApp, reqLoginOauthUser, fbSrc);

        // "0" goes both into the built parameters as the account type and to login as its second
        // argument.
        RetrofitUtils.getInstance().login(LoginParamsBuilder.getInstance().buildLoginParams("", "", "", "0",
                "", "", "",
                "", "", reqLoginOauth), "0", new Observer<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody res) {
                try {
                    // A null parse result takes the final else branch and is reported as
                    // login_fail. A parse exception ends in the catch, which reports the same
                    // string.
                    ResultLoginBody resultLoginBody = JsonUtils.fromJson(StreamUtils.readString(res), ResultLoginBody.class);

                    if (resultLoginBody != null) {
                        // A null status would throw here and be caught below, which reports
                        // login_fail. Any status other than "ok" reports the server's errmsg and
                        // logs it.
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                registerSuccess(activity, resultLoginBody, fbSrc, true, fbUid, fbToken);
                            } else {
                                // When no login callback is registered, the response is dropped
                                // and nothing is reported or logged.
                                if (SdkMainController.loginCallback == null) {
                                    return;
                                }

                                SdkMainController.loginCallback.onFail(resultLoginBody.getErrmsg());
                            }
                        } else {
                            if (SdkMainController.loginCallback != null) {
                                SdkMainController.loginCallback.onFail(resultLoginBody.getErrmsg());
                            }
                            LogUtils.logError(resultLoginBody.getErrmsg());
                        }
                    } else {
                        if (SdkMainController.loginCallback == null) {
                            return;
                        }

                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (SdkMainController.loginCallback != null) {
                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }

        return sInstance;
    }

    /**
     * Reads the first row of AccountDao.queryAccounts into an AccountInfo and closes the cursor.
     * visitorLogin calls it only after isFirstLogin has seen at least one row. The caller still
     * checks the result for null before using it.
     */
    private AccountInfo getLastLoginAccount() {
        Cursor cursor = AccountDao.queryAccounts();

        AccountCursor accountCursor = new AccountCursor(cursor);

        accountCursor.moveToFirst();
        AccountInfo accountInfo = accountCursor.getAccountInfo();
        accountCursor.close();

        return accountInfo;
    }

    /**
     * True when the stored account query returns zero rows. It opens and closes its own cursor, so
     * a row added between this call and getLastLoginAccount would be read there.
     */
    private boolean isFirstLogin() {
        Cursor cursor = AccountDao.queryAccounts();
        int cursorCount = cursor.getCount();
        cursor.close();

        if (cursorCount > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Retry after a "relogin" status, using the type the caller passes. On success the in-memory
     * account gets the new uid and token, and loginSuccess updates the stored token. A second
     * "relogin" is not retried and is reported as a failure.
     */
    private void reLogin(final Activity activity, final AccountInfo accountInfo, final String accountType) {
        // The stored uid, account and password are sent again unchanged; only the account type
        // differs from the first attempt.
        final String uid = accountInfo.getUid();
        final String account = accountInfo.getAccount();
        final String password = accountInfo.getPwd();

        // A null oauth argument marks this as an account-credential login rather than a
        // third-party one.
        RetrofitUtils.getInstance().login(LoginParamsBuilder.getInstance().buildLoginParams(uid, account, password, accountType,
                "", "", "",
                "", "", null), accountType, new Observer<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody res) {
                try {
                    ResultLoginBody resultLoginBody = JsonUtils.fromJson(StreamUtils.readString(res), ResultLoginBody.class);

                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                // The caller's AccountInfo object is updated in memory with the
                                // new uid and token. The stored row gets the token through
                                // loginSuccess, and the phone is cleared to "".
                                accountInfo.setUid(resultLoginBody.getUser().getId());
                                accountInfo.setToken(resultLoginBody.getUser().getToken());
                                accountInfo.setPhone("");

                                // Empty Facebook ids make resultCpLogin either look up the SDK's
                                // current access token, for a bound account, or report empty ids.
                                loginSuccess(activity, resultLoginBody, "", "");
                            } else {
                                if (SdkMainController.loginCallback == null) {
                                    return;
                                }

                                SdkMainController.loginCallback.onFail(resultLoginBody.getErrmsg());
                            }
                        } else {
                            if (SdkMainController.loginCallback != null) {
                                SdkMainController.loginCallback.onFail(resultLoginBody.getErrmsg());
                            }
                            LogUtils.logError(resultLoginBody.getErrmsg());
                        }
                    } else {
                        if (SdkMainController.loginCallback == null) {
                            return;
                        }

                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (SdkMainController.loginCallback != null) {
                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Handles a login reply that may be a newly created account. It records a fusion register
     * event when the server marks the user as created, stores the user name, saves the account row
     * with a login-type label picked from src, and then reports through resultCpLogin. All three
     * callers here reach this only after checking that the user is non-null.
     */
    private void registerSuccess(final Activity activity, ResultLoginBody resultLoginBody, final String src, final boolean isUseSdkCallback, final String fbUid, final String fbToken) {
        // 注册成功
        if (resultLoginBody.getUser() != null) {
            // The server's created flag "1" marks a new account, and only then is
            // FusionUtil.fusionRegister told about it. Any other value skips the register event
            // but still saves the account.
            if (resultLoginBody.getUser().getCreated().equals("1")) {
                FusionUtil.getInstance().fusionRegister(src, resultLoginBody.getUser().getId());
            }
        }

        SdkConfig.userName = resultLoginBody.getUser().getName();

        String key;
        // Maps src to a string-resource key. "facebook" selects wy_login_type_fb and "line"
        // selects wy_login_type_line. Anything else, including the "visitor" passed by
        // visitorLoginApi, falls to login_type_visitor, and that stored label is what visitorLogin
        // later compares against.
        switch (src) {
            case "facebook":
                key = "wy_login_type_fb";
                break;
            case "line":
                key = "wy_login_type_line";
                break;
            default:
                key = "login_type_visitor";
                break;
        }

        final String accountType = ResourceUtils.getString(ResourceUtils.getId(key, "string"));

        // The password is stored as passed through EncryptUtil.encrypt, and the token is stored as
        // received. The trailing "" fills the last saved field.
        AccountDao.saveAccount(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(),
                EncryptUtil.encrypt(resultLoginBody.getUser().getPassword()),
                resultLoginBody.getUser().getToken(), accountType, "");

        resultCpLogin(activity, resultLoginBody, isUseSdkCallback, fbUid, fbToken);
    }

    /**
     * Delivers a finished LoginInfo to SdkMainController.loginCallback, or does nothing when no
     * callback is registered.
     */
    private void resultCpApi(LoginInfo loginInfo) {
        if (SdkMainController.loginCallback == null) {
            return;
        }

        SdkMainController.loginCallback.onSuccess(loginInfo);
    }

    /**
     * Turns a login reply into the values the game receives: an action-type string from the
     * server's actions list, the subscribe switch in SdkConfig, and a "1" or "0" Facebook bind
     * flag. isUseSdkCallback false routes the result to WyGame.sIResultFusionSdkLogin. True routes
     * it to SdkMainController.loginCallback, possibly after fetching Facebook ids first.
     */
    private void resultCpLogin(final Activity activity, final ResultLoginBody resultLoginBody, final boolean isUseSdkCallback, final String fbUid, final String fbToken) {
        String mobile = "";
        String real_name = "";
        String tempActionType = "";
        boolean haveSubscribe = false;

        // Action type example: actions [mobile with force "1", real_name with force "0"] give
        // "mobile_must&real_name". Only real_name with force "1" gives "real_name_must", and no
        // mobile or real_name action leaves "". When a type appears twice, the later entry
        // overwrites the earlier value. A "subscribe" action only sets haveSubscribe.
        if (resultLoginBody.getActions() != null && resultLoginBody.getActions().size() > 0) {
            for (ResultLoginActions resultLoginActions : resultLoginBody.getActions()) {
                if (resultLoginActions.getType().equals("subscribe")) {
                    haveSubscribe = true;
                }

                if (resultLoginActions.getType().equals("mobile")) {
                    mobile = "mobile";

                    if (resultLoginActions.getForce().equals("1")) {
                        mobile = "mobile_must";
                    }
                } else if (resultLoginActions.getType().equals("real_name")) {
                    real_name = "real_name";

                    if (resultLoginActions.getForce().equals("1")) {
                        real_name = "real_name_must";
                    }
                }
            }

            if (!mobile.equals("") && !real_name.equals("")) {
                tempActionType = mobile + "&" + real_name;
            } else if (!mobile.equals("") || !real_name.equals("")) {
                tempActionType = mobile + real_name;
            }
        }

        // Written on every call, so a login reply without a subscribe action turns the switch off
        // again.
        SdkConfig.subscribeEnabled = haveSubscribe;

        String tempFbBind = "0";

        if (resultLoginBody.getUser() != null && resultLoginBody.getUser().getFb_bind() != null) {
            String fbBind = resultLoginBody.getUser().getFb_bind();

            // Only the exact string "1" counts as bound. Any other value becomes "0", and a
            // missing user or fb_bind value leaves the default "0".
            tempFbBind = fbBind.equals("1") ? "1" : "0";
        }

        final String finalActionType = tempActionType;
        final String finalFbBind = tempFbBind;

        // 融合sdk登录回调
        if (!isUseSdkCallback) {
            // Fusion path: the caller's uid and token are reported as the Facebook fields
            // unchanged, and no Facebook token lookup happens. A reply without a user is reported
            // as login_fail to the fusion listener.
            if (resultLoginBody.getUser() != null) {
                LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(),
                        finalActionType, finalFbBind, fbUid, fbToken);

                if (WyGame.sIResultFusionSdkLogin != null) {
                    WyGame.sIResultFusionSdkLogin.onSuccess(loginInfo);
                }

                // 显示绑定手机号
                if (finalActionType.contains("mobile")) {
                    // contains("mobile") matches "mobile", "mobile_must" and the combined strings
                    // with real_name, so any mobile action opens the bind-mobile flow after the
                    // success report.
                    SdkMainController.bindMobile(activity, finalActionType);
                }
            } else {
                if (WyGame.sIResultFusionSdkLogin != null) {
                    WyGame.sIResultFusionSdkLogin.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
            }
        } else if (isUseSdkCallback) {// cp 调用
            // Game path. When the user is null, nothing is reported on this path.
            if (resultLoginBody.getUser() != null) {
                // Facebook ids supplied by the caller, as fbLoginApi does, take priority and are
                // reported as they are.
                if (!TextUtils.isEmpty(fbUid) && !TextUtils.isEmpty(fbToken)) {
                    LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(),
                            finalActionType, finalFbBind, fbUid, fbToken);
                    resultCpApi(loginInfo);
                } else if (finalFbBind.equals("1")) {// 已绑定fb
                    // With no Facebook token at all, an info-only Facebook login starts, and
                    // fbInit's callback reports this login using the body and action type stored
                    // here. The early return keeps a second report from being sent now.
                    if (AccessToken.getCurrentAccessToken() == null) {
                        // The deferred info-only FB callback reports this login's body and action type.
                        mResultLoginBody = resultLoginBody;
                        mActionType = finalActionType;
                        fbLogin(activity, true);

                        return;
                    } else if (!AccessToken.isCurrentAccessTokenActive()) {
                        // For an expired token the report waits for the asynchronous refresh. It
                        // carries the refreshed ids on success and empty ids on failure, and both
                        // outcomes report a successful game login.
                        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                            public void OnTokenRefreshed(AccessToken accessToken) {
                                LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(),
                                        finalActionType, finalFbBind, accessToken.getUserId(), accessToken.getToken());

                                resultCpApi(loginInfo);
                            }

                            public void OnTokenRefreshFailed(FacebookException exception) {
                                LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(),
                                        finalActionType, finalFbBind, "", "");

                                resultCpApi(loginInfo);
                            }
                        });
                    } else {
                        // An active token is read directly, so the report is sent synchronously.
                        final String tempFbUid = AccessToken.getCurrentAccessToken().getUserId();
                        final String tempFbToken = AccessToken.getCurrentAccessToken().getToken();

                        LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(),
                                finalActionType, finalFbBind, tempFbUid, tempFbToken);
                        resultCpApi(loginInfo);
                    }
                } else {
                    // Not bound and no ids passed, as from loginSuccess, so the Facebook fields
                    // are the empty strings received.
                    LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(),
                            finalActionType, finalFbBind, fbUid, fbToken);
                    resultCpApi(loginInfo);
                }
            }
        }
    }

    /**
     * Reports a game login whose reply was handled outside this class, using the caller's action
     * type instead of deriving one from the reply, and without touching
     * SdkConfig.subscribeEnabled. The body and action type are cached first for the deferred
     * info-only Facebook callback. The body and its user must be non-null, because the user's
     * fb_bind is read below.
     */
    public void callBackCpSuccess(final Activity activity, final ResultLoginBody resultLoginBody, final String resultActionType) {
        if (mResultLoginBody != null) {
            mResultLoginBody = null;
        }

        if (resultLoginBody != null) {
            mResultLoginBody = resultLoginBody;
        }

        mActionType = resultActionType;

        String tempFbBind = "0";

        // Same rule as resultCpLogin: only "1" marks the account as bound, and a null value stays
        // "0".
        if (resultLoginBody.getUser().getFb_bind() != null) {
            String fbBind = resultLoginBody.getUser().getFb_bind();

            tempFbBind = fbBind.equals("1") ? "1" : "0";
        }

        final String finalFbBind = tempFbBind;

        if (finalFbBind.equals("1")) {
            if (AccessToken.getCurrentAccessToken() == null) {
                // The deferred callback reads mResultLoginBody from the instance that runs
                // fbLogin, which is the shared instance. The body cached above is on that instance
                // only when this method was also called through getInstance().
                Api.getInstance().fbLogin(activity, true);

                return;
            } else if (!AccessToken.isCurrentAccessTokenActive()) {
                // The success report waits for the token refresh, and a failed refresh still
                // reports success with empty Facebook ids.
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(),
                                resultActionType, finalFbBind, accessToken.getUserId(), accessToken.getToken());

                        resultCpApi(loginInfo);
                    }

                    public void OnTokenRefreshFailed(FacebookException exception) {
                        LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(),
                                resultActionType, finalFbBind, "", "");

                        resultCpApi(loginInfo);
                    }
                });
            } else {
                final String fbUid = AccessToken.getCurrentAccessToken().getUserId();
                final String fbToken = AccessToken.getCurrentAccessToken().getToken();

                LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(),
                        resultActionType, finalFbBind, fbUid, fbToken);
                resultCpApi(loginInfo);
            }
        } else {
            // Not bound: reported at once with empty Facebook ids.
            LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(),
                    resultActionType, finalFbBind, "", "");
            resultCpApi(loginInfo);
        }
    }

    /**
     * Links a Facebook account to the current game account. With no token it runs a Facebook login
     * in bind mode. With an active token it calls fbBindApi directly. With an expired token it
     * refreshes first, then binds, and if the refresh fails it falls back to the login path.
     */
    public void fbBind(final Activity activity) {
        if (AccessToken.getCurrentAccessToken() == null) {
            fbInit(activity);

            // The mode flags are set after fbInit and before the click, so the callback registered
            // by fbInit finds bind mode when the result arrives.
            isFbLogin = false;
            isFbInvite = false;
            isFbBind = true;

            // Opens the Facebook login UI. The result comes back through onActivityResult and
            // callbackManager into the callback registered in fbInit.
            facebookLoginBtn.performClick();
        } else if (AccessToken.isCurrentAccessTokenActive()) {
            fbBindApi(fbSrc, AccessToken.getCurrentAccessToken().getApplicationId(), AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken());
        } else {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                public void OnTokenRefreshed(AccessToken accessToken) {
                    // After the refresh the ids are read from the SDK's current token, not from
                    // the refreshed token argument.
                    fbBindApi(fbSrc, AccessToken.getCurrentAccessToken().getApplicationId(), AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken());
                }

                public void OnTokenRefreshFailed(FacebookException exception) {
                    fbInit(activity);

                    isFbLogin = false;
                    isFbInvite = false;
                    isFbBind = true;

                    facebookLoginBtn.performClick();
                }
            });
        }
    }

    /**
     * Sends the Facebook app id, user id and token to the bind endpoint. The outcome goes to
     * WyGame.sIResultFbBind when it is set and is shown as a toast otherwise. On success the bound
     * uid and token are returned as an FbUserInfo.
     */
    public void fbBindApi(final String src, final String fbAppId, final String fbUid, final String fbToken) {
        final ReqLoginOauthApp reqLoginOauthApp = new ReqLoginOauthApp(fbAppId);
        final ReqLoginOauthUser reqLoginOauthUser = new ReqLoginOauthUser(fbUid, fbToken);
        final ReqLoginOauth reqLoginOauth = new ReqLoginOauth(reqLoginOauthApp, reqLoginOauthUser, src);

        // When SdkConfig.FB_BIND and the stored "BaseUrlFbBind" preference are both empty, the
        // method returns before any request, and neither the listener nor a toast is told.
        if (TextUtils.isEmpty(SdkConfig.FB_BIND) && TextUtils.isEmpty(SpUtils.getInstance().getString("BaseUrlFbBind"))) {
            return;
        }

        RetrofitUtils.getInstance().fbBind(LoginParamsBuilder.getInstance().buildFbBindParams(reqLoginOauth), new Observer<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                if (WyGame.sIResultFbBind != null) {
                    WyGame.sIResultFbBind.onFail("fail");
                } else {
                    ToastUtils.show("fail");
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody res) {
                try {
                    ResultPublicBody publicResultBody = JsonUtils.fromJson(StreamUtils.readString(res), ResultPublicBody.class);

                    if (publicResultBody != null) {
                        // A non-ok status passes the server's errmsg to the listener or the toast.
                        // A null parse result and a thrown exception both report "fail".
                        if (publicResultBody.getStatus().equals("ok")) {
                            FbUserInfo fbUserInfo = new FbUserInfo(fbUid, fbToken);

                            if (WyGame.sIResultFbBind != null) {
                                WyGame.sIResultFbBind.onSuccess(fbUserInfo);
                            } else {
                                ToastUtils.show("success");
                            }
                        } else {
                            if (WyGame.sIResultFbBind != null) {
                                WyGame.sIResultFbBind.onFail(publicResultBody.getErrmsg());
                            } else {
                                ToastUtils.show(publicResultBody.getErrmsg());
                            }
                        }
                    } else {
                        if (WyGame.sIResultFbBind != null) {
                            WyGame.sIResultFbBind.onFail("fail");
                        } else {
                            ToastUtils.show("fail");
                        }

                        // For an unparseable reply the network-error toast is shown in addition to
                        // the "fail" report above.
                        ToastUtils.showError(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (WyGame.sIResultFbBind != null) {
                        WyGame.sIResultFbBind.onFail("fail");
                    } else {
                        ToastUtils.show("fail");
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * Opens the Facebook invite dialog, which needs a valid access token. With no token it logs in
     * first in invite mode. With an expired token it refreshes, and if the refresh fails it falls
     * back to the same login path.
     */
    public void fbInvite(final Activity activity) {
        if (AccessToken.getCurrentAccessToken() == null) {
            fbInit(activity);

            isFbLogin = false;
            isFbBind = false;
            isFbInvite = true;

            facebookLoginBtn.performClick();
        } else if (AccessToken.isCurrentAccessTokenActive()) {
            FacebookHelper.showInvite(activity);
        } else {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                public void OnTokenRefreshed(AccessToken accessToken) {
                    FacebookHelper.showInvite(activity);
                }

                public void OnTokenRefreshFailed(FacebookException exception) {
                    fbInit(activity);

                    isFbLogin = false;
                    isFbBind = false;
                    isFbInvite = true;

                    facebookLoginBtn.performClick();
                }
            });
        }
    }

    /**
     * Starts a Facebook login in one of two modes. With isGetFbInfo true, the callback only
     * reports the existing game login together with the Facebook ids. With it false, the callback
     * runs the full backend login in fbLoginApi. The parameter shadows the field, hence the
     * explicit this. Exactly one of isFbLogin and this.isGetFbInfo ends up true.
     */
    public void fbLogin(Activity activity, boolean isGetFbInfo) {
        fbInit(activity);

        if (isGetFbInfo) {
            isFbLogin = false;
            this.isGetFbInfo = true;
        } else {
            isFbLogin = true;
            this.isGetFbInfo = false;
        }

        isFbBind = false;

        facebookLoginBtn.performClick();
    }

    /**
     * Logs in with an account from another platform: src, appId, uid and token are sent as an
     * oauth login with account type "0". On success registerSuccess stores the account under a
     * label chosen from src, for example "line" gives wy_login_type_line, and isUseSdkCallback
     * false sends the result to WyGame.sIResultFusionSdkLogin instead of the game callback.
     */
    public void fusionLogin(final Activity activity, final String src, final String appId, final String uid, final String token) {
        final ReqLoginOauthApp reqLoginOauthApp = new ReqLoginOauthApp(appId);
        final ReqLoginOauthUser reqLoginOauthUser = new ReqLoginOauthUser(uid, token);
        final ReqLoginOauth reqLoginOauth = new ReqLoginOauth(reqLoginOauthApp, reqLoginOauthUser, src);

        RetrofitUtils.getInstance().login(LoginParamsBuilder.getInstance().buildLoginParams("", "", "", "0",
                "", "", "",
                "", "", reqLoginOauth), "0", new Observer<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                if (WyGame.sIResultFusionSdkLogin != null) {
                    WyGame.sIResultFusionSdkLogin.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody res) {
                try {
                    ResultLoginBody resultLoginBody = JsonUtils.fromJson(StreamUtils.readString(res), ResultLoginBody.class);

                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                // uid and token go in as the Facebook fields, so the fusion
                                // listener's LoginInfo carries the platform ids that were sent.
                                registerSuccess(activity, resultLoginBody, src, false, uid, token);
                            } else {
                                if (WyGame.sIResultFusionSdkLogin == null) {
                                    return;
                                }

                                WyGame.sIResultFusionSdkLogin.onFail(resultLoginBody.getErrmsg());
                            }
                        } else {
                            if (WyGame.sIResultFusionSdkLogin != null) {
                                WyGame.sIResultFusionSdkLogin.onFail(resultLoginBody.getErrmsg());
                            }
                            LogUtils.logError(resultLoginBody.getErrmsg());
                        }
                    } else {
                        if (WyGame.sIResultFusionSdkLogin == null) {
                            return;
                        }

                        WyGame.sIResultFusionSdkLogin.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (WyGame.sIResultFusionSdkLogin != null) {
                        WyGame.sIResultFusionSdkLogin.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Holds the listener of the most recent fusionNotifyServer call. Each response is delivered to
     * the listener passed with its own request.
     */
    private IResult<String> serverNotifyCheckOrderIResutl;

    /**
     * Sends the order and receipt data for a server check. An "ok" status calls onSuccess with the
     * reply's token. Any other status calls onFail with that same token field, not an error
     * message, and a transport error, a null parse result or an exception reports "fail".
     */
    public void fusionNotifyServer(String sdkOrderId, String cpOrderId, String serverId,
                                   String roleId, String amountId, String amount, boolean payCompleted,
                                   String receipt, String payMethodType,
                                   String sign, final IResult<String> serverNotifyCheckOrderIResult) {
        this.serverNotifyCheckOrderIResutl = serverNotifyCheckOrderIResult;

        RetrofitUtils.getInstance().fusionCheckOrder(LoginParamsBuilder.getInstance().buildCheckOrderParams(sdkOrderId, cpOrderId,
                serverId, roleId, amountId, amount, payCompleted, receipt, payMethodType, sign), new Observer<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                if (serverNotifyCheckOrderIResult != null) {
                    serverNotifyCheckOrderIResult.onFail("fail");
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody res) {
                try {
                    ResultNotifyCheckOrderBody resultNotifyCheckOrderBody =
                            JsonUtils.fromJson(res.string(), ResultNotifyCheckOrderBody.class);

                    if (resultNotifyCheckOrderBody != null) {
                        if (resultNotifyCheckOrderBody.getStatus().equals("ok")) {
                            if (serverNotifyCheckOrderIResult != null) {
                                serverNotifyCheckOrderIResult.onSuccess(resultNotifyCheckOrderBody.getToken());
                            }
                        } else {
                            if (serverNotifyCheckOrderIResult != null) {
                                serverNotifyCheckOrderIResult.onFail(resultNotifyCheckOrderBody.getToken());
                            }
                        }
                    } else {
                        if (serverNotifyCheckOrderIResult != null) {
                            serverNotifyCheckOrderIResult.onFail("fail");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (serverNotifyCheckOrderIResult != null) {
                        serverNotifyCheckOrderIResult.onFail("fail");
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Creates an order from paymentInfo, then copies up to four payment methods into the SdkConfig
     * payMethod1 to payMethod4 fields and decides how payment continues. An order with a single
     * method whose type contains "google" reports its order id to WyGame.sIResultFusionPay and
     * stops. Any other non-empty set of methods reports "" and passes the order to
     * SdkMainController.payWithOrder.
     */
    public void fusionPay(final Activity activity, final PaymentInfo paymentInfo) {
        RetrofitUtils.getInstance().createOrder(LoginParamsBuilder.getInstance().buildOrderParams(paymentInfo), new Observer<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                if (WyGame.sIResultFusionPay != null) {
                    WyGame.sIResultFusionPay.onFail(ResourceUtils.getString(ResourceUtils.getId("pay_fail", "string")));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody res) {
                try {
                    ResultCreateOrderBody resultCreateOrderBody = JsonUtils.fromJson(StreamUtils.readString(res), ResultCreateOrderBody.class);

                    if (resultCreateOrderBody != null) {
                        if (resultCreateOrderBody.getStatus().equals("ok")) {
                            if (resultCreateOrderBody.getOrder() != null) {
                                // Collects the type of each method that was matched to a slot, in
                                // list order. Its size picks the branch below.
                                List<String> paymentMethodTypes = new ArrayList<>();

                                List<ResultCreateOrderPaymentMethod> resultCreateOrderPaymentMethods = resultCreateOrderBody.getOrder().getPay_method();

                                // Each method is matched by name against entries 0, 1, 2 and 3 in
                                // that order, and the first equal name picks its slot. With
                                // distinct names, entry i stops at index i, so no index past the
                                // list's end is read. A method equal by name to an earlier entry
                                // fills that earlier slot again. Methods after the fourth distinct
                                // name match no slot and are skipped.
                                for (ResultCreateOrderPaymentMethod resultCreateOrderPaymentMethod : resultCreateOrderPaymentMethods) {
                                    if (resultCreateOrderPaymentMethod.getName().equals(resultCreateOrderPaymentMethods.get(0).getName())) {
                                        if (resultCreateOrderPaymentMethod.getLogo() != null) {
                                            SdkConfig.payMethod1Logo = resultCreateOrderPaymentMethod.getLogo();
                                        }

                                        if (resultCreateOrderPaymentMethod.getName() != null) {
                                            SdkConfig.payMethod1Name = resultCreateOrderPaymentMethod.getName();
                                        }

                                        if (resultCreateOrderPaymentMethod.getOrder_url() != null) {
                                            SdkConfig.payMethod1OrderUrl = resultCreateOrderPaymentMethod.getOrder_url();
                                        }

                                        if (resultCreateOrderPaymentMethod.getType() != null) {
                                            SdkConfig.payMethod1Type = resultCreateOrderPaymentMethod.getType();
                                        }

                                        // Writing slot 1 blanks the logos of slots 2 to 4, slot 2
                                        // blanks 3 and 4, and slot 3 blanks 4. Example: methods
                                        // [A, B] leave logos for A and B, and the logos of slots 3
                                        // and 4 are "". Names, order URLs and types of unused
                                        // slots are left as they were.
                                        SdkConfig.payMethod2Logo = "";
                                        SdkConfig.payMethod3Logo = "";
                                        SdkConfig.payMethod4Logo = "";

                                        paymentMethodTypes.add(resultCreateOrderPaymentMethod.getType());
                                    } else if (resultCreateOrderPaymentMethod.getName().equals(resultCreateOrderPaymentMethods.get(1).getName())) {
                                        if (resultCreateOrderPaymentMethod.getLogo() != null) {
                                            SdkConfig.payMethod2Logo = resultCreateOrderPaymentMethod.getLogo();
                                        }

                                        if (resultCreateOrderPaymentMethod.getName() != null) {
                                            SdkConfig.payMethod2Name = resultCreateOrderPaymentMethod.getName();
                                        }

                                        if (resultCreateOrderPaymentMethod.getOrder_url() != null) {
                                            SdkConfig.payMethod2OrderUrl = resultCreateOrderPaymentMethod.getOrder_url();
                                        }

                                        if (resultCreateOrderPaymentMethod.getType() != null) {
                                            SdkConfig.payMethod2Type = resultCreateOrderPaymentMethod.getType();
                                        }

                                        SdkConfig.payMethod3Logo = "";
                                        SdkConfig.payMethod4Logo = "";

                                        paymentMethodTypes.add(resultCreateOrderPaymentMethod.getType());
                                    } else if (resultCreateOrderPaymentMethod.getName().equals(resultCreateOrderPaymentMethods.get(2).getName())) {
                                        if (resultCreateOrderPaymentMethod.getLogo() != null) {
                                            SdkConfig.payMethod3Logo = resultCreateOrderPaymentMethod.getLogo();
                                        }

                                        if (resultCreateOrderPaymentMethod.getName() != null) {
                                            SdkConfig.payMethod3Name = resultCreateOrderPaymentMethod.getName();
                                        }

                                        if (resultCreateOrderPaymentMethod.getOrder_url() != null) {
                                            SdkConfig.payMethod3OrderUrl = resultCreateOrderPaymentMethod.getOrder_url();
                                        }

                                        if (resultCreateOrderPaymentMethod.getType() != null) {
                                            SdkConfig.payMethod3Type = resultCreateOrderPaymentMethod.getType();
                                        }

                                        SdkConfig.payMethod4Logo = "";

                                        paymentMethodTypes.add(resultCreateOrderPaymentMethod.getType());
                                    } else if (resultCreateOrderPaymentMethod.getName().equals(resultCreateOrderPaymentMethods.get(3).getName())) {
                                        if (resultCreateOrderPaymentMethod.getLogo() != null) {
                                            SdkConfig.payMethod4Logo = resultCreateOrderPaymentMethod.getLogo();
                                        }

                                        if (resultCreateOrderPaymentMethod.getName() != null) {
                                            SdkConfig.payMethod4Name = resultCreateOrderPaymentMethod.getName();
                                        }

                                        if (resultCreateOrderPaymentMethod.getOrder_url() != null) {
                                            SdkConfig.payMethod4OrderUrl = resultCreateOrderPaymentMethod.getOrder_url();
                                        }

                                        if (resultCreateOrderPaymentMethod.getType() != null) {
                                            SdkConfig.payMethod4Type = resultCreateOrderPaymentMethod.getType();
                                        }

                                        paymentMethodTypes.add(resultCreateOrderPaymentMethod.getType());
                                    }
                                }

                                // A missing order id stays "" and is still passed to payWithOrder,
                                // but on the single-"google" path it is reported as pay_fail.
                                String orderId = "";

                                if (resultCreateOrderBody.getOrder().getId() != null) {
                                    orderId = resultCreateOrderBody.getOrder().getId();
                                }

                                // Example: types ["xgooglex"] with id "42" report onSuccess("42")
                                // only. Types ["card"] report onSuccess("") and then call
                                // payWithOrder. Any two or more types also report "" and call
                                // payWithOrder. An empty list reports pay_fail.
                                if (paymentMethodTypes.size() != 0) {
                                    if (paymentMethodTypes.size() == 1) {
                                        if (paymentMethodTypes.get(0).contains("google")) {
                                            if (!TextUtils.isEmpty(orderId)) {
                                                WyGame.sIResultFusionPay.onSuccess(orderId);
                                            } else {
                                                if (WyGame.sIResultFusionPay == null) {
                                                    return;
                                                }

                                                WyGame.sIResultFusionPay.onFail(ResourceUtils.getString(ResourceUtils.getId("pay_fail", "string")));
                                            }
                                        } else {
                                            // The empty order id in this report is followed by
                                            // payWithOrder with the real id, order and reply.
                                            if (WyGame.sIResultFusionPay != null) {
                                                WyGame.sIResultFusionPay.onSuccess("");
                                            }

                                            SdkMainController.payWithOrder(activity, paymentInfo, orderId, resultCreateOrderBody);
                                        }
                                    } else if (paymentMethodTypes.size() > 1) {
                                        if (WyGame.sIResultFusionPay != null) {
                                            WyGame.sIResultFusionPay.onSuccess("");
                                        }

                                        SdkMainController.payWithOrder(activity, paymentInfo, orderId, resultCreateOrderBody);
                                    }
                                } else {
                                    if (WyGame.sIResultFusionPay == null) {
                                        return;
                                    }

                                    WyGame.sIResultFusionPay.onFail(ResourceUtils.getString(ResourceUtils.getId("pay_fail", "string")));
                                }
                            } else {
                                if (WyGame.sIResultFusionPay == null) {
                                    return;
                                }

                                WyGame.sIResultFusionPay.onFail(ResourceUtils.getString(ResourceUtils.getId("pay_fail", "string")));
                            }
                        } else {
                            // A non-ok status logs the server's errmsg and passes it to the pay
                            // listener. A null order or an unparseable reply gives pay_fail
                            // instead.
                            LogUtils.logError(resultCreateOrderBody.getErrmsg());

                            if (WyGame.sIResultFusionPay != null) {
                                WyGame.sIResultFusionPay.onFail(resultCreateOrderBody.getErrmsg());
                            }
                        }
                    } else {
                        if (WyGame.sIResultFusionPay == null) {
                            return;
                        }

                        WyGame.sIResultFusionPay.onFail(ResourceUtils.getString(ResourceUtils.getId("pay_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (WyGame.sIResultFusionPay != null) {
                        WyGame.sIResultFusionPay.onFail(ResourceUtils.getString(ResourceUtils.getId("pay_fail", "string")));
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Finishes a login for an account already stored. It refreshes SdkConfig.userName, writes the
     * new token to the stored row for this user id and reports through resultCpLogin on the game
     * callback path. The callers here pass "" for both Facebook ids.
     */
    public void loginSuccess(final Activity activity, final ResultLoginBody resultLoginBody, String fbUid, String fbToken) {
        SdkConfig.userName = resultLoginBody.getUser().getName();
        AccountDao.updateToken(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());

        resultCpLogin(activity, resultLoginBody, true, fbUid, fbToken);
    }

    /**
     * Must be called from the host Activity's onActivityResult. Without it, results from the
     * LoginButton never reach the registered callback, so no login, bind or invite result is
     * reported and the mode flags stay set.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs in again with a stored account by checking its token. The uid and token are recorded in
     * SdkConfig before the request, so the info-only Facebook callback can still report them when
     * no login body has been cached.
     */
    public void tokenLogin(Activity activity, AccountInfo accountInfo) {
        SdkConfig.currentUid = accountInfo.getUid();
        SdkConfig.currentToken = accountInfo.getToken();

        String accountType = ResourceUtils.getString(ResourceUtils.getId("login_type_check_token", "string"));

        tokenLoginApi(activity, accountInfo, accountType);
    }

    /**
     * Sends the stored credentials with the given account type. An "ok" reply with a user updates
     * the in-memory account and goes through loginSuccess. A "relogin" status retries once through
     * reLogin with the login_type_wk_account type, and other statuses report the server's errmsg
     * and log it.
     */
    private void tokenLoginApi(final Activity activity, final AccountInfo accountInfo, final String accountType) {
        final String uid = accountInfo.getUid();
        final String account = accountInfo.getAccount();
        final String password = accountInfo.getPwd();

        RetrofitUtils.getInstance().login(LoginParamsBuilder.getInstance().buildLoginParams(uid, account, password, accountType,
                "", "", "",
                "", "", null), accountType, new Observer<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody res) {
                try {
                    ResultLoginBody resultLoginBody = JsonUtils.fromJson(StreamUtils.readString(res), ResultLoginBody.class);

                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                accountInfo.setUid(resultLoginBody.getUser().getId());
                                accountInfo.setToken(resultLoginBody.getUser().getToken());
                                accountInfo.setPhone("");

                                loginSuccess(activity, resultLoginBody, "", "");
                            } else {
                                if (SdkMainController.loginCallback == null) {
                                    return;
                                }

                                SdkMainController.loginCallback.onFail(resultLoginBody.getErrmsg());
                            }
                        } else if (resultLoginBody.getStatus().equals("relogin")) {
                            // The retry uses a different account type than this check-token
                            // request, with the same stored uid, account and password.
                            String retryLoginAccountType = ResourceUtils.getString(ResourceUtils.getId("login_type_wk_account", "string"));

                            reLogin(activity, accountInfo, retryLoginAccountType);
                        } else {
                            if (SdkMainController.loginCallback != null) {
                                SdkMainController.loginCallback.onFail(resultLoginBody.getErrmsg());
                            }
                            LogUtils.logError(resultLoginBody.getErrmsg());
                        }
                    } else {
                        if (SdkMainController.loginCallback != null) {
                            SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (SdkMainController.loginCallback != null) {
                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Chooses between registering a new visitor and checking the token of the last stored visitor
     * account. Example: an empty account table sends empty credentials with type "0". A first
     * stored row saved with the visitor label sends that account with the check-token type. A
     * first row saved as a Facebook or line account also gets a new visitor with "0".
     */
    public void visitorLogin(Activity activity) {
        // Computed before the branch but used only when a stored visitor account is found.
        String accountType = ResourceUtils.getString(ResourceUtils.getId("login_type_check_token", "string"));

        if (isFirstLogin()) {
            visitorLoginApi(activity, null, "0");
        } else {
            AccountInfo accountInfo = getLastLoginAccount();

            // Compares the stored label against the one registerSuccess writes for any src other
            // than "facebook" or "line".
            if (accountInfo != null && accountInfo.getLoginType()
                    .equals(ResourceUtils.getString(ResourceUtils.getId("login_type_visitor", "string")))) {
                visitorLoginApi(activity, accountInfo, accountType);
            } else {
                visitorLoginApi(activity, null, "0");
            }
        }
    }

    /**
     * A null accountInfo means a new visitor: empty uid, account and password are sent, and a
     * reply with a user is saved through registerSuccess with src "visitor". With an account, its
     * stored credentials are sent, and success updates the in-memory account and the stored token
     * through loginSuccess.
     */
    private void visitorLoginApi(final Activity activity, final AccountInfo accountInfo, final String accountType) {
        String uid = "";
        String account = "";
        String password = "";

        if (accountInfo != null) {
            uid = accountInfo.getUid();
            account = accountInfo.getAccount();
            password = accountInfo.getPwd();

            // SdkConfig.currentUid and currentToken change only when an existing account is used.
            // A new-visitor request leaves whatever values an earlier login stored.
            SdkConfig.currentUid = accountInfo.getUid();
            SdkConfig.currentToken = accountInfo.getToken();
        }

        RetrofitUtils.getInstance().login(LoginParamsBuilder.getInstance().buildLoginParams(uid, account, password, accountType,
                "", "", "",
                "", "", null), accountType, new Observer<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResponseBody res) {
                try {
                    ResultLoginBody resultLoginBody = JsonUtils.fromJson(StreamUtils.readString(res), ResultLoginBody.class);

                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                if (accountInfo != null) {
                                    accountInfo.setUid(resultLoginBody.getUser().getId());
                                    accountInfo.setToken(resultLoginBody.getUser().getToken());
                                    accountInfo.setPhone("");

                                    loginSuccess(activity, resultLoginBody, "", "");
                                } else {
                                    // Saved under the visitor label, so a later visitorLogin can
                                    // match this row by its login type.
                                    registerSuccess(activity, resultLoginBody, "visitor", true, "", "");
                                }
                            } else {
                                if (SdkMainController.loginCallback == null) {
                                    return;
                                }

                                SdkMainController.loginCallback.onFail(resultLoginBody.getErrmsg());
                            }
                        } else {
                            String retryLoginAccountType;

                            // "relogin" is retried through reLogin only for an existing account.
                            // For a new visitor there are no stored credentials to resend, so it
                            // is reported as a failure.
                            if (resultLoginBody.getStatus().equals("relogin")) {
                                retryLoginAccountType = ResourceUtils.getString(ResourceUtils.getId("login_type_wk_account", "string"));

                                if (accountInfo != null) {
                                    reLogin(activity, accountInfo, retryLoginAccountType);

                                    // Returning here skips the logError below, since reLogin
                                    // reports the outcome of the retry itself.
                                    return;
                                } else {
                                    if (SdkMainController.loginCallback != null) {
                                        SdkMainController.loginCallback.onFail(resultLoginBody.getErrmsg());
                                    }

                                    LogUtils.logError(resultLoginBody.getErrmsg());

                                    return;
                                }
                            } else {
                                if (SdkMainController.loginCallback != null) {
                                    SdkMainController.loginCallback.onFail(resultLoginBody.getErrmsg());
                                }
                            }

                            // Reached only for statuses other than "ok" and "relogin", after the
                            // failure was reported.
                            LogUtils.logError(resultLoginBody.getErrmsg());
                        }
                    } else {
                        if (SdkMainController.loginCallback == null) {
                            return;
                        }

                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (SdkMainController.loginCallback != null) {
                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }
}
