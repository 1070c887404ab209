package com.lorlenix.wygamesdk.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time settings of the SDK. The game's app id and secret are set by SdkMainController.init;
 * endpoint URLs, switches, skin, customer service and analytics tokens come from the init reply
 * (InitUtil); uid, token and user name are set at login; the pay method slots at order creation.
 * Strings start empty and lists empty, never null, so callers can compare without checks.
 */
public class SdkConfig {
    // 游戏参数
    public static String appId = "";
    public static String appSecret = "";
    public static String campaignId = "";
    public static String googleAdId = "";
    public static String versionCode = "";
    // 环境: "test" 时显示测试浮层
    public static String env = "";

    // 服务器接口地址（初始化返回，同时存在 SpUtils 的 BaseUrl... 键下）
    public static String REDIRECT_INIT = "";
    public static String LOGIN = "";
    public static String REGISTER = "";
    public static String GUEST_LOGIN = "";
    public static String MOBILE_LOGIN = "";
    public static String TOKEN_LOGIN = "";
    public static String ONE_CLICK_LOGIN = "";
    public static String BIND_PHONE = "";
    public static String CHANGE_PWD = "";
    public static String RESET_PASSWORD = "";
    public static String SMS_CODE = "";
    public static String CREATE_ORDER = "";
    public static String CHECK_ORDER = "";
    public static String GOOGLE_PAY_NOTIFY = "";
    public static String REAL_NAME = "";
    public static String SUBSCRIBE = "";
    public static String FB_BIND = "";
    public static String OPEN_CLOSE_APP = "";
    public static String AD_VIEW = "";
    public static String SEND_ROLE_INFO = "";

    // 用户会话
    public static String uid = "";
    public static String token = "";
    public static String sessionSecret = "";
    /** The logged-in account name, shown by ChangePwdFragment. */
    public static String userName = "";
    /** uid and token of the account a token or visitor login is checking. */
    public static String currentUid = "";
    public static String currentToken = "";
    public static boolean rememberLogin = true;
    /** True when the login dialog should open straight on the visitor screen, once. */
    public static boolean firstLoginPending = false;
    public static boolean subscribeEnabled = false;
    public static boolean isSubscribed = false;

    // 开关与页面
    public static boolean mqttEnabled = false;
    public static boolean floatBallHidden = false;
    public static String userCenterUrl = "";
    public static String h5GameUrl = "";
    public static String guidePageUrl = "";
    public static boolean guidePageEnabled = false;
    public static String showGameIcon = "0";
    public static String roleInfoText = "";

    // 客服
    public static String customerQq = "";
    public static String customerServicePhone = "";
    public static String serviceUrl = "";

    // 登录界面皮肤
    public static String wyLogoUrl = "";
    public static boolean registerEnabled = true;
    public static String registerImageUrl = "";
    public static String registerText = "";
    public static String registerTextColor = "";
    public static boolean visitorEnabled = true;
    public static String visitorImageUrl = "";
    public static String visitorText = "";
    public static String visitorTextColor = "";
    public static boolean mobileEnabled = false;
    public static String mobileImageUrl = "";
    public static String mobileText = "";
    public static String mobileTextColor = "";
    public static boolean googleEnabled = false;
    public static String googleImageUrl = "";
    public static String googleText = "";
    public static String googleTextColor = "";
    public static boolean facebookEnabled = false;
    public static String facebookImageUrl = "";
    public static String facebookText = "";
    public static String facebookTextColor = "";
    public static boolean lineEnabled = false;
    public static String lineImageUrl = "";
    public static String lineText = "";
    public static String lineTextColor = "";

    // Facebook 登录权限
    public static final List<String> facebookPermissions = new ArrayList<>();

    // 支付方式：下单返回的四个位置
    public static String payMethod1Logo = "", payMethod1Name = "", payMethod1OrderUrl = "", payMethod1Type = "";
    public static String payMethod2Logo = "", payMethod2Name = "", payMethod2OrderUrl = "", payMethod2Type = "";
    public static String payMethod3Logo = "", payMethod3Name = "", payMethod3OrderUrl = "", payMethod3Type = "";
    public static String payMethod4Logo = "", payMethod4Name = "", payMethod4OrderUrl = "", payMethod4Type = "";
    // 支付方式：初始化配置的固定入口
    public static String aaaPayType = "", aaaPayUrl = "";
    public static String wwPayType = "", wwPayUrl = "";
    public static String currencyPayType = "", currencyPayUrl = "";
    public static String otherPayType = "", otherPayUrl = "";

    // 融合渠道参数
    public static String channelOneAppKey = "", channelOneAppSecret = "";
    public static String channelTwoAppKey = "", channelTwoAppSecret = "";

    // 统计与广告
    public static boolean fbEventEnabled = true;
    public static boolean firebaseEventEnabled = true;
    public static boolean adjustEventEnabled = true;
    public static String fbRewardedPlacementId = "";
    public static String adjustAppToken = "";
    public static String adjustLoginToken = "";
    public static String adjustRegisterToken = "";
    public static String adjustPayActionToken = "";
    public static String adjustPurchaseToken = "";
    public static String adjustShowAdToken = "";
    public static String adjustAdCompletedToken = "";
    public static String adjustLevel5Token = "";
    public static String adjustLevel60Token = "";
    public static String adjustLevel95Token = "";
    public static String adjustLevel100Token = "";
    public static String adjustLevel200Token = "";
    public static String adjustLevel300Token = "";
    public static String adjustLevel400Token = "";
    public static String adjustLevel500Token = "";
}
