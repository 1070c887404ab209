/*
 * Shows the forgot-password form: a country code spinner, a phone field, an SMS code field with a
 * send button, and a new password field with a visibility toggle. Button clicks are forwarded to
 * the presenter set through setPresenter, which calls back into the getters and into
 * startCountDown, showToast and showRecoverSuccess. On success the form is swapped for the account
 * and new password, and the return button opens the login fragment with that account. A
 * CountDownTimer locks the send button for the configured number of seconds and is cancelled when
 * the view is destroyed.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountLoginModel;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountLoginPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * @Des 忘记密码的fragment
 */

public class RecoverPwdFragment extends BaseFragment implements View.OnClickListener, RecoverPwdContract.RecoverPwdView {
    // 发送验证码按钮
    private Button getCodeButton;
    // 获取验证码下面分割横线
    private View splitLine;
    /**
     * Phone, account and code sections; showRecoverSuccess hides the phone and code sections and
     * shows the account section.
     */
    private LinearLayout phoneLayout, accountLayout, verificationCodeLayout;
    private EditText phoneEdit;
    private EditText verificationCodeEdit;
    private EditText passwordEdit;
    private Button returnLoginButton;
    private Button finishButton;
    /**
     * Account name stored by showRecoverSuccess and passed to the login fragment; null until a
     * recovery succeeds.
     */
    private String account;
    /**
     * Phone number read from the fragment arguments in onCreate and placed in the phone field in
     * onActivityCreated.
     */
    private String initialPhone;
    private TextView accountText;
    private TextView passwordText;
    /**
     * passwordLayout shows the recovered password; enterPwdLayout holds the new-password input and
     * is hidden on success.
     */
    private LinearLayout passwordLayout, enterPwdLayout;
    private ImageView passwordToggleIcon;
    private LinearLayout rootLayout;
    /**
     * Tracks whether the new password is shown in plain text; flipped on each tap of the toggle
     * icon.
     */
    private boolean passwordVisible = false;
    /**
     * Kept so onDestroyView can cancel it; each startCountDown call replaces it.
     */
    private CountDownTimer countDownTimer;

    private Spinner phoneCodeSpinner;
    private ArrayAdapter<String> phoneCodeAdapter;
    /**
     * The only entry is +66, so getCountryCode always returns "+66" and getFullPhone always starts
     * with it.
     */
    private static final String[] PHONE_CODES = {"+66"};
    private RecoverPwdContract.RecoverPwdPresenter presenter;// 通过接口持有对象的引用，就可以调用 其中的方法了
    private TextView titleTextView;

    /**
     * Empty listener: the selected code is read on demand through getSelectedItem, so nothing
     * needs to happen on selection.
     */
    class PhoneCodeSelectedListener implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
    
    public static RecoverPwdFragment newInstance() {
        return new RecoverPwdFragment();
    }

