/*
 * Routes analytics to several services. A ThinkingAnalytics instance sits in a static field used
 * by the static methods. Facebook and Firebase loggers are kept per instance and are used, along
 * with Adjust, by the adjust, facebook and firebase methods. init_ta must run before any static
 * method, because each one calls ta_instance directly. The instance loggers are built lazily by
 * init on the first adjust, facebook or firebase call, normally on the getInstance singleton.
 */
package com.evlarix.library.libutils;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Stat {
    private static final String TAG = "Class Stat";
    private AppEventsLogger fbLogger = null;
    private FirebaseAnalytics mFirebaseAnalytics = null;

    private boolean isInit = false;

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed Stat to other threads.
     */
    private volatile static Stat sInstance;

    public static Stat getInstance() {
        if (sInstance == null) {
            synchronized (Stat.class) {
                if (sInstance == null) {
                    sInstance = new Stat();
                }
            }
        }
        return sInstance;
    }

    public Stat() {
    }

    public void shuShu()
    {

    }

    // TA.init
    private static ThinkingAnalyticsSDK ta_instance;

    /**
     * Sets UTC as the SDK's default time zone, identifies the user by the SHA-1 device id from
     * DeviceIdUtil, and enables automatic install, start, end and crash events.
     */
    public void init_ta(final Application application, String appId, String serverUrl) {
        TDConfig config = TDConfig.getInstance(application, appId, serverUrl);
        config.setDefaultTimeZone(TimeZone.getTimeZone("UTC"));
        ta_instance = ThinkingAnalyticsSDK.sharedInstance(config);

        String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The ANDROID_ID read here is only a fallback, because getDeviceId prefers the one it
        // reads itself; the result can be an empty string if every part is empty or hashing fails.
        String newId = DeviceIdUtil.getDeviceId(androidId);
        ta_instance.identify(newId);

        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);

        if(ta_instance != null) {
            ta_instance.enableAutoTrack(eventTypeList);
        } else {
            Log.i("init_ta", "Null");
        }
    }

    public static void login(String account) {
        Log.i(TAG, "login " + account);
        ta_instance.login(account);
    }

    public static void logout() {
        Log.i(TAG, "logout");
        ta_instance.logout();
    }

    /**
     * properties must be JSON object text; invalid text throws JSONException before anything
     * reaches the SDK.
     */
    public static void set_user_properties(String properties) throws JSONException {
        JSONObject jsonObject = new JSONObject(properties);
        ta_instance.user_set(jsonObject);
    }

    public static void setSuperProperties(String properties) throws JSONException {
        JSONObject jsonObject = new JSONObject(properties);
        ta_instance.setSuperProperties(jsonObject);
    }


    public static void track(String event) {
        Log.i(TAG, "track " + event);
        ta_instance.track(event);
    }

    /**
     * info must be JSON object text; invalid text throws JSONException after the log line but
     * before tracking.
     */
    public static void trackJson(String event, String info) throws JSONException {
        Log.i(TAG, "trackJson " + event + " " + info);
        JSONObject jsonObject = new JSONObject(info);
        ta_instance.track(event, jsonObject);
    }

    public static String getDeviceId() {
        return ta_instance.getDeviceId();
    }

    /**
     * params must hold string keys event and xxuid; a missing key makes getString throw
     * JSONException, so no event is sent.
     */
    public void adjust(JSONObject params) throws JSONException {
        init("YOUR_FACEBOOK_APP_ID");
        String event = params.getString("event");
        String uid = params.getString("xxuid");

        Log.i("statAdjust", event);
        Log.i("statAdjust", uid);

        AdjustEvent adjustEvent = new AdjustEvent(event);
        adjustEvent.addCallbackParameter("uid", uid);
        Adjust.trackEvent(adjustEvent);
    }

    public void facebook(JSONObject params) throws JSONException {
        init("YOUR_FACEBOOK_APP_ID");
        String event = params.getString("event");

        Bundle parameters = new Bundle();
        // Every event is logged with a value of 1.0 and an empty parameter bundle.
        fbLogger.logEvent(event, 1.0, parameters);
    }

    public void firebase(JSONObject params) throws JSONException {
        init("YOUR_FACEBOOK_APP_ID");
        String event = params.getString("event");
        String uid = params.getString("xxuid");

        Bundle firebaseParameters = new Bundle();
        firebaseParameters.putString("uid", uid);
        mFirebaseAnalytics.logEvent(event, firebaseParameters);
    }

    /**
     * Runs once per Stat instance. isInit is set before the loggers are built, so a later call
     * with a different fbAppId has no effect.
     */
    public void init(String fbAppId)
    {
        if (isInit)
            return;

        isInit = true;
        Context context = Cocos2dxActivity.getContext();

        if (fbLogger == null) {
            fbLogger = AppEventsLogger.newLogger(context, fbAppId);
        }

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }
}
