/*
 * Builds the first login screen of the SDK and sends each tap to the matching login flow.
 * onCreateView takes the Facebook callback manager from the bound presenter, then initViews finds
 * the views and shows or hides each login channel from SdkConfig. Image URLs fall back to cached
 * values, then to bundled drawables. Taps pass through onClick to handleLoginClick, which first
 * checks the privacy checkbox. It then asks the presenter for visitor, account or phone login, or
 * starts Facebook, Line or Google login. The presenter calls back into the display methods, which
 * replace the content_fl container with the chosen fragment. Facebook results return through the
 * registered callback and Line results through onActivityResult, and both end in
 * FusionUtil.fusionLogin.
 */
package com.lorlenix.wygamesdk.login.first;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FacebookHelper;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.fusion.GoogleLoginActivity;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginFragment;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginModel;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginPresenter;
import com.lorlenix.wygamesdk.login.visitor.VisitorRegisterFragment;
import com.lorlenix.wygamesdk.login.visitor.VisitorRegisterModel;
import com.lorlenix.wygamesdk.login.visitor.VisitorRegisterPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountLoginModel;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountLoginPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import java.util.Arrays;

/**
 * Acts as both the click listener for its own views and the view side of the first-login contract.
 * A presenter must be bound with setPresenter or bindPresenter before onCreateView runs, because
 * that method and initViews call it.
 */
