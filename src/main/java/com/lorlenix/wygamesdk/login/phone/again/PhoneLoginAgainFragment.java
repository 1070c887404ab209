/*
 * Shows a repeat-login screen for the phone number passed in the arguments, and starts an
 * automatic login for it two seconds after the view is ready unless the user switches account
 * first. onCreateView reads the number and wires the widgets. onActivityCreated then sets password
 * mode, shows the logging-in dialog and posts autoLoginTask on handler. Clicks go to the
 * presenter, and the contract view methods (showCodeLogin, getPwd, getCode, showToast,
 * onLoginSuccess) give it the inputs and a way to update the screen. keepLogin is shared by both
 * modes and is passed on by both the manual and the automatic login.
 */
package com.lorlenix.wygamesdk.login.phone.again;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdModelImpl;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdPresenterImpl;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;

public class PhoneLoginAgainFragment extends BaseFragment
        implements View.OnClickListener, PhoneLoginAgainContract.PhoneLoginAgainView {

    private TextView verificationLoginTv;
    private TextView pwdLoginTv;
    private TextView phoneNumTv;
    private LinearLayout enterPwdLayout;
    private LinearLayout enterVerificationCodeLayout;
    private ImageView forgetPwdIv;
    private View splitLineView;
    private ImageView showStatusIv;
    private Button getVerificationCodeBtn;
    private EditText verificationCodeEt;
    private EditText pwdEt;
    private Button loginBtn;

    /**
     * Set only from the fragment arguments in onCreateView, so it stays null when no arguments
     * were given.
     */
    private String phoneNum;
    private boolean pwdVisible = false;
    /**
     * Passed to both presenter.login and presenter.autoLogin; resetLoginView sets it true
     * (password mode) and showCodeLogin sets it false (code mode).
     */
    private boolean keepLogin = true;
    private PhoneLoginAgainContract.PhoneLoginAgainPresenter presenter;
    // Runs autoLoginTask (the automatic login) a moment after the screen opens
    final Handler handler = new Handler();
    private LoggingInDialog loggingInDialog;


    /**
     * Must run before onActivityCreated, because that method and resetLoginView dereference these
     * fields; every view id is resolved by name at runtime through ResourceUtils.
     */
    private void initViews(View view) {
        verificationLoginTv = view.findViewById(ResourceUtils.getResId("verification_code_login_tv", "id"));
        pwdLoginTv = view.findViewById(ResourceUtils.getResId("pwd_login_tv", "id"));
        phoneNumTv = view.findViewById(ResourceUtils.getResId("phone_num_tv", "id"));
        enterPwdLayout = view.findViewById(ResourceUtils.getResId("enter_pwd_ll", "id"));
        enterVerificationCodeLayout = view.findViewById(ResourceUtils.getResId("enter_verification_code_ll", "id"));
        forgetPwdIv = view.findViewById(ResourceUtils.getResId("forget_pwd_iv", "id"));
        splitLineView = view.findViewById(ResourceUtils.getResId("split_line_view", "id"));
        showStatusIv = view.findViewById(ResourceUtils.getResId("show_status_iv", "id"));
        getVerificationCodeBtn = view.findViewById(ResourceUtils.getResId("get_verification_code_btn", "id"));
        verificationCodeEt = view.findViewById(ResourceUtils.getResId("verification_code_et", "id"));
        pwdEt = view.findViewById(ResourceUtils.getResId("pwd_et", "id"));
        loginBtn = view.findViewById(ResourceUtils.getResId("login_btn", "id"));

        verificationLoginTv.setOnClickListener(this);
        pwdLoginTv.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetPwdIv.setOnClickListener(this);
    }

    // Removed from the handler when the user switches account
    Runnable autoLoginTask = new Runnable() {

        @Override
        public void run() {
            // The dialog is closed first, then the login runs with the current keepLogin, which is
            // still true unless code mode was chosen during the delay.
            loggingInDialog.dismiss();
            presenter.autoLogin(phoneNum, keepLogin);
        }
    };


    /**
     * Opens the password recovery page in the shared content_fl container, handing it the same
     * phone number under the same argument key this fragment reads in onCreateView.
     */
    private void showRecoverPwd() {

        Bundle bundle = new Bundle();
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResId("key_phone_num", "string")),phoneNum);
        RecoverPwdFragment fragment = RecoverPwdFragment.newInstance();
        fragment.setArguments(bundle);
        // The presenter is not stored here, so whatever link it has to the fragment is made inside
        // its own constructor.
        new RecoverPwdPresenterImpl(fragment, new RecoverPwdModelImpl());

        FragmentUtils.showFragment(getFragmentManager(), fragment,
                ResourceUtils.getResId("content_fl", "id"));
    }

    public void bindPresenter(PhoneLoginAgainContract.PhoneLoginAgainPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Puts the screen in password mode: the password tab is highlighted, the password input and
     * forget-password icon are shown, and the code input and split line are hidden; showCodeLogin
     * does the reverse.
     */
    public void resetLoginView() {
        keepLogin = true;
        verificationLoginTv.setTextColor(ResourceUtils.getColor(ResourceUtils.getResId("grey_text_color", "color")));
        pwdLoginTv.setTextColor(ResourceUtils.getColor(ResourceUtils.getResId("green_text_color", "color")));
        showStatusIv.setBackgroundResource(ResourceUtils.getResId("wy_iv_pwd_login", "drawable"));
        enterPwdLayout.setVisibility(View.VISIBLE);
        enterVerificationCodeLayout.setVisibility(View.GONE);
        forgetPwdIv.setVisibility(View.VISIBLE);
        splitLineView.setVisibility(View.GONE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The phone number is appended to a localized label string.
        phoneNumTv.setText(ResourceUtils.getString(ResourceUtils.getResId("the_account_number_to_be_logged_in", "string")) + phoneNum);
        resetLoginView();
        // 正在登录的提示，可在自动登录前切换账号
        SwitchAccountListener listener = new SwitchAccountListener();
        // The back-reference lets the dialog's switch-account click cancel the pending
        // autoLoginTask and then call onSwitchAccount on this fragment.
        listener.fragment = this;
        loggingInDialog = new LoggingInDialog(getActivity(), phoneNum, listener);
        loggingInDialog.show();
        // The 2000 ms delay is the only window for switching account; onDestroyView removes the
        // task so it cannot run after the view is gone.
        handler.postDelayed(autoLoginTask, 2000);
    }

    /** 换一个账号：取消自动登录，回到登录首页 */
    void onSwitchAccount() {
        // Reached through SwitchAccountListener, which has already removed autoLoginTask, so only
        // the dialog is left to close before returning to the first login page.
        loggingInDialog.dismiss();
        LoginViewDialogFrame.showFirstLogin(getFragmentManager(), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the task first means a late autoLogin cannot reach a destroyed view; the null
        // check covers a view torn down before onActivityCreated created the dialog.
        handler.removeCallbacks(autoLoginTask);
        if (loggingInDialog != null) loggingInDialog.dismiss();
    }

    /** 验证码模式：与 resetLoginView 相反 */
    @Override
    public void showCodeLogin() {
        keepLogin = false;
        verificationLoginTv.setTextColor(ResourceUtils.getColor(ResourceUtils.getResId("green_text_color", "color")));
        pwdLoginTv.setTextColor(ResourceUtils.getColor(ResourceUtils.getResId("grey_text_color", "color")));
        enterPwdLayout.setVisibility(View.GONE);
        enterVerificationCodeLayout.setVisibility(View.VISIBLE);
        forgetPwdIv.setVisibility(View.GONE);
        splitLineView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getPwd() {
        // Trimmed, so leading and trailing spaces are never part of the password; an empty field
        // yields "".
        return pwdEt.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return verificationCodeEt.getText().toString().trim();
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void onLoginSuccess(AccountInfo info, String action) {
        // The account info and action are handed unchanged to LoginViewDialogFrame, which picks
        // the next page.
        LoginViewDialogFrame.showNextStep(getFragmentManager(), info, action);
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one of the five listeners registered in initViews, comparing against
        // ids resolved by name.
        if (v.getId() == ResourceUtils.getResId("verification_code_login_tv", "id")) {
            presenter.switchToCodeLogin();

        } else if (v.getId() == ResourceUtils.getResId("pwd_login_tv", "id")) {
            presenter.switchToPwdLogin();

        } else if (v.getId() == ResourceUtils.getResId("get_verification_code_btn", "id")) {
            // Uses the number from the arguments, since this screen has no field for typing a
            // phone number.
            presenter.getVerificationCode(phoneNum);

        } else if (v.getId() == ResourceUtils.getResId("login_btn", "id")) {
            presenter.login(keepLogin);

        } else if (v.getId() == ResourceUtils.getResId("forget_pwd_iv", "id")) {
            showRecoverPwd();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key is itself a string resource, so the sender must resolve the same
            // "key_phone_num" name, as showRecoverPwd does for the recovery page.
            phoneNum = arguments.getString(ResourceUtils.getString(ResourceUtils.getResId("key_phone_num", "string")));
        }
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_phone_login_again", "layout"), container, false);
        // The fragment is passed as the touch listener, a role its BaseFragment parent must
        // provide since this class does not declare it.
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Casts the generic presenter; an object of any other type throws ClassCastException here.
        bindPresenter((PhoneLoginAgainContract.PhoneLoginAgainPresenter) presenter);
    }
}
