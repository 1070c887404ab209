/*
 * Hosts the SDK login flow as one dialog fragment over the game's activity. show stores the mode,
 * account and action, and onViewCreated uses them to pick the first screen placed in content_fl.
 * The inner screens call the static helpers showFirstLogin, back and showNextStep to move between
 * steps through the child fragment manager. showNextStep ends the flow by asking SdkMainController
 * to dismiss the dialog. One instance is shared until dismiss or a failed show drops it, so the
 * fields set in show must be in place before the fragment's view is created.
 */
package com.lorlenix.wygamesdk.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.account.AccountCursor;
import com.lorlenix.wygamesdk.account.AccountDao;
import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginModel;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenter;
import com.lorlenix.wygamesdk.login.phone.again.PhoneLoginAgainFragment;
import com.lorlenix.wygamesdk.login.phone.again.PhoneLoginAgainPresenter;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneModelImpl;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhonePresenterImpl;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdFragment;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdModelImpl;
import com.lorlenix.wygamesdk.login.wyaccount.changepwd.ChangePwdPresenterImpl;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

/**
 * 登录弹窗：挂在游戏 Activity 上，各登录页面替换进 content_fl。
 * 模式："0" 登录（本机最近的账号是手机账号时先进入手机号再次登录页），"1" 切换账号，"2" 修改密码，
 * "3" 绑定手机，"4" 为给定账号绑定手机（bindAction 为服务器的 action，如 "mobile" / "mobile_must"）。
 */
public class LoginViewDialogFrame extends BaseDialogFragment {
    /**
     * 弹窗是否在显示，由 SdkMainController.showLoginDialog 置位，dismissLoginDialog 清除
     */
    public static volatile boolean showing = false;
    /**
     * Lazily built shared dialog. It is reset to null on dismiss and on a failed show, so the next
     * flow starts with fresh fields.
     */
    private static volatile LoginViewDialogFrame instance;

    /**
     * Read only in onViewCreated, so show must assign it before the fragment is shown; values
     * other than "1" to "4" fall to the login case.
     */
    private String mode = "0";
    private AccountInfo accountInfo;
    private String bindAction;

    public static LoginViewDialogFrame getInstance() {
        if (instance == null) {
            synchronized (LoginViewDialogFrame.class) {
                if (instance == null) {
                    instance = new LoginViewDialogFrame();
                }
            }
        }
        return instance;
    }

    /**
     * activity 为空时用 SdkMainController.currentActivity；两者都为空则不显示并清除 showing。
     */
    public void show(Activity activity, String mode, AccountInfo accountInfo, String bindAction) {
        // Fields are assigned before showing because onViewCreated, which runs after the fragment
        // is attached, reads them.
        this.mode = mode;
        this.accountInfo = accountInfo;
        this.bindAction = bindAction;
        Activity host = activity != null ? activity : SdkMainController.currentActivity;
        if (host == null) {
            LogUtils.e("登录弹窗没有可用的 Activity");
            showing = false;
            instance = null;
            return;
        }
        // Not cancelable, so a back press or an outside tap cannot close the dialog; only dismiss
        // does.
        setCancelable(false);
        show(host.getFragmentManager(), "login");
    }

