// Stand-in for Google Mobile Ads (rewarded video): loads an ad for an ad unit and, shown, plays it through (opened, started, completed, rewarded, closed) on the main looper.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_APP_ID_MISSING = 8;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Fails without an initialised app id or an ad unit id; otherwise the ad is loaded. */
    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        final int error = TextUtils.isEmpty(MobileAds.getAppId()) ? ERROR_CODE_APP_ID_MISSING
                : TextUtils.isEmpty(adUnitId) || request == null ? ERROR_CODE_INVALID_REQUEST : -1;
        loaded = error < 0;
        main.post(() -> {
            if (listener == null) return;
            if (error < 0) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailedToLoad(error);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            if (listener == null) return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem(adUnitId, 1));
            listener.onRewardedVideoAdClosed();
        });
    }
}
