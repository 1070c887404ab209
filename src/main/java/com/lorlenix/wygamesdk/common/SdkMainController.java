/*
 * Static entry point that routes game-client calls for init, login, logout, payment, sharing, role
 * reporting and exit to the SDK's dialogs, Api, FusionUtil and ShareUtils, and that owns the
 * overlay views (float ball, marquee, popup, test frame). Two flags gate almost everything:
 * initialized is set only by initCallback, and loggedIn only by loginCallback and the logout
 * paths, so init must succeed before login, and login must succeed before role, share, pay and
 * bind calls do anything beyond a toast. currentActivity is refreshed by the entry calls and read
 * later by the callbacks and by login modes that take no activity. Opening the login or pay dialog
 * hides the float ball, and each dismiss method shows it again.
 */
package com.lorlenix.wygamesdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.ball.TestEnv.TestFrameView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo.ResultSendRoleInfoBody;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FacebookHelper;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.fusion.ShareUtils;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.AnalyticsUtils;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.UriParamUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.view.WyActivityManager;

import okhttp3.ResponseBody;

/**
 * All state is static, so every call shares one set of flags, dialogs and overlay views for the
 * whole process.
 */
public final class SdkMainController {

    public static String lastMessage = "";
    public static boolean paying = false;
    public static boolean enabled = true;
    /**
     * Becomes true only in initCallback.onSuccess and false in its onFail. login, visitorLogin,
     * tokenLogin and facebookLogin refuse to run until it is true.
     */
    private static boolean initialized = false;
    private static boolean pendingFlag = false;
    public static boolean debugMode;
    /**
     * Set by loginCallback and cleared by logout, logoutAndNotify and a failed login. Most
     * client-facing actions check it and otherwise toast please_login_first.
     */
    private static boolean loggedIn = false;
    /**
     * Starts true and is overwritten by every payAction call. payCallback.onFail reads it to
     * decide whether to show the error dialog.
     */
    private static boolean showFailDialog = true;
    /**
     * Kept so that loginMode1/2/3, logout and the callbacks can show UI without an activity
     * argument. It holds whichever activity last called init, login, visitorLogin, tokenLogin or
     * facebookLogin.
     */
    public static Activity currentActivity;

    @SuppressLint("StaticFieldLeak")
    private static FloatingView floatBall;
    private static LoginViewDialogFrame loginDialog;
    private static PayDialogFrame payDialog;
    public static PopupDialogFrame popupDialog;
    @SuppressLint("StaticFieldLeak")
    private static MarqueeFrameView marquee;
    @SuppressLint("StaticFieldLeak")
    private static TestFrameView testFrame;
    @SuppressLint("StaticFieldLeak")
    private static PopupFrameView popup;

    public static void dismissLoginDialog(){
        // The showing flag is cleared before the null check, so showLoginDialog unblocks even when
        // no dialog reference is held.
        LoginViewDialogFrame.showing = false;
        if(loginDialog != null){
            loginDialog.dismiss();
            loginDialog = null;
        }
        // Re-enables the float ball that showLoginDialog hid. showFloatBall still respects
        // SdkConfig.floatBallHidden.
        InitUtil.isShowFloatBall = true;
        showFloatBall();
    }

