/*
 * Shows a web page in a full-screen overlay. The main constructor may first ask the activity to
 * switch orientation, then inflates the layout, sizes the web panel, wires the close actions and
 * loads the URL. A WebViewClient catches special addresses stored as string resources and turns
 * them into SDK actions: switching account, logging in again, calling, copying text, opening a
 * browser, downloading an APK, or closing the overlay. Plain http and https links load in place.
 * onRemove must run when the overlay is taken down, because it undoes the orientation request and
 * destroys the WebView.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.download.DownloadService;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.utils.AnalyticsUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.UriParamUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;
import com.lorlenix.wygamesdk.config.SdkConfig;

/**
 * Mqtt遮罩弹出窗
 */
public class PopupFrameLy extends FrameLayout {
    private Context context = ResourceUtils.getContext();
    /**
     * Read once, when the view is built, so the constructor and onRemove both change the
     * orientation of this same activity; when it is null, no orientation change is made.
     */
    private Activity activity = SdkMainController.currentActivity;
    private WebView webView;
    private ProgressBar mProgressBar;
    private RelativeLayout webViewLy;
    private ImageView webViewCloseIv;
    private String pageUrl;
    private RelativeLayout mRelaLy;
    private View outsideView;
    /**
     * Records whether the screen was landscape before any orientation request, so onRemove can
     * turn it back.
     */
    private boolean isLandscape = false;
    /**
     * With the default "0" neither orientation branch matches, so the orientation is left alone.
     */
    private String mLandscape = "0";

    /**
     * Main constructor: landscape must not be null, since equals is called on it. Example: the
     * device is in landscape and landscape is "2", so portrait is requested and isLandscape is
     * true; later, onRemove requests landscape again.
     */
    @SuppressLint("ClickableViewAccessibility")
    public PopupFrameLy(int width, int height, String url, boolean outClose, boolean transparent, boolean showClose, String landscape) {
        this(ResourceUtils.getContext(), null);
        mLandscape = landscape;
        // If the orientation is neither landscape nor portrait, isLandscape stays false and no
        // orientation is requested.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            isLandscape = true;
            if (landscape.equals("2") && activity != null) {//1: 横屏 2: 竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            isLandscape = false;
            if (landscape.equals("1") && activity != null) {//1: 横屏 2: 竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // Inflating with this view as parent attaches the layout's children here, so initView can
        // find them on this view.
        inflate(context, ResourceUtils.getId("wy_fragment_mqtt_popup_web", "layout"), this);
        initView(this, width, height, url, outClose, transparent, showClose);
    }

    /**
     * Only the main constructor inflates the layout and sets up the views; without it webView
     * stays null, so refreshWebView and onRemove rely on the main constructor.
     */
    public PopupFrameLy(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupFrameLy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(View rootView, final int width, final int height, String url, boolean outClose, boolean transparent, boolean showClose) {
        mRelaLy = rootView.findViewById(ResourceUtils.getId("wy_mqtt_web_view_ly", "id"));
        outsideView = rootView.findViewById(ResourceUtils.getId("wy_mqtt_web_outside_view", "id"));
        mProgressBar = rootView.findViewById(ResourceUtils.getId("float_ball_progress", "id"));
        webView = rootView.findViewById(ResourceUtils.getId("wy_mqtt_web_wv", "id"));
        webViewLy = rootView.findViewById(ResourceUtils.getId("wy_mqtt_web_ly", "id"));
        webViewCloseIv = rootView.findViewById(ResourceUtils.getId("wy_mqtt_web_close", "id"));
        webViewCloseIv.setColorFilter(Color.parseColor("#546E7A"));
        // Hiding the icon does not remove its click listener, which is attached further down.
        if (!showClose) {
            webViewCloseIv.setVisibility(View.GONE);
        }
        // On back-key release this asks WyGame.exit, and on exit it removes the float ball and
        // kills the process. Returning true for every key, not only back, marks all key events as
        // handled here.
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction() && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (SdkMainController.currentActivity != null) {
                        WyGame.exit(SdkMainController.currentActivity, new OnExitListener() {
                            @Override
                            public void onExit() {
                                SdkMainController.removeFloatBall();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                    }
                }
                return true;
            }
        });

        // Resizes only when at least one size is positive and at least one is smaller than the
        // screen. Each side is then set only if it lies between 0 and the screen size. Example: on
        // a 1080x1920 screen, 800x0 sets only the width to 800. 1200x2000 skips the block.
        if ((width > 0 || height > 0) && (width < AnalyticsUtils.getScreenWidth() || height < AnalyticsUtils.getScreenHeight())) {
            ViewGroup.LayoutParams params = webViewLy.getLayoutParams();
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            webViewLy.measure(w, h);
            if (width < AnalyticsUtils.getScreenWidth() && width > 0) {
                params.width = width;
            }
            if (height < AnalyticsUtils.getScreenHeight() && height > 0) {
                params.height = height;
            }
            webViewLy.setLayoutParams(params);
        }

        // Without outClose, taps outside the panel get no handler here.
        if (outClose) {
            outsideView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkMainController.removePopup(false);
                }
            });
        }

