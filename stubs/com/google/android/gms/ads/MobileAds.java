// Stand-in for Google Mobile Ads: the SDK start-up with the app id, and the rewarded video ad of a context.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static volatile String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
        Log.i("MobileAds", "initialized " + applicationId);
    }

    /** The app id given to initialize, or null before it. */
    public static String getAppId() {
        return appId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
