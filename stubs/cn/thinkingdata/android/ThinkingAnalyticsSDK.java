// Stand-in for the ThinkingData SDK: keeps the user ids and super properties, logs each event with android.util.Log and keeps the last ones in a static list.
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType {
        APP_INSTALL("ta_app_install"), APP_START("ta_app_start"), APP_END("ta_app_end"), APP_CRASH("ta_app_crash");
        final String eventName;

        AutoTrackEventType(String eventName) {
            this.eventName = eventName;
        }
    }

    /** The last events, as "type name {properties}", oldest first (at most 50). */
    public static final List<String> events = new ArrayList<>();
    private static final String DEVICE_ID = UUID.randomUUID().toString();
    private final TDConfig config;
    private final JSONObject superProperties = new JSONObject();
    private String distinctId = UUID.randomUUID().toString();
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    /**
     * Each call builds a new instance here, while the ThinkingData SDK hands back one instance per
     * app id.
     */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        return new ThinkingAnalyticsSDK(config);
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        accountId = null;
    }

    public String getDeviceId() {
        return DEVICE_ID;
    }

    /** Install and start are tracked at once; end and crash when they happen (never here). */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        for (AutoTrackEventType type : types) {
            if (type == AutoTrackEventType.APP_INSTALL || type == AutoTrackEventType.APP_START) track(type.eventName);
        }
    }

    public void setSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
    }

    public void user_set(JSONObject properties) {
        record("user_set", "", properties);
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        copy(superProperties, all);
        copy(properties, all);
        record("track", eventName, all);
    }

    private void record(String type, String name, JSONObject properties) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(config.timeZone);
        String text = type + " " + name + " " + properties + " #distinct_id=" + distinctId + " #account_id=" + accountId
                + " #time=" + format.format(new Date()) + " -> " + config.serverUrl + " " + config.appId;
        // Events are only logged and kept here; the ThinkingData SDK queues them and uploads them
        // to the server URL.
        Log.i("ThinkingAnalyticsSDK", text);
        synchronized (events) {
            events.add(text);
            if (events.size() > 50) events.remove(0);
        }
    }

    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) return;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException e) {
                Log.w("ThinkingAnalyticsSDK", e);
            }
        }
    }
}
