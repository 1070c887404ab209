/*
 * Shows the visitor login page and forwards its two clicks: the login button to the presenter, and
 * the back view to LoginViewDialogFrame.back. A saved visitor account passed in the arguments only
 * changes the label text; what login does is up to the presenter.
 */
package com.lorlenix.wygamesdk.login.visitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 游客登录页：有已存的游客账号（参数 key_account_info）时显示它，否则提示将创建新的游客账号
 */
public class VisitorRegisterFragment extends BaseFragment
        implements View.OnClickListener, VisitorRegisterContract.VisitorRegisterViewContract {

    /**
     * Null until a VisitorRegisterPresenter is built with this fragment and calls setPresenter.
     */
    private VisitorRegisterContract.VisitorRegisterPresenterContract presenter;

    public static VisitorRegisterFragment newInstance() {
        return new VisitorRegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_visitor_register", "layout"), container, false);
        view.setOnTouchListener(this);
        TextView accountTv = view.findViewById(ResourceUtils.getResId("wy_visitor_account_tv", "id"));
        Button loginBtn = view.findViewById(ResourceUtils.getResId("wy_visitor_login_btn", "id"));
        backView = view.findViewById(ResourceUtils.getResId("wy_visitor_back_tv", "id"));
        // The bundle key is the value of string resource key_account_info. No arguments and no
        // entry both mean a new visitor.
        AccountInfo info = getArguments() == null ? null : getArguments().getParcelable(
                ResourceUtils.getString(ResourceUtils.getResId("key_account_info", "string")));
        // Shows the wy_visitor_account text followed by the account name, or the wy_visitor_new
        // text when no account was passed.
        accountTv.setText(info != null
                ? ResourceUtils.getString(ResourceUtils.getResId("wy_visitor_account", "string")) + info.getAccount()
                : ResourceUtils.getString(ResourceUtils.getResId("wy_visitor_new", "string")));
        loginBtn.setOnClickListener(this);
        backView.setOnClickListener(this);
        ViewUtils.applyLayoutStyle(view);
        ViewUtils.applyButtonStyle(loginBtn);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResId("wy_visitor_login_btn", "id")) {
            presenter.login(getActivity());
        } else {
            LoginViewDialogFrame.back(getFragmentManager());
        }
    }

    @Override
    public void close() {
        SdkMainController.dismissLoginDialog();
    }

    @Override
    public void setPresenter(Object presenter) {
        // The cast throws ClassCastException for any other presenter type.
        this.presenter = (VisitorRegisterContract.VisitorRegisterPresenterContract) presenter;
    }
}
