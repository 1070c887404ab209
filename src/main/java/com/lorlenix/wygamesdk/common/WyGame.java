/*
 * Static facade for init, login, pay, sharing, binding and lifecycle events. Methods that take a
 * callback store it in a public static field and hand the work to SdkMainController or a helper
 * singleton. Those callback fields are shared mutable state, so a new call of the same kind
 * replaces the earlier caller's callback. Init waits for an OAID on Android Q and later, with one
 * retry counter shared by both init overloads. The lifecycle hooks relay host-activity events to
 * FusionUtil, GooglePayUtils, InitUtil, WyMqttService and the Facebook callback managers, so those
 * helpers only see events the host activity forwards here.
 */
package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.app.WyApplication;
import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.FbUserInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FacebookHelper;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.fusion.GooglePayUtils;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.result.SwitchAccountListener;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.AnalyticsUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

public class WyGame {

    /**
     * Same as the five-argument init with isDebug passed as true.
     */
    public static void init(final String gameId, final String appKey, final Activity activity, final IResult<String> iResultInit) {
        // A null activity stops here with a toast only; the callback passed in is not stored, so
        // it hears nothing from this call.
        if (activity == null) {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_init_parameter_error", "string")));
            return;
        }
        LogUtils.log("init: " + activity.toString());
        sIResultInit = iResultInit;
        // On Android Q and later, init waits for an OAID: while OAID is unsupported or still empty
        // it re-posts itself after 500 ms, at most three times. Trace: misses one to three raise
        // connectTimes to 1, 2 and 3, and each schedules a retry; the fourth miss makes it 4,
        // fails the <= 3 test, resets it to 0 and goes on to SdkMainController.init without an
        // OAID, about 1.5 s after the first call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!WyApplication.isSupportOaid() || TextUtils.isEmpty(WyApplication.getOaid())) {
                connectTimes++;
                if (connectTimes <= 3) {
                    // new Handler() uses the calling thread's Looper, so init has to be called on
                    // a thread that has one, normally the main thread, and the retry runs on that
                    // same thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            init(gameId, appKey, activity, iResultInit);
                        }
                    }, 500);
                    return;
                } else {
                    // Resetting here gives a later init a fresh budget of three retries.
                    connectTimes = 0;
                }
            }
        }
        SdkMainController.init(gameId, appKey, activity, true);
    }

    /**
     * Same null guard, OAID wait and retry budget as the four-argument init. Its retries call this
     * overload, so isDebug is carried through, and both overloads count against the same
     * connectTimes.
     */
    public static void init(final String gameId, final String appKey, final Activity activity, final boolean isDebug, final IResult<String> iResultInit) {
        if (activity == null) {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_init_parameter_error", "string")));
            return;
        }
        LogUtils.log("init: " + activity.toString());

        sIResultInit = iResultInit;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!WyApplication.isSupportOaid() || TextUtils.isEmpty(WyApplication.getOaid())) {
                connectTimes++;
                if (connectTimes <= 3) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            init(gameId, appKey, activity, isDebug, iResultInit);
                        }
                    }, 500);
                    return;
                } else {
                    connectTimes = 0;
                }
            }
        }
        SdkMainController.init(gameId, appKey, activity, isDebug);
    }

    public static String getWyOaid() {
        // Read from AnalyticsUtils, not from WyApplication, whose OAID is the one init waits for.
        return AnalyticsUtils.getOaid();
    }


    /**
     * Counts consecutive OAID-wait retries of init; static and shared by both overloads.
     */
    private static int connectTimes = 0;
    /**
     * Raised by both public login methods and again in tokenLogin. A type "3" login with a usable
     * stored account and a non-null callback therefore adds 2.
     */
    private static int sInvokeLoginTimes = 0;//调用登录的总次数
    /**
     * Callback slots: each public method that takes a callback overwrites its slot, so a repeated
     * call replaces the earlier caller's callback.
     */
    public static IResult<LoginInfo> sIResultLoginInfo;
    public static IResult<String> sIResultInit;
    public static IResult<String> sIResultPay;
    public static IResult<String> sIResultShowAd;
    public static IResult<String> sIResultFbInvite;
    public static IResult<String> sIResultMobileBind;
    public static IResult<FbUserInfo> sIResultFbBind;

    /*融合sdk*/
    public static IResult<LoginInfo> sIResultFusionSdkLogin;
    public static IResult<String> sIResultFusionPay;

    public static SwitchAccountListener sSwitchAccountListener;

    public static int sLoginSuccessTimes;

    /**
     * 游戏登录
     *
     * @param activity 上下文
     */
    public static void login(final Activity activity, IResult<LoginInfo> iResultLoginInfo) {
        if (activity == null) {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_parameter_error", "string")));
            return;
        }
        // Counted only after the null check, so rejected calls do not count.
        sInvokeLoginTimes++;
        LogUtils.log("login总次数: " + sInvokeLoginTimes + "  activity:" + activity.toString());
        sIResultLoginInfo = iResultLoginInfo;
        // This overload starts the login before FusionUtil.adInit, while the typed overload runs
        // adInit first.
        SdkMainController.login(activity);

        //初始化广告sdk
        FusionUtil.getInstance().adInit(activity);
    }

    /**
     * Picks a flow by type code: "0" is the default login, "1" visitorLogin, "2" facebookLogin,
     * and "3" tokenLogin with the stored account. Any other, empty or null type still counts the
     * call, stores the callback and runs adInit, but starts no login and calls no callback.
     */
    public static void login(final Activity activity, String type, IResult<LoginInfo> iResultLoginInfo) {
        if (activity == null) {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_login_parameter_error", "string")));
            return;
        }

        //统计登录总次数
        sInvokeLoginTimes++;
        LogUtils.log("login总次数: " + sInvokeLoginTimes + "  activity:" + activity.toString());
        sIResultLoginInfo = iResultLoginInfo;

        //初始化广告sdk
        FusionUtil.getInstance().adInit(activity);

        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "0":
                    SdkMainController.login(activity);
                    break;
                case "1":
                    SdkMainController.visitorLogin(activity);
                    break;
                case "2":
                    SdkMainController.facebookLogin(activity);
                    break;
                case "3":
                    tokenLogin(activity, iResultLoginInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 一键登录
     *
     * @param activity
     */
    private static void tokenLogin(Activity activity, IResult<LoginInfo> iResultLoginInfo) {
        AccountInfo accountInfo = null;
        // Checked before reading, so a disabled account is never read.
        boolean accountDisable = ResourceUtils.isLoginDisabled();
        try {
            if (!accountDisable) {
                accountInfo = ResourceUtils.getAccountInfo();
            }
        } catch (Exception e) {
            // accountInfo stays null, so the failure callback below is used
        }

        if (!accountDisable && accountInfo != null && iResultLoginInfo != null) {
            sInvokeLoginTimes++;
            LogUtils.log("login总次数: " + sInvokeLoginTimes + "  activity:" + activity.toString());
            sIResultLoginInfo = iResultLoginInfo;
            SdkMainController.tokenLogin(activity, accountInfo);
        } else if (iResultLoginInfo != null) {
            iResultLoginInfo.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("login_fail", "string")));
        }
    }

    /**
     * 账号登出
     */
    public static void logout() {
        LogUtils.log("logout");
        SdkMainController.logoutAndNotify();
    }

    public static void sendSms(Activity activity, String mobile, String content) {
        LogUtils.log("sendSms");
        SdkMainController.sendSms(activity, mobile, content);
    }

    /**
     * 第三方系统渠道分享
     *
     * @param activity
     * @param title
     */
    public static void sendSystem(Activity activity, String title, String shareContent) {
        LogUtils.log("sendSystem type:" + title);
        SdkMainController.systemShare(activity, title, shareContent);
    }

    /**
     * 游戏内支付
     *
     * @param activity 上下文
     */
    public static void pay(Activity activity, PaymentInfo mParams, IResult<String> iResultPay) {
        // The three-argument pay passes true for withFailDialog.
        sIResultPay = iResultPay;
        SdkMainController.payAction(activity, mParams, true);
    }

    public static void pay(Activity activity, PaymentInfo mParams, boolean withFailDialog, IResult<String> iResultPay) {
        // Both pay overloads share sIResultPay, so a second pay replaces the first caller's
        // callback.
        sIResultPay = iResultPay;
        SdkMainController.payAction(activity, mParams, withFailDialog);
    }

    /**
     * 账号切换
     */
    public static void switchAccount() {
        LogUtils.log("switchAccount");
        // Calls SdkMainController.logout, a different call from the logoutAndNotify used by
        // logout().
        SdkMainController.logout();
    }


    /**
     * 界面退出
     */
    public static void exit(Activity activity, OnExitListener iExitListener) {
        LogUtils.log("exit");
        // Stored before exitGame, so the listener is already set if the exit flow reports at once.
        sOnExitListener = iExitListener;
        SdkMainController.exitGame(activity);
    }

    public static OnExitListener sOnExitListener;

    /**
     * 删除悬浮球
     */
    public static void onDestroy(Activity activity) {
        LogUtils.log("onDestroy: ");
        // Removes the float ball; no other helper receives destroy from here.
        SdkMainController.removeFloatBall();
    }

    /**
     * 传递角色信息
     */
    public static void commitRoleInfo(RoleInfo roleInfo) {
        LogUtils.log("commitRoleInfo");
        SdkMainController.sendRoleInfo(roleInfo);
    }

    /**
     * 返回谷歌广告id
     */
    public static String getGoogleAdid() {
        // Returns the value held in SdkConfig; nothing is fetched here.
        return SdkConfig.googleAdId;
    }

    public static String getWySdkVersion() {
        return ResourceUtils.sdkVersion;
    }

    public static String getWyPackageId() {
        LogUtils.log("getWyPackageId");
        // Returns the same SdkConfig.campaignId as getWyCampaignId.
        return SdkConfig.campaignId;
    }

    public static String getWyCampaignId() {
        LogUtils.log("getWyCampaignId");
        return SdkConfig.campaignId;
    }

    /**
     * 设置监听器
     *
     * @param switchAccountListener
     */
    public static void setSwitchAccountListener(SwitchAccountListener switchAccountListener) {
        LogUtils.log("setSwitchAccountListener");
        sSwitchAccountListener = switchAccountListener;
    }

    public static String getH5GameUrl() {
        return SdkConfig.h5GameUrl;
    }

    /**
     * facebook share
     *
     * @param activity
     * @param imagePath
     */
    public static void facebookShare(Activity activity, String imagePath, IResult<String> iResultFbShare) {
        LogUtils.log("facebookShare");
        // sIResultFbShare is shared with the link-share overload, so the latest share of either
        // kind holds the callback.
        sIResultFbShare = iResultFbShare;
        SdkMainController.shareFacebook(activity, imagePath);
    }

    public static IResult<String> sIResultFbShare;

    public static void fbBind(Activity activity, IResult<FbUserInfo> iResultFbBind) {
        LogUtils.log("fbBind");
        sIResultFbBind = iResultFbBind;
        SdkMainController.fbBind(activity);
    }

    public static void onPause(Activity activity) {
        LogUtils.log("onPause: ");
    }

    /**
     * Starts true. onStop sets it from ResourceUtils.isAppForeground, and onResume treats false as
     * a return from background, then sets it back to true.
     */
    public static boolean isForeground = true;

    public static void onResume(Activity activity) {
        LogUtils.log("onResume: ");
        FusionUtil.getInstance().fusionOnResume(activity);
        GooglePayUtils.getInstance().onResume();
        // Runs only on the first resume after a stop that left the app in background. It
        // resubscribes messaging and starts a session, with the current time in milliseconds as a
        // string in the first argument. Example: going to background at stop gives unsub and a
        // session end; the next resume gives resubscribe and a session start.
        if (!isForeground) {
            WyMqttService.getInstance().resubscribe();
            AnalyticsUtils.recordSession(System.currentTimeMillis() + "", "");
            isForeground = true;
        }
        // initOnResume runs on every resume, backgrounded or not.
        InitUtil.getInstance().initOnResume(activity);
    }

    public static void onStop(Activity activity) {
        LogUtils.log("onStop: ");
        //统计后台
        isForeground = ResourceUtils.isAppForeground();
        // isForeground is queried above rather than assumed, because one activity stopping does
        // not mean the whole app left the foreground.
        if (!isForeground) {
            WyMqttService.getInstance().unsub();
            SdkMainController.removeMarquee(true);
            // The end time goes in the second argument, mirroring the start time in onResume.
            AnalyticsUtils.recordSession("", System.currentTimeMillis() + "");
        }
        // initOnStop runs on every stop.
        InitUtil.getInstance().initOnStop();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtils.log("onActivityResult:  requestCode: " + requestCode + "resultCode: " + resultCode);
        // Share results go to both Facebook callback managers, each only if non-null. Other
        // request codes go to Api only while one of its Facebook flags (login, info, bind, invite)
        // is set; otherwise nothing here handles the result.
        if (requestCode == FacebookHelper.facebookShareRequestCode) {
            if (FloatBallSidebarFrameLayout.callbackManager != null) {
                FloatBallSidebarFrameLayout.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            if (FacebookHelper.mCallbackManager != null) {
                FacebookHelper.mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } else if (Api.getInstance().isFbLogin || Api.getInstance().isGetFbInfo || Api.getInstance().isFbBind || Api.getInstance().isFbInvite) {
            Api.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }


    }

    public static void onCreate(Activity activity) {
        LogUtils.log("onCreate: ");
        FusionUtil.getInstance().onCreate(activity);
        GooglePayUtils.getInstance().onCreate(activity);
    }

    public static void onRestart(Activity activity) {
        LogUtils.log("onRestart: ");
    }

    public static void onStart(Activity activity) {
        LogUtils.log("onStart: ");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtils.log("onNewIntent: ");
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtils.log("onConfigurationChanged");
    }

    public static void floatBallNotification(String floatBallUrl, String floatBallText) {
        SdkMainController.notifyFloatBall(floatBallUrl, floatBallText);
    }

    /**
     * 广告上报
     *
     * @param adType
     * @param placementId
     * @param network
     * @param placement
     * @param format
     */
    public static void adView(String adType, String placementId, String network, String placement, String format) {
        LogUtils.log("adView");
        SdkMainController.reportEvent(adType, placementId, network, placement, format);
    }

    /**
     * facebook page jump
     *
     * @param activity
     */
    public static void facebookPage(Activity activity) {
        LogUtils.log("facebookPage");
        SdkMainController.facebookPage(activity, "");
    }

    /**
     * facebook page jump
     *
     * @param activity
     * @param pageUri  the page url
     */
    public static void facebookPage(Activity activity, String pageUri) {
        LogUtils.log("facebookPage url");
        SdkMainController.facebookPage(activity, pageUri);
    }

    //fb sdk share
    public static void facebookShare(Activity activity, String shareUrl, String text, IResult<String> iResultFbShare) {
        LogUtils.log("facebookShare");
        sIResultFbShare = iResultFbShare;
        SdkMainController.shareFacebookLink(activity, shareUrl, text);
    }

    //facebook invite function
    public static void facebookInvite(Activity activity, IResult<String> iResultFacebookInvite) {
        LogUtils.log("facebookInvite");
        sIResultFbInvite = iResultFacebookInvite;
        SdkMainController.facebookInvite(activity);
    }


    /**
     * mobile binding onResult
     *
     * @param activity
     * @param extInfo       extend message
     * @param iResultMobile callback
     */
    public static void mobileBind(Activity activity, String extInfo, IResult<String> iResultMobile) {
        LogUtils.log("mobileBind");
        sIResultMobileBind = iResultMobile;
        // A null or empty extInfo becomes "mobile".
        SdkMainController.bindMobile(activity, TextUtils.isEmpty(extInfo) ? "mobile" : extInfo);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Relays the result to InitUtil first, then FusionUtil.
        LogUtils.log("onRequestPermissionsResult" + ":requestCode:" + requestCode);
        //请求权限
        InitUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        FusionUtil.getInstance().fusionOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        LogUtils.log("onWindowFocusChanged：" + hasFocus);
    }

    //聚合sdk登录
    public static void fusionSdkLogin(Activity activity, String src, String appId, String uid, String token, IResult<LoginInfo> iResultFusionSdkLogin) {
        // Fusion login stores its own callback, separate from sIResultLoginInfo, and does not
        // raise the login count.
        sIResultFusionSdkLogin = iResultFusionSdkLogin;
        SdkMainController.fusionLogin(activity, src, appId, uid, token);
    }

    //fb sdk show ad
    public static void showAd(Activity activity, String uid, String adType, String currency, String delayMs, IResult<String> iResultShowAd) {
        sIResultShowAd = iResultShowAd;
        LogUtils.log("showAd");
        SdkMainController.showFbAd(activity, uid, adType, currency, delayMs);
    }

    //聚合sdk支付
    public static void fusionSdkPayInit(Activity activity, PaymentInfo mParams, IResult<String> iResultFusionPay) {
        // Fusion pay uses sIResultFusionPay and SdkMainController.pay, not the payAction path of
        // the two pay methods.
        sIResultFusionPay = iResultFusionPay;
        SdkMainController.pay(activity, mParams);
    }
}
