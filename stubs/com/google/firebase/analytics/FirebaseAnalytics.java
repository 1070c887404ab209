// Stand-in for Firebase Analytics: logs each event with android.util.Log and keeps the last ones in a static list.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    /** The last events logged, as "name {params}", oldest first (at most 50). */
    public static final List<String> events = new ArrayList<>();
    private static volatile FirebaseAnalytics instance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name).append(" {");
        if (params != null) {
            for (String key : params.keySet()) text.append(key).append('=').append(params.get(key)).append(',');
        }
        text.append('}');
        Log.i("FirebaseAnalytics", text.toString());
        synchronized (events) {
            events.add(text.toString());
            if (events.size() > 50) events.remove(0);
        }
    }
}
