// Stand-in for Facebook Audience Network ads: a rewarded video that loads for a placement and, shown, plays to completion on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Unlike the real Audience Network ad, which shows a full-screen video and reports events as the
 * user watches, this stub plays the whole ad with no UI, posting impression, completion and close
 * in one task; it ignores the Context and never reports a click.
 */
public class RewardedVideoAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener;
    private RewardData rewardData;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** Loads the ad: fails for a destroyed ad, before the network is initialised, or without a placement id. */
    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        rewardData = config.rewardData;
        final AdError error = destroyed ? new AdError(2001, "Ad was destroyed")
                : !AudienceNetworkAds.isInitialized(null) ? new AdError(2001, "Audience Network is not initialized")
                : TextUtils.isEmpty(placementId) ? new AdError(1002, "Invalid placement id") : null;
        loaded = error == null;
        main.post(() -> {
            if (listener == null) return;
            if (error != null) listener.onError(this, error);
            else listener.onAdLoaded(this);
        });
    }

    /** Plays a loaded ad: impression, completion (the reward) and close; false when nothing is loaded. */
    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        main.post(() -> {
            if (listener == null) return;
            listener.onLoggingImpression(this);
            Log.i("RewardedVideoAd", "reward for " + (rewardData == null ? "-" : rewardData.getUserID() + " " + rewardData.getCurrency()));
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static class LoadAdConfig {
        private final RewardedVideoAdListener listener;
        private final RewardData rewardData;

        private LoadAdConfig(RewardedVideoAdListener listener, RewardData rewardData) {
            this.listener = listener;
            this.rewardData = rewardData;
        }
    }

    public static class LoadConfigBuilder {
        private RewardedVideoAdListener listener;
        private RewardData rewardData;

        public LoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfigBuilder withRewardData(RewardData rewardData) {
            this.rewardData = rewardData;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(listener, rewardData);
        }
    }
}
