/*
 * Shows one form that works as login or registration, depending on the isLogin flag. The switch
 * text flips the flag and relabels the page. The submit button passes the trimmed account and
 * password to the presenter. A successful reply arrives in onLoginSuccess, which hands the account
 * and action to LoginViewDialogFrame.showNextStep.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 账号登录/注册页：参数 key_is_login_view 为 true 时是登录，否则是注册（页内可切换）；key_wk_account 预填账号
 */
public class WyAccountRegisterOrLoginFragment extends BaseFragment
        implements View.OnClickListener, WyAccountLoginContract.WyAccountLoginViewContract {

    private WyAccountLoginContract.WyAccountLoginPresenterContract presenter;
    /**
     * Starts as login, can be changed by the arguments and by the switch text, and is read on
     * submit.
     */
    private boolean isLogin = true;
    private TextView titleTv;
    private TextView switchTv;
    private EditText accountEt;
    private EditText pwdEt;
    private Button submitBtn;

    public static WyAccountRegisterOrLoginFragment newInstance() {
        return new WyAccountRegisterOrLoginFragment();
    }

    private static int id(String name) {
        return ResourceUtils.getResId(name, "id");
    }

    private static String str(String name) {
        return ResourceUtils.getString(ResourceUtils.getResId(name, "string"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_wy_account", "layout"), container, false);
        view.setOnTouchListener(this);
        titleTv = view.findViewById(id("wy_account_title_tv"));
        switchTv = view.findViewById(id("wy_account_switch_tv"));
        accountEt = view.findViewById(id("wy_account_et"));
        pwdEt = view.findViewById(id("wy_account_pwd_et"));
        submitBtn = view.findViewById(id("wy_account_submit_btn"));
        backView = view.findViewById(id("wy_account_back_tv"));
        submitBtn.setOnClickListener(this);
        switchTv.setOnClickListener(this);
        backView.setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            // Key names come from string resources. A missing key keeps login mode, and a missing
            // account leaves the field empty.
            isLogin = args.getBoolean(str("key_is_login_view"), true);
            String account = args.getString(str("key_wk_account"));
            if (account != null) {
                accountEt.setText(account);
            }
        }
        ViewUtils.applyLayoutStyle(view);
        ViewUtils.applyButtonStyle(submitBtn);
        // refresh runs after the flag is read from the arguments, so the labels match the starting
        // mode.
        refresh();
        return view;
    }

    /** 按登录/注册状态设置标题、按钮和切换文字 */
    private void refresh() {
        titleTv.setText(str(isLogin ? "wy_login_account_title" : "wy_login_register_title"));
        submitBtn.setText(str(isLogin ? "wy_login_btn" : "wy_register_btn"));
        switchTv.setText(str(isLogin ? "wy_go_register" : "wy_go_login"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == id("wy_account_submit_btn")) {
            // The trimmed text is sent; the presenter checks for an empty account and a short
            // password.
            presenter.submit(getActivity(), accountEt.getText().toString().trim(),
                    pwdEt.getText().toString().trim(), isLogin);
        } else if (v.getId() == id("wy_account_switch_tv")) {
            // Switching keeps whatever was typed; only the labels change.
            isLogin = !isLogin;
            refresh();
        } else if (v.getId() == id("wy_account_back_tv")) {
            LoginViewDialogFrame.back(getFragmentManager());
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void onLoginSuccess(AccountInfo info, String action) {
        // The action string, such as "mobile_must&real_name", selects the next page.
        LoginViewDialogFrame.showNextStep(getFragmentManager(), info, action);
    }

    @Override
    public void setPresenter(Object presenter) {
        this.presenter = (WyAccountLoginContract.WyAccountLoginPresenterContract) presenter;
    }
}
