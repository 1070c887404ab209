/*
 * Sets up the SDK at app start: it loads resources, asynchronously fetches the Google ad id, then
 * reads the channel number from the APK trailer and picks the credentials passed to FusionUtil. It
 * then starts an OAID lookup on newer Android versions and configures Adjust when a token is set.
 * The OAID value, support flag and error code are kept in static fields that callbacks and other
 * code fill in and that getters expose. When all UI is hidden, the floating ball is hidden too.
 */
package com.lorlenix.wygamesdk.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnDeviceIdsRead;
import com.lorlenix.channel.ChannelReader;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.OaidHelper;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

public class WyApplication extends Application {


    /**
     * Stores the OAID in the static field once the helper reports it; until then getOaid returns
     * the empty string.
     */
    private OaidHelper.OaidCallback appIdsUpdater = new OaidHelper.OaidCallback() {
        @Override
        public void onIdsAvailable(String oaidStr) {
            // 获取OAID
            WyApplication.oaid = oaidStr;

        }


    };

    private static String oaid = "";

    public static String getErrorCode() {
        return String.valueOf(errorCode);
    }

    /**
     * Stays 0 unless the two-argument setIsSupportOaid is called.
     */
    private static int errorCode;

    public static String getOaid() {
        return oaid;
    }

    /**
     * Starts true and only changes through the setters below.
     */
    private static boolean isSupportOaid = true;

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static void setIsSupportOaid(boolean isSuppOaid) {
        isSupportOaid = isSuppOaid;
    }
    public static void setIsSupportOaid(boolean isSuppOaid,int code) {
        isSupportOaid = isSuppOaid;
        errorCode = code;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化加载资源
        ResourceUtils.init(this);

        // The result arrives asynchronously; only a non-empty id overwrites SdkConfig.googleAdId,
        // so earlier readers may still see the old value.
        Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if(!TextUtils.isEmpty(googleAdId)){
                    SdkConfig.googleAdId = googleAdId;
                }
            }
        });

        // 渠道号写在APK尾部(可DES加密,密钥为字符串资源wy_channel_key),没有时为"0"
        FusionUtil.getInstance().channelNum = ChannelReader.getChannel(this, ResourceUtils.getString(ResourceUtils.getResId("wy_channel_key", "string")), "0");
        // Channels "0" (the default when no trailer is found) and "3" get empty credentials, "1"
        // also passes the app id, and any other value skips fusionInit entirely.
        switch (FusionUtil.getInstance().channelNum){
            case "0":
                FusionUtil.getInstance().fusionInit(this, "", "", "", "", "");
                break;
            case "1":
                FusionUtil.getInstance().fusionInit(this, SdkConfig.channelOneAppKey, SdkConfig.channelOneAppSecret, SdkConfig.appId, "", "");
                break;
            case "2":
                FusionUtil.getInstance().fusionInit(this, SdkConfig.channelTwoAppKey, SdkConfig.channelTwoAppSecret, "", "", "");
                break;
            case "3":
                FusionUtil.getInstance().fusionInit(this, "", "", "", "", "");
                break;
        }

        // Runs only on API levels above 21, so on older devices the OAID stays empty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //初始化OAID
            OaidHelper helper = new OaidHelper(appIdsUpdater);
            helper.getDeviceIds(getApplicationContext());
        }

        // Adjust is started only when a token is configured, and isAdjustInit records which branch
        // ran.
        if(!TextUtils.isEmpty(SdkConfig.adjustAppToken)){
            String appToken = SdkConfig.adjustAppToken;

            String environment;
            if(ResourceUtils.isDebug()){
                environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                LogUtils.log("adjust debug");
            } else {
                environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                LogUtils.log("adjust production");
            }
            if (TextUtils.isEmpty(environment)) {
                environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            }
            AdjustConfig config = new AdjustConfig(this, appToken, environment);
            // When the token equals the literal "YOUR_ADJUST_APP_TOKEN", a fixed app secret is
            // attached before Adjust starts.
            if(SdkConfig.adjustAppToken.equals("YOUR_ADJUST_APP_TOKEN")){
                config.setAppSecret(1, 88261407, 605103853, 1080762469, 2046679807);
            }
            Adjust.onCreate(config);
            // Forwards activity resume and pause to Adjust so it can track sessions.
            registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
            FusionUtil.getInstance().isAdjustInit = true;
        } else {
            FusionUtil.getInstance().isAdjustInit = false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }



    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN means the app's UI left the screen, so the floating ball is hidden
        // with it.
        if(TRIM_MEMORY_UI_HIDDEN == level){
            SdkMainController.hideFloatBall();
        }
    }
    /**
     * Only the resume and pause callbacks do work; the others are required by the interface and
     * left empty.
     */
    private static final class AdjustLifecycleCallbacks implements
            Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity,Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