    public static void dismissPayDialog(){
        if(payDialog != null){
            payDialog.dismissDialog();
            payDialog = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBall();
    }

    public static void dismissPopupDialog(){
        if(popupDialog != null){
            popupDialog.onRemove();
            popupDialog = null;
        }
        InitUtil.isShowFloatBall = true;
        showFloatBall();
    }

    public static void showFloatBall() {
        // A globally hidden ball stays hidden. hideFloatBall has no such check because hiding is
        // always allowed.
        if (!SdkConfig.floatBallHidden) {
            if(floatBall != null) floatBall.setVisibility(true);
        }
    }

    public static void hideFloatBall() {
        if(floatBall != null) floatBall.setVisibility(false);
    }

    public static void removeFloatBall() {
        if (floatBall != null) {
            floatBall.remove();
            // Dropping the reference makes the next addFloatBall build a fresh view through
            // FloatingView.get() instead of re-adding this one.
            floatBall = null;
        }
    }

    public static void showTestView() {
        // The first call builds the test frame. Later calls re-add the retained instance, so
        // repeated role reports in the test environment reuse one view.
        if (testFrame == null) {
            testFrame = TestFrameView.get().add();
        }else {
            testFrame.add();
        }
    }

    public static void removeTestView() {
        if (testFrame != null) {
            testFrame.remove();
            testFrame = null;
        }
    }

    private static void addFloatBall() {
        // The float ball is created lazily on the first successful login, unless it is configured
        // hidden. After that the same instance is re-added.
        if (SdkConfig.floatBallHidden) return;
        if (floatBall == null) {
            floatBall = FloatingView.get().add();
        } else {
            floatBall.add();
        }
    }

    // 添加popup弹窗
    public static void addPopup(int width, int height, String url, boolean shadeClose, boolean isAlpha,
                                boolean closeButton, String landscape, boolean closeDocker){
        // An empty url is ignored. openPopupUrl already filters empty urls, but direct callers
        // rely on this check.
        if(TextUtils.isEmpty(url)) return;
        if(popup == null){
                popup =  PopupFrameView.get().add(width, height, url, shadeClose, isAlpha, closeButton, landscape, closeDocker);
        }else popup.add(width, height, url, shadeClose, isAlpha, closeButton, landscape, closeDocker);
    }

    //添加跑马灯公告
    public static void addMarquee(Context context, String pageType, String content, String fontWeight,
                                  String fontSize, String background, String loop, String doLoop,
                                  String direction, String jump, String href, String customText) {
        if(marquee == null){
            // Like the popup, the marquee view is created once and then reused, and each call
            // passes the new content to add().
            marquee = MarqueeFrameView.get().add(context, pageType, content, fontWeight, fontSize, background, loop, doLoop, direction, jump, href, customText);
        }else {
            marquee.add(context, pageType, content, fontWeight, fontSize, background, loop, doLoop, direction, jump,  href, customText);
        }
    }

    public static void removeMarquee(boolean isEnd) {
        if (marquee != null) {
            marquee.remove();
            // With isEnd false the view is taken off screen but kept, so the next addMarquee
            // reuses it. Only isEnd true forgets it.
            if (isEnd) marquee = null;
        }
    }

    public static void removePopup(boolean isEnd) {
        if (popup != null) {
            // isEnd is passed through to the popup's remove as well. openPopupUrl uses false on a
            // close action, which keeps the instance for the next popup.
            popup.remove(isEnd);
            if (isEnd) popup = null;
        }
    }

    //登录 视图
    private static void showLoginDialog(Activity activity, String loginMode, AccountInfo accountInfo, String bindAction) {
        // Guards against opening a second login dialog while one is shown. The flag is set right
        // after this check and cleared only in dismissLoginDialog.
        if(LoginViewDialogFrame.showing) {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_logging_please_retry", "string")));
            return;
        }
        LoginViewDialogFrame.showing = true;
        if (loginDialog != null) {
            loginDialog = null;
        }
        // Mode strings seen here are "0" from login, "1" after logout, "2" and "3" from
        // loginMode2/3, and "4" for mobile binding with an AccountInfo.
        loginDialog = LoginViewDialogFrame.getInstance();
        loginDialog.show(activity, loginMode, accountInfo, bindAction);
        InitUtil.isShowFloatBall = false;
        hideFloatBall();

    }

    private static void showPayDialog(Activity activity, PaymentInfo paymentInfo,
                                      String cpOrderId, ResultCreateOrderBody orderBody) {
        // An existing pay dialog is dismissed first. That briefly shows the float ball, which the
        // hideFloatBall below hides again once the new dialog is up.
        if (payDialog != null) {
            dismissPayDialog();
            payDialog = null;
        }
        payDialog = PayDialogFrame.getInstance();
        payDialog.show(activity, paymentInfo, cpOrderId, orderBody);
        InitUtil.isShowFloatBall = false;
        hideFloatBall();
    }

    protected static void init(String appId, String secretKey, final Activity activity, boolean isDebug) {
        // currentActivity is stored even when the parameters are rejected, so later callbacks have
        // an activity to use.
        currentActivity = activity;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
            // The toast and log report only whether each value is present, never the values
            // themselves. With an appId but no secret, the toast ends in ":true  false".
            ToastUtils.showErrorToast(ResourceUtils.getString(ResourceUtils.getResId("wy_init_parameter_error", "string"))+":"+ (!TextUtils.isEmpty(appId))+ "  " + !TextUtils.isEmpty(secretKey));
            LogUtils.logError("Failed init, passed parameter exception:appId is " + !TextUtils.isEmpty(appId) + "  appSecret is " + !TextUtils.isEmpty(secretKey));
            return;
        }
        // Both values go into SdkConfig for this run and into SpUtils under fixed keys before
        // InitUtil starts. initialized still stays false until initCallback reports success.
        SdkConfig.appId = appId;
        SpUtils.getInstance().put("WY_APP_ID", appId);
        SdkConfig.appSecret = secretKey;
        SpUtils.getInstance().put("WY_APP_SECRET", secretKey);
        InitUtil.getInstance().onCreate(activity, isDebug);
        LogUtils.log("WyGameHandler", "init: startActivity");

    }