        // The client is set up before the first load, so the address handling below already covers
        // the first page.
        initWebView(webView, transparent);

        // pageUrl is set only for a non-empty URL; with an empty one, nothing is loaded here.
        if (!TextUtils.isEmpty(url)) {
            pageUrl = url;
            refreshWebView();
        }

        // The close icon and outside taps pass false to removePopup, while the address handlers
        // below pass true.
        webViewCloseIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkMainController.removePopup(false);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView, boolean transparent) {
        // JavaScript is on, caching is off so each load fetches again, and DOM storage is off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否允许webview使用localstorage
        webView.getSettings().setDomStorageEnabled(false);
        // Both the background colour and the background drawable's alpha are cleared, so whatever
        // lies behind the WebView shows through.
        if (transparent){
            //Android Webview背景透明
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getBackground().setAlpha(0);
        }

        // Focus lets the key listener above receive the back key.
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebViewClient(new WebViewClient() {

            // The progress bar shows from page start until the page finishes or an error is
            // reported.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                mProgressBar.setVisibility(GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // The special addresses are checked in this order and the first match wins. Some
                // need an exact match (equals) and some only a prefix (startsWith). Returning true
                // stops the WebView from loading the URL.
                if (url.equals(ResourceUtils.getString(ResourceUtils.getId("switch_account_url", "string")))) { //切换账号地址
                    //切换账号的提示窗
                    if (SdkMainController.currentActivity != null) {
                        // The dialog is shown only when an activity exists, but the URL is
                        // consumed either way. On confirm it removes the sidebar, tells the
                        // listener about the logout, refreshes the guide page if one is set and
                        // enabled, and in embedded browser mode also calls switchAccount. The
                        // dialog is dismissed on either button.
                        new CommonDialog(SdkMainController.currentActivity, true, ResourceUtils.getId("my_dialog", "style")
                                , ResourceUtils.getString(ResourceUtils.getId("wy_switch_account_hint", "string")), new CommonDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    FloatingMagnetView.removeFloatBallSidebar();
                                    if (WyGame.sSwitchAccountListener != null) {
                                        WyGame.sSwitchAccountListener.onLogout();
                                        if (!TextUtils.isEmpty(SdkConfig.guidePageUrl) && SdkConfig.guidePageEnabled) {
                                            WebGameActivity.refreshGuidePage();
                                        }
                                    }
                                    if (WebGameActivity.isEmbeddedBrowserMode)
                                        WyGame.switchAccount();
                                }
                                dialog.dismiss();
                            }
                        }).setPositiveButton(ResourceUtils.getString(ResourceUtils.getId("wy_game_confirm", "string"))).setNegativeButton(ResourceUtils.getString(ResourceUtils.getId("wy_game_cancel", "string")))
                                .setTitle(ResourceUtils.getString(ResourceUtils.getId("wy_is_switch_account", "string"))).show();
                    }
                    return true;
                } else if (url.equals(ResourceUtils.getString(ResourceUtils.getId("re_login_url", "string")))) { //重新登录地址
                    //重新登录的处理逻辑
                    SdkMainController.removePopup(true);
                    // The popup is removed before the logout callback and the account switch run;
                    // switchAccount is called even when no listener is set.
                    if (WyGame.sSwitchAccountListener != null){
                        WyGame.sSwitchAccountListener.onLogout();
                    }
                    WyGame.switchAccount();
                    return true;
                } else if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("bind_phone_url", "string")))) { //绑定手机地址
                    //绑定手机的处理逻辑
                    SdkMainController.removePopup(true);
                    SdkMainController.loginMode3();
                    return true;
                } else if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("change_password_url", "string")))) { //修改密码地址
                    //修改密码的处理逻辑
                    SdkMainController.removePopup(true);
                    SdkMainController.loginMode2();
                    return true;
                } else if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("call_phone_url", "string")))) {  //拨打电话
                    // The phone number is whatever follows the prefix; for example, the prefix
                    // followed by digits passes only the digits on.
                    ResourceUtils.callPhone(url.substring(ResourceUtils.getString(ResourceUtils.getId("call_phone_url", "string")).length()));
                    return true;
                } else if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("open_other_url", "string")))) {     //浏览器下载
                    // The whole URL is decoded before the prefix is cut off. ".apk" is searched
                    // anywhere in the decoded text, including a query string.
                    String downloadUrl = ResourceUtils.urlDecode(url);
                    String targetUrl = downloadUrl.substring(ResourceUtils.getString(ResourceUtils.getId("open_other_url", "string")).length());
                    if (downloadUrl.contains(".apk")) {//开启下载
                        Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
                        // An explicit component aims the intent at DownloadService in this
                        // package, with the target URL as an extra.
                        ComponentName componentName = new ComponentName(ResourceUtils.getContext().getPackageName(), DownloadService.class.getName());
                        downloadIntent.setComponent(componentName);
                        downloadIntent.putExtra(ResourceUtils.getString(ResourceUtils.getId("key_download_url", "string")), targetUrl);
                        ResourceUtils.getContext().startService(downloadIntent);
                    } else {    //开启手机浏览器
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri contentUrl = Uri.parse(targetUrl);
                        intent.setData(contentUrl);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            ResourceUtils.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) { //没有能打开该地址的应用
                            ToastUtils.showError(ResourceUtils.getString(ResourceUtils.getId("wy_check_client_install", "string")));
                        }
                    }
                    return true;
                } else if (url.equals(ResourceUtils.getString(ResourceUtils.getId("app_back", "string")))
                        || url.equals(ResourceUtils.getString(ResourceUtils.getId("app_close", "string")))) {
                    SdkMainController.removePopup(true);
                    return true;
                } else if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("wy_copy_text", "string")))) {
                    try {
                        // The decoded text after the prefix is copied. Any failure is only logged,
                        // and the URL is still consumed.
                        ClipboardManager clipboardManager = (ClipboardManager) ResourceUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("Label", ResourceUtils.urlDecode(url.substring(ResourceUtils.getString(ResourceUtils.getId("wy_copy_text", "string")).length())));
                        clipboardManager.setPrimaryClip(clipData);
                        ToastUtils.showSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_copy_success", "string")));
                    } catch (Exception e) {
                        LogUtils.e("copy text error");
                    }
                    return true;
                } else if (url.startsWith("mqqwpa:") || url.startsWith("mqqapi:")) {     //打开QQ
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ResourceUtils.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) { //没有安装到手机上
                        ToastUtils.showError(ResourceUtils.getString(ResourceUtils.getId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (ResourceUtils.getString(ResourceUtils.getId("return_game", "string")).endsWith(url)) {
                    SdkMainController.removePopup(true);
                    return true;
                } else if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("wy_click_popup_web_view", "string")))) { //再次打开遮罩弹出窗
                    // This branch has no return of its own and ends at the final return true.
                    SdkMainController.openPopupUrl(url);
                } else if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("wy_click_open_center", "string")))) { //打开悬浮浮窗
                    // The target comes from the "url" query parameter and is decoded before it
                    // opens the sidebar; if the parameter is missing or empty, nothing opens, but
                    // the URL is still consumed.
                    String openCenterUrl = UriParamUtils.getParam(Uri.parse(url), "url");
                    if (!TextUtils.isEmpty(openCenterUrl)) {
                        openCenterUrl = ResourceUtils.urlDecode(openCenterUrl);
                        FloatingMagnetView.initFloatBallSidebar(openCenterUrl);
                    }
                    return true;
                } else {
                    // Only http and https reach the default handling, so the WebView loads them.
                    // Any other unmatched scheme falls through to return true and is blocked.
                    if (url.startsWith("http://") || url.startsWith("https://"))
                        return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });
    }

    /**
     * Asks for the orientation opposite the one the constructor requested, but only if the
     * constructor changed it. The WebView is destroyed, so this view cannot load pages afterwards.
     */
    public void onRemove() {
        if (activity != null) {
            if (isLandscape && mLandscape.equals("2")) {    //1: 横屏 2: 竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (!isLandscape && mLandscape.equals("1")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Reloads pageUrl; initView uses it for the first load, and callers can use it to reload.
     */
    public void refreshWebView() {
        webView.loadUrl(pageUrl);
    }
}
