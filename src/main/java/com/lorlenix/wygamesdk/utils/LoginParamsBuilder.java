/*
 * Builds the JSON text of each request body sent by RetrofitUtils. base() gathers the fields every
 * request shares from SdkConfig, the device and the app. Each build method adds its own fields to
 * a fresh base() object and returns it as a string. JsonObject.addProperty replaces an existing
 * key, so a builder that sets uid, token or package_name overrides the value base() put there.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.app.WyApplication;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;

/**
 * 各请求的 JSON 请求体。每个请求都带公共字段(见 base()),再加上该请求自己的字段。
 * 密码字段都是 EncryptUtil 的形式(调用方已加密)。
 */
public class LoginParamsBuilder {
    /**
     * volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LoginParamsBuilder sInstance;

    private LoginParamsBuilder() {
    }

    public static LoginParamsBuilder getInstance() {
        if (sInstance == null) {
            synchronized (LoginParamsBuilder.class) {
                if (sInstance == null) {
                    sInstance = new LoginParamsBuilder();
                }
            }
        }
        return sInstance;
    }

    /** 公共字段:应用、会话与设备 */
    public JsonObject base() {
        // A new object on each call, so one request's fields never leak into another.
        JsonObject json = new JsonObject();
        json.addProperty("app_id", SdkConfig.appId);
        json.addProperty("uid", SdkConfig.uid);
        json.addProperty("token", SdkConfig.token);
        // ANDROID_ID from Settings.Secure; since Android 8 it differs between apps signed with
        // different keys and between device users.
        json.addProperty("device_id", Settings.Secure.getString(ResourceUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        json.addProperty("oaid", WyApplication.getOaid());
        json.addProperty("channel", FusionUtil.getInstance().channelNum);
        json.addProperty("package_name", ResourceUtils.getPackageName());
        json.addProperty("sdk_version", ResourceUtils.sdkVersion);
        json.addProperty("os", "android");
        json.addProperty("os_version", Build.VERSION.RELEASE);
        json.addProperty("model", Build.MODEL);
        // Seconds, not milliseconds: 123456789 ms becomes 123456.
        json.addProperty("time", System.currentTimeMillis() / 1000);
        return json;
    }

    /** 初始化 */
    public String buildInitParams() {
        // The init body holds only the shared fields.
        return base().toString();
    }

    /** 账号注册 */
    public String buildRegisterParams(String account, String password) {
        JsonObject json = base();
        json.addProperty("account", account);
        json.addProperty("password", password);
        return json.toString();
    }

    /**
     * 登录(type 见 login_type_*:0 游客,1 账号,3 手机验证码,4 token,6 一键)。
     * token 为空时用 SdkConfig.currentToken(保存的账号登录前设置);oauth 为第三方登录时的身份,可为 null。
     */
    public String buildLoginParams(String uid, String account, String password, String loginType, String token,
                                   String countryCode, String phone, String code, String nickname, ReqLoginOauth oauth) {
        JsonObject json = base();
        json.addProperty("type", loginType);
        // Overrides the session uid from base() with the uid passed in, which may be empty before
        // login.
        json.addProperty("uid", uid);
        json.addProperty("account", account);
        json.addProperty("password", password);
        json.addProperty("token", TextUtils.isEmpty(token) ? SdkConfig.currentToken : token);
        json.addProperty("country_code", countryCode);
        json.addProperty("phone", phone);
        json.addProperty("code", code);
        json.addProperty("nickname", nickname);
        // oauth is written as a nested object by a new Gson; when oauth is null the key is left
        // out.
        if (oauth != null) json.add("oauth", new Gson().toJsonTree(oauth));
        return json.toString();
    }

    /** 短信验证码;purpose 为 verification_code_* 字符串(登录、绑定手机、找回密码) */
    public String buildSmsCodeParams(String countryCode, String phone, String purpose) {
        JsonObject json = base();
        json.addProperty("country_code", countryCode);
        json.addProperty("phone", phone);
        json.addProperty("purpose", purpose);
        return json.toString();
    }

    /** 绑定手机 */
    public String buildBindPhoneParams(String countryCode, String phone, String code, String uid) {
        JsonObject json = base();
        // The uid passed in replaces the session uid from base().
        json.addProperty("uid", uid);
        json.addProperty("country_code", countryCode);
        json.addProperty("phone", phone);
        json.addProperty("code", code);
        return json.toString();
    }

    /** 找回(重置)密码 */
    public String resetPwdParams(String countryCode, String phone, String code, String newPassword) {
        JsonObject json = base();
        json.addProperty("country_code", countryCode);
        json.addProperty("phone", phone);
        json.addProperty("code", code);
        // The new password goes under the same "password" key that register and login use.
        json.addProperty("password", newPassword);
        return json.toString();
    }

    /** 修改密码(当前登录用户) */
    public String buildChangePwd(String oldPwd, String newPwd) {
        JsonObject json = base();
        // Only the two passwords are added; the account comes from the session uid and token in
        // base().
        json.addProperty("old_password", oldPwd);
        json.addProperty("new_password", newPwd);
        return json.toString();
    }

    /** 实名认证 */
    public String buildRealNameParams(String realName, String idNumber) {
        JsonObject json = base();
        json.addProperty("real_name", realName);
        json.addProperty("id_number", idNumber);
        return json.toString();
    }

    /** 订阅推送 */
    public String buildSubscribeParams(String uid, String token) {
        JsonObject json = base();
        // The given uid and token replace those from base(), so the request matches the account
        // that subscribe was called with, even when SdkConfig holds other values.
        json.addProperty("uid", uid);
        json.addProperty("token", token);
        return json.toString();
    }

    /** 绑定 Facebook */
    public String buildFbBindParams(ReqLoginOauth oauth) {
        JsonObject json = base();
        // There is no null check here, unlike in buildLoginParams: Gson turns a null oauth into a
        // JsonNull under "oauth" instead of leaving the key out.
        json.add("oauth", new Gson().toJsonTree(oauth));
        return json.toString();
    }

    /** 创建订单 */
    public String buildOrderParams(PaymentInfo info) {
        JsonObject json = base();
        // The order's own uid replaces the session uid from base().
        json.addProperty("uid", info.getUid());
        json.addProperty("cp_bill_no", info.getCpBillNo());
        json.addProperty("subject_id", info.getSubjectId());
        json.addProperty("subject", info.getSubject());
        json.addProperty("amount", info.getOrderAmount());
        json.addProperty("server_id", info.getServerId());
        json.addProperty("role_id", info.getRoleId());
        json.addProperty("role_name", info.getRoleName());
        json.addProperty("extension", info.getExtension());
        return json.toString();
    }

    /** 查询订单状态 */
    public String withOrderId(String orderId) {
        JsonObject json = base();
        json.addProperty("order_id", orderId);
        return json.toString();
    }

    /** 谷歌支付结果通知服务器：参数是 GooglePayUtils.notifyServer 经 Api.fusionNotifyServer 按此顺序传来的购买各项 */
    public String buildCheckOrderParams(String packageName, String clientId, String purchaseToken, String productId, String googleOrderId,
                                        String purchaseTime, boolean acknowledged, String orderId, String price, String currency) {
        JsonObject json = base();
        json.addProperty("order_id", orderId);
        // The purchase's package name replaces the app package that base() wrote under the same
        // key.
        json.addProperty("package_name", packageName);
        json.addProperty("client_id", clientId);
        json.addProperty("purchase_token", purchaseToken);
        json.addProperty("product_id", productId);
        json.addProperty("google_order_id", googleOrderId);
        json.addProperty("purchase_time", purchaseTime);
        // The boolean is sent as text: true becomes "1" and false becomes "0".
        json.addProperty("acknowledged", acknowledged ? "1" : "0");
        json.addProperty("price", price);
        json.addProperty("currency", currency);
        return json.toString();
    }

    /** 上报角色信息 */
    public String build(RoleInfo roleInfo) {
        JsonObject json = base();
        json.addProperty("server_id", roleInfo.getServerId());
        json.addProperty("server_name", roleInfo.getServerName());
        json.addProperty("role_id", roleInfo.getRoleId());
        json.addProperty("role_name", roleInfo.getRoleName());
        // The role level comes from getRoleLev.
        json.addProperty("role_level", roleInfo.getRoleLev());
        return json.toString();
    }
}