    /**
     * 关闭弹窗并丢弃单例，下次 getInstance 得到新的弹窗
     */
    @Override
    public void dismiss() {
        // getFragmentManager is null when the dialog is not attached, and dismissing is then
        // skipped. Dismissing with state loss allowed avoids a crash when the host has already
        // saved its state.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, ResourceUtils.getResId("TransparentTheme", "style"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.getResId("wy_dialog_login", "layout"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore, the child fragment manager brings back its own screens, so adding a
        // first screen again would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        switch (mode) {
            case "1":
                showFirstLogin(fm, true);
                break;
            case "2":
                ChangePwdFragment changePwdFragment = ChangePwdFragment.newInstance();
                new ChangePwdPresenterImpl(changePwdFragment, new ChangePwdModelImpl());
                setContent(fm, changePwdFragment);
                break;
            case "3":
                // 当前登录的账号，绑定后没有后续 action，直接关闭
                BindPhoneFragment bindPhoneFragment = BindPhoneFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putParcelable(key("key_account_info"),
                        new AccountInfo(SdkConfig.uid, "", "", SdkConfig.token, "", "", 0L));
                bundle.putString(key("wy_real_name_action"), ""); // 可关闭，无后续 action
                bindPhoneFragment.setArguments(bundle);
                new BindPhonePresenterImpl(bindPhoneFragment, new BindPhoneModelImpl());
                setContent(fm, bindPhoneFragment);
                break;
            case "4":
                setContent(fm, askBindPhone(accountInfo, bindAction));
                break;
            default:
                // The phone-again screen is used only when the newest stored account has a phone
                // number and its login type equals the login_type_phone_verification_code text;
                // otherwise the normal first screen is shown.
                AccountInfo last = lastAccount();
                if (last != null && !TextUtils.isEmpty(last.getPhone()) && last.getLoginType().equals(
                        ResourceUtils.getString(ResourceUtils.getResId("login_type_phone_verification_code", "string")))) {
                    PhoneLoginAgainFragment againFragment = new PhoneLoginAgainFragment();
                    Bundle args = new Bundle();
                    args.putString(key("key_phone_num"), last.getPhone());
                    againFragment.setArguments(args);
                    new PhoneLoginAgainPresenter(againFragment, last);
                    setContent(fm, againFragment);
                } else {
                    showFirstLogin(fm, false);
                }
                break;
        }
    }

    /**
     * Bundle keys are themselves string resources, so the sender and the receiving fragment must
     * look up the same resource names.
     */
    private static String key(String name) {
        return ResourceUtils.getString(ResourceUtils.getResId(name, "string"));
    }

    /**
     * 最近一次登录的账号（按时间倒序的第一行），没有则为 null
     */
    private static AccountInfo lastAccount() {
        AccountCursor cursor = new AccountCursor(AccountDao.queryAccounts());
        try {
            // The cursor is closed in finally, including when no row exists and null is returned.
            return cursor.moveToFirst() ? cursor.getAccountInfo() : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 不进回退栈地替换 content_fl 的内容（弹窗的第一屏）
     */
    private static void setContent(FragmentManager fm, Fragment fragment) {
        // No back stack entry is added, so back() on a first screen finds an empty stack and shows
        // the login home. commitAllowingStateLoss avoids an exception when the activity state is
        // already saved.
        fm.beginTransaction().replace(ResourceUtils.getResId("content_fl", "id"), fragment).commitAllowingStateLoss();
    }

    /**
     * 显示登录首页；switchAccount 为 true 时带上 isSwitchAccount 参数
     */
    public static void showFirstLogin(FragmentManager fm, boolean switchAccount) {
        FirstLoginFragment fragment = FirstLoginFragment.newInstance();
        if (switchAccount) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSwitchAccount", true);
            fragment.setArguments(bundle);
        }
        new FirstLoginPresenter(fragment, new FirstLoginModel());
        setContent(fm, fragment);
    }

    /**
     * 返回上一屏；没有回退栈时回到登录首页
     */
    public static void back(FragmentManager fm) {
        // With an empty stack, the current screen is replaced by the login home instead of the
        // dialog closing.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            showFirstLogin(fm, false);
        }
    }

    private static AskBindPhoneFragment askBindPhone(AccountInfo info, String action) {
        AskBindPhoneFragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(key("key_account_info"), info);
        bundle.putString(key("wy_real_name_action"), action);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 登录成功后按服务器的 action 走下一步（与 PhoneLoginPresenter 相同）：需要绑定手机时进入绑定询问页，
     * 非必绑且用户 24 小时内选过不再提醒则跳过；需要实名时进入实名页（_must 为强制）；否则关闭弹窗。
     * action 形如 "mobile"、"mobile_must&real_name"、"real_name_must"。
     */
    public static void showNextStep(FragmentManager fm, AccountInfo info, String action) {
        // skipMobile is true only when the action lacks "mobile_must", the no-remind flag is set,
        // and key_no_remind_again_time is less than 86,400,000 ms old. Example: for action
        // "mobile&real_name" with no-remind chosen two hours ago, binding is skipped and the
        // real-name page opens with wy_is_coerce false. After 25 hours, the bind prompt shows
        // again.
        boolean skipMobile = !action.contains("mobile_must")
                && SpUtils.getInstance().getBoolean(key("key_no_remind_again"), false)
                && System.currentTimeMillis() - SpUtils.getInstance().getLong("key_no_remind_again_time") < 24 * 60 * 60 * 1000;
        if (action.contains("mobile") && !skipMobile) {
            FragmentUtils.showFragment(fm, askBindPhone(info, action), ResourceUtils.getResId("content_fl", "id"));
        } else if (action.contains("real_name")) {
            RealNameFragment fragment = new RealNameFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(key("key_account_info"), info);
            bundle.putBoolean(key("wy_is_coerce"), action.endsWith("real_name_must"));
            fragment.setArguments(bundle);
            FragmentUtils.showFragment(fm, fragment, ResourceUtils.getResId("content_fl", "id"));
        } else {
            SdkMainController.dismissLoginDialog();
        }
    }
}