    protected static void login(Activity activity) {
        currentActivity = activity;
        if (initialized) {
            // An empty channelNum or "0", "1" or "2" uses the SDK's own login dialog. Any other
            // value hands login to FusionUtil. logout and exitGame split on the same values.
            if(TextUtils.isEmpty(FusionUtil.getInstance().channelNum) || FusionUtil.getInstance().channelNum.equals("0")
                || FusionUtil.getInstance().channelNum.equals("1") || FusionUtil.getInstance().channelNum.equals("2")){
                // Mode "0" marks a login the game started, as opposed to mode "1", which logout
                // uses.
                showLoginDialog(activity, "0", null, "");
            }else {
                FusionUtil.getInstance().fusionLogin(activity);
            }
        } else {
            ToastUtils.showErrorToast(ResourceUtils.getString(ResourceUtils.getResId("wy_un_init", "string")));
        }
    }

    protected static void fusionLogin(Activity activity, String src, String appId, String uid, String token) {
        Api.getInstance().fusionLogin(activity, src, appId, uid, token);
    }

    /**
     * Unlike logout, this leaves SdkConfig.rememberLogin untouched and reopens no login UI. It
     * only clears the session, disconnects MQTT, hides the ball and toasts please_login_exit, or
     * please_login_first when nobody was logged in.
     */
    protected static void logoutAndNotify() {
        String msgTip;
        if (loggedIn) {
            loggedIn = false;
            clearLoginState();
            WyMqttService.getInstance().disconnect();
            hideFloatBall();
            msgTip = "please_login_exit";
        } else {
          msgTip = "please_login_first";
        }
        ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId(msgTip, "string")));

    }

    protected static void logout() {
        // Remember-login is cleared even when nobody is logged in, so the next session will not
        // restore the account automatically.
        SdkConfig.rememberLogin = false;
        if (loggedIn) {
            loggedIn = false;
            // The session is cleared and MQTT disconnected before a new login starts, so the next
            // loginCallback subscribes again with fresh credentials.
            clearLoginState();
            WyMqttService.getInstance().disconnect();
            if(TextUtils.isEmpty(FusionUtil.getInstance().channelNum) || FusionUtil.getInstance().channelNum.equals("0")
                    || FusionUtil.getInstance().channelNum.equals("1") || FusionUtil.getInstance().channelNum.equals("2")){
                // For SDK-owned channels the login dialog reopens at once in mode "1". Other
                // channels first notify the switch-account listener, then restart fusion login on
                // currentActivity.
                loginMode1();
            }else {
                if(WyGame.sSwitchAccountListener != null) WyGame.sSwitchAccountListener.onLogout();
                FusionUtil.getInstance().fusionLogin(currentActivity);
            }
        } else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }

    }

    /**
     * Empties the token, session secret and uid that bindMobile and the request builders read,
     * then lets FacebookHelper check its own login state.
     */
    private static void clearLoginState() {
        SdkConfig.token = "";
        SdkConfig.sessionSecret = "";
        SdkConfig.uid = "";
        FacebookHelper.checkFbLogin();
    }

    protected static void visitorLogin(Activity activity) {
        currentActivity = activity;
        if (initialized) {
            Api.getInstance().visitorLogin(activity);
        } else {
            ToastUtils.showErrorToast(ResourceUtils.getString(ResourceUtils.getResId("wy_un_init", "string")));
        }
    }

    protected static void tokenLogin(Activity activity, AccountInfo accountInfo) {
        currentActivity = activity;
        if (initialized) {
            Api.getInstance().tokenLogin(activity, accountInfo);
        } else {
            ToastUtils.showErrorToast(ResourceUtils.getString(ResourceUtils.getResId("wy_un_init", "string")));
        }
    }

    protected static void exitGame(Activity activity) {
        // Exit follows the same channel split as login: the SDK's channels get a confirmation
        // dialog, and any other channel lets FusionUtil handle exit.
        if(TextUtils.isEmpty(FusionUtil.getInstance().channelNum) || FusionUtil.getInstance().channelNum.equals("0")
                || FusionUtil.getInstance().channelNum.equals("1") || FusionUtil.getInstance().channelNum.equals("2")){
            CommonDialog dialog = new CommonDialog(activity, true, ResourceUtils.getResId("my_dialog", "style"),
                    ResourceUtils.getString(ResourceUtils.getResId("are_you_sure_quit_game", "string")), new CommonDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    // The teardown (remove ball, disconnect MQTT, close activities, kill the
                    // process) runs only when an exit listener is registered. Otherwise a confirm
                    // just dismisses the dialog, like cancel.
                    if (confirm) {
                        AnalyticsUtils.logEvent("", String.valueOf(System.currentTimeMillis()));
                        if(WyGame.sOnExitListener != null) {
                            WyGame.sOnExitListener.onExit();
                            removeFloatBall();
                            WyMqttService.getInstance().disconnect();
                            WyActivityManager.getInstance().appExit(ResourceUtils.getPackageName());
                            android.os.Process.killProcess(android.os.Process.myPid());    //结束当前进程
                        }
                    }
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(ResourceUtils.getString(ResourceUtils.getResId("wy_game_confirm", "string")));
            dialog.setNegativeButton(ResourceUtils.getString(ResourceUtils.getResId("wy_game_cancel", "string")));
            dialog.setTitle(ResourceUtils.getString(ResourceUtils.getResId("wy_warm_prompt", "string"))).show();
        }else {
            FusionUtil.getInstance().exitGame(activity);
        }

    }

    protected static void sendRoleInfo(RoleInfo roleInfo) {
        if(loggedIn){
            // Role info is sent to the server first. Only a parsed reply with status "ok" forwards
            // it to FusionUtil, and network errors have no effect here.
            RetrofitUtils.getInstance().sendRoleInfo(LoginParamsBuilder.getInstance().build(roleInfo), new Observer<ResponseBody>() {
                @Override
                public void onNext(ResponseBody data) {
                    try {
                        ResultSendRoleInfoBody result = JsonUtils.fromJson(StreamUtils.readString(data), ResultSendRoleInfoBody.class);
                        if(result != null && result.getStatus().equals("ok")){
                            FusionUtil.getInstance().fusionSendRoleInfo(roleInfo);
                            // In the test environment the role is shown on the test frame. For
                            // roleName Hero, roleId 42 and roleLev 7, the text becomes "name:Hero;
                            // id:42; Lev:7".
                            if(SdkConfig.env.equals("test")){
                                SdkConfig.roleInfoText = "name:" + roleInfo.getRoleName() + "; id:" + roleInfo.getRoleId() + "; Lev:" + roleInfo.getRoleLev();
                                showTestView();
                            }
                        }
                    } catch (Exception e) {
                        // A parse or read failure is only printed, so fusion and the test view are
                        // skipped for that reply.
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable e) {}

                @Override
                public void onComplete() {}

                @Override
                public void onSubscribe(Disposable d) {}
            });

        }else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }

    }

    protected static void sendSms(Activity activity, String phone, String content) {
        if(loggedIn){
            ShareUtils.getInstance().sendSms(activity, phone, content);
        }else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }

    }

    protected static void facebookLogin(Activity activity) {
        currentActivity = activity;
        // Calls Api.fbLogin with false. Like the other login entry points, it needs a successful
        // init.
        if (initialized) Api.getInstance().fbLogin(activity, false);
        else ToastUtils.showErrorToast(ResourceUtils.getString(ResourceUtils.getResId("wy_un_init", "string")));
    }

    public static void fbBind(Activity activity) {
        if(loggedIn){
            Api.getInstance().fbBind(activity);
        }else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
            // Besides the toast, the registered bind callback receives onFail with the same text,
            // so the game learns the bind did not start.
            if (WyGame.sIResultFbBind != null)
                WyGame.sIResultFbBind.onFail(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }

    }

    protected static void shareFacebook(Activity activity, String filePath) {
        if(loggedIn){
            // The same facebookShare call serves images and links: here link and quote are empty,
            // and shareFacebookLink below passes an empty file path instead.
            ShareUtils.getInstance().facebookShare(activity, "", "", filePath);
        }else {
            if (WyGame.sIResultFbShare != null)
                WyGame.sIResultFbShare.onFail(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }
    }

    protected static void shareFacebookLink(Activity activity, String link, String quote) {
        if(loggedIn){
            ShareUtils.getInstance().facebookShare(activity, link, quote, "");
        }else {
            if (WyGame.sIResultFbShare != null)
                WyGame.sIResultFbShare.onFail(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }
    }

    protected static void systemShare(Activity activity, String title, String content) {
        if(loggedIn){
            ShareUtils.getInstance().systemShare(activity, title, content);
        }else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }
    }

    protected static void facebookInvite(Activity activity) {

        // Invite, page and ad calls need only loggedIn. Of these, only invite also reports a
        // failure through a result callback.
        if (loggedIn) ShareUtils.getInstance().facebookInvite(activity);
        else {
            if (WyGame.sIResultFbInvite != null)
                WyGame.sIResultFbInvite.onFail(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }
    }

    protected static void facebookPage(Activity activity, String pageUrl) {

        if(loggedIn){
            ShareUtils.getInstance().facebookPage(activity, pageUrl);
        }else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }
    }

    protected static void showFbAd(Activity activity, String uid, String adType, String currency, String delayMs) {
        if(loggedIn){
            FusionUtil.getInstance().showFbAd(activity, uid, adType, currency, delayMs);
        }else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }
    }

    /**
     * Unlike payAction and payWithOrder, this passes straight to Api.fusionPay without checking
     * loggedIn or paying.
     */
    protected static void pay(Activity activity, PaymentInfo paymentInfo) {
            Api.getInstance().fusionPay(activity, paymentInfo);
    }

    public static void payWithOrder(Activity activity, PaymentInfo paymentInfo, String cpOrderId, ResultCreateOrderBody orderBody) {
        // The pay dialog opens only for a logged-in user while paying is false. Otherwise the
        // toast names whichever condition failed, and paying wins when both fail.
        if(loggedIn && !paying){
            showPayDialog(activity, paymentInfo, cpOrderId, orderBody);
        }else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId(paying ? "wy_paying_please_retry" : "please_login_first", "string")));
        }
    }

    protected static void payAction(Activity activity, PaymentInfo paymentInfo, boolean withFailDialog) {
        // The flag is stored before the login and paying check, so even a refused call changes how
        // a later payCallback.onFail behaves.
        showFailDialog = withFailDialog;
        if(loggedIn && !paying){
            FusionUtil.getInstance().fusionPayAction(activity, paymentInfo);
        }else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId(paying ? "wy_paying_please_retry" : "please_login_first", "string")));
        }
    }

    protected static void reportEvent(String adType, String placementId, String network, String placement, String format) {
        if(loggedIn) {
            AnalyticsUtils.logEvent(adType, placementId, network, placement, format);
        }else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }
    }

    /**
     * Private because logout uses it for SDK channels. It reads currentActivity, so an activity
     * must already have been recorded.
     */
    private static void loginMode1() {
        showLoginDialog(currentActivity, "1", null, "");
    }

    public static void loginMode2() {
        showLoginDialog(currentActivity, "2", null, "");
    }

    public static void loginMode3() {
        showLoginDialog(currentActivity, "3", null, "");
    }

    public static void bindMobile(Activity activity, String bindAction) {
        if(loggedIn){
            // loggedIn alone is not enough. The uid and token are needed to build the AccountInfo
            // for mode "4", and a missing one fails the same way as being logged out.
            if(TextUtils.isEmpty(SdkConfig.uid) || TextUtils.isEmpty(SdkConfig.token)){
                ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
                if (WyGame.sIResultMobileBind != null)
                    WyGame.sIResultMobileBind.onFail(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
                return;
            }
            // Only uid and token are filled. The other fields are empty strings, and the last
            // number is 0L.
            AccountInfo accountInfo = new AccountInfo(SdkConfig.uid, "", "",
                    SdkConfig.token, "", "", 0L);
            showLoginDialog(activity, "4", accountInfo, bindAction);
        }else {
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
            if (WyGame.sIResultMobileBind != null)
                WyGame.sIResultMobileBind.onFail(ResourceUtils.getString(ResourceUtils.getResId("please_login_first", "string")));
        }

    }

    public static void notifyFloatBall(String url, String text){
        // Does nothing before the first login creates the ball, or after removeFloatBall.
        if(floatBall != null) floatBall.floatBallNotification(url, text);
    }

    /**
     * Reads the popup settings from the query parameters of popupUrl. For example, "action=close"
     * removes the current popup but keeps its view, while any other action builds a popup from
     * url, size and flags.
     */
    public static void openPopupUrl(String popupUrl){
        Uri uri = Uri.parse(popupUrl);
        String url = UriParamUtils.getParam(uri, "url");
        String action = UriParamUtils.getParam(uri, "action");
        String landscape = UriParamUtils.getParam(uri, "landscape");
        boolean isAlpha = UriParamUtils.getParam(uri, "is_alpha").equals("1");
        boolean closeButton = UriParamUtils.getParam(uri, "close_button").equals("1");
        int width = 0;
        int height;
        if(action.equals("close")) {
            SdkMainController.removePopup(false);
        }else {
            try {
                // Width and height are each parsed as integers and passed through
                // AnalyticsUtils.toPx, and a missing value gives 0. For width=300, toPx(300) is
                // used.
                width = !TextUtils.isEmpty(UriParamUtils.getParam(uri, "width")) ? AnalyticsUtils.toPx((Integer.parseInt(UriParamUtils.getParam(uri, "width")))) : 0;
                height = !TextUtils.isEmpty(UriParamUtils.getParam(uri, "height")) ? AnalyticsUtils.toPx((Integer.parseInt(UriParamUtils.getParam(uri, "height")))) : 0;
            }catch (Exception e){
                // If width fails to parse, it keeps its 0 default and height is set to 0. If only
                // height fails, the converted width stays and height becomes 0.
                LogUtils.logError("popup宽度异常，重置为0");
                height = 0;
            }
            // Only the exact value "1" turns shade_close or close_docker on. A missing value or
            // any other value leaves them off.
            boolean alphaClose = !TextUtils.isEmpty(UriParamUtils.getParam(uri, "shade_close")) && UriParamUtils.getParam(uri, "shade_close").equals("1");
            boolean closeDocker = !TextUtils.isEmpty(UriParamUtils.getParam(uri, "close_docker")) && UriParamUtils.getParam(uri, "close_docker").equals("1");
            if (!TextUtils.isEmpty(url)) {
                // The float ball sidebar is removed before a popup is shown. The url is passed
                // through ResourceUtils.resolveText first, and an empty url shows nothing.
                FloatingMagnetView.removeFloatBallSidebar();
                SdkMainController.addPopup(width, height, ResourceUtils.resolveText(url), alphaClose, isAlpha, closeButton, landscape, closeDocker);
            }
        }
    }



    public static ICallBack<String> initCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String response) {
            // This is the only place initialized becomes true. The game's init callback is told
            // only after the flag is set, so a login issued from inside it passes the check.
            initialized = true;
            if (WyGame.sIResultInit != null) WyGame.sIResultInit.onSuccess(response);
            if (debugMode) {
                // In debugMode a test-environment notice appears on currentActivity, which init
                // stored before starting InitUtil. The OK listener is empty because AlertDialog
                // buttons dismiss the dialog themselves.
                new AlertDialog.Builder(currentActivity)
                        .setTitle(ResourceUtils.getString(ResourceUtils.getResId("wy_env_test", "string")))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        }

        @Override
        public void onFail(String response) {
            // A failure resets the flag, so a retry of init must succeed before login works again.
            // The reason is shown as an error toast and passed to the game.
            initialized = false;
            ToastUtils.showErrorToast(response);
            if (WyGame.sIResultInit != null) WyGame.sIResultInit.onFail(response);
            if (debugMode) {
                new AlertDialog.Builder(currentActivity)
                        .setTitle(ResourceUtils.getString(ResourceUtils.getResId("wy_env_test", "string")))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }

        }
    };

    public static ICallBack<LoginInfo> loginCallback = new ICallBack<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo response) {

            // uid and token are stored before the login flag and MQTT subscription, because
            // bindMobile and the logout paths read them from SdkConfig.
            SdkConfig.uid = response.getUid();
            SdkConfig.token = response.getToken();

            // loggedIn is set before the game's callback runs, so role, pay and share calls made
            // inside that callback pass their login checks.
            loggedIn = true;
            addFloatBall();
            FusionUtil.getInstance().fusionLogin();
            // The MQTT subscription runs only when enabled, using the fresh uid and token. logout
            // and logoutAndNotify disconnect it again.
            if (SdkConfig.mqttEnabled) {
                WyMqttService.subscribe(response.getUid(), response.getToken());
            }

            if (WyGame.sIResultLoginInfo != null) WyGame.sIResultLoginInfo.onSuccess(response);
            // sLoginSuccessTimes counts every successful login, so a relogin after logout
            // increments it again.
            WyGame.sLoginSuccessTimes ++;
            Log.i("WkGameTimes", "登录成功次数: " + WyGame.sLoginSuccessTimes);
            if (currentActivity != null && SdkConfig.env.equals("test"))
                SdkMainController.showTestView();
        }

        @Override
        public void onFail(String response) {
            // A failed login also clears loggedIn, even if an earlier session had succeeded.
            loggedIn = false;
            if (WyGame.sIResultLoginInfo != null) WyGame.sIResultLoginInfo.onFail(response);
        }
    };

    public static ICallBack<String> payCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String response) {
            if (WyGame.sIResultPay != null) WyGame.sIResultPay.onSuccess(response);
        }

        @Override
        public void onFail(String response) {
            // Failures go to the game first. The extra dialog then appears only when a pay
            // callback is registered, the message differs from the already_cancel_pay text, an
            // activity is known, and payAction last asked for it.
            if (WyGame.sIResultPay != null) {
                WyGame.sIResultPay.onFail(response);
                if(!response.equals(ResourceUtils.getString(ResourceUtils.getResId("already_cancel_pay","string")))) {
                    if (currentActivity != null) {
                        if (showFailDialog) {
                            CommonDialog dialog = new CommonDialog(currentActivity, true, ResourceUtils.getResId("my_dialog", "style"), response, new CommonDialog.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setPositiveButton(ResourceUtils.getString(ResourceUtils.getResId("wy_game_confirm", "string")));
                            // The dialog shows only the failure text and one confirm button. Empty
                            // strings are passed for the negative button and the title.
                            dialog.setNegativeButton("");
                            dialog.setTitle("");
                            dialog.show();
                        }
                    }
                }

            }
        }
    };

}
