/*
 * Shows a payment page in a WebView and routes the user back into the game afterwards. The page
 * URL, order id and the showWebPay flag come from the fragment arguments in onCreate; the order id
 * is kept in SdkMainController.lastMessage. The WebViewClient stops the return_game link and
 * non-web links from loading in the view: intent: links are resolved to an installed app, a store
 * or a fallback URL, and other schemes go to an external app. Page JavaScript can call the
 * "WyGameSdk" bridge, and each bridge method first checks that the current page has the same
 * origin as the pay URL. Leaving the page either opens CheckPayStatusFragment with the order id or
 * dismisses the dialog, and only the first exit has that effect.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.utils.AppUtils;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class WebPayFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout webPayLayout;
    private WebView webView;
    private Button closeButton;

    private String payUrl; // 支付链接
    /**
     * Written on the UI thread in onPageStarted and read by JsBridge methods on the bridge thread,
     * so it is volatile to make the latest page visible to them.
     */
    private volatile String pageUrl; // 当前页面链接，JsBridge 只对支付链接同源的页面开放
    private PaymentInfo paymentInfo;
    /**
     * When false, the WebView layout is hidden and onResume exits right away, which dismisses the
     * dialog.
     */
    private boolean showWebPay = false;
    /**
     * Makes the navigation in exitPay happen once, even if both the close button and the
     * return_game link fire.
     */
    private boolean exited = false;
    /**
     * Recorded in onCreateView before the screen is forced to portrait, so exitPay knows to
     * restore landscape.
     */
    private boolean landscape = false; //是否横屏

    /**
     * Only these schemes may load inside the WebView; any other scheme is handed to an outside
     * app.
     */
    private List<String> webSchemes = Arrays.asList(
            "http", "https"
    );

    /**
     * 通过 ACTION_VIEW 打开链接
     *
     * @param context  上下文
     * @param url      Url
     * @param isNewTask 是否添加 FLAG_ACTIVITY_NEW_TASK
     */
    public static void startBrowser(Context context, String url, boolean isNewTask) {
        // Does nothing for a null context or empty URL. A failed launch, such as no app for the
        // scheme, shows the "check client installed" toast instead of throwing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (isNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showErrorToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_check_client_install", "string")));
        }
    }

    /**
     * Hides the WebView container when showWebPay is false.
     */
    private void bindViews(View rootView) {
        webPayLayout = rootView.findViewById(ResourceUtils.getResourceId("wy_h5_pay_ll", "id"));
        webView = rootView.findViewById(ResourceUtils.getResourceId("pay_wv", "id"));
        closeButton = rootView.findViewById(ResourceUtils.getResourceId("close_btn", "id"));
        closeButton.setOnClickListener(this);

        if (!showWebPay) {
            webPayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists only activities that match with the default category and returns true if any of them
     * belongs to the given package.
     */
    public static boolean isPackageHandling(Context context, Intent targetIntent, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(targetIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            if (info.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when this method has handled the URL itself and the WebView must not load it.
     * intent: URLs are launched, sent to a store or replaced by a fallback URL; any other
     * non-http(s) scheme is opened outside the app.
     */
    private boolean handleUrlOverride(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                // When no app resolves and there is no fallback URL, control leaves this block and
                // the scheme check below sends the intent: URL to startBrowser.
                if ("intent".equals(uri.getScheme())) {
                    try {
                        Intent intent = parseBrowsableIntent(uri.toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (intent != null) {

                            PackageManager packageManager = ResourceUtils.getContext().getPackageManager();
                            // The intent is resolved after its explicit component and selector
                            // were stripped, so only apps with a matching browsable filter count.
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                getActivity().startActivity(parseBrowsableIntent(uri.toString()));
                                return true;
                            } else {
                                ToastUtils.showErrorToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_check_client_install", "string")));
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (!TextUtils.isEmpty(fallbackUrl)) {
                                    if (fallbackUrl.startsWith("market://")) {
                                        // 跳转市场
                                        openMarket(getActivity(), fallbackUrl, false);
                                        return true;
                                    }
                                    // 加载备用链接（只加载 http 与 https）
                                    if (webSchemes.contains(Uri.parse(fallbackUrl).getScheme())) {
                                        view.loadUrl(fallbackUrl);
                                    }
                                    return false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse or launch errors mark the URL as handled, so the WebView never
                        // tries to load it.
                        return true; // 无法解析或打开的 intent 链接不交给浏览器
                    }
                }
                if (!webSchemes.contains(uri.getScheme())) { // 启动外部应用（浏览器或第三方支付）
                    startBrowser(getActivity(), url, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses an intent: URI and limits it to browsable activities by adding CATEGORY_BROWSABLE and
     * clearing the component and selector, so the page cannot name an exact target activity.
     */
    private static Intent parseBrowsableIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    /**
     * Routes to the Play Store package when it is forced or able to handle the URL; otherwise any
     * store may open it. If launching fails, it falls back to a plain ACTION_VIEW through
     * startBrowser.
     */
    public static void openMarket(Context context, String url, boolean forcePlayStore) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (forcePlayStore || isPackageHandling(context, intent, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                startBrowser(context, url, true);
            } catch (Exception e1) {
            }
        }
    }

    public static WebPayFragment newInstance() {
        return new WebPayFragment();
    }

    /**
     * Sets up scrolling, the JS bridge, settings and the URL routing, then loads payUrl last, so
     * the client and bridge are in place before the first page starts.
     */
    private void setupWebView() {

        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Page scripts reach JsBridge as window.WyGameSdk.
        webView.addJavascriptInterface(new JsBridge(ResourceUtils.getContext()), "WyGameSdk");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);

        settings.setTextZoom(100);
        settings.setSaveFormData(true);

        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        // Together with the universal-access setting below, pages cannot read local files.
        settings.setAllowFileAccess(false);

        // 不允许 http 与 https 混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // 设置是否接受第三方cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // 设置h5缓存
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getActivity().getDir("cache", Context.MODE_PRIVATE).getPath());
        // 20 * 1024 * 1024 = 20 971 520 bytes of app cache.
        settings.setAppCacheMaxSize(20 * 1024 * 1024);

        // 设置dom storage
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // 使用默认缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        try {
            // Removes interfaces that some older WebView builds add by default. Errors are ignored
            // because the interfaces may not exist.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        // The empty overrides only call super.
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String resourceUrl) {
                // Checks whether the return_game string ends with the requested URL; when it
                // matches, the pay flow exits instead of loading the page.
                if (ResourceUtils.getString(ResourceUtils.getResourceId("return_game", "string")).endsWith(resourceUrl)) {
                    exitPay();
                    return true;
                }
                if (handleUrlOverride(view, resourceUrl)) {
                    return true;
                }
                // Plain web links go to the default handling, which lets the WebView load them.
                if (resourceUrl.startsWith("http://") || resourceUrl.startsWith("https://")) {
                    return super.shouldOverrideUrlLoading(view, resourceUrl);
                }
                // Anything still here, such as an empty URL or an intent: URL replaced by its
                // fallback, is blocked.
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Set when each page starts, so bridge calls are checked against the page now
                // showing.
                pageUrl = url;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(payUrl);
    }

    /**
     * 当前页面是否与支付链接同源（scheme、host、port 相同）
     */
    private boolean isPayOrigin() {
        Uri page = Uri.parse(String.valueOf(pageUrl));
        Uri pay = Uri.parse(String.valueOf(payUrl));
        return pay.getScheme() != null && pay.getScheme().equalsIgnoreCase(page.getScheme())
                && pay.getHost() != null && pay.getHost().equalsIgnoreCase(page.getHost()) && pay.getPort() == page.getPort();
    }

    /**
     * Restores landscape on every call, but only the first call opens the status check or
     * dismisses the dialog. The status check is used only when the web page was shown and an order
     * id is known.
     */
    private void exitPay() {

        if (getActivity() != null && landscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (!exited) {
            if (showWebPay && !TextUtils.isEmpty(SdkMainController.lastMessage)) {
                openCheckPayStatus();
            } else {
                SdkMainController.dismissPayDialog();
            }
            exited = true;
        }

    }

    /**
     * Passes the order id held in lastMessage under the same string-resource key that
     * CheckPayStatusFragment reads, then replaces the content container with it.
     */
    private void openCheckPayStatus() {
        CheckPayStatusFragment checkPayStatusFragment = new CheckPayStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResourceId("wy_order_id", "string")), SdkMainController.lastMessage);
        checkPayStatusFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getFragmentManager(), checkPayStatusFragment, ResourceUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so webView is already bound.
        setupWebView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId("close_btn", "id")) {
            exitPay();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave payUrl null and showWebPay false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            SdkMainController.lastMessage = bundle.getString(ResourceUtils.getString(ResourceUtils.getResourceId("wy_order_id", "string")));
            payUrl = bundle.getString(ResourceUtils.getString(ResourceUtils.getResourceId("key_pay_url", "string")));
            paymentInfo = bundle.getParcelable("paymentInfo");
            showWebPay = bundle.getBoolean("is_show_web_pay");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Orientation is checked before any change; only landscape is recorded and then forced to
        // portrait.
        View rootView = inflater.inflate(ResourceUtils.getResourceId("wy_fragment_web_pay", "layout"), container, false);
        rootView.setOnTouchListener(this);

        // 如果当前是横屏模式
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;

            // 充值页面以竖屏显示，退出时恢复横屏
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        }

        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden pay page exits at once, which dismisses the dialog because showWebPay is false.
        if (!showWebPay) {
            exitPay();
        }
    }

    /**
     * Its methods run on the WebView's bridge thread, not the UI thread. Each method first checks
     * isPayOrigin, so pages from other origins get an empty string or nothing happens.
     */
    class JsBridge {

        private Context context;

        public JsBridge(Context context) {
            this.context = context;

        }

        @JavascriptInterface
        public String getUid() {
            if (!isPayOrigin()) {
                return "";
            }
            return SdkConfig.uid;
        }

        @JavascriptInterface
        public String getVersionCode() {
            if (!isPayOrigin()) {
                return "";
            }
            return SdkConfig.versionCode;
        }

        @JavascriptInterface
        public void getServices() {
            // Opens the configured service URL only when one is set.
            if (isPayOrigin() && !TextUtils.isEmpty(SdkConfig.serviceUrl)) {
                ResourceUtils.openUrl(SdkConfig.serviceUrl);
            }
        }

        @JavascriptInterface
        public void wyOtherPay(final String payUrl) {
            // Accepts only http(s) URLs and loads them back into this WebView.
            if (!isPayOrigin() || !webSchemes.contains(Uri.parse(payUrl).getScheme())) {
                return;
            }
            // JsBridge 方法在桥线程上调用，WebView 只能在 UI 线程使用
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(payUrl);
                }
            });
        }

        @JavascriptInterface
        public void wyGooglePay() {
            if (!isPayOrigin()) {
                return;
            }
            // Reports success with the order id through the fusion callback only when that
            // callback and an order id both exist; otherwise it reports failure through
            // sIResultPay.
            if (null != WyGame.sIResultFusionPay && !TextUtils.isEmpty(SdkMainController.lastMessage)) {
                WyGame.sIResultFusionPay.onSuccess(SdkMainController.lastMessage);
            } else {
                WyGame.sIResultPay.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("pay_fail", "string")));
            }
        }

        @JavascriptInterface
        public void lineShare(final String title, final String content, final String url, final String thumb) {
            if (!isPayOrigin()) {
                return;
            }

            // Needs the LINE app installed and a non-empty url; otherwise it shows a toast or
            // returns without sharing.
            if (!AppUtils.isAppInstalled(getActivity(), "jp.naver.line.android")) {
                ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_line_share_fail", "string")));
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }

            StringBuilder sb = new StringBuilder("line://msg/");
            sb.append("text/");
            String linkText = null;

            try {
                if (!TextUtils.isEmpty(title)) {
                    linkText = title + "\n" + url;
                    linkText = URLEncoder.encode(linkText, "UTF-8");
                } else {
                    linkText = URLEncoder.encode(url, "UTF-8");
                }
                sb.append(linkText);
                Uri uri = Uri.parse(sb.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_line_share_fail", "string")));
            }

        }
    }
}
