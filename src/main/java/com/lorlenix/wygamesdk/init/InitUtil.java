/*
 * Runs SDK initialisation. onCreate sends the init request, possibly after a phone state
 * permission prompt, and one shared observer passes each reply to handleReply. handleReply either
 * copies the reply into the static SdkConfig fields and reports success, follows a single
 * redirect, or reports failure through SdkMainController.initCallback. Every field written here is
 * global static state that later code reads, so initCallback.onSuccess is called only after
 * applyConfig has finished. The resume and stop hooks record the current activity and show or hide
 * the float ball, and each init cycle must start with onCreate, which resets the redirect guard.
 */
package com.lorlenix.wygamesdk.init;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkin;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLogin;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLoginFacebook;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLoginGoogle;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLoginGuest;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLoginLabel;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLoginLine;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLoginMobile;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLoginRegister;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;

import java.util.Collections;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * SDK init: sends the init request, fills SdkConfig from the reply and ends in
 * SdkMainController.initCallback. Also the lifecycle hooks WyGame forwards.
 */
public class InitUtil {
    /**
     * False while an SDK dialog (login, pay, popup) is up, so the float ball stays hidden; set true
     * again when the dialog closes.
     */
    public static boolean isShowFloatBall = true;

    /**
     * This request code is matched in onRequestPermissionsResult, so results of the game's own
     * permission requests are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;
    private static volatile InitUtil sInstance;
    /**
     * True only between asking for the permission and its result, so one prompt leads to at most
     * one init request.
     */
    private boolean waitingPermission = false;
    /**
     * Set once a redirect has been followed. A second redirect reply in the same onCreate cycle is
     * treated as a failure, which stops an endless redirect loop.
     */
    private boolean redirected = false;

    private InitUtil() {
    }

