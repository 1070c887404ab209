// Stand-in for Facebook Audience Network ads: the network's start-up; ads load only after it.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
        Log.i("AudienceNetworkAds", "initialized");
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
