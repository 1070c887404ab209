/*
 * Shows customer service contact text and a button that opens the phone-based password recovery
 * page. The back view returns one page.
 */
package com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdModelImpl;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdPresenterImpl;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 忘记密码页：显示客服联系方式（SdkConfig.customerServicePhone / customerQq），可用绑定的手机号找回密码
 */
public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {

    public static ForgetPwdFragment newInstance() {
        return new ForgetPwdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_forget_pwd", "layout"), container, false);
        view.setOnTouchListener(this);
        TextView contactTv = view.findViewById(ResourceUtils.getResId("wy_forget_contact_tv", "id"));
        Button recoverBtn = view.findViewById(ResourceUtils.getResId("wy_forget_phone_recover_btn", "id"));
        backView = view.findViewById(ResourceUtils.getResId("wy_forget_back_tv", "id"));
        // Contact lines are added only when their value is set. With a phone and no QQ, the text
        // is the base string plus one more line. With both, it ends with "QQ: " and the number.
        StringBuilder contact = new StringBuilder(ResourceUtils.getString(ResourceUtils.getResId("wy_forget_pwd_contact", "string")));
        if (!TextUtils.isEmpty(SdkConfig.customerServicePhone)) {
            contact.append("\n").append(SdkConfig.customerServicePhone);
        }
        if (!TextUtils.isEmpty(SdkConfig.customerQq)) {
            contact.append("\nQQ: ").append(SdkConfig.customerQq);
        }
        contactTv.setText(contact);
        recoverBtn.setOnClickListener(this);
        backView.setOnClickListener(this);
        ViewUtils.applyLayoutStyle(view);
        ViewUtils.applyButtonStyle(recoverBtn);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResId("wy_forget_phone_recover_btn", "id")) {
            RecoverPwdFragment fragment = RecoverPwdFragment.newInstance();
            // The presenter is built with the fragment before the fragment is shown. Nothing here
            // keeps a reference to it.
            new RecoverPwdPresenterImpl(fragment, new RecoverPwdModelImpl());
            // The recovery page is shown in the dialog's content_fl container.
            FragmentUtils.showFragment(getFragmentManager(), fragment, ResourceUtils.getResId("content_fl", "id"));
        } else {
            // Every other click, here only the back view, goes back one page.
            LoginViewDialogFrame.back(getFragmentManager());
        }
    }
}
