/*
 * Hosts the phone verification-code login form and serves as the view its presenter drives. Clicks
 * on the login and send-code buttons go to the presenter. The presenter reads the country code,
 * number and code back from this fragment. It then calls back to show toasts, start the resend
 * countdown, open the real-name or bind-phone fragment in content_fl, or close the login dialog.
 * The presenter must be bound through setPresenter before any button is clicked. The countdown
 * timer is shared between startCountdown and onDestroyView, which cancels it.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 手机登录页View层
 */
public class PhoneLoginFragment extends BaseFragment
        implements View.OnClickListener, PhoneLoginContract.PhoneLoginViewContract {

    /**
     * Prefill value read from the arguments in onCreate and written into the input in
     * onActivityCreated.
     */
    private String phoneNumber;//手机号码
    private EditText phoneEditText;//手机号码输入框
    private EditText codeEditText;//验证码输入框
    private Button loginButton;//登录按钮
    private Button sendCodeButton;//发送验证码按钮
    private View splitLine;//分割线

    private PhoneLoginContract.PhoneLoginPresenterContract presenter;

    private LinearLayout contentLayout; // 整个界面布局
    private CountDownTimer timer; // 验证码倒计时，视图销毁时取消

    /**
     * Two orders of the same three dialing prefixes; initViews picks one, and its first entry is
     * what the spinner selects by default.
     */
    private static final String[] COUNTRY_CODES = {"+66", "+65", "+60"};
    private static final String[] COUNTRY_CODES_REVERSED = {"+60", "+65", "+66"};

    private Spinner countrySpinner;  // 国家选择下拉框
    private ArrayAdapter<String> countryAdapter;  // 国家选择适配器

    /**
     * 绑定presenter
     */
    public void bindPresenter(PhoneLoginContract.PhoneLoginPresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * 显示toast提示
     */
    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }

    /**
     * 获取完整的手机号码
     */
    @Override
    public String getFullPhoneNumber() {
        // Keeps everything from the last plus sign, so a label of +66 stays +66, and trimmed input
        // 812345678 then yields +66812345678. Every entry in both prefix arrays contains a plus,
        // which this substring relies on.
        String countryCode = countrySpinner.getSelectedItem().toString();
        countryCode = countryCode.substring(countryCode.lastIndexOf("+"));
        String phone = phoneEditText.getText().toString().trim();
        return countryCode + phone;
    }

    /**
     * 获取国家区号
     */
    @Override
    public String getCountryCode() {
        String countryCode = countrySpinner.getSelectedItem().toString();
        return countryCode.substring(countryCode.lastIndexOf("+"));
    }

    /**
     * 开始倒计时
     */
    @Override
    public void startCountdown() {
        // Disabling the button means no second click can start another timer while one is running.
        splitLine.setVisibility(View.VISIBLE);  // 分割线显示
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(Color.BLACK);
        sendCodeButton.setBackgroundColor(Color.WHITE);
        sendCodeButton.setText(ResourceUtils.getInteger(ResourceUtils.getId("sms_count_down", "integer")) + "");
        // 获取到按钮的 LayoutParams 对象
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sendCodeButton.getLayoutParams();
        // 保存初始宽度
        final int originalWidth = layoutParams.width;
        // 设置按钮宽度
        layoutParams.width = (int) ResourceUtils.getDimension(ResourceUtils.getId("btn_count_down_width", "dimen"));
        // 更新布局
        sendCodeButton.requestLayout();
        // The original width is captured in this closure so onFinish can restore it. The total
        // duration is the sms_count_down integer resource in seconds times 1000, ticking every
        // second; for example, 60 gives 60000 ms.
        timer = new CountDownTimer(ResourceUtils.getInteger(ResourceUtils.getId("sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left and truncates, so 45800 ms remaining
                // displays 45.
                sendCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                // Runs only on normal expiry; cancel in onDestroyView stops onFinish, so no reset
                // touches destroyed views.
                resetCodeButton(originalWidth);
            }
        };
        timer.start();
    }

    /**
     * 获取输入的验证码
     */
    @Override
    public String getVerificationCode() {
        return codeEditText.getText().toString().trim();
    }

    /**
     * 显示实名认证界面
     */
    @Override
    public void showRealName(AccountInfo info, boolean isMust) {
        // The account info and the mandatory flag are passed as arguments under keys read from
        // string resources. The fragment is then shown in the content_fl container via
        // FragmentUtils.
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("key_account_info", "string")), info);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_is_coerce", "string")), isMust);
        realNameFragment.setArguments(bundle);
        FragmentUtils.showFragment(getFragmentManager(), realNameFragment,
                ResourceUtils.getId("content_fl", "id"));
    }

    /**
     * 显示手机绑定界面
     */
    @Override
    public void showBindPhone(AccountInfo info, String realNameAction) {
        // Same argument pattern as showRealName, but it passes the action string instead of a
        // boolean.
        AskBindPhoneFragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("key_account_info", "string")), info);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_action", "string")), realNameAction);
        askBindPhoneFragment.setArguments(bundle);
        FragmentUtils.showFragment(getFragmentManager(), askBindPhoneFragment,
                ResourceUtils.getId("content_fl", "id"));
    }

    /**
     * 重置验证码按钮
     */
    private void resetCodeButton(int width) {
        // Undoes startCountdown: it re-enables the button and restores its width, the green
        // selector background, the shared style, white text and the re-get label, then hides the
        // split line.
        sendCodeButton.setEnabled(true);
        // 获取到按钮的 LayoutParams 对象
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sendCodeButton.getLayoutParams();
        // 设置按钮宽度
        layoutParams.width = width;
        sendCodeButton.setBackground(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.applyButtonStyle(sendCodeButton);
        sendCodeButton.setTextColor(Color.WHITE);
        // 更新布局
        sendCodeButton.requestLayout();
        sendCodeButton.setText(ResourceUtils.getString(ResourceUtils.getId("re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    @Override
    public void dismissLoginDialog() {
        SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false);
        SdkMainController.dismissLoginDialog();
    }

    /**
     * 初始化视图
     */
    private void initViews(View contentView) {
        // Every view id is looked up by name through ResourceUtils, so the inflated layout must
        // define each of these ids.
        phoneEditText = contentView.findViewById(ResourceUtils.getId("phone_num_et", "id"));
        codeEditText = contentView.findViewById(ResourceUtils.getId("verification_code_et", "id"));
        loginButton = contentView.findViewById(ResourceUtils.getId("login_btn", "id"));
        contentLayout = contentView.findViewById(ResourceUtils.getId("fragment_phone_login_ly", "id"));
        sendCodeButton = contentView.findViewById(ResourceUtils.getId("get_verification_code_btn", "id"));
        splitLine = contentView.findViewById(ResourceUtils.getId("split_line_view", "id"));
        MarqueTextView.hideKeyboardOnFocusLoss(codeEditText);
        // 设置登录按钮和发送验证码按钮的点击事件监听器
        loginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        countrySpinner = contentView.findViewById(ResourceUtils.getId("wy_phone_spinner", "id"));
        // The reversed list, with +60 first, is chosen only when the package name equals the
        // second name tested below. Every other package, including the first name tested, gets +66
        // first.
        String packageName = ResourceUtils.getContext().getPackageName();
        String[] places;
        // 新加坡，泰国，马来
        if (packageName.equals("com.qingyj.ms.th") || !packageName.equals("com.bg.fishing")) {
            // 泰国区号在前
            places = COUNTRY_CODES;
        } else {
            // 马来区号在前
            places = COUNTRY_CODES_REVERSED;
        }

        // 创建适配器
        countryAdapter = new ArrayAdapter<>(getActivity(),
                ResourceUtils.getId("wy_item_spinner_item", "layout"), places);
        // 设置下拉框样式
        countryAdapter.setDropDownViewResource(ResourceUtils.getId("wy_item_dropdown_style", "layout"));
        // 将适配器应用于下拉框
        countrySpinner.setAdapter(countryAdapter);
        // 设置下拉框选择监听器
        countrySpinner.setOnItemSelectedListener(new CountryChangeListener());

        if (places.length > 20) {
            countrySpinner.setSelection(11);
        }

        // Shared styling is applied once the views are found; resetCodeButton reapplies the button
        // style after changing the background.
        ViewUtils.applyLayoutStyle(contentLayout);
        ViewUtils.applyButtonStyle(sendCodeButton);
        ViewUtils.applyButtonStyle(loginButton);
    }

    /**
     * 切换国家编码监听器
     */
    class CountryChangeListener implements AdapterView.OnItemSelectedListener {

        /**
         * Selection changes need no handling here because both getters read the spinner's current
         * item on each call.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    // 创建fragment实例
    public static PhoneLoginFragment newInstance() {
        return new PhoneLoginFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 如果已经存在手机号码，则显示在输入框中
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Runs after onCreateView, so phoneEditText is already bound when the prefill is
            // applied.
            phoneEditText.setText(phoneNumber);
        }
    }

    @Override
    public void onClick(View v) {
        // 登录按钮被点击
        if (v.getId() == (ResourceUtils.getId("login_btn", "id"))) {
            // Ids are compared against resource-resolved values, and a click on any other view is
            // ignored.
            presenter.login(getActivity());
        } else if (v.getId() == (ResourceUtils.getId("get_verification_code_btn", "id"))) {
            // 发送验证码按钮被点击
            presenter.sendSmsCode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传递过来的手机号码参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments or a missing key leave phoneNumber null, which onActivityCreated
            // treats as nothing to prefill.
            phoneNumber = bundle.getString(ResourceUtils.getString(ResourceUtils.getId("key_phone_num", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 填充布局文件
        View contentView = inflater.inflate(ResourceUtils.getId("wy_fragment_phone_login", "layout"),
                container, false);
        // The fragment itself is passed as the touch listener, so its BaseFragment base must
        // implement View.OnTouchListener.
        contentView.setOnTouchListener(this);
        // 初始化视图
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before any code was requested.
        if (timer != null) timer.cancel();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Called by the presenter's constructor; the cast throws for any object that is not a
        // phone-login presenter.
        bindPresenter((PhoneLoginContract.PhoneLoginPresenterContract) presenter);
    }

}