    /**
     * Looks up the views by resource name through ResourceUtils rather than generated R constants,
     * fills the spinner, and routes the four clickable views to onClick.
     */
    private void initViews(View root) {
        rootLayout = root.findViewById(ResourceUtils.getResourceId("wy_revocer_pwd_ll", "id"));
        titleTextView = root.findViewById(ResourceUtils.getResourceId("title_tv", "id"));
        phoneLayout = root.findViewById(ResourceUtils.getResourceId("enter_phone_num_ll", "id"));
        enterPwdLayout = root.findViewById(ResourceUtils.getResourceId("enter_pwd_ll", "id"));
        verificationCodeLayout = root.findViewById(ResourceUtils.getResourceId("enter_verification_code_ll", "id"));
        accountLayout = root.findViewById(ResourceUtils.getResourceId("account_ll", "id"));
        passwordLayout = root.findViewById(ResourceUtils.getResourceId("wy_password_ll", "id"));
        passwordToggleIcon = root.findViewById(ResourceUtils.getResourceId("iv_psd_un_look", "id"));
        passwordEdit = root.findViewById(ResourceUtils.getResourceId("pwd_et", "id"));
        returnLoginButton = root.findViewById(ResourceUtils.getResourceId("return_login_btn", "id"));
        finishButton = root.findViewById(ResourceUtils.getResourceId("finish_btn", "id"));
        phoneEdit = root.findViewById(ResourceUtils.getResourceId("phone_num_et", "id"));
        verificationCodeEdit = root.findViewById(ResourceUtils.getResourceId("verification_code_et", "id"));
        getCodeButton = root.findViewById(ResourceUtils.getResourceId("get_verification_code_btn", "id"));
        splitLine = root.findViewById(ResourceUtils.getResourceId("split_line_view", "id"));
        accountText = root.findViewById(ResourceUtils.getResourceId("wy_account_tv", "id"));
        passwordText = root.findViewById(ResourceUtils.getResourceId("wy_password_tv", "id"));
        phoneCodeSpinner = root.findViewById(ResourceUtils.getResourceId("wy_phone_spinner", "id"));
        // The spinner item and drop-down layouts are also resolved by name at runtime.
        phoneCodeAdapter = new ArrayAdapter<>(getActivity(), ResourceUtils.getResourceId("wy_item_spinner_item", "layout"), PHONE_CODES);
        phoneCodeAdapter.setDropDownViewResource(ResourceUtils.getResourceId("wy_item_dropdown_style", "layout"));
        phoneCodeSpinner.setAdapter(phoneCodeAdapter);
        phoneCodeSpinner.setOnItemSelectedListener(new PhoneCodeSelectedListener());
        if (PHONE_CODES.length > 20) {
            phoneCodeSpinner.setSelection(11);
        }
        returnLoginButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        passwordToggleIcon.setOnClickListener(this);
        MarqueTextView.hideKeyboardOnFocusLoss(passwordEdit);
        MarqueTextView.hideKeyboardOnFocusLoss(verificationCodeEdit);
        ViewUtils.applyLayoutStyle(rootLayout);
        ViewUtils.applyButtonStyle(getCodeButton);
        ViewUtils.applyButtonStyle(finishButton);
        ViewUtils.applyButtonStyle(returnLoginButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; the phone key is itself a string resource, so the caller and
        // this reader must use the same resource.
        if (getArguments() != null) {
            // 取得传递过来的手机号
            initialPhone = getArguments().getString(ResourceUtils.getString(ResourceUtils.getResourceId("key_phone_num", "string")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);//获得焦点
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
                                       @Override
                                       public boolean onKey(View view, int keyCode, KeyEvent event) {
                                           //监听返回键
                                           if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                               goBack();
                                               return true;
                                           }
                                           return false;
                                       }
                                   }

        );
    }

