// Stand-in for the Adjust SDK: logs each tracked event with android.util.Log, keeps the last ones in a static list, and reads a generated advertising id.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Adjust {
    /** The last events tracked, as "token {callback params} [revenue currency] [order=id] (environment)", oldest first (at most 50). */
    public static final List<String> events = new ArrayList<>();
    /** This device's advertising id (generated once per process). */
    static final String GOOGLE_AD_ID = UUID.randomUUID().toString();
    private static volatile AdjustConfig config;

    public static void getGoogleAdId(Context context, final OnDeviceIdsRead callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onGoogleAdIdRead(GOOGLE_AD_ID));
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "started " + adjustConfig.appToken + " in " + adjustConfig.environment);
    }

    public static void onResume() {
        Log.i("Adjust", "session resumed");
    }

    public static void onPause() {
        Log.i("Adjust", "session paused");
    }

    /** Events before onCreate are kept marked "(not started)", as Adjust would not send them. */
    public static void trackEvent(AdjustEvent event) {
        AdjustConfig current = config;
        String text = event + (current == null ? " (not started)" : " (" + current.environment + ")");
        Log.i("Adjust", "trackEvent " + text);
        synchronized (events) {
            events.add(text);
            if (events.size() > 50) events.remove(0);
        }
    }
}