public class FirstLoginFragment extends BaseFragment implements View.OnClickListener,
        FirstLoginContract.FirstLoginViewContract {

    /**
     * Set only through bindPresenter. Used for the callback manager, the account list and choosing
     * which login screen to show.
     */
    private FirstLoginContract.FirstLoginPresenterContract presenter;
    /**
     * Receives bitmaps by message code and puts them into one of three image views. It is created
     * in the constructor, before any view exists.
     */
    private Handler imageHandler;
    private LinearLayout accountRegisterLayout;
    private ImageView accountLoginIv;
    private ImageView visitorLoginIv;
    private LinearLayout visitorLoginLayout;
    private LinearLayout contactCustomerLayout;//客服的布局
    private RelativeLayout fragmentLayout;
    private LinearLayout userPrivacySelectLayout;
    private LinearLayout mobileLoginLayout;
    private ImageView mobileLoginIv;
    private LinearLayout fastLoginLayout;
    private ImageView fastLoginIv;
    private ImageView gameIv;
    /**
     * Taken from the presenter in onCreateView. It is used both to register the Facebook button
     * callback and to forward every activity result.
     */
    public CallbackManager callbackManager;//faceboo的登陆回调
    private LoginButton facebookLoginButton;
    private LinearLayout googleLoginLayout;
    private LinearLayout facebookLoginLayout;
    private LinearLayout lineLoginLayout;

    private TextView googleLoginTv;
    private TextView facebookLoginTv;
    private TextView lineLoginTv;
    private ImageView googleIv;
    private ImageView facebookIv;
    private ImageView lineIv;
    private TextView fastLoginTv;
    private TextView accountRegisterTv;
    private TextView mobileLoginTv;
    private TextView guestLoginTv;
    private TextView haveAccountLoginTv;
    private TextView forgetPwdContactCustomerTv;
    private TextView titleTv;//标题
    private TextView userPrivacySelectTv;
    private TextView userAgreementSelectTv;
    private TextView userAgreementSelectHitTv;
    private ImageView userPrivacySelectIv;
    private ProgressBar progressBar;//进度条
    /**
     * Copied from the isSwitchAccount argument in onActivityCreated. It is reset to false once the
     * back view has been shown.
     */
    private boolean switchAccount = false;

    /**
     * 隐私条例选中
     */
    private boolean privacySelected = true;//默认选中

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }

    public FirstLoginFragment() {
        // The no-argument Handler constructor binds to the looper of the thread that builds the
        // fragment. Messages are therefore handled there. Only what codes 0, 1 and 2 do anything;
        // any other code is ignored.
        imageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Code 0 goes to the game logo image, 1 to the account register image and
                        // 2 to the visitor image. msg.obj must hold a Bitmap or the cast throws.
                        gameIv.setImageBitmap((Bitmap) msg.obj);//拿到bitmap
                        break;
                    case 1:
                        accountLoginIv.setImageBitmap((Bitmap) msg.obj);//拿到bitmap
                        break;
                    case 2:
                        visitorLoginIv.setImageBitmap((Bitmap) msg.obj);
                        break;
                }
            }
        };
    }


    //抖动
    private Animation createShakeAnimation(int counts) {
        // Moves from 0 to 10 pixels on the x axis only. The interpolator turns this one-way slide
        // into a back-and-forth shake.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
//	    循环摇摆  系统提供的一个
        CycleInterpolator cycleInterpolator = new CycleInterpolator(counts);
        translateAnimation.setInterpolator(cycleInterpolator);
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * 配置的值为空时读取本地缓存的值,都没有则返回空字符串
     */
    private String resolveStringOrCache(String spKey, String configValue) {
        // Example: if configValue is null and the cache holds a URL, the cached URL is returned.
        // If both are empty, "" is returned, so callers only need to test for empty.
        String source = configValue;
        if (TextUtils.isEmpty(configValue)) {
            if (!TextUtils.isEmpty(SpUtils.getInstance().getString(spKey))) {
                source = SpUtils.getInstance().getString(spKey);
            } else {
                source = "";
            }
        }
        return source;
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        //游客登录
        visitorLoginLayout = view.findViewById(ResourceUtils.getResId("visitor_login_ll", "id"));
        // Every view is found through ResourceUtils.getResId rather than the R class. A missing id
        // name yields a null view and fails later, when a listener is set.
        visitorLoginIv = view.findViewById(ResourceUtils.getResId("visitor_login_iv", "id"));
        guestLoginTv = view.findViewById(ResourceUtils.getResId("wk_guest_login_Tv", "id"));//游客登陆
        //账号注册
        accountRegisterLayout = view.findViewById(ResourceUtils.getResId("wk_account_rigiest_ll", "id"));
        accountLoginIv = view.findViewById(ResourceUtils.getResId("wk_account_login_iv", "id"));
        accountRegisterTv = view.findViewById(ResourceUtils.getResId("wk_account_register_Tv", "id"));//账号注册
        //手机号登陆
        mobileLoginLayout = view.findViewById(ResourceUtils.getResId("wy_mobile_login_ll", "id"));//手机号登陆的布局
        mobileLoginIv = view.findViewById(ResourceUtils.getResId("wy_mobile_login_iv", "id"));
        mobileLoginTv = view.findViewById(ResourceUtils.getResId("wy_mobile_login_Tv", "id"));//手机号登陆
        //快速注册
        fastLoginLayout = view.findViewById(ResourceUtils.getResId("wy_fast_login_ll", "id"));
        fastLoginIv = view.findViewById(ResourceUtils.getResId("wy_fast_login_iv", "id"));
        fastLoginTv = view.findViewById(ResourceUtils.getResId("wy_fast_login_Tv", "id"));//快速注册
        //选择google登陆的按钮
        googleLoginLayout = view.findViewById(ResourceUtils.getResId("wy_google_login_ll", "id"));
        googleIv = view.findViewById(ResourceUtils.getResId("wy_google_iv", "id"));
        googleLoginTv = view.findViewById(ResourceUtils.getResId("wy_google_login_Tv", "id"));
        //选择facebook登陆的按钮
        facebookLoginLayout = view.findViewById(ResourceUtils.getResId("wy_facebook_login_ll", "id"));
        facebookIv = view.findViewById(ResourceUtils.getResId("wy_facebook_iv", "id"));
        facebookLoginTv = view.findViewById(ResourceUtils.getResId("wy_facebook_login_Tv", "id"));
        //选择line登陆的按钮
        lineLoginLayout = view.findViewById(ResourceUtils.getResId("wy_line_login_ll", "id"));
        lineIv = view.findViewById(ResourceUtils.getResId("wy_line_iv", "id"));
        lineLoginTv = view.findViewById(ResourceUtils.getResId("wy_line_login_Tv", "id"));//line登陆
        //有账号,去登陆
        haveAccountLoginTv = view.findViewById(ResourceUtils.getResId("have_account_login_tv", "id"));
        progressBar = view.findViewById(ResourceUtils.getResId("pb", "id"));//进度
        //忘记密码联系客服的布局显示
        contactCustomerLayout = view.findViewById(ResourceUtils.getResId("wy_contact_customer_ll", "id"));
        fragmentLayout = view.findViewById(ResourceUtils.getResId("fragment_fist_login_ly", "id"));
        gameIv = view.findViewById(ResourceUtils.getResId("wk_game_iv", "id"));
        titleTv = view.findViewById(ResourceUtils.getResId("title_tv", "id"));
        forgetPwdContactCustomerTv = view.findViewById(ResourceUtils.getResId("wy_forget_pwd_contact_customer", "id"));//忘记密码联系客服
        facebookLoginButton = view.findViewById(ResourceUtils.getResId("wy_facebook_btn", "id"));
        userPrivacySelectLayout = view.findViewById(ResourceUtils.getResId("wy_user_privacy_select_ll", "id"));//用户隐私是否选中的按钮,优先于用户隐私
        userPrivacySelectTv = view.findViewById(ResourceUtils.getResId("wy_user_privacy_select_tv", "id"));
        userAgreementSelectTv = view.findViewById(ResourceUtils.getResId("wy_user_agreement_select_tv", "id"));
        userPrivacySelectIv = view.findViewById(ResourceUtils.getResId("wy_user_privacy_select_iv", "id"));
        userAgreementSelectHitTv = view.findViewById(ResourceUtils.getResId("wy_user_agreement_select_hit_tv", "id"));
        //用户协议的
        privacySelected = SpUtils.getInstance().getBoolean(privacyKey, true);//隐私条例的是否选中了
        // Only the selected state swaps the icon here. When the stored value is false, the
        // checkbox keeps whatever image the layout gives it.
        if (privacySelected) {
            userPrivacySelectIv.setImageResource(ResourceUtils.getResId("wy_iv_select_true", "drawable"));
        }
        //事件的绑定
        visitorLoginIv.setOnClickListener(this);
        accountLoginIv.setOnClickListener(this);
        mobileLoginIv.setOnClickListener(this);
        fastLoginIv.setOnClickListener(this);
        haveAccountLoginTv.setOnClickListener(this);//有账号,去登陆
        forgetPwdContactCustomerTv.setOnClickListener(this);
        userPrivacySelectTv.setOnClickListener(this);
        userAgreementSelectTv.setOnClickListener(this);
        userPrivacySelectIv.setOnClickListener(this);
        userAgreementSelectHitTv.setOnClickListener(this);
        // If this fragment's onClick receives a tap with this button's id, no branch matches it
        // and it falls to the final else, which returns. Facebook login itself is triggered by the
        // button's own handling, reached through performClick in handleLoginClick.
        facebookLoginButton.setOnClickListener(this);
        //facebook登陆的事件
        facebookLoginButton.setReadPermissions("email");
        facebookLoginButton.setFragment(this);
        facebookIv.setOnClickListener(this);
        lineIv.setOnClickListener(this);
        googleIv.setOnClickListener(this);

        //添加自定义的权限
        if (SdkConfig.facebookPermissions != null && SdkConfig.facebookPermissions.size() > 0 && !TextUtils.isEmpty(SdkConfig.facebookPermissions.get(0))) {
            String[] permissions = new String[SdkConfig.facebookPermissions.size()];
            for (int i = 0; i < SdkConfig.facebookPermissions.size(); i++) {
                permissions[i] = SdkConfig.facebookPermissions.get(i);
            }
            if (permissions.length > 0) {
                facebookLoginButton.setPermissions(Arrays.asList(permissions));
            }
        }
        // callbackManager must already be set, which onCreateView does before calling initViews.
        // Otherwise the Facebook result could not reach this callback.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            //登陆成功的回掉
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The user id, token and app id all come from the same access token. They are
                // passed to the shared login path with the channel name "facebook".
                String facebookUid = loginResult.getAccessToken().getUserId();
                String accessToken = loginResult.getAccessToken().getToken();
                String facebookAppId = loginResult.getAccessToken().getApplicationId();
                FusionUtil.getInstance().fusionLogin(FirstLoginFragment.this.getActivity(), "facebook", facebookAppId, facebookUid, accessToken);
            }

            @Override//登陆取消了
            public void onCancel() {
                // A cancel and an error both report the same login_fail text. If no global login
                // callback is set, nothing is reported.
                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getResId("login_fail", "string")));
                }
            }

            @Override//登陆出错了
            public void onError(FacebookException error) {
                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getResId("login_fail", "string")));
                }
            }
        });

        //根据配置决定那些功能可用
        //游戏名
        String gameLogoUrl = resolveStringOrCache("wyLogoImUrl", SdkConfig.wyLogoUrl);
        if (!TextUtils.isEmpty(gameLogoUrl)) {
            gameIv.setVisibility(View.VISIBLE);
            titleTv.setVisibility(View.GONE);
            ImageLoader.load(gameLogoUrl, gameIv);
        } else {
            gameIv.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            ViewUtils.applyDefaultStyle(titleTv);
        }
        //注册帐号
        if (SdkConfig.registerEnabled) {
            if (accountRegisterLayout.getVisibility() != View.VISIBLE) {
                accountRegisterLayout.setVisibility(View.VISIBLE);
            }
            String accountRegisterImageUrl = resolveStringOrCache("wyRegisterLoginImUrl", SdkConfig.registerImageUrl);
            if (!TextUtils.isEmpty(accountRegisterImageUrl)) {
                ImageLoader.load(accountRegisterImageUrl, accountLoginIv);
            } else {
                accountLoginIv.setImageResource(ResourceUtils.getResId("wy_iv_wk_account_regiest_large", "drawable"));
                ViewUtils.applyDefaultStyle(accountLoginIv);
            }
            //帐号的配置
            accountRegisterTv.setText(!TextUtils.isEmpty(SdkConfig.registerText) ? SdkConfig.registerText : "");
            if (!TextUtils.isEmpty(SdkConfig.registerTextColor)) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse,
                // such as a missing '#'. That would stop initViews at this point.
                accountRegisterTv.setTextColor(Color.parseColor(SdkConfig.registerTextColor));
            } else {
                ViewUtils.applyDefaultStyle(accountRegisterTv);
            }
        } else {
            // GONE, not INVISIBLE, so the hidden channel takes no space and the remaining entries
            // close up.
            accountRegisterLayout.setVisibility(View.GONE);
        }

        //游客登录
        if (SdkConfig.visitorEnabled) {
            if (visitorLoginLayout.getVisibility() != View.VISIBLE) {
                visitorLoginLayout.setVisibility(View.VISIBLE);
            }
            //游客背景图
            String visitorImageUrl = resolveStringOrCache("wyGuestLoginImUrl", SdkConfig.visitorImageUrl);
            if (!TextUtils.isEmpty(visitorImageUrl)) {
                ImageLoader.load(visitorImageUrl, visitorLoginIv);
            } else {
                visitorLoginIv.setImageResource(ResourceUtils.getResId("wy_iv_visitor_login_large", "drawable"));
                ViewUtils.applyDefaultStyle(visitorLoginIv);
            }
            guestLoginTv.setText(!TextUtils.isEmpty(SdkConfig.visitorText) ? SdkConfig.visitorText : "");
            if (!TextUtils.isEmpty(SdkConfig.visitorTextColor)) {
                guestLoginTv.setTextColor(Color.parseColor(SdkConfig.visitorTextColor));
            } else {
                ViewUtils.applyDefaultStyle(guestLoginTv);
            }
        } else {
            visitorLoginLayout.setVisibility(View.GONE);
        }
        //手机号
        if (SdkConfig.mobileEnabled) {
            if (mobileLoginLayout.getVisibility() != View.VISIBLE) {
                mobileLoginLayout.setVisibility(View.VISIBLE);
            }
            //设置背景图片
            String mobileImageUrl = resolveStringOrCache("wyMobileLoginImUrl", SdkConfig.mobileImageUrl);
            if (!TextUtils.isEmpty(mobileImageUrl)) {
                ImageLoader.load(mobileImageUrl, mobileLoginIv);
            } else {
                mobileLoginIv.setImageResource(ResourceUtils.getResId("wy_iv_phone_login_recommend_large", "drawable"));
                ViewUtils.applyDefaultStyle(mobileLoginIv);
            }
            //设置文本
            mobileLoginTv.setText(!TextUtils.isEmpty(SdkConfig.mobileText) ? SdkConfig.mobileText : "");
            if (!TextUtils.isEmpty(SdkConfig.mobileTextColor)) {
                mobileLoginTv.setTextColor(Color.parseColor(SdkConfig.mobileTextColor));
            } else {
                ViewUtils.applyDefaultStyle(mobileLoginTv);
            }
        } else {
            mobileLoginLayout.setVisibility(View.GONE);
        }

        //google 登陆
        if (SdkConfig.googleEnabled) {
            if (googleLoginLayout.getVisibility() != View.VISIBLE) {
                googleLoginLayout.setVisibility(View.VISIBLE);
            }
            //设置背景图片
            String googleImageUrl = resolveStringOrCache("wyGoogleLoginImUrl", SdkConfig.googleImageUrl);
            if (!TextUtils.isEmpty(googleImageUrl)) {
                ImageLoader.load(googleImageUrl, googleIv);
            } else {
                // Unlike the register, visitor and mobile fallbacks, the Google, Facebook and Line
                // fallback icons get no applyDefaultStyle call.
                googleIv.setImageResource(ResourceUtils.getResId("wy_iv_os_google", "drawable"));
            }
            //设置文本
            googleLoginTv.setText(!TextUtils.isEmpty(SdkConfig.googleText) ? SdkConfig.googleText : "");
            if (!TextUtils.isEmpty(SdkConfig.googleTextColor)) {
                googleLoginTv.setTextColor(Color.parseColor(SdkConfig.googleTextColor));
            } else {
                ViewUtils.applyDefaultStyle(googleLoginTv);
            }
        } else {
            googleLoginLayout.setVisibility(View.GONE);
        }


        //facebook 登陆
        if (SdkConfig.facebookEnabled) {
            if (facebookLoginLayout.getVisibility() != View.VISIBLE) {
                facebookLoginLayout.setVisibility(View.VISIBLE);
            }
            //设置背景图片
            String facebookImageUrl = resolveStringOrCache("wyFacebookLoginImUrl", SdkConfig.facebookImageUrl);
            if (!TextUtils.isEmpty(facebookImageUrl)) {
                ImageLoader.load(facebookImageUrl, facebookIv);
            } else {
                facebookIv.setImageResource(ResourceUtils.getResId("wy_iv_os_facebook", "drawable"));
            }
            //设置文本
            facebookLoginTv.setText(!TextUtils.isEmpty(SdkConfig.facebookText) ? SdkConfig.facebookText : "");
            if (!TextUtils.isEmpty(SdkConfig.facebookTextColor)) {
                facebookLoginTv.setTextColor(Color.parseColor(SdkConfig.facebookTextColor));
            } else {
                ViewUtils.applyDefaultStyle(facebookLoginTv);
            }
        } else {
            facebookLoginLayout.setVisibility(View.GONE);
        }

        //line 登陆
        if (SdkConfig.lineEnabled) {
            if (lineLoginLayout.getVisibility() != View.VISIBLE) {
                lineLoginLayout.setVisibility(View.VISIBLE);
            }
            //设置背景图片
            String lineImageUrl = resolveStringOrCache("wyLineLoginImUrl", SdkConfig.lineImageUrl);
            if (!TextUtils.isEmpty(lineImageUrl)) {
                ImageLoader.load(lineImageUrl, lineIv);
            } else {
                lineIv.setImageResource(ResourceUtils.getResId("wy_iv_os_line", "drawable"));
            }
            //设置文本
            lineLoginTv.setText(!TextUtils.isEmpty(SdkConfig.lineText) ? SdkConfig.lineText : "");
            if (!TextUtils.isEmpty(SdkConfig.lineTextColor)) {
                lineLoginTv.setTextColor(Color.parseColor(SdkConfig.lineTextColor));
            } else {
                ViewUtils.applyDefaultStyle(lineLoginTv);
            }
        } else {
            lineLoginLayout.setVisibility(View.GONE);
        }


        //根据是否存在默认样式生成的背景
        ViewUtils.resetBackground(fragmentLayout);
        ViewUtils.applyDefaultStyle(userPrivacySelectTv);
        ViewUtils.applyDefaultStyle(userAgreementSelectTv);
        ViewUtils.applyDefaultStyle(haveAccountLoginTv);//有账号 去登陆
        ViewUtils.applyDefaultStyle(forgetPwdContactCustomerTv);//忘记密码 联系客服


        //对于已经退出功能来说，影藏当前界面的。其他的优先
        if (SdkConfig.visitorEnabled && SdkConfig.firstLoginPending) {
            fragmentLayout.setVisibility(View.GONE);
            presenter.showVisitorLogin();
            SdkConfig.firstLoginPending = false;
        }
    }

    /**
     * Stores the checkbox state under this key. An instance field initialiser runs before the
     * constructor body, so the key is set before initViews can read it.
     */
    private final String privacyKey = "isSelectUserPrivacy";

    // 登陆类的点击事件
    private void handleLoginClick(String viewName) {
        // Every login path is blocked until the privacy box is checked. Example: with the box
        // unchecked, a Google tap shakes the checkbox row for 5 cycles and shows a toast. It then
        // returns without starting login or saving state.
        if (!privacySelected) {
            userPrivacySelectLayout.startAnimation(createShakeAnimation(5));
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResId("wy_please_check_agreement", "string")));
            return;
        }
        // Turns the view name into a number, and the second switch acts on that number. Types 3
        // and 4 and the default -1 match no case there, so they do nothing.
        int type = -1;
        switch (viewName) {
            case "visitor_login_iv":
                type = 0;
                break;
            case "wk_account_login_iv":
                type = 1;
                break;
            case "wy_mobile_login_iv":
                type = 2;
                break;
            case "wy_fast_login_iv":
                type = 3;
                break;
            case "have_account_login_tv":
                type = 4;
                break;
            case "wy_facebook_iv":
                type = 5;
                break;
            case "wy_line_iv":
                type = 6;
                break;
            case "wy_google_iv":
                type = 7;
                break;
        }
        switch (type) {
            case 0:
                presenter.showVisitorLogin();
                break;
            case 1:
                presenter.showAccountLogin();
                break;
            case 2:
                presenter.showPhoneLogin();
                break;
            case 5:
                // The helper runs before the click that starts Facebook login. performClick then
                // fires the button's own login handling.
                FacebookHelper.checkFbLogin();
                facebookLoginButton.performClick();
                break;
            case 6:
                try {
                    // Request code 1 is matched in onActivityResult to read the Line result. Only
                    // the profile scope is requested. Any exception while building or starting the
                    // intent is logged and the tap then does nothing.
                    Intent lineLoginIntent = LineLoginApi.getLoginIntent(ResourceUtils.getContext(), lineAppId, new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).build());
                    startActivityForResult(lineLoginIntent, 1);
                } catch (Exception e) {
                    LogUtils.d(e.toString());
                }
                break;
            case 7:
                startGoogleLogin();
                break;
        }
        // 保存按钮状态
        SpUtils.getInstance().putBoolean(privacyKey, privacySelected);
    }

    /**
     * 用户协议
     *
     * @param showPrivacy
     */
    private void showUserAgreement(boolean showPrivacy) {
        // The screen opens only while wy_user_privacy_is_show is false, and it defaults to false
        // when unset. The flag is read here but never written in this class. showPrivacy picks
        // between the privacy text (true) and the user agreement (false).
        boolean privacyShown = SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);//隐私条款是否已经显示过了
        if (!privacyShown) {
            UserAgreementFragment userAgreementFragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isUserPrivacy", showPrivacy);
            userAgreementFragment.setArguments(bundle);
            FragmentUtils.replace(getFragmentManager(), userAgreementFragment, ResourceUtils.getResId("content_fl", "id"));
        }
    }

    /**
     * 忘记密码的点击事件
     */
    private void showForgetPwd() {
        ForgetPwdFragment forgetPwdFragment = ForgetPwdFragment.newInstance();
        // Request code 1 is passed as the target code so the forgot-password screen can report
        // back to this fragment.
        forgetPwdFragment.setTargetFragment(this, 1);
        FragmentUtils.replace(getFragmentManager(), forgetPwdFragment, ResourceUtils.getResId("content_fl", "id"));
    }

    public void bindPresenter(FirstLoginContract.FirstLoginPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void displayAccountLogin(boolean isLoginView) {
        //是否展示的是登陆
        WyAccountRegisterOrLoginFragment accountFragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        // The argument key is read from a string resource, not written as a literal. The receiving
        // fragment must read it with the same resource.
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResId("key_is_login_view", "string")), isLoginView);
        accountFragment.setArguments(bundle);
        // The presenter is built from the fragment and a new model but is not stored here. Any
        // link to the fragment is made inside its constructor.
        new WyAccountLoginPresenter(accountFragment, new WyAccountLoginModel());
        FragmentUtils.replace(getFragmentManager(), accountFragment, ResourceUtils.getResId("content_fl", "id"));
    }

    @Override
    public void displayVisitorLogin() {
        VisitorRegisterFragment visitorRegisterFragment = VisitorRegisterFragment.newInstance();
        AccountInfo accountInfo = null;
        // Scans the whole list, so the last visitor-type entry wins. Example: for [visitor A,
        // phone B, visitor C], C is chosen.
        for (AccountInfo info : presenter.getAccountList()) {
            if (info.getLoginType().equals(ResourceUtils.getString(ResourceUtils.getResId("login_type_visitor", "string")))) {
                accountInfo = info;
            }
        }
        // A matching account sets the global SdkConfig uid and token before the visitor screen
        // opens, and is also passed in as an argument. With no match, the screen gets no
        // arguments.
        if (accountInfo != null && accountInfo.getLoginType().equals(ResourceUtils.getString(ResourceUtils.getResId("login_type_visitor", "string")))) {
            SdkConfig.uid = accountInfo.getUid();
            SdkConfig.token = accountInfo.getToken();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("key_account_info", "string")), accountInfo);
            visitorRegisterFragment.setArguments(bundle);
        }
        new VisitorRegisterPresenter(visitorRegisterFragment, new VisitorRegisterModel());
        FragmentUtils.replace(getFragmentManager(), visitorRegisterFragment, ResourceUtils.getResId("content_fl", "id"));
    }

    @Override
    public void displayPhoneLogin() {
        PhoneLoginFragment phoneLoginFragment = PhoneLoginFragment.newInstance();
        new PhoneLoginPresenter(phoneLoginFragment, new PhoneLoginModel());
        FragmentUtils.replace(getFragmentManager(), phoneLoginFragment, ResourceUtils.getResId("content_fl", "id"));
    }

    /**
     * 谷歌的登陆的点击事件,开启登陆
     */
    public void startGoogleLogin() {
        Intent intent = new Intent(getActivity(), GoogleLoginActivity.class);
        // The result comes back with GoogleLoginActivity.GOOGLE_SIGNIN. In this class,
        // onActivityResult only passes that code on to the Facebook callback manager.
        startActivityForResult(intent, GoogleLoginActivity.GOOGLE_SIGNIN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // A switch-account entry shows the back view inherited from the base fragment. The flag is
        // cleared only when that view exists.
        if (null != bundle) {//  切换账号来的信息
            switchAccount = bundle.getBoolean("isSwitchAccount");
            if (switchAccount) {
                if (backView != null) {
                    backView.setVisibility(View.VISIBLE);
                    switchAccount = false;
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("requestCode is " + requestCode + " resultCode is " + resultCode + "data is " + data);
        // Every result goes to the Facebook callback manager first, whatever its request code, so
        // the Facebook callback receives its own result. Only request code 1 is then read as a
        // Line result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {//line登陆回调
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // Success passes the Line access token and profile user id to the shared login path
            // with the channel "line" and the resource Line app id. Cancel reports login_fail, and
            // any other code logs the error data first and then reports login_fail.
            switch (result.getResponseCode()) {
                case SUCCESS:
                    // Login successful
                    String tokenString = result.getLineCredential().getAccessToken().getTokenString();
                    String uid = result.getLineProfile().getUserId();
                    FusionUtil.getInstance().fusionLogin(getActivity(), "line", lineAppId, uid, tokenString);
                    break;
                case CANCEL:
                    LogUtils.d("LINE Login Canceled by user.");
                    if (SdkMainController.loginCallback != null) {
                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getResId("login_fail", "string")));
                    }
                    break;
                default:
                    LogUtils.d("Login FAILED!");
                    LogUtils.d(result.getErrorData().toString());
                    if (SdkMainController.loginCallback != null) {
                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getResId("login_fail", "string")));
                    }
            }
        }
    }

    /**
     * Read once when the instance is constructed. The same value is used to build the Line intent
     * and is sent with the Line login data.
     */
    private final String lineAppId = ResourceUtils.getString(ResourceUtils.getResId("line_app_id", "string"));//line的appId


    @Override
    public void onClick(View v) {
        // Ids are compared one by one against resource lookups because getResId gives runtime
        // values that a switch cannot use as case labels.
        int clickedId = v.getId();
        String viewName = "";
        if (clickedId == ResourceUtils.getResId("visitor_login_iv", "id")) {
            viewName = "visitor_login_iv";
        } else if (clickedId == ResourceUtils.getResId("wk_account_login_iv", "id")) {
            viewName = "wk_account_login_iv";
        } else if (clickedId == ResourceUtils.getResId("wy_mobile_login_iv", "id")) {//手机号登陆
            viewName = "wy_mobile_login_iv";
        } else if (clickedId == ResourceUtils.getResId("wy_fast_login_iv", "id")) {//快速注册
            // Fast register and "have account" taps end here and never reach handleLoginClick,
            // even though that method maps their names.
            return;
        } else if (clickedId == ResourceUtils.getResId("have_account_login_tv", "id")) {//有刚号,去登陆
            return;
        } else if (clickedId == ResourceUtils.getResId("wy_forget_pwd_contact_customer", "id")) {//忘记密码联系客服
            this.showForgetPwd();
            return;
        } else if (clickedId == ResourceUtils.getResId("wy_facebook_iv", "id")) {//facebook的点击事件
            viewName = "wy_facebook_iv";
        } else if (clickedId == ResourceUtils.getResId("wy_line_iv", "id")) {
            viewName = "wy_line_iv";
        } else if (clickedId == ResourceUtils.getResId("wy_google_iv", "id")) {//google登陆的点击事件
            viewName = "wy_google_iv";
        } else if (clickedId == ResourceUtils.getResId("wy_user_privacy_select_iv", "id")
                || clickedId == ResourceUtils.getResId("wy_user_agreement_select_hit_tv", "id")) {//是否选中
            // Tapping the box or its hint text flips the flag and swaps the icon to match.
            // Example: a true flag shows the unchecked icon and becomes false. The change stays in
            // memory only.
            if (!privacySelected) {
                userPrivacySelectIv.setImageResource(ResourceUtils.getResId("wy_iv_select_true", "drawable"));
            } else {
                userPrivacySelectIv.setImageResource(ResourceUtils.getResId("wy_iv_select_false", "drawable"));
            }
            privacySelected = !privacySelected;
            return;
        } else if (clickedId == ResourceUtils.getResId("wy_user_privacy_select_tv", "id")) {//用户隐私
            showUserAgreement(true);
            return;
        } else if (clickedId == ResourceUtils.getResId("wy_user_agreement_select_tv", "id")) {//用户协议
            showUserAgreement(false);
            return;
        } else {
            return;
        }
        // Reached only for the visitor, account, mobile, Facebook, Line and Google taps. Each one
        // has set viewName to its id name.
        handleLoginClick(viewName);
    }

    /**
     * 加载一个layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before initViews because the Facebook callback is registered there with this
        // manager. The cast assumes the presenter returns a CallbackManager.
        callbackManager = (CallbackManager) presenter.getCallbackManager();
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_first_login", "layout"), container, false);
        // Passes this fragment as the touch listener, so it has to implement View.OnTouchListener,
        // most likely through BaseFragment.
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }


    //设置监听器，监听返回
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or the key listener below would not receive
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Consumes the release of the back key, so back does nothing on this screen. The
                // press, and all other keys, return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setPresenter(Object presenter) {
        // Casts to the contract type, so any other object throws ClassCastException here.
        this.bindPresenter((FirstLoginContract.FirstLoginPresenterContract) presenter);
    }
}
