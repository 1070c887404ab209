/*
 * Runs an H5 game in a full-screen WebView and stands in as the game's activity, forwarding its
 * lifecycle and activity results to WyGame. The static sInstance lets refreshGuidePage reach the
 * live page from other code. sInstance and isEmbeddedBrowserMode are set together in onCreate and
 * cleared together in onDestroy.
 */
package com.lorlenix.wygamesdk.init;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;

/**
 * H5 游戏页：游戏以内嵌浏览器方式运行时（初始化后 WyGame.getH5GameUrl() 不为空，由游戏启动本 Activity），
 * 用全屏 WebView 打开 SdkConfig.h5GameUrl，并作为游戏 Activity 把生命周期转给 WyGame。
 * 存在期间 isEmbeddedBrowserMode 为 true；refreshGuidePage 在切换账号后把页面换回引导页。
 */
public class WebGameActivity extends Activity {
    public static boolean isEmbeddedBrowserMode = false;
    private static WebGameActivity sInstance;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEmbeddedBrowserMode = true;
        sInstance = this;
        // Set before WyGame.onCreate runs, so currentActivity already points here during that
        // call.
        SdkMainController.currentActivity = this;
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        WyGame.onCreate(this);
        // With no URL from init, the WebView stays blank.
        if (!TextUtils.isEmpty(SdkConfig.h5GameUrl)) webView.loadUrl(SdkConfig.h5GameUrl);
    }

    /**
     * 引导页开启且有地址时，在当前 H5 游戏页里重新打开引导页。
     */
    public static void refreshGuidePage() {
        // Copied to a local first, so the posted Runnable uses the same activity that passed the
        // null check.
        final WebGameActivity activity = sInstance;
        if (activity == null || !SdkConfig.guidePageEnabled || TextUtils.isEmpty(SdkConfig.guidePageUrl)) return;
        // Posted to the UI thread because WebView calls must run there, and callers may be on
        // another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.webView.loadUrl(SdkConfig.guidePageUrl);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkMainController.currentActivity = this;
        WyGame.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WyGame.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WyGame.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the activity closes only when the WebView has no
        // earlier page.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        WyGame.onDestroy(this);
        // Checked so that an older instance destroyed after a newer one was created does not clear
        // the newer reference and mode flag.
        if (sInstance == this) {
            sInstance = null;
            isEmbeddedBrowserMode = false;
        }
        webView.destroy();
        super.onDestroy();
    }
}
