/*
 * Fans game events out to three analytics services and runs rewarded video ads from two ad
 * networks, all through one shared instance. fusionInit should run first: it creates the Facebook
 * logger and the Firebase instance that each event method checks for null, and it initializes both
 * ad SDKs. An event reaches a service only when its logger or Adjust token is present, the
 * instance's init flag is on and the matching SdkConfig switch is on. adInit builds the ad objects
 * and listeners that showFbAd later loads; ad results go to WyGame.sIResultShowAd, and a single
 * progress dialog covers the wait.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * Every piece of state lives in instance fields of the one object from getInstance, except
 * orderAmount, so every caller shares the logger, flags, ad objects and dialog.
 */
public class FusionUtil {
    private static volatile FusionUtil sInstance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static FusionUtil getInstance() {
        if (sInstance == null) {
            synchronized (FusionUtil.class) {
                if (sInstance == null) {
                    sInstance = new FusionUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 渠道号
     */
    public String channelNum = "0";

    /**
     * 渠道AppID
     */
    public String appId = "";

    private String src = "";

    /**
     * Facebook
     */
    private AppEventsLogger logger;
    /**
     * Read once when the instance is built, so ResourceUtils must be able to resolve string
     * resources by the time getInstance first runs; an empty value makes fusionInit create the
     * logger without an explicit app id.
     */
    private final String facebookId = ResourceUtils.getString(ResourceUtils.getId("facebook_app_id", "string"));
    /**
     * GoogleClientId
     */
    public String googleClientId = ResourceUtils.getString(ResourceUtils.getId("wy_google_client_id", "string"));

    /**
     * Facebook初始化成功
     */
    private boolean isFbInit = true;

    /**
     * Adjust初始化成功
     */
    public boolean isAdjustInit = true;

    /**
     * Firebase
     */
    private boolean isFirebaseInit = true;

    /**
     * AppsFlyer
     */
    private boolean isAppsFlyerInit = true;

    /**
     * fusionInit初始化
     *
     * @param context   上下文
     */
    public void fusionInit(Context context, String code, String appKey, String zs, String appId, String cc) {
        // The resource id is set before sdkInitialize runs, so the SDK starts with it; both
        // branches leave isFbInit true, which makes Facebook events depend only on the logger
        // existing and SdkConfig.fbEventEnabled.
        if (!TextUtils.isEmpty(facebookId)) {
            FacebookSdk.setApplicationId(facebookId);
            // Initialization uses the context from ResourceUtils, while the logger below is built
            // from the context passed in.
            FacebookSdk.sdkInitialize(ResourceUtils.getContext());
            logger = AppEventsLogger.newLogger(context, facebookId);
            isFbInit = true;
        } else {
            isFbInit = true;
            logger = AppEventsLogger.newLogger(context);
        }

        // Until this assignment mFirebaseAnalytics is null, so every Firebase event before
        // fusionInit is skipped by the null checks; isFirebaseInit simply mirrors whether an
        // instance came back.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (mFirebaseAnalytics != null) {
            isFirebaseInit = true;
        } else {
            isFirebaseInit = false;
        }

        // Both ad SDKs are started here, the Google one with googleAdsAppId; the ad objects
        // themselves are built later in adInit.
        AudienceNetworkAds.initialize(context);
        MobileAds.initialize(context, googleAdsAppId);
    }

    /**
     * onCreate方法
     *
     * @param activity 上下文
     */
    public void onCreate(Activity activity) {

    }

    /**
     * onResume方法
     *
     * @param activity 上下文
     */
    public void fusionOnResume(Activity activity) {

    }

    /**
     * onStart方法
     *
     * @param activity 上下文
     */
    public void fusionOnStart(Activity activity) {

    }


    /**
     * onStop方法
     *
     * @param activity 上下文
     */
    public void fusionOnStop(Activity activity) {

    }

    /**
     * onNewIntent
     *
     * @param activity 上下文
     */
    public void fusionOnNewIntent(Activity activity) {

    }

    /**
     * onPause方法
     *
     * @param activity 上下文
     */
    public void fusionOnPause(Activity activity) {

    }

    /**
     * onDestroy方法
     *
     * @param activity 上下文
     */
    public void fusionOnDestroy(Activity activity) {
        // Clearing the field after destroy makes a pending or later showFbAd load take the
        // reportAdFail path instead of touching a destroyed ad; the Google ad object is left
        // untouched.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    /**
     * onRestart方法
     *
     * @param activity 上下文
     */
    public void fusionOnRestart(Activity activity) {

    }

    /**
     * onActivityResult方法
     *
     * @param activity 上下文
     */
    public void fusionOnActivityResult(Activity activity) {

    }

    /**
     * onRequestPermissionsResult方法
     */
    public void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * onConfigurationChanged
     *
     * @param activity 上下文
     */
    public void fusionOnConfigurationChanged(Activity activity) {

    }

    /**
     * onWindowFocusChanged
     *
     * @param activity 上下文
     */
    public void fusionOnWindowFocusChanged(Activity activity) {

    }

    /**
     * SDK登录
     */
    public void fusionLogin(Activity activity) {

    }

    /**
     * 融合登录，结果转发给登录回调
     */
    public void fusionLogin(Activity activity, String src, String appId, String uid, String token) {
        // Forwards the channel credentials to WyGame.fusionSdkLogin; on either outcome the login
        // dialog is dismissed before the game's loginCallback, if one is registered, receives the
        // error or the LoginInfo.
        WyGame.fusionSdkLogin(activity, src, appId, uid, token, new IResult<LoginInfo>() {
            @Override
            public void onFail(String error) {
                // Failures are logged before the dialog closes, so the error is recorded even when
                // no loginCallback is set.
                LogUtils.logError(error);
                SdkMainController.dismissLoginDialog();
                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onFail(error);
                }
            }

            @Override
            public void onSuccess(LoginInfo loginInfo) {
                SdkMainController.dismissLoginDialog();
                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onSuccess(loginInfo);
                }
            }
        });
    }

    /**
     * SDK退出
     */
    public void exitGame(Activity activity) {

    }

    /**
     * 角色创建
     *
     * @param mRoleInfo 角色数据
     */
    public void fusionCreateRole(RoleInfo mRoleInfo) {
        // Role creation is reported only to Facebook, as an added-to-cart event with value 0 and
        // empty content, content id, type and currency fields.
        if (logger != null) {
            if (isFbInit && SdkConfig.fbEventEnabled) {
                Bundle fbParams = new Bundle();
                fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "");
                fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "");
                fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "");
                fbParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "");
                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, 0, fbParams);
            }
        }
    }

    /**
     * 角色信息汇报
     *
     * @param mRoleInfo 角色数据
     */
    public void fusionSendRoleInfo(RoleInfo mRoleInfo) {
        // getRoleLev must not return null, since a switch on a null String throws
        // NullPointerException. Only the exact strings listed below report anything: "5" matches,
        // while "05" or "6" fall to default. Each milestone sends one Facebook event, an Adjust
        // event with that level's own token and SdkConfig.uid, and a Firebase "level_up" event
        // carrying uid and the level as text.
        String roleLevel = mRoleInfo.getRoleLev();
        switch (roleLevel) {
            // Level 5 goes to Facebook as a completed-tutorial event with no value.
            case "5":
                if (logger != null) {
                    if (isFbInit && SdkConfig.fbEventEnabled) {
                        Bundle fbParams = new Bundle();
                        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, fbParams);
                    }
                }
                // Adjust is skipped for a level whose token is empty, whatever the flags say; each
                // level reads its own token from SdkConfig.
                if (!TextUtils.isEmpty(SdkConfig.adjustLevel5Token)) {
                    if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                        AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustLevel5Token);
                        adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
                // Firebase gets the level as a string parameter, so "5" here matches the case
                // label.
                if (mFirebaseAnalytics != null) {
                    if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                        Bundle firebaseParams = new Bundle();
                        firebaseParams.putString("uid", SdkConfig.uid);
                        firebaseParams.putString("level", "5");
                        mFirebaseAnalytics.logEvent("level_up", firebaseParams);
                    }
                }
                break;
            // Level 60 goes to Facebook as an achieved-level event with no value.
            case "60":
                if (logger != null) {
                    if (isFbInit && SdkConfig.fbEventEnabled) {
                        Bundle fbParams = new Bundle();
                        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, fbParams);
                    }
                }
                if (!TextUtils.isEmpty(SdkConfig.adjustLevel60Token)) {
                    if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                        AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustLevel60Token);
                        adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
                if (mFirebaseAnalytics != null) {
                    if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                        Bundle firebaseParams = new Bundle();
                        firebaseParams.putString("uid", SdkConfig.uid);
                        firebaseParams.putString("level", "60");
                        mFirebaseAnalytics.logEvent("level_up", firebaseParams);
                    }
                }
                break;
            // From level 95 on, each Facebook event carries a value of 1; here it is the
            // added-to-wishlist event.
            case "95":
                if (logger != null) {
                    if (isFbInit && SdkConfig.fbEventEnabled) {
                        Bundle fbParams = new Bundle();
                        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, 1, fbParams);
                    }
                }
                if (!TextUtils.isEmpty(SdkConfig.adjustLevel95Token)) {
                    if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                        AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustLevel95Token);
                        adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
                if (mFirebaseAnalytics != null) {
                    if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                        Bundle firebaseParams = new Bundle();
                        firebaseParams.putString("uid", SdkConfig.uid);
                        firebaseParams.putString("level", "95");
                        mFirebaseAnalytics.logEvent("level_up", firebaseParams);
                    }
                }
                break;
            // Levels 100 to 400 use custom Facebook event names instead of AppEventsConstants
            // names, each with value 1.
            case "100":
                if (logger != null) {
                    if (isFbInit && SdkConfig.fbEventEnabled) {
                        Bundle fbParams = new Bundle();
                        logger.logEvent("Contact", 1, fbParams);
                    }
                }
                if (!TextUtils.isEmpty(SdkConfig.adjustLevel100Token)) {
                    if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                        AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustLevel100Token);
                        adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
                if (mFirebaseAnalytics != null) {
                    if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                        Bundle firebaseParams = new Bundle();
                        firebaseParams.putString("uid", SdkConfig.uid);
                        firebaseParams.putString("level", "100");
                        mFirebaseAnalytics.logEvent("level_up", firebaseParams);
                    }
                }
                break;
            case "200":
                if (logger != null) {
                    if (isFbInit && SdkConfig.fbEventEnabled) {
                        Bundle fbParams = new Bundle();
                        logger.logEvent("CustomizeProduct", 1, fbParams);
                    }
                }
                if (!TextUtils.isEmpty(SdkConfig.adjustLevel200Token)) {
                    if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                        AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustLevel200Token);
                        adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
                if (mFirebaseAnalytics != null) {
                    if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                        Bundle firebaseParams = new Bundle();
                        firebaseParams.putString("uid", SdkConfig.uid);
                        firebaseParams.putString("level", "200");
                        mFirebaseAnalytics.logEvent("level_up", firebaseParams);
                    }
                }
                break;
            case "300":
                if (logger != null) {
                    if (isFbInit && SdkConfig.fbEventEnabled) {
                        Bundle fbParams = new Bundle();
                        logger.logEvent("Donate", 1, fbParams);
                    }
                }
                if (!TextUtils.isEmpty(SdkConfig.adjustLevel300Token)) {
                    if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                        AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustLevel300Token);
                        adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
                if (mFirebaseAnalytics != null) {
                    if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                        Bundle firebaseParams = new Bundle();
                        firebaseParams.putString("uid", SdkConfig.uid);
                        firebaseParams.putString("level", "300");
                        mFirebaseAnalytics.logEvent("level_up", firebaseParams);
                    }
                }
                break;
            case "400":
                if (logger != null) {
                    if (isFbInit && SdkConfig.fbEventEnabled) {
                        Bundle fbParams = new Bundle();
                        logger.logEvent("FindLocation", 1, fbParams);
                    }
                }
                if (!TextUtils.isEmpty(SdkConfig.adjustLevel400Token)) {
                    if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                        AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustLevel400Token);
                        adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
                if (mFirebaseAnalytics != null) {
                    if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                        Bundle firebaseParams = new Bundle();
                        firebaseParams.putString("uid", SdkConfig.uid);
                        firebaseParams.putString("level", "400");
                        mFirebaseAnalytics.logEvent("level_up", firebaseParams);
                    }
                }
                break;
            // Level 500 goes to Facebook as an initiated-checkout event with value 1.
            case "500":
                if (logger != null) {
                    if (isFbInit && SdkConfig.fbEventEnabled) {
                        Bundle fbParams = new Bundle();
                        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, 1, fbParams);
                    }
                }
                if (!TextUtils.isEmpty(SdkConfig.adjustLevel500Token)) {
                    if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                        AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustLevel500Token);
                        adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
                if (mFirebaseAnalytics != null) {
                    if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                        Bundle firebaseParams = new Bundle();
                        firebaseParams.putString("uid", SdkConfig.uid);
                        firebaseParams.putString("level", "500");
                        mFirebaseAnalytics.logEvent("level_up", firebaseParams);
                    }
                }
                break;
            // Any other level, including an empty string, reports nothing to any service.
            default:
                break;
        }
    }

    /**
     * 注册统计
     *
     * @param mRegisterType 注册类型
     * @param mRegisterId   注册Id
     */
    public void fusionRegister(String mRegisterType, String mRegisterId) {
        // Reports registration to Facebook as completed-registration, to Adjust with the register
        // token, and to Firebase as "sign_up".
        if (logger != null) {
            if (isFbInit && SdkConfig.fbEventEnabled) {
                Bundle fbParams = new Bundle();
                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, fbParams);
            }
        }
        if (!TextUtils.isEmpty(SdkConfig.adjustRegisterToken)) {
            if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustRegisterToken);
                // Unlike the other events, the uid parameter here is the passed registration id,
                // not SdkConfig.uid; the registration type goes along to both Adjust and Firebase.
                adjustEvent.addCallbackParameter("registerType", mRegisterType);
                adjustEvent.addCallbackParameter("uid", mRegisterId);
                Adjust.trackEvent(adjustEvent);
            }
        }
        if (mFirebaseAnalytics != null) {
            if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                Bundle firebaseParams = new Bundle();
                firebaseParams.putString("uid", mRegisterId);
                firebaseParams.putString("registerType", mRegisterType);
                mFirebaseAnalytics.logEvent("sign_up", firebaseParams);
            }
        }
    }

    /**
     * Static fallback amount for the three-argument fusionPayAction, used only when mMoney is
     * empty; the local variable of the same name there shadows it, which is why the fallback is
     * read as FusionUtil.orderAmount.
     */
    public static String orderAmount = "";

    /**
     * 支付动作
     */
    public void fusionPayAction(Activity activity, PaymentInfo paymentInfo) {
        // Order creation is handed to GooglePayUtils first; the analytics calls after it do not
        // depend on what createOrder does unless it throws. The pay action goes to Facebook as
        // added-to-cart with the uid as content id, to Adjust with the pay-action token, and to
        // Firebase as "add_to_cart".
        GooglePayUtils.getInstance().createOrder(activity, paymentInfo);
        if (logger != null) {
            if (isFbInit && SdkConfig.fbEventEnabled) {
                Bundle fbParams = new Bundle();
                fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, SdkConfig.uid);
                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, fbParams);
            }
        }

        if (!TextUtils.isEmpty(SdkConfig.adjustPayActionToken)) {
            if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustPayActionToken);
                adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                Adjust.trackEvent(adjustEvent);
            }
        }

        if (mFirebaseAnalytics != null) {
            if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                Bundle firebaseParams = new Bundle();
                firebaseParams.putString("uid", SdkConfig.uid);
                mFirebaseAnalytics.logEvent("add_to_cart", firebaseParams);
            }
        }
    }

    /**
     * 支付动作
     *
     * @param mOrderId  订单号
     */
    public void fusionPayAction(String mOrderId) {

    }

    /**
     * 支付动作
     *
     * @param mOrderId  订单号
     * @param mMoney    支付金额
     * @param mCurrency 支付币种
     */
    public void fusionPayAction(String mOrderId, String mMoney, String mCurrency) {
        // The amount is built into this local string, which then feeds all three services, so each
        // sees the same figure.
        String orderAmount = "";
        if (!TextUtils.isEmpty(mMoney)) {
            // Keeps only the characters 0-9 and '.', so "USD 9.99" becomes "9.99" and "1,000.50"
            // becomes "1000.50". The same string then feeds BigDecimal, Float.parseFloat and the
            // Firebase "value" field.
            // Dots group thousands where two stand in the number or a comma follows one, and the
            // comma is then the decimal mark: "1.000.000" becomes "1000000", "1.234,50" "1234.50".
            if (mMoney.matches(".*\\d\\.\\d+[.,]\\d.*")) {
                mMoney = mMoney.replace(".", "").replace(',', '.');
            }
            char[] ch = mMoney.toCharArray();
            String chStr = "0123456789.";
            // Each character is checked against chStr and appended if kept; for "12.5.3" the regex
            // above has already matched and produced "1253".
            for (int i = 0; i < ch.length; i++) {
                String str = ch[i] + "";
                if (chStr.contains(str)) {
                    orderAmount = orderAmount + ch[i];
                }
            }
            if (!orderAmount.matches(".*\\d.*")) {
                // Money with no digits is reported as 1 unit, as with no money at all.
                orderAmount = "1";
            }
        } else if (!TextUtils.isEmpty(FusionUtil.orderAmount)) {
            // Empty mMoney falls back to the static amount, and to "1" when that is empty too.
            orderAmount = FusionUtil.orderAmount;
        } else {
            orderAmount = "1";
        }

        // An empty currency defaults to "THB"; any non-empty value must be an ISO 4217 code, since
        // Currency.getInstance below throws IllegalArgumentException otherwise.
        if (TextUtils.isEmpty(mCurrency)) {
            mCurrency = "THB";
        }

        if (logger != null) {
            if (isFbInit && SdkConfig.fbEventEnabled) {
                Bundle fbParams = new Bundle();
                fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "orderId");
                fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, mOrderId);
                // The Facebook purchase value is the exact decimal, so "9.99" is logged as 9.99 in
                // the chosen currency, with the order id as content id.
                logger.logPurchase(new BigDecimal(orderAmount), Currency.getInstance(mCurrency), fbParams);
            }
        }

        if (!TextUtils.isEmpty(SdkConfig.adjustPurchaseToken)) {
            if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustPurchaseToken);
                // Adjust takes the revenue as a float, so "9.99" becomes the nearest float to
                // 9.99; the order id is attached to the event along with the uid.
                adjustEvent.setRevenue(Float.parseFloat(orderAmount), mCurrency);
                adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                adjustEvent.setOrderId(mOrderId);
                Adjust.trackEvent(adjustEvent);
            }
        }

        if (mFirebaseAnalytics != null) {
            if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                Bundle firebaseParams = new Bundle();
                firebaseParams.putString("uid", SdkConfig.uid);
                firebaseParams.putString("orderId", mOrderId);
                // Firebase gets the amount and currency as strings, under the event name
                // "add_to_wishlist", not a purchase event.
                firebaseParams.putString("value", orderAmount);
                firebaseParams.putString("currency", mCurrency);
                mFirebaseAnalytics.logEvent("add_to_wishlist", firebaseParams);
            }
        }
    }

    /**
     * 登录动作
     */
    public void fusionLogin() {
        // This no-argument login reports analytics only: a Facebook viewed-content event with
        // value 1, an Adjust event with the login token and a Firebase "login" event.
        if (logger != null) {
            if (isFbInit && SdkConfig.fbEventEnabled) {
                Bundle fbParams = new Bundle();
                logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, 1, fbParams);
            }
        }
        if (!TextUtils.isEmpty(SdkConfig.adjustLoginToken)) {
            if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustLoginToken);
                adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                Adjust.trackEvent(adjustEvent);
            }
        }
        if (mFirebaseAnalytics != null) {
            if (isFirebaseInit && SdkConfig.firebaseEventEnabled) {
                Bundle firebaseParams = new Bundle();
                firebaseParams.putString("uid", SdkConfig.uid);
                mFirebaseAnalytics.logEvent("login", firebaseParams);
            }
        }
    }

    /**
     * 获取该方法是否存在
     *
     * @param mFunctionName 方法名
     * @return 是否存在
     */
    public boolean isSupportFunction(String mFunctionName) {
        // Finds public methods of the runtime class, inherited ones included, first one named
        // mFunctionName that takes a single Map, then a no-argument one. "fusionLogin" gives true
        // through fusionLogin(); "exitGame" gives false because its only form takes an Activity; a
        // null name makes getMethod throw NullPointerException.
        Method mapMethod = null;
        Method noArgMethod = null;
        try {
            mapMethod = getClass().getMethod(mFunctionName, Map.class);
        } catch (NoSuchMethodException e) {
            // 无Map参数的同名方法
        }
        if (mapMethod != null) {
            return true;
        } else {
            try {
                noArgMethod = getClass().getMethod(mFunctionName);
            } catch (NoSuchMethodException e) {
                // 无参同名方法也不存在
            }
            if (noArgMethod == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 是否是渠道SDK接入
     */
    public boolean isChannelSdk(String channel) {
        try {
            // True only when a class with this exact name can be loaded from here; the channel
            // argument does not enter the test.
            Class.forName("com.org.MainActivity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Set only in fusionInit; while it is null every Firebase block is skipped.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * 进度框
     */
    private ProgressDialog mProgressDialog;

    /**
     * A second call before hideLoadingDialog reuses the dialog bound to the earlier context and
     * only changes its message. Being cancelable, the user can close it with back, which leaves
     * the field set, so the next hideLoadingDialog still dismisses it and calls
     * dismissPopupDialog.
     */
    public void showLoadingDialog(Context mContext, String mMessage) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(mMessage);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    // 隐藏加载框并告诉游戏广告失败
    private void reportAdFail() {
        // Every Facebook-side failure path goes through here: dialog first, then the wy_ad_fail
        // string to the game's ad result, if one is set.
        hideLoadingDialog();
        if (WyGame.sIResultShowAd != null) {
            WyGame.sIResultShowAd.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_ad_fail", "string")));
        }
    }

    /**
     * 隐藏
     */
    public void hideLoadingDialog() {
        // dismissPopupDialog is called only when a loading dialog existed, so hiding with no
        // dialog has no effect at all.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            SdkMainController.dismissPopupDialog();
        }
    }

    /**
     * 广告初始化
     *
     * @param activity 上下文
     */
    public void adInit(Activity activity) {
        //FaceBook
        if (!TextUtils.isEmpty(SdkConfig.fbRewardedPlacementId)) {
            // Taken from SdkConfig on each adInit call; fbAdsPlacementId otherwise keeps its
            // earlier value.
            fbAdsPlacementId = SdkConfig.fbRewardedPlacementId;
        } else {
            // With no placement id the ad result reports failure, but the ad object is still built
            // below with whatever fbAdsPlacementId already holds.
            if (WyGame.sIResultShowAd != null) {
                WyGame.sIResultShowAd.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_ad_fail", "string")));
                LogUtils.log("Rewarded Video Ad Failed ToLoad,Parameter Error");
            }
        }
        // Each adInit call builds new ad objects and listeners and stores them in the fields, so
        // the listener passed to loadAd in showFbAd is the one from the latest adInit.
        rewardedVideoAd = new com.facebook.ads.RewardedVideoAd(activity, fbAdsPlacementId);
        rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Clearing the flag before reporting means a later onAdLoaded for this request
                // will not show the ad.
                isFacebookAdLoad = false;
                reportAdFail();
                LogUtils.log("Rewarded video ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // isFacebookAdLoad is set by showFbAd, so an ad that finishes loading is shown
                // only for a request that has not since failed.
                if (isFacebookAdLoad) {
                    rewardedVideoAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedVideoCompleted() {
                // Completion is the success signal: the dialog closes, the game gets the
                // wy_ad_success string and Adjust gets the ad-completed event.
                hideLoadingDialog();
                if (WyGame.sIResultShowAd != null) {
                    WyGame.sIResultShowAd.onSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_ad_success", "string")));
                }
                if (!TextUtils.isEmpty(SdkConfig.adjustAdCompletedToken)) {
                    if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                        AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustAdCompletedToken);
                        adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                // Closing only hides the dialog; a video closed before completion reports neither
                // success nor failure to the game.
                hideLoadingDialog();
            }
        };

        //Google
        rewardedGoogleVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        // Google results arrive here after getGoogleAds starts a load on rewardedGoogleVideoAd.
        rewardedGoogleVideoAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // The ad is shown only while isGoogleAdLoad is set, and the dialog is hidden just
                // before show so it does not sit behind the ad.
                if (isGoogleAdLoad) {
                    hideLoadingDialog();
                    rewardedGoogleVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Clearing the flag on close means a later load completion is not shown unless the
                // flag is set again.
                isGoogleAdLoad = false;
                hideLoadingDialog();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // On a failed load the error code i is not passed on; the game gets a fixed
                // English message instead of a resource string.
                isGoogleAdLoad = false;
                hideLoadingDialog();
                if (WyGame.sIResultShowAd != null) {
                    WyGame.sIResultShowAd.onFail("Rewarded Video Ad Failed ToLoad");
                }
                LogUtils.log("Rewarded Video g Ad Failed ToLoad");
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Mirrors the Facebook completion path, but with a fixed success message instead
                // of the wy_ad_success string.
                hideLoadingDialog();
                if (WyGame.sIResultShowAd != null) {
                    WyGame.sIResultShowAd.onSuccess("Rewarded video completed!");
                }
                if (!TextUtils.isEmpty(SdkConfig.adjustAdCompletedToken)) {
                    if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                        AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustAdCompletedToken);
                        adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
            }
        });
    }

    /**
     * Google rewarded video object, set in adInit; getGoogleAds needs it to be non-null.
     */
    private RewardedVideoAd rewardedGoogleVideoAd;
    private com.facebook.ads.RewardedVideoAd rewardedVideoAd;
    private RewardedVideoAdListener rewardedVideoAdListener;

    /**
     * Stays empty unless adInit finds a placement id in SdkConfig.
     */
    private String fbAdsPlacementId = "";
    /**
     * Set true by each showFbAd call and cleared by the Facebook onError; it gates the automatic
     * show in onAdLoaded.
     */
    private boolean isFacebookAdLoad = false;

    /**
     * Passed to MobileAds.initialize in fusionInit; googleAdsId below is the ad unit that
     * getGoogleAds loads.
     */
    private String googleAdsAppId = "ca-app-pub-0000000000000000~0000000000";
    private String googleAdsId = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Cleared when a Google ad closes or fails to load; it gates the show in
     * onRewardedVideoAdLoaded.
     */
    private boolean isGoogleAdLoad = false;

    /**
     * Shows the loading dialog and sends the Adjust show-ad event before any checks, so requests
     * that then fail are counted too. The load itself runs after a delay through the listener from
     * adInit, which shows the ad once it loads.
     */
    public void showFbAd(Activity mActivity, final String uid, String adsType, final String mCurrency, String time) {
        if (mActivity != null) {
            showLoadingDialog(mActivity, "loading...");
        }

        if (!TextUtils.isEmpty(SdkConfig.adjustShowAdToken)) {
            if (isAdjustInit && SdkConfig.adjustEventEnabled) {
                AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustShowAdToken);
                adjustEvent.addCallbackParameter("uid", SdkConfig.uid);
                Adjust.trackEvent(adjustEvent);
            }
        }
        // Set before validation, so the early-return paths below leave it true.
        isFacebookAdLoad = true;
        //FaceBookAds
        if (!adsType.equals("0")) {
            // Only adsType "0" loads a Facebook rewarded ad; any other type fails at once. adsType
            // must be non-null, or equals throws NullPointerException.
            reportAdFail();
            return;
        }
        // Both uid and mCurrency must be non-empty, or the request fails with the dialog hidden.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(mCurrency)) {
            reportAdFail();
            return;
        }
        // Either way the reward uid ends up equal to SdkConfig.uid; the passed uid only has to be
        // non-empty.
        String rewardUid = uid;
        if (!uid.equals(SdkConfig.uid)) {
            rewardUid = SdkConfig.uid;
        }
        // time is read as milliseconds and defaults to 1000; "2500" waits 2.5 s, and a non-numeric
        // value throws NumberFormatException here.
        long delayMillis = 1000;
        if (!TextUtils.isEmpty(time)) {
            delayMillis = Long.parseLong(time);
        }
        final String finalRewardUid = rewardUid;
        // new Handler() binds to the calling thread's Looper, so showFbAd must be called from a
        // thread that has one, such as the main thread; otherwise the constructor throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reward data pairs the user id with the currency and is attached to this load
                // request.
                RewardData rewardData = new RewardData(finalRewardUid, mCurrency);
                // Without an ad from adInit (or after fusionOnDestroy released it) the request
                // fails. When loading finishes, onAdLoaded shows the ad because isFacebookAdLoad
                // is true.
                if (rewardedVideoAd == null) {
                    reportAdFail();
                    return;
                }
                rewardedVideoAd.loadAd(
                        rewardedVideoAd.buildLoadAdConfig()
                                .withAdListener(rewardedVideoAdListener)
                                .withRewardData(rewardData)
                                .build());
            }
        }, delayMillis);
    }

    //Google Ads
    private void getGoogleAds() {
        // Builds a default request for googleAdsId; the load result comes back through the
        // listener set in adInit, so adInit must have run first or rewardedGoogleVideoAd is null.
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedGoogleVideoAd.loadAd(googleAdsId, adRequest);
    }

}
