// Stand-in for the Facebook Android SDK (core): keeps the application id and the initialised flag.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile Context applicationContext;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
