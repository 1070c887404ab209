/*
 * Password-change screen that collects the old and new passwords, toggles their masking, and
 * forwards the finish click to a bound presenter. onCreateView inflates the layout and wires every
 * view in initViews, so later callbacks such as onActivityCreated and onClick can use the fields.
 * The presenter calls back into this view for the trimmed passwords, for toasts, for closing to
 * the floating-ball sidebar, or for popping the back stack.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class ChangePwdFragment extends BaseFragment implements View.OnClickListener, ChangePwdContract.ChangePwdView {
    private TextView titleTv;
    private LinearLayout rootLayout;
    private TextView accountTv;
    private EditText oldPwdEt;
    private EditText newPwdEt;
    private Button finishBtn;

    private ChangePwdContract.ChangePwdPresenter presenter;
    private ImageView backIv;
    private ImageView closeIv;
    private ImageView oldPwdEyeIv;
    private ImageView newPwdEyeIv;
    /**
     * False means the field is treated as masked. Each eye-icon click flips the flag after
     * updating the icon and the transformation method.
     */
    private boolean oldPwdVisible = false;
    private boolean newPwdVisible = false;

    public ChangePwdFragment() {
    }

    public static ChangePwdFragment newInstance() {
        return new ChangePwdFragment();
    }

    @Override
    public void popBack() {
        // Pops the back stack of the manager that holds this fragment, which returns to the
        // previous entry on it.
        getFragmentManager().popBackStack();
    }

    public void bindPresenter(ChangePwdContract.ChangePwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }

    @Override
    public String getOldPwd() {
        // The value is trimmed, so leading and trailing spaces do not count toward the presenter's
        // length check. For example, "  abc1 " yields "abc1", which has length 4.
        return oldPwdEt.getText().toString().trim();
    }

    @Override
    public String getNewPwd() {
        return newPwdEt.getText().toString().trim();
    }

    @Override
    public void showSidebar() {
        // Closes the login dialog first and then shows the floating ball's sidebar. The close icon
        // and a successful change both end here.
        SdkMainController.dismissLoginDialog();
        FloatingMagnetView.showFloatBallSidebar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so titleTv has already been found by initViews.
        titleTv.setText(getString(ResourceUtils.getResId("wy_change_pwd_title", "string")));
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with a resource id looked up by name. The
        // finish branch needs a presenter already bound through setPresenter, because submit is
        // called on it directly.
        if (v.getId() == ResourceUtils.getResId("finish_btn", "id")) {
            presenter.submit();
        } else if (v.getId() == ResourceUtils.getResId("close_change_pwd_iv", "id")) {
            showSidebar();
        } else if (v.getId() == ResourceUtils.getResId("iv_psd_un_look", "id")) {
            // Toggle example: with newPwdVisible false, a click shows the look icon, reveals the
            // text through HideReturnsTransformationMethod, and then sets the flag to true. The
            // next click reverses both.
            if (!newPwdVisible) {
                newPwdEyeIv.setImageResource(ResourceUtils.getResId("wy_iv_psd_look", "drawable"));
                newPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                newPwdEyeIv.setImageResource(ResourceUtils.getResId("wy_iv_psd_unlook", "drawable"));
                newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            newPwdVisible = !newPwdVisible;

        } else if (v.getId() == ResourceUtils.getResId("iv_old_psd_un_look", "id")) {
            // Same toggle for the old-password field with its own flag, so the two fields switch
            // independently.
            if (!oldPwdVisible) {
                oldPwdEyeIv.setImageResource(ResourceUtils.getResId("wy_iv_psd_look", "drawable"));
                oldPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                oldPwdEyeIv.setImageResource(ResourceUtils.getResId("wy_iv_psd_unlook", "drawable"));
                oldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            oldPwdVisible = !oldPwdVisible;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_change_pwd", "layout"), container, false);

        //过滤点击事件
        view.setOnTouchListener(this);

        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, so that the back-key
        // listener below works.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Only the back key's ACTION_UP is consumed, so the screen cannot be left with
        // back. Other keys and the down event are not consumed.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 拦截返回键
                return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void setPresenter(Object presenter) {
        // The cast throws ClassCastException if anything other than a ChangePwdPresenter is
        // passed.
        bindPresenter((ChangePwdContract.ChangePwdPresenter) presenter);
    }

    private void initViews(View view) {

        rootLayout = view.findViewById(ResourceUtils.getResId("wy_change_pwd_ll", "id"));
        titleTv = view.findViewById(ResourceUtils.getResId("title_tv", "id"));
        accountTv = view.findViewById(ResourceUtils.getResId("wy_account_tv", "id"));
        oldPwdEt = view.findViewById(ResourceUtils.getResId("wy_old_pwd_tv", "id"));
        newPwdEt = view.findViewById(ResourceUtils.getResId("wy_new_pwd_tv", "id"));
        newPwdEyeIv = view.findViewById(ResourceUtils.getResId("iv_psd_un_look", "id"));
        oldPwdEyeIv = view.findViewById(ResourceUtils.getResId("iv_old_psd_un_look", "id"));
        finishBtn = view.findViewById(ResourceUtils.getResId("finish_btn", "id"));
        closeIv = view.findViewById(ResourceUtils.getResId("close_change_pwd_iv", "id"));
        backIv = view.findViewById(ResourceUtils.getResId("back_iv", "id"));
        // The back arrow is hidden on this screen. The close icon, wired below, is the visible way
        // out.
        backIv.setVisibility(View.GONE);

        // All four clickable views share this fragment as their listener, and onClick tells them
        // apart by id.
        closeIv.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        newPwdEyeIv.setOnClickListener(this);
        oldPwdEyeIv.setOnClickListener(this);
        MarqueTextView.hideKeyboardOnFocusLoss(newPwdEt);
        // Shows the user name held in SdkConfig as the account whose password is being changed.
        accountTv.setText(SdkConfig.userName);
        ViewUtils.applyLayoutStyle(rootLayout);
        ViewUtils.applyButtonStyle(finishBtn);
    }
}
