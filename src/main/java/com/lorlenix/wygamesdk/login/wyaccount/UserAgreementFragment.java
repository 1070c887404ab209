/*
 * Shows either the user agreement or the privacy policy. One boolean argument picks both the title
 * string and the raw text resource, and the back button goes back one page.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * 用户协议/隐私条款页：参数 isUserPrivacy 为 true 时显示隐私条款（raw/wy_user_privacy），否则用户协议（raw/wy_user_agreement）
 */
public class UserAgreementFragment extends BaseFragment {

    public static UserAgreementFragment newInstance() {
        return new UserAgreementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_user_agreement", "layout"), container, false);
        view.setOnTouchListener(this);
        // The key here is the literal "isUserPrivacy". Missing arguments or a missing key give
        // false, so the user agreement is the default.
        boolean privacy = getArguments() != null && getArguments().getBoolean("isUserPrivacy");
        TextView titleTv = view.findViewById(ResourceUtils.getResId("wy_agreement_title_tv", "id"));
        TextView contentTv = view.findViewById(ResourceUtils.getResId("wy_agreement_content_tv", "id"));
        titleTv.setText(ResourceUtils.getString(ResourceUtils.getResId(privacy ? "wy_user_privacy_title" : "wy_user_agreement_title", "string")));
        // The raw resource name goes to MarqueTextView.loadRawText, which supplies the text set
        // here.
        contentTv.setText(MarqueTextView.loadRawText(privacy ? "wy_user_privacy" : "wy_user_agreement"));
        backView = view.findViewById(ResourceUtils.getResId("wy_agreement_back_btn", "id"));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginViewDialogFrame.back(getFragmentManager());
            }
        });
        ViewUtils.applyLayoutStyle(view);
        return view;
    }
}
