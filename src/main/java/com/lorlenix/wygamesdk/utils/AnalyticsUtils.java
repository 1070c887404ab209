/*
 * Reports app open and close times and ad impressions to the server, and converts screen measures.
 * Each report starts from LoginParamsBuilder.base(), adds its own fields, and sends the JSON text
 * through RetrofitUtils. The observer only logs the reply or the error, so callers get no result
 * and failures are not retried. The screen helpers read DisplayMetrics from the SDK context's
 * resources.
 */
package com.lorlenix.wygamesdk.utils;

import android.util.DisplayMetrics;

import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.app.WyApplication;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * 统计:OAID、打开/关闭应用的时间(open/close app 接口)、广告展示(ad view 接口),以及屏幕尺寸换算。
 */
public class AnalyticsUtils {

    public static String getOaid() {
        return WyApplication.getOaid();
    }

    /** 上报一次打开或关闭:openTime / closeTime 为毫秒时间戳,另一个为空串 */
    public static void recordSession(String openTime, String closeTime) {
        JsonObject json = LoginParamsBuilder.getInstance().base();
        json.addProperty("open_time", openTime);
        json.addProperty("close_time", closeTime);
        RetrofitUtils.getInstance().openCloseApp(json.toString(), logOnly("openCloseApp"));
    }

    /** 同 recordSession(退出游戏时传入关闭时间) */
    public static void logEvent(String openTime, String closeTime) {
        recordSession(openTime, closeTime);
    }

    /** 上报一次广告展示(WyGame.adView 的参数) */
    public static void logEvent(String adType, String placementId, String network, String placement, String format) {
        JsonObject json = LoginParamsBuilder.getInstance().base();
        json.addProperty("ad_type", adType);
        json.addProperty("placement_id", placementId);
        json.addProperty("network", network);
        json.addProperty("placement", placement);
        json.addProperty("format", format);
        RetrofitUtils.getInstance().adView(json.toString(), logOnly("adView"));
    }

    public static int getScreenWidth() {
        // Width and height are in pixels.
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** dp 转 px */
    public static int toPx(int dp) {
        // Rounds to the nearest pixel: 6dp at density 2.75 is 16.5, which becomes 17px.
        return Math.round(dp * metrics().density);
    }

    private static DisplayMetrics metrics() {
        return ResourceUtils.getContext().getResources().getDisplayMetrics();
    }

    private static Observer<ResponseBody> logOnly(final String name) {
        return new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                // readString consumes the body; the reply is only written to the log.
                LogUtils.log(name + ": " + StreamUtils.readString(body));
            }

            @Override
            public void onError(Throwable e) {
                // The whole Throwable is logged through its toString, so the exception class
                // appears along with the message.
                LogUtils.logError(name + " error: " + e);
            }

            @Override
            public void onComplete() {
            }
        };
    }
}
