/*
 * Collects a dial prefix, phone number and SMS code to bind a phone to the logged-in account, then
 * routes on realNameAction after binding or closing. onCreate reads the account and action,
 * onCreateView builds the widgets and prefix spinner, and clicks ask the presenter to request a
 * code or submit. startCountDown locks the code button until a CountDownTimer restores it.
 * onBindSuccess sets a static flag and opens the real-name page or closes the dialog. The back key
 * is swallowed, and a "mobile_must" action hides the close icon.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class BindPhoneFragment extends BaseFragment
        implements View.OnClickListener, BindPhoneContract.BindPhoneView {

    private TextView titleTv;
    private Button getCodeBtn;
    private Button finishBtn;
    private ImageView closeIv;
    private View splitLine;
    private EditText phoneEt;
    private EditText codeEt;
    private ImageView backIv;
    private LinearLayout contentLayout;
    private ImageView gameIv;

    private BindPhoneContract.BindPhonePresenter presenter;
    private AccountInfo accountInfo;
    private String realNameAction;
    /**
     * Kept so onDestroyView can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer;

    /**
     * Undoes startCountDown: restores the saved width, the green selector background and white
     * text, sets a "get again" label and hides the split line. Only the timer's onFinish calls it,
     * passing the width captured before the countdown widened the button.
     */
    private void restoreGetCodeButton(int originWidth) {
        getCodeBtn.setEnabled(true);
        ((LinearLayout.LayoutParams) getCodeBtn.getLayoutParams()).width = originWidth;
        getCodeBtn.setBackground(ResourceUtils.getContext().getResources()
                .getDrawable(ResourceUtils.getResId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.applyButtonStyle(getCodeBtn);
        getCodeBtn.setTextColor(Color.WHITE);
        // requestLayout is needed for the changed width in the layout params to take effect.
        getCodeBtn.requestLayout();
        getCodeBtn.setText(ResourceUtils.getString(ResourceUtils.getResId("re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    /**
     * Dial prefixes for the spinner; getCountryCode and getFullPhone cut from the last "+", and
     * every entry here contains one, so that index is never -1.
     */
    private static final String[] countryCodes = new String[]{
            "+66",
            "+65",
            "+60"
    };

    /**
     * The same three prefixes in reverse order, chosen for one host package name only.
     */
    private static final String countryCodesReversed[] = new String[]{
            "+60",
            "+65",
            "+66"
    };

    private Spinner countrySpinner;
    /**
     * Empty on purpose: getCountryCode and getFullPhone read the current selection when called, so
     * selection changes need no tracking.
     */
    class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    private ArrayAdapter<String> countryAdapter;
    private void initViews(View view) {
        titleTv = view.findViewById(ResourceUtils.getResId("title_tv", "id"));
        getCodeBtn = view.findViewById(ResourceUtils.getResId("get_verification_code_btn", "id"));
        finishBtn = view.findViewById(ResourceUtils.getResId("finish_btn", "id"));
        splitLine = view.findViewById(ResourceUtils.getResId("split_line_view", "id"));
        closeIv = view.findViewById(ResourceUtils.getResId("close_bing_phone_iv", "id"));
        phoneEt = view.findViewById(ResourceUtils.getResId("phone_num_et", "id"));
        codeEt = view.findViewById(ResourceUtils.getResId("verification_code_et", "id"));
        contentLayout = view.findViewById(ResourceUtils.getResId("fragment_bind_phone_ly", "id"));
        gameIv = view.findViewById(ResourceUtils.getResId("wk_game_iv", "id"));

        countrySpinner = view.findViewById(ResourceUtils.getResId("wy_phone_spinner", "id"));
        // The country code order depends on the host app
        String[] codes;
        // Only one package name selects the reversed list; every other host, including the first
        // one named, gets the default order, so the preselected first prefix is "+66" or "+60".
        if (ResourceUtils.getContext().getPackageName().equals("com.example.appone")) {
            codes = countryCodes;
        } else if (ResourceUtils.getContext().getPackageName().equals("com.example.apptwo")) {
            codes = countryCodesReversed;
        } else {
            codes = countryCodes;
        }
        countryAdapter = new ArrayAdapter<String>(getActivity(), ResourceUtils.getResId("wy_item_spinner_item", "layout"), codes);
        countryAdapter.setDropDownViewResource(ResourceUtils.getResId("wy_item_dropdown_style", "layout"));
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());

        if (codes.length > 20) {
            countrySpinner.setSelection(11);
        }

        finishBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        // Applies MarqueTextView's hide-keyboard-on-focus-loss behaviour to the code field.
        MarqueTextView.hideKeyboardOnFocusLoss(codeEt);

        // Compared as the string "1"; any other value leaves the layout height and the game icon
        // untouched.
        if (SdkConfig.showGameIcon.equals("1")) {
            contentLayout.getLayoutParams().height =
                    (int) ResourceUtils.getDimension(ResourceUtils.getResId("fragment_common_height", "dimen"));
            gameIv.setVisibility(View.VISIBLE);
        }

        // Binding is mandatory: the user cannot close this page
        if(realNameAction != null && realNameAction.contains("mobile_must")){
            closeIv.setVisibility(View.GONE);
        }

        // Looked up after the others; onActivityCreated null-checks it because the layout may have
        // no back_iv.
        backIv = view.findViewById(ResourceUtils.getResId("back_iv", "id"));

        ViewUtils.applyLayoutStyle(contentLayout);
        ViewUtils.applyButtonStyle(getCodeBtn);
        ViewUtils.applyButtonStyle(finishBtn);
    }

    public static BindPhoneFragment newInstance(){
        return new BindPhoneFragment();
    }

    /**
     * "mobile&real_name" and "mobile_must&real_name" open an optional real-name page; the two
     * "real_name_must" variants open a coerced one. "mobile", "mobile_must", null, empty and
     * unknown values all end in exitBindPhone.
     */
    private void handleRealNameAction() {
        if(realNameAction != null && !realNameAction.equals("")) {

            switch (realNameAction) {
                case "mobile&real_name":
                case "mobile_must&real_name":
                    openRealName(accountInfo, false);
                    return;
                case "mobile&real_name_must":
                case "mobile_must&real_name_must":
                    openRealName(accountInfo, true);
                    return;
                default:
                    break;
            }
        }
        exitBindPhone();
    }

    public void openRealName(AccountInfo accountInfo, boolean isCoerce) {
        RealNameFragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_is_coerce", "string")), isCoerce);
        fragment.setArguments(bundle);
        FragmentUtils.showFragment(getFragmentManager(), fragment,
                ResourceUtils.getResId("content_fl", "id"));
    }

    public void setBindPresenter(BindPhoneContract.BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public String getFullPhone() {
        String item = countrySpinner.getSelectedItem().toString();
        // Example: with "+65" selected and " 123456 " typed, the result is "+65123456"; the typed
        // part is trimmed but not otherwise checked.
        final String countryCode = item.substring(item.lastIndexOf("+"));
        return countryCode + phoneEt.getText().toString().trim();
    }

    @Override
    public String getCountryCode() {
        String item = countrySpinner.getSelectedItem().toString();
        return item.substring(item.lastIndexOf("+"));
    }

    @Override
    public String getSmsCode() {
        return codeEt.getText().toString().trim();
    }

    @Override
    public void onBindSuccess() {
        // The static flag is set before routing, so it is already true when the next page or the
        // float ball sidebar appears.
        FloatBallSidebarFrameLayout.isShowBindPhoneSuccess = true;
        handleRealNameAction();
    }

    public void exitBindPhone() {

        // Closes the login dialog first, then reopens the float ball sidebar only when
        // FloatBallSidebarFrameLayout.isShowBindPhone is set.
        SdkMainController.dismissLoginDialog();
        if (FloatBallSidebarFrameLayout.isShowBindPhone) {
            FloatingMagnetView.showFloatBallSidebar();
        }
    }

    @Override
    public void startCountDown() {
        splitLine.setVisibility(View.VISIBLE);
        getCodeBtn.setEnabled(false);
        getCodeBtn.setTextColor(Color.BLACK);
        getCodeBtn.setBackgroundColor(Color.WHITE);
        // The first label shows the full count so the button reads a number before the first tick.
        getCodeBtn.setText("" + ResourceUtils.getInteger(ResourceUtils.getResId("sms_count_down", "integer")));
        final LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) getCodeBtn.getLayoutParams();
        // Captured before the width change so the timer's onFinish can restore it.
        final int originWidth = layoutParams.width;
        layoutParams.width =
                (int) ResourceUtils.getDimension(ResourceUtils.getResId("btn_count_down_width", "dimen"));
        getCodeBtn.requestLayout();
        // The timer runs sms_count_down seconds with 1000 ms ticks; with a count of 60 it runs
        // 60000 ms, and a tick at 58990 ms left shows "58" because the integer division rounds
        // down.
        countDownTimer =
                new CountDownTimer(
                        ResourceUtils.getInteger(ResourceUtils.getResId("sms_count_down", "integer")) * 1000,
                        1000) {
                    @Override
                    public void onFinish() {
                        restoreGetCodeButton(originWidth);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        getCodeBtn.setText("" + millisUntilFinished / 1000);
                    }
                };
        countDownTimer.start();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing a resource id makes the TextView load the bind_phone string itself.
        titleTv.setText(ResourceUtils.getResId("bind_phone", "string"));
        if(backIv != null) {
            backIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResId("finish_btn", "id")) {
            // Only the country code and the uid from the argument account are passed; the phone
            // number and code are available to the presenter through getFullPhone and getSmsCode.
            presenter.submitBind(getCountryCode(), accountInfo.getUid());

        } else if (v.getId() == ResourceUtils.getResId("get_verification_code_btn", "id")) {
            presenter.requestVerificationCode();
        } else if (v.getId() == ResourceUtils.getResId("close_bing_phone_iv", "id") || v.getId() == ResourceUtils.getResId("wy_phone_spinner", "id")) {
            // Closing also goes through handleRealNameAction, so skipping the bind can still lead
            // to the real-name page instead of closing.
            handleRealNameAction();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountInfo = getArguments().getParcelable(ResourceUtils.getString(ResourceUtils.getResId("key_account_info", "string")));
            realNameAction = getArguments().getString(ResourceUtils.getString(ResourceUtils.getResId("wy_real_name_action", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onTick and onFinish from touching the button after its view is gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Swallow the back key so the page cannot be dismissed
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP back event is consumed; ACTION_DOWN and all other keys return
                // false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setPresenter(Object presenter) {
        // Casts the generic presenter; an object of any other type throws ClassCastException here.
        setBindPresenter((BindPhoneContract.BindPhonePresenter) presenter);
    }
}