    /**
     * 重新设置获取验证码的按钮
     */
    private void resetGetCodeButton(int originalWidth) {
        // Restores the button after the countdown: enables it, puts back the width captured in
        // startCountDown, the green background and white text, and relabels it for sending again.
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)getCodeButton.getLayoutParams();
        layoutParams.width = originalWidth;
        getCodeButton.setBackground(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getResourceId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.applyButtonStyle(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        // Width changes take effect only after requestLayout.
        getCodeButton.requestLayout();
        getCodeButton.setText(ResourceUtils.getString(ResourceUtils.getResourceId("re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }
    
    @Override
    public void goBack() {
        // Pops the back stack, returning to the fragment beneath this one; also used by the back
        // key handler.
        getFragmentManager().popBackStack();
    }

    /**
     * Stores the presenter that onClick forwards to; setPresenter casts and calls this.
     */
    public void attachPresenter(RecoverPwdContract.RecoverPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String text) {
        ToastUtils.show(text);
    }

    @Override
    public void showRecoverSuccess(String account, String password) {
        // Saved so the return button can prefill the login screen with this account.
        this.account = account;
        // Hides the input form and shows the account, password and return button in its place.
        finishButton.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        enterPwdLayout.setVisibility(View.GONE);
        verificationCodeLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        returnLoginButton.setVisibility(View.VISIBLE);
        accountText.setText(account);
        passwordText.setText(password);
    }

    @Override
    public void startCountDown() {
        // Switches the send button to its countdown look: disabled, black on white, showing the
        // starting seconds, and narrowed to btn_count_down_width.
        splitLine.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        getCodeButton.setText(ResourceUtils.getInteger(ResourceUtils.getResourceId("sms_count_down", "integer")) + "");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // Captured before the width is overwritten so onFinish can restore it; for example a width
        // of -2 (WRAP_CONTENT) comes back unchanged.
        int originalWidth = layoutParams.width;
        layoutParams.width = (int) ResourceUtils.getDimension(ResourceUtils.getResourceId("btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();

        // Runs for sms_count_down seconds with one-second ticks; if that resource were 60, the
        // timer lasts 60000 ms and a tick with 59999 ms left shows 59999 / 1000 = 59.
        countDownTimer = new CountDownTimer(1000 * ResourceUtils.getInteger(ResourceUtils.getResourceId("sms_count_down", "integer")), 1000) {
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }
            public void onFinish() {
                resetGetCodeButton(originalWidth);
            }
        };
        countDownTimer.start();
    }

    @Override
    public String getVerificationCode() {
        // Trimmed text; an empty string means no code was typed, which the presenter rejects.
        return verificationCodeEdit.getText().toString().trim();
    }

    @Override
    public String getFullPhone() {
        // Joins the selected country code with the trimmed number, e.g. "+66" and "123456789" give
        // "+66123456789"; the code is still prefixed when the number field is empty, giving "+66".
        return phoneCodeSpinner.getSelectedItem().toString() + phoneEdit.getText().toString().trim();
    }

    @Override
    public String getCountryCode() {
        return phoneCodeSpinner.getSelectedItem().toString();
    }

    @Override
    public String getNewPassword() {
        // Trimmed, so leading and trailing spaces do not count toward the minimum length the
        // presenter checks.
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so phoneEdit already exists when the passed-in phone is filled
        // in.
        if (!TextUtils.isEmpty(initialPhone)) {
            phoneEdit.setText(initialPhone);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids resolved at runtime are not compile-time constants, so they are compared in an
        // if-else chain rather than a switch.
        if (v.getId() == ResourceUtils.getResourceId("finish_btn", "id")) {
            presenter.recoverPassword();
        } else if (v.getId() == ResourceUtils.getResourceId("return_login_btn", "id")) {
            openLoginFragment();
        } else if (v.getId() == ResourceUtils.getResourceId("get_verification_code_btn", "id")) {
            presenter.sendVerificationCode();
        } else if (v.getId() == ResourceUtils.getResourceId("iv_psd_un_look", "id")) {
            // Swaps the icon and transformation method, then flips the flag so the next tap
            // reverses it.
            if (!passwordVisible) {
                passwordToggleIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_psd_look", "drawable"));
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordToggleIcon.setImageResource(ResourceUtils.getResourceId("wy_iv_psd_unlook", "drawable"));
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordVisible = !passwordVisible;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResourceId("wy_fragment_recover_pwd", "layout"), container, false);
        root.setOnTouchListener(this);
        // initViews needs the inflated root, and must run before onActivityCreated uses phoneEdit.
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onTick and onFinish from touching this fragment's buttons after its
        // views are gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Called by the presenter's constructor; the cast fails if any other type is passed.
        attachPresenter((RecoverPwdContract.RecoverPwdPresenter) presenter);
    }

    private void openLoginFragment() {
        // Builds the login fragment with key_is_login_view set to true and key_wk_account set to
        // the stored account, creates its presenter, and adds it to content_fl.
        WyAccountRegisterOrLoginFragment fragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle args = new Bundle();
        args.putBoolean(ResourceUtils.getString(ResourceUtils.getResourceId("key_is_login_view", "string")), true);
        args.putString(ResourceUtils.getString(ResourceUtils.getResourceId("key_wk_account", "string")), account);
        fragment.setArguments(args);
        // The presenter is not stored here; constructing it is the only link made between it and
        // the fragment in this method.
        new WyAccountLoginPresenter(fragment, new WyAccountLoginModel());
        FragmentUtils.addFragment(getFragmentManager(), fragment, ResourceUtils.getResourceId("content_fl", "id"));
    }
}
