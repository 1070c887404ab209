/*
 * Keeps one static context, set by init, and resolves resources by name through getIdentifier
 * against the host package, so SDK code can reach layouts, strings, ids and drawables without
 * generated R fields. Every other method reads that context, so init must run before any of them
 * or they fail on null. It also holds small app-state helpers (debuggable flag, foreground check,
 * remembered-login flag, first saved account) and phone-number validation. Its dialer and browser
 * intents show an error toast when no app can handle them.
 */
package com.lorlenix.wygamesdk.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Process;

import com.lorlenix.wygamesdk.account.AccountCursor;
import com.lorlenix.wygamesdk.account.AccountDao;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.config.SdkConfig;

import java.net.URLDecoder;
import java.util.List;

/**
 * 按名字查找资源(SDK 不用 R),以及与应用上下文相关的小工具。WyApplication.onCreate 里 init。
 */
public class ResourceUtils {
    public static final String sdkVersion = "1.0.0";
    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept instead of the given one so the static field does not
        // pin an Activity. The raw ctx is used only when getApplicationContext returns null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    /** 资源名 + 类型(string, id, layout, drawable...)查 id,没有时为 0 */
    public static int getResId(String name, String type) {
        // Lookup is by name in the host app's package, so a resource must be merged there under
        // exactly this name and type. For example, ("wy_bg_panel", "drawable") gives 0 when no
        // such drawable exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Alias of getResId; getIdentifier and getId below resolve the same way.
     */
    public static int getResourceId(String name, String type) {
        return getResId(name, type);
    }

    public static int getIdentifier(String name, String type) {
        return getResId(name, type);
    }

    public static int getId(String name, String type) {
        return getResId(name, type);
    }

    /** 字符串资源,id 为 0(资源不存在)时为空串 */
    public static String getString(int id) {
        // The 0 guard lets callers write getString(getResId(...)) without checking the id. Any
        // other unknown id still makes the platform throw Resources.NotFoundException.
        return id == 0 ? "" : context.getString(id);
    }

    public static String getResString(int id) {
        return getString(id);
    }

    public static int getInteger(int id) {
        return context.getResources().getInteger(id);
    }

    public static float getDimension(int id) {
        return context.getResources().getDimension(id);
    }

    public static int getColor(int id) {
        return context.getResources().getColor(id, null);
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    /** 宿主应用是否可调试(debuggable) */
    public static boolean isDebug() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 本进程是否在前台 */
    public static boolean isAppForeground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both a missing ActivityManager and a null process list are read as not in the
        // foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only this process's own entry is judged. Its importance must equal
            // IMPORTANCE_FOREGROUND exactly, so a process that is merely visible gives false.
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** 玩家登出后(SdkConfig.rememberLogin 为 false)不再用保存的账号自动登录 */
    public static boolean isLoginDisabled() {
        return !SdkConfig.rememberLogin;
    }

    /** 最近登录的账号(token 登录用),没有时为 null */
    public static AccountInfo getAccountInfo() {
        // Only the first row of the account query is read. The finally block closes the cursor
        // even if building the AccountInfo throws.
        AccountCursor cursor = new AccountCursor(AccountDao.queryAccounts());
        try {
            return cursor.moveToFirst() ? cursor.getAccountInfo() : null;
        } finally {
            cursor.close();
        }
    }

    /** 完整号码(如 +6581234567)以区号开头,其后为 4~14 位数字,总位数不超过 15 */
    public static boolean isPhoneNumberValid(String fullPhone, String countryCode) {
        // Worked case: fullPhone "+6581234567" with countryCode "+65" leaves local "81234567",
        // which is 8 digits. Its digits-only form "6581234567" has 10 digits, so the check passes.
        // A code that is null, empty or not at the start fails at once.
        if (fullPhone == null || countryCode == null || countryCode.isEmpty() || !fullPhone.startsWith(countryCode)) {
            return false;
        }
        String local = fullPhone.substring(countryCode.length());
        // The 15-digit cap also counts the code's digits. With a three-digit code, a 14-digit
        // local part makes 17 digits and is rejected, even though the regex alone would accept it.
        return local.matches("\\d{4,14}") && fullPhone.replaceAll("\\D", "").length() <= 15;
    }

    /** 打开拨号界面 */
    public static void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context is the application context,
        // not an Activity; openUrl below adds it for the same reason.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {// 没有能打开该地址的应用
            ToastUtils.showError(getString(getResId("wy_check_client_install", "string")));
        }
    }

    /** 用浏览器打开地址 */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {// 没有能打开该地址的应用
            ToastUtils.showError(getString(getResId("wy_check_client_install", "string")));
        }
    }

    /** URL 解码(UTF-8),失败时原样返回 */
    public static String urlDecode(String text) {
        try {
            // A decoding error, such as a malformed percent escape, returns the input unchanged. A
            // null text makes decode throw, so null comes back.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** 弹窗地址可能被再编码一次:解出可直接加载的文本 */
    public static String resolveText(String text) {
        // Decodes exactly once, so text that was encoded twice comes back still encoded once.
        return urlDecode(text);
    }
}
