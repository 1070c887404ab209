/*
 * Asks a user who just logged in whether to bind a phone number, and routes on the realNameAction
 * string from the arguments. onCreate reads the account and the action before the view exists.
 * initViews jumps straight to BindPhoneFragment when the action contains "mobile_must"; otherwise
 * the user can bind, continue, or tick "do not remind again". Continuing may open
 * RealNameFragment, optional or coerced, or close the login dialog. The tick state is persisted
 * through SpUtils in onDestroy, together with a timestamp when ticked.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class AskBindPhoneFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout bindPhoneLayout;
    private ImageView noRemindIv;
    private TextView bindPhoneBtn;
    private TextView continueLoginBtn;
    private LinearLayout noRemindLl;

    /**
     * Both this and realNameAction are read from the arguments in onCreate and stay null when none
     * were passed.
     */
    private AccountInfo accountInfo;
    /**
     * Reset to false in onActivityCreated, flipped by toggleNoRemindAgain and saved in onDestroy.
     */
    private boolean noRemindAgain = false;
    private String realNameAction;


    public AskBindPhoneFragment(){
    }

    /**
     * Reads realNameAction, which onCreate takes from the arguments before onCreateView calls
     * this; it is null when the fragment has no arguments.
     */
    private void initViews(View view) {
        bindPhoneLayout = view.findViewById(ResourceUtils.getResId("wy_bind_phone_rl", "id"));
        noRemindIv = view.findViewById(ResourceUtils.getResId("no_remind_again_iv", "id"));
        bindPhoneBtn = view.findViewById(ResourceUtils.getResId("bind_phone_btn", "id"));
        continueLoginBtn = view.findViewById(ResourceUtils.getResId("continue_login_btn", "id"));
        noRemindLl = view.findViewById(ResourceUtils.getResId("no_remind_again_ll", "id"));

        bindPhoneBtn.setOnClickListener(this);
        continueLoginBtn.setOnClickListener(this);
        noRemindLl.setOnClickListener(this);

        // Binding is mandatory: skip the prompt and go straight to binding
        if(realNameAction != null && realNameAction.contains("mobile_must")){
            // The switch to the binding page happens while onCreateView is still building this
            // view; the styling below still runs on it.
            openBindPhone();
        }

        ViewUtils.applyLayoutStyle(bindPhoneLayout);
        ViewUtils.applyButtonStyle(continueLoginBtn);
        ViewUtils.applyButtonStyle(bindPhoneBtn);
    }

    /**
     * Forwards the account and realNameAction under the same keys BindPhoneFragment reads in its
     * onCreate, so that page can apply the same "mobile_must" and real-name rules; its presenter
     * is created here and not kept.
     */
    private void openBindPhone(){


        BindPhoneFragment bindPhoneFragment = BindPhoneFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("key_account_info", "string")), accountInfo);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResId("wy_real_name_action", "string")), realNameAction);
        bindPhoneFragment.setArguments(bundle);
        new BindPhonePresenterImpl(bindPhoneFragment, new BindPhoneModelImpl());

        FragmentUtils.showFragment(getFragmentManager(), bindPhoneFragment,
                ResourceUtils.getResId("content_fl", "id"));
    }



    /**
     * Only two actions open the real-name page: "mobile&real_name" as optional and
     * "mobile&real_name_must" as coerced. "mobile", null, empty and any other value close the
     * login dialog. Values containing "mobile_must" would fall to the default, but initViews has
     * already sent those to the binding page.
     */
    private void handleContinueLogin() {
        if(realNameAction != null && !realNameAction.equals("")) {
            switch (realNameAction) {
                case "mobile":
                    break;
                case "mobile&real_name":
                    openRealName(accountInfo, false);
                    return;
                case "mobile&real_name_must":
                    openRealName(accountInfo, true);
                    return;
                default:
                    break;
            }
        }
        exitLogin();
    }

    /**
     * Keeps the flag and the checkbox icon in step; each click flips both.
     */
    private void toggleNoRemindAgain() {
        if (noRemindAgain) {
            noRemindAgain = false;
            noRemindIv.setImageResource(ResourceUtils.getResId("wy_iv_unselected", "drawable"));
        } else {
            noRemindAgain = true;
            noRemindIv.setImageResource(ResourceUtils.getResId("wy_iv_selected", "drawable"));
        }
    }

    /**
     * isCoerce is stored under the wy_is_coerce key and is true only for the "_must" real-name
     * variant.
     */
    public void openRealName(AccountInfo accountInfo, boolean isCoerce) {
        RealNameFragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("key_account_info", "string")), accountInfo);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_is_coerce", "string")), isCoerce);
        fragment.setArguments(bundle);
        FragmentUtils.showFragment(getFragmentManager(), fragment,
                ResourceUtils.getResId("content_fl", "id"));
    }

    /**
     * Closes the whole login dialog, not just this page.
     */
    public void exitLogin() {
        SdkMainController.dismissLoginDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts unticked every time the activity is created, so a recreated view never shows a
        // stale tick.
        noRemindAgain = false;
        noRemindIv.setImageResource(ResourceUtils.getResId("wy_iv_unselected", "drawable"));
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == ResourceUtils.getResId("bind_phone_btn", "id")) {
            openBindPhone();

        } else if (v.getId() == ResourceUtils.getResId("continue_login_btn", "id")) {
            handleContinueLogin();

        } else if (v.getId() == ResourceUtils.getResId("no_remind_again_ll", "id")) {
            toggleNoRemindAgain();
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

        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_ask_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Written on every destroy, so leaving with the box unticked stores false and replaces an
        // earlier true.
        SpUtils.getInstance().put(ResourceUtils.getString( ResourceUtils.getResId("key_no_remind_again", "string")),
                noRemindAgain);

        // The time is stored only when ticked, under a literal key rather than a string resource;
        // an unticked exit leaves any earlier timestamp in place.
        if (noRemindAgain)
            SpUtils.getInstance()
                    .put("key_no_remind_again_time",
                            System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or it receives no key events for the
        // listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Swallow the back key so the prompt cannot be dismissed
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP back event is consumed; ACTION_DOWN and every other key
                // return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }
}