    /**
     * Double-checked locking on the volatile field; the private constructor keeps this the only
     * instance.
     */
    public static InitUtil getInstance() {
        if (sInstance == null) {
            synchronized (InitUtil.class) {
                if (sInstance == null) {
                    sInstance = new InitUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * debugMode follows isDebug. On Android 6 to 9 the phone state permission (the device id sent
     * with init) is asked first and the request goes out in onRequestPermissionsResult, granted or
     * not; otherwise it goes out at once.
     */
    public void onCreate(Activity activity, boolean isDebug) {
        SdkMainController.debugMode = isDebug;
        // Cleared here so each new onCreate may follow one redirect again.
        redirected = false;
        try {
            // If the package lookup fails, SdkConfig.versionCode keeps whatever value it had and
            // init still goes ahead.
            SdkConfig.versionCode = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError("versionCode: " + e.getMessage());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The flag must be set before the request, since the result callback arrives later and
            // checks it.
            waitingPermission = true;
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
        } else {
            RetrofitUtils.getInstance().init(LoginParamsBuilder.getInstance().buildInitParams(), initObserver);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both conditions are needed: a foreign request code sends nothing, and neither does a
        // repeat result once the flag is already cleared.
        if (requestCode == PERMISSION_REQUEST_CODE && waitingPermission) {
            waitingPermission = false;
            RetrofitUtils.getInstance().init(LoginParamsBuilder.getInstance().buildInitParams(), initObserver);
        }
    }

    /**
     * The game's activity is the one dialogs attach to from now on; the float ball comes back
     * unless an SDK dialog is up.
     */
    public void initOnResume(Activity activity) {
        SdkMainController.currentActivity = activity;
        if (isShowFloatBall) SdkMainController.showFloatBall();
    }

    /**
     * The float ball is hidden while the app is in the background (WyGame.onStop sets isForeground
     * first).
     */
    public void initOnStop() {
        if (!WyGame.isForeground) SdkMainController.hideFloatBall();
    }

    /**
     * One observer serves both the first init and the redirected one, so every reply passes
     * through handleReply. It is built with the instance, before onCreate can use it.
     */
    private final Observer<ResponseBody> initObserver = new Observer<ResponseBody>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(ResponseBody responseBody) {
            try {
                // Any exception from reading, parsing or applying the reply lands in the catch and
                // is reported with the network error text.
                handleReply(JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultInitBody.class));
            } catch (Exception e) {
                LogUtils.logError("init reply error: " + e);
                SdkMainController.initCallback.onFail(ResourceUtils.getString(ResourceUtils.getResId("wy_net_work_error", "string")));
            }
        }

        @Override
        public void onError(Throwable e) {
            LogUtils.logError("init error: " + e);
            // Transport failures report the same wy_net_work_error text as unreadable replies, so
            // the game cannot tell them apart.
            SdkMainController.initCallback.onFail(ResourceUtils.getString(ResourceUtils.getResId("wy_net_work_error", "string")));
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * "ok" succeeds; "redirect" sends the init once more to the redirect_init URL it
     * names; anything else fails with the server's errmsg.
     */
    private void handleReply(ResultInitBody reply) {
        if (reply != null && "ok".equals(reply.getStatus())) {
            // Config is written before onSuccess so the game's callback already sees the new URLs
            // and switches.
            applyConfig(reply);
            SdkMainController.initCallback.onSuccess(reply.getStatus());
        } else if (reply != null && "redirect".equals(reply.getStatus()) && !redirected) {
            redirected = true;
            // The redirect URL is set before redirectInit is called, and it is kept in SpUtils
            // only when non-empty. A missing urls map yields an empty string, not an exception.
            SdkConfig.REDIRECT_INIT = keep(orEmpty(reply.getUrls()).get("redirect_init"), "wyRedirectUrl");
            RetrofitUtils.getInstance().redirectInit(LoginParamsBuilder.getInstance().buildInitParams(), initObserver);
        } else {
            // A null reply, or an empty errmsg, falls back to the localised wy_net_work_error
            // text.
            String errmsg = reply != null ? reply.getErrmsg() : null;
            SdkMainController.initCallback.onFail(!TextUtils.isEmpty(errmsg) ? errmsg
                    : ResourceUtils.getString(ResourceUtils.getResId("wy_net_work_error", "string")));
        }
    }

    /**
     * Copies one successful init reply into SdkConfig. Missing maps become empty ones through
     * orEmpty and missing strings become "", so no string set here is null and no lookup throws.
     * Flags compare exact strings, so for example mqtt "true" counts as off.
     */
    private void applyConfig(ResultInitBody config) {
        // 接口地址，同时保存到本地，下次地址为空时使用
        Map<String, String> urls = orEmpty(config.getUrls());
        // Each URL goes through keep: an absent or empty value sets the SdkConfig field to "" but
        // leaves the copy already in SpUtils untouched. The stored copy is therefore always the
        // last non-empty value received.
        SdkConfig.REDIRECT_INIT = keep(urls.get("redirect_init"), "wyRedirectUrl");
        SdkConfig.LOGIN = keep(urls.get("login"), "BaseUrlLogin");
        SdkConfig.REGISTER = keep(urls.get("register"), "BaseUrlRegister");
        SdkConfig.GUEST_LOGIN = keep(urls.get("guest_login"), "BaseUrlGuestLogin");
        SdkConfig.MOBILE_LOGIN = keep(urls.get("mobile_login"), "BaseUrlMobileLogin");
        SdkConfig.TOKEN_LOGIN = keep(urls.get("token_login"), "BaseUrlTokenLogin");
        SdkConfig.ONE_CLICK_LOGIN = keep(urls.get("one_click_login"), "BaseUrlOneClickLogin");
        SdkConfig.BIND_PHONE = keep(urls.get("bind_phone"), "BaseUrlBindPhone");
        SdkConfig.CHANGE_PWD = keep(urls.get("change_password"), "BaseUrlChangePassword");
        SdkConfig.RESET_PASSWORD = keep(urls.get("reset_password"), "BaseUrlResetPassword");
        SdkConfig.SMS_CODE = keep(urls.get("sms_code"), "BaseUrlSmscode");
        SdkConfig.CREATE_ORDER = keep(urls.get("create_order"), "BaseUrlCreateOrder");
        SdkConfig.CHECK_ORDER = keep(urls.get("check_order"), "BaseUrlCheckOrder");
        SdkConfig.GOOGLE_PAY_NOTIFY = keep(urls.get("google_pay_notify"), "BaseUrlGooglePayNotify");
        SdkConfig.REAL_NAME = keep(urls.get("real_name"), "BaseUrlRealName");
        SdkConfig.SUBSCRIBE = keep(urls.get("subscribe"), "BaseUrlSubscribe");
        SdkConfig.FB_BIND = keep(urls.get("fb_bind"), "BaseUrlFbBind");
        SdkConfig.OPEN_CLOSE_APP = keep(urls.get("open_close_app"), "BaseUrlOpenCloseApp");
        SdkConfig.AD_VIEW = keep(urls.get("ad_view"), "BaseUrlAdView");
        SdkConfig.SEND_ROLE_INFO = keep(urls.get("send_role_info"), "BaseUrlSendRoleInfo");

        // 环境与开关
        SdkConfig.env = str(config.getEnv());
        SdkConfig.sessionSecret = str(config.getSession());
        SdkConfig.campaignId = str(config.getCampaign_id());
        // Switches use different defaults. mqtt and the guide page are on only for exactly "1",
        // while floatBallHidden is true only for exactly "0", so an absent float_ball leaves it
        // false.
        SdkConfig.mqttEnabled = "1".equals(config.getMqtt());
        SdkConfig.floatBallHidden = "0".equals(config.getFloat_ball());
        SdkConfig.userCenterUrl = str(config.getUser_center_url());
        SdkConfig.h5GameUrl = str(config.getH5_game_url());
        SdkConfig.guidePageUrl = str(config.getGuide_page_url());
        SdkConfig.guidePageEnabled = "1".equals(config.getGuide_page());
        SdkConfig.firstLoginPending = "1".equals(config.getVisitor_first());
        SdkConfig.showGameIcon = str(config.getShow_game_icon());
        SdkConfig.fbRewardedPlacementId = str(config.getFb_rewarded_placement_id());
        // The list is cleared before refilling, so a second successful init, such as after
        // onCreate runs again, does not append duplicates to the previous list.
        SdkConfig.facebookPermissions.clear();
        if (config.getFacebook_permissions() != null) SdkConfig.facebookPermissions.addAll(config.getFacebook_permissions());

        // 客服
        Map<String, String> customer = orEmpty(config.getCustomer());
        SdkConfig.customerQq = str(customer.get("qq"));
        SdkConfig.customerServicePhone = str(customer.get("phone"));
        SdkConfig.serviceUrl = str(customer.get("service_url"));

        // 统计开关（缺省为开）与 Adjust 事件 token
        Map<String, String> events = orEmpty(config.getEvents());
        // Tracking is off only for an explicit "0". With events {"facebook":"0"}, the Facebook
        // flag is false while firebase and adjust, being absent, stay true.
        SdkConfig.fbEventEnabled = !"0".equals(events.get("facebook"));
        SdkConfig.firebaseEventEnabled = !"0".equals(events.get("firebase"));
        SdkConfig.adjustEventEnabled = !"0".equals(events.get("adjust"));
        Map<String, String> adjust = orEmpty(config.getAdjust());
        SdkConfig.adjustLoginToken = str(adjust.get("login"));
        SdkConfig.adjustRegisterToken = str(adjust.get("register"));
        SdkConfig.adjustPayActionToken = str(adjust.get("pay_action"));
        SdkConfig.adjustPurchaseToken = str(adjust.get("purchase"));
        SdkConfig.adjustShowAdToken = str(adjust.get("show_ad"));
        SdkConfig.adjustAdCompletedToken = str(adjust.get("ad_completed"));
        SdkConfig.adjustLevel5Token = str(adjust.get("level_5"));
        SdkConfig.adjustLevel60Token = str(adjust.get("level_60"));
        SdkConfig.adjustLevel95Token = str(adjust.get("level_95"));
        SdkConfig.adjustLevel100Token = str(adjust.get("level_100"));
        SdkConfig.adjustLevel200Token = str(adjust.get("level_200"));
        SdkConfig.adjustLevel300Token = str(adjust.get("level_300"));
        SdkConfig.adjustLevel400Token = str(adjust.get("level_400"));
        SdkConfig.adjustLevel500Token = str(adjust.get("level_500"));

        // 支付页固定入口
        Map<String, Map<String, String>> pay = config.getPay() != null ? config.getPay() : Collections.<String, Map<String, String>>emptyMap();
        SdkConfig.aaaPayType = str(orEmpty(pay.get("aaa")).get("type"));
        SdkConfig.aaaPayUrl = str(orEmpty(pay.get("aaa")).get("url"));
        SdkConfig.wwPayType = str(orEmpty(pay.get("ww")).get("type"));
        SdkConfig.wwPayUrl = str(orEmpty(pay.get("ww")).get("url"));
        SdkConfig.currencyPayType = str(orEmpty(pay.get("currency")).get("type"));
        SdkConfig.currencyPayUrl = str(orEmpty(pay.get("currency")).get("url"));
        SdkConfig.otherPayType = str(orEmpty(pay.get("other")).get("type"));
        SdkConfig.otherPayUrl = str(orEmpty(pay.get("other")).get("url"));

        // The skin is applied last and may return early; the settings above are already in place
        // either way.
        applySkin(config.getAdaption_skin());
    }

    /**
     * The login dialog's logo and entries. An entry the server leaves out keeps its default
     * (register and visitor shown, the others hidden); image URLs are also kept in SpUtils under
     * the keys FirstLoginFragment falls back to.
     */
    private void applySkin(ResultInitSkin skin) {
        // Without a skin block, the logo and every login entry keep their current SdkConfig
        // values.
        if (skin == null) return;
        SdkConfig.wyLogoUrl = keep(skin.getLogo(), "wyLogoImUrl");
        ResultInitSkinLogin login = skin.getLogin();
        // The logo has already been applied when the login block is missing.
        if (login == null) return;
        ResultInitSkinLoginRegister register = login.getRegister();
        if (register != null) {
            // When an entry block is present, its switch follows exact "1". A present block with
            // no status therefore turns the entry off, even for register and visitor.
            SdkConfig.registerEnabled = "1".equals(register.getStatus());
            SdkConfig.registerImageUrl = keep(register.getImage(), "wyRegisterLoginImUrl");
            SdkConfig.registerText = text(register.getLabel());
            SdkConfig.registerTextColor = color(register.getLabel());
        }
        ResultInitSkinLoginGuest guest = login.getGuest();
        if (guest != null) {
            SdkConfig.visitorEnabled = "1".equals(guest.getStatus());
            SdkConfig.visitorImageUrl = keep(guest.getImage(), "wyGuestLoginImUrl");
            SdkConfig.visitorText = text(guest.getLabel());
            SdkConfig.visitorTextColor = color(guest.getLabel());
        }
        ResultInitSkinLoginMobile mobile = login.getMobile();
        if (mobile != null) {
            SdkConfig.mobileEnabled = "1".equals(mobile.getStatus());
            SdkConfig.mobileImageUrl = keep(mobile.getImage(), "wyMobileLoginImUrl");
            SdkConfig.mobileText = text(mobile.getLabel());
            SdkConfig.mobileTextColor = color(mobile.getLabel());
        }
        ResultInitSkinLoginGoogle google = login.getGoogle();
        if (google != null) {
            SdkConfig.googleEnabled = "1".equals(google.getStatus());
            SdkConfig.googleImageUrl = keep(google.getImage(), "wyGoogleLoginImUrl");
            SdkConfig.googleText = text(google.getLabel());
            SdkConfig.googleTextColor = color(google.getLabel());
        }
        ResultInitSkinLoginFacebook facebook = login.getFacebook();
        if (facebook != null) {
            SdkConfig.facebookEnabled = "1".equals(facebook.getStatus());
            SdkConfig.facebookImageUrl = keep(facebook.getImage(), "wyFacebookLoginImUrl");
            SdkConfig.facebookText = text(facebook.getLabel());
            SdkConfig.facebookTextColor = color(facebook.getLabel());
        }
        ResultInitSkinLoginLine line = login.getLine();
        if (line != null) {
            SdkConfig.lineEnabled = "1".equals(line.getStatus());
            SdkConfig.lineImageUrl = keep(line.getImage(), "wyLineLoginImUrl");
            SdkConfig.lineText = text(line.getLabel());
            SdkConfig.lineTextColor = color(line.getLabel());
        }
    }

    /** Returns the value, never null, and stores a non-empty one in SpUtils under spKey. */
    private static String keep(String value, String spKey) {
        // Example: keep(null, k) returns "" and writes nothing, while keep("u", k) writes "u"
        // under k and returns it.
        String v = str(value);
        if (!v.isEmpty()) SpUtils.getInstance().put(spKey, v);
        return v;
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    /**
     * A missing label and a missing text both give "".
     */
    private static String text(ResultInitSkinLoginLabel label) {
        return label == null ? "" : str(label.getText());
    }

    private static String color(ResultInitSkinLoginLabel label) {
        return label == null ? "" : str(label.getColor());
    }

    /**
     * Absent blocks get an immutable empty map; callers only read from it.
     */
    private static Map<String, String> orEmpty(Map<String, String> map) {
        return map == null ? Collections.<String, String>emptyMap() : map;
    }
}
