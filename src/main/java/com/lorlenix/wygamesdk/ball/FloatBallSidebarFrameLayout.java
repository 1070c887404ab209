/*
 * Builds the user-center sidebar: a full-screen translucent layer that closes when its own area is
 * clicked, holding a WebView on the start side up to 360 dp wide. Every page navigation goes
 * through handleCommand, which matches the URL against command addresses held in string resources
 * and runs SDK actions instead of loading the page. Bind-phone and change-password only hide the
 * layer, so FloatingMagnetView can show it again; the static flags carry that state between
 * screens. A share command opens the Facebook share dialog and reports to WyGame.sIResultFbShare.
 */
package com.lorlenix.wygamesdk.ball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.fusion.FacebookHelper;
import com.lorlenix.wygamesdk.utils.AnalyticsUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.UriParamUtils;

/**
 * 悬浮球侧边栏：半透明遮罩（点击关闭）加左侧的用户中心网页。
 * 网页里的指令地址（string 资源）：绑定手机、修改密码（侧边栏先隐藏，返回后由 showFloatBallSidebar 再显示）、
 * 切换账号/重新登录、关闭，以及 Facebook 分享（结果经 callbackManager 由 WyGame.onActivityResult 转回）。
 */
public class FloatBallSidebarFrameLayout extends FrameLayout {
    /** 侧边栏 Facebook 分享的回调管理器，WyGame.onActivityResult 把分享结果转给它 */
    public static CallbackManager callbackManager;
    /** 从侧边栏进入绑定手机时为 true，退出绑定后据此重新显示侧边栏 */
    public static boolean isShowBindPhone = false;
    /** 绑定手机成功时为 true，侧边栏再显示时刷新页面 */
    public static boolean isShowBindPhoneSuccess = false;
    private final Activity activity;
    private final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public FloatBallSidebarFrameLayout(Activity activity, String url) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0x66000000);
        // Being clickable, the layer takes taps on the dim area and closes the sidebar, so they
        // don't reach the game below it.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingMagnetView.removeFloatBallSidebar();
            }
        });
        webView = new WebView(activity);
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleCommand(url);
            }
        });
        // Width is 4/5 of the screen, capped at 360 dp; e.g. a 1080 px screen at 3x density gives
        // min(864, 1080) = 864 px.
        int width = Math.min(AnalyticsUtils.getScreenWidth() * 4 / 5, AnalyticsUtils.toPx(360));
        addView(webView, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        // With an empty url the WebView stays blank.
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    private static String str(String name) {
        return ResourceUtils.getString(ResourceUtils.getResId(name, "string"));
    }

    /**
     * 处理网页里的指令地址；返回 true 表示已处理（http/https 页面交给 WebView 自己加载）。
     */
    boolean handleCommand(String url) {
        // The checks run in this order and the first match wins.
        if (url.startsWith(str("bind_phone_url"))) {
            isShowBindPhone = true;
            // GONE rather than removed keeps the page and its state for showFloatBallSidebar.
            setVisibility(GONE);
            SdkMainController.loginMode3();
        } else if (url.startsWith(str("change_password_url"))) {
            setVisibility(GONE);
            SdkMainController.loginMode2();
        } else if (url.equals(str("switch_account_url")) || url.equals(str("re_login_url"))) {
            // The sidebar is removed before the listener runs, so the game sees the logout with
            // the user center already closed.
            FloatingMagnetView.removeFloatBallSidebar();
            if (WyGame.sSwitchAccountListener != null) WyGame.sSwitchAccountListener.onLogout();
            WyGame.switchAccount();
        } else if (url.equals(str("app_close")) || url.equals(str("app_back"))) {
            FloatingMagnetView.removeFloatBallSidebar();
        } else if (url.startsWith(str("wy_ball_fb_share_url"))) {
            Uri uri = Uri.parse(url);
            shareLink(UriParamUtils.getParam(uri, "quote"), UriParamUtils.getParam(uri, "link"));
        } else {
            // Unmatched http and https pages load normally; any other scheme is swallowed, so the
            // WebView never tries to open it.
            return !(url.startsWith("http://") || url.startsWith("https://"));
        }
        return true;
    }

    private void shareLink(String quote, String link) {
        // A share with no link does nothing and sends no callback.
        if (TextUtils.isEmpty(link)) return;
        // Created lazily once and kept in the static field that WyGame.onActivityResult forwards
        // to.
        if (callbackManager == null) callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (WyGame.sIResultFbShare != null) WyGame.sIResultFbShare.onSuccess(str("fb_share_success"));
                // The page is reloaded only after a successful share.
                reload();
            }

            @Override
            public void onCancel() {
                if (WyGame.sIResultFbShare != null) WyGame.sIResultFbShare.onFail(str("fb_share_cancel"));
            }

            @Override
            public void onError(FacebookException error) {
                if (WyGame.sIResultFbShare != null) WyGame.sIResultFbShare.onFail(str("fb_share_error"));
            }
        }, FacebookHelper.facebookShareRequestCode);
        shareDialog.show(new ShareLinkContent.Builder().setQuote(quote).setContentUrl(Uri.parse(link)).build(), ShareDialog.Mode.AUTOMATIC);
    }

    public void reload() {
        webView.reload();
    }

    /** 从父容器移除并销毁网页 */
    public void destroy() {
        // When the layer is already detached, only the WebView is destroyed.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        webView.destroy();
    }
}
