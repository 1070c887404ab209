package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lorlenix.standin.StandInGameServer;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.account.AccountDao;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.utils.EncryptUtil;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login by type, the server's actions after login, logout / switch account, mobile bind and password change. */
public class AccountFlowTest extends SdkTestBase {

    /** SDK statics outlive a test: no dialog, nobody logged in, remembered login and reminders as on a fresh start. */
    @Before
    public void freshState() {
        SdkMainController.dismissLoginDialog();
        WyGame.logout();
        WyGame.setSwitchAccountListener(null);
        SdkConfig.rememberLogin = true;
        SpUtils.getInstance().put(str("key_no_remind_again"), false);
    }

    private static String str(String name) {
        return ResourceUtils.getString(ResourceUtils.getResId(name, "string"));
    }

    private boolean shown(String id) {
        View v = view(id);
        return v != null && v.isShown();
    }

    private void waitShown(String id) {
        waitFor(id, () -> shown(id));
    }

    private void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void waitClosed() {
        waitFor("login dialog closed", () -> !LoginViewDialogFrame.showing);
    }

    private static AccountInfo stored() {
        return ResourceUtils.getAccountInfo();
    }

    /** Opens the login dialog (mode "0") and registers or logs in an account on its account screen. */
    private Result<LoginInfo> dialogAccount(String name, String pwd, boolean register) {
        Result<LoginInfo> r = new Result<>();
        WyGame.login(activity, "0", r);
        waitShown("wk_account_login_iv");
        accountScreen(name, pwd, register);
        return r;
    }

    private void accountScreen(String name, String pwd, boolean register) {
        tap("wk_account_login_iv");
        if (register) tap("wy_account_switch_tv");
        type("wy_account_et", name);
        type("wy_account_pwd_et", pwd);
        tap("wy_account_submit_btn");
    }

    /** On the bind-phone screen: asks for the SMS code and submits the one the server issued (or a wrong one). */
    private void bindPhone(String phone, boolean rightCode) {
        waitShown("get_verification_code_btn");
        String before = StandInGameServer.lastSmsCode("+66" + phone);
        type("phone_num_et", phone);
        tap("get_verification_code_btn");
        waitFor("sms code", () -> StandInGameServer.lastSmsCode("+66" + phone) != null && !StandInGameServer.lastSmsCode("+66" + phone).equals(before));
        type("verification_code_et", rightCode ? StandInGameServer.lastSmsCode("+66" + phone) : "000000x");
        tap("finish_btn");
    }

    @Test
    public void loginByTypeDialogVisitorTokenAndFacebook() {
        initSdk();
        Result<LoginInfo> none = new Result<>();
        WyGame.login(activity, "3", none);
        assertEquals("token login without a stored account", str("login_fail"), await(none).error);

        Result<LoginInfo> dialog = new Result<>();
        WyGame.login(activity, "0", dialog);
        waitShown("visitor_login_iv");
        assertNull(dialog.state);
        SdkMainController.dismissLoginDialog();

        LoginInfo visitor = loginAsVisitor();
        assertEquals(visitor.getToken(), stored().getToken());

        Result<LoginInfo> token = new Result<>();
        WyGame.login(activity, "3", token);
        assertEquals(token.error, "ok", await(token).state);
        assertEquals(visitor.getUid(), token.value.getUid());
        assertNotEquals(visitor.getToken(), token.value.getToken());
        assertEquals(token.value.getToken(), stored().getToken());

        // a stale stored token: the server answers "relogin" and the SDK logs in again with the stored account
        AccountDao.updateToken(visitor.getUid(), "stale");
        Result<LoginInfo> relogin = new Result<>();
        WyGame.login(activity, "3", relogin);
        assertEquals(relogin.error, "ok", await(relogin).state);
        assertEquals(visitor.getUid(), relogin.value.getUid());
        assertEquals(relogin.value.getToken(), stored().getToken());
        assertEquals(relogin.value.getToken(), SdkConfig.token);
        // ... and when that second login is refused too, the game gets the server's answer
        AccountDao.updateToken(visitor.getUid(), "stale");
        AccountDao.updatePassword(visitor.getUid(), EncryptUtil.encrypt("not-the-password"));
        Result<LoginInfo> refused = new Result<>();
        WyGame.login(activity, "3", refused);
        assertEquals("wrong account or password", await(refused).error);

        Result<LoginInfo> fb = new Result<>();
        WyGame.login(activity, "2", fb);
        assertEquals(fb.error, "ok", await(fb).state);
        assertNotEquals(visitor.getUid(), fb.value.getUid());
        assertEquals("1", fb.value.getFbBind());
        assertFalse(fb.value.getFbUid().isEmpty());
        assertEquals(str("wy_login_type_fb"), stored().getLoginType());
        // the Facebook account by token while no Facebook token is held: the answer waits for Facebook, then is this login's
        AccessToken.setCurrentAccessToken(null);
        Result<LoginInfo> fbByToken = new Result<>();
        WyGame.login(activity, "3", fbByToken);
        assertEquals(fbByToken.error, "ok", await(fbByToken).state);
        assertEquals(fb.value.getUid(), fbByToken.value.getUid());
        assertNotEquals(fb.value.getToken(), fbByToken.value.getToken());
        assertEquals(stored().getToken(), fbByToken.value.getToken());
    }

    @Test
    public void serverActionsAskBindPhoneAndRealName() {
        initSdk();
        // optional: ask to bind (skippable, "don't remind again" for 24 h), then an optional real-name check
        server.actions.put("mobile", "0");
        server.actions.put("real_name", "0");
        Result<LoginInfo> opt = dialogAccount("optional1", "pass1234", true);
        assertEquals(opt.error, "ok", await(opt).state);
        assertEquals("mobile&real_name", opt.value.getAction());
        waitShown("continue_login_btn");
        tap("no_remind_again_ll");
        tap("continue_login_btn");
        waitShown("wy_real_name_close_tv");
        tap("wy_real_name_close_tv");
        waitClosed();

        Result<LoginInfo> again = dialogAccount("optional1", "pass1234", false);
        await(again);
        waitShown("wy_real_name_submit_btn");
        assertFalse("bind prompt skipped within 24 h", shown("continue_login_btn"));
        tap("wy_real_name_close_tv");
        waitClosed();

        SpUtils.getInstance().put("key_no_remind_again_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        Result<LoginInfo> later = dialogAccount("optional1", "pass1234", false);
        await(later);
        waitShown("continue_login_btn");
        SdkMainController.dismissLoginDialog();

        // forced: the bind page opens at once and neither page can be closed; "don't remind again" does not apply
        SpUtils.getInstance().put(str("key_no_remind_again"), true);
        SpUtils.getInstance().put("key_no_remind_again_time", System.currentTimeMillis());
        server.actions.put("mobile", "1");
        server.actions.put("real_name", "1");
        Result<LoginInfo> must = dialogAccount("forced1", "pass1234", true);
        assertEquals(must.error, "ok", await(must).state);
        assertEquals("mobile_must&real_name_must", must.value.getAction());
        bindPhone("812345678", false);
        waitToast("wrong verification code");
        assertFalse(shown("close_bing_phone_iv"));
        bindPhone("812345679", true);
        waitShown("wy_real_name_submit_btn");
        assertFalse(shown("wy_real_name_close_tv"));
        type("wy_real_name_et", "Test Person");
        type("wy_id_number_et", "1234");
        tap("wy_real_name_submit_btn");
        waitToast("invalid id number");
        assertTrue(LoginViewDialogFrame.showing);
        type("wy_id_number_et", "11010519491231002X");
        tap("wy_real_name_submit_btn");
        waitClosed();

        // the server now knows the phone and the real name: the next login has no actions
        Result<LoginInfo> done = new Result<>();
        WyGame.login(activity, "3", done);
        assertEquals(done.error, "ok", await(done).state);
        assertEquals(must.value.getUid(), done.value.getUid());
        assertEquals("", done.value.getAction());
    }

    @Test
    public void logoutAndSwitchAccount() {
        Result<String> bind = new Result<>();
        initSdk();
        LoginInfo first = loginAsVisitor();
        WyGame.logout();
        waitToast(str("please_login_exit"));
        assertEquals("", SdkConfig.uid);
        WyGame.mobileBind(activity, "", bind);
        assertEquals(str("please_login_first"), await(bind).error);
        // a plain logout keeps the stored account for token login
        Result<LoginInfo> back = new Result<>();
        WyGame.login(activity, "3", back);
        assertEquals(back.error, first.getUid(), await(back).value.getUid());

        Result<LoginInfo> login = dialogAccount("switcher", "pass1234", true);
        assertEquals(login.error, "ok", await(login).state);
        assertNotEquals(first.getUid(), login.value.getUid());
        waitClosed();
        WyGame.switchAccount();
        waitShown("visitor_login_iv");
        String switcher = login.value.getUid();
        // the player logs in to another account on the switch-account dialog; the game hears of it by its login callback
        tap("visitor_login_iv");
        tap("wy_visitor_login_btn");
        waitFor("switched", () -> !switcher.equals(login.value.getUid()));
        waitClosed();
        assertEquals(login.value.getUid(), SdkConfig.uid);

        // after a switch the stored account is not used for token login
        Result<LoginInfo> token = new Result<>();
        WyGame.login(activity, "3", token);
        assertEquals(str("login_fail"), await(token).error);
        // no switch dialog for a player who is not logged in
        WyGame.logout();
        WyGame.switchAccount();
        waitToast(str("please_login_first"));
        assertFalse(LoginViewDialogFrame.showing);
    }

    @Test
    public void mobileBindAndBindPhoneModes() {
        initSdk();
        LoginInfo visitor = loginAsVisitor();
        Result<String> bind = new Result<>();
        WyGame.mobileBind(activity, "", bind);
        waitShown("bind_phone_btn");
        tap("bind_phone_btn");
        bindPhone("811112222", false);
        waitFor("bind refused", () -> bind.state != null);
        assertEquals("wrong verification code", bind.error);
        bindPhone("811112222", true);
        waitFor("bind ok", () -> "ok".equals(bind.state));
        assertEquals(str("bind_phone_succcess"), bind.value);
        waitClosed();

        // mode "3" (user centre): the bind page at once, closable
        SdkMainController.loginMode3();
        waitShown("close_bing_phone_iv");
        tap("close_bing_phone_iv");
        waitClosed();

        // the bind prompt opened without arguments, then the bind page without an action: both open and close the dialog
        SdkMainController.loginMode3();
        waitShown("close_bing_phone_iv");
        FragmentUtils.replaceFragment(LoginViewDialogFrame.getInstance().getChildFragmentManager(),
                new AskBindPhoneFragment(), ResourceUtils.getResId("content_fl", "id"));
        waitShown("bind_phone_btn");
        tap("bind_phone_btn");
        waitShown("close_bing_phone_iv");
        tap("close_bing_phone_iv");
        waitClosed();

        // the server bound the phone to this account: its next login asks for nothing
        server.actions.put("mobile", "1");
        Result<LoginInfo> token = new Result<>();
        WyGame.login(activity, "3", token);
        assertEquals(token.error, "ok", await(token).state);
        assertEquals(visitor.getUid(), token.value.getUid());
        assertEquals("", token.value.getAction());
    }

    @Test
    public void changePasswordThenLoginWithTheNewOne() {
        initSdk();
        Result<LoginInfo> login = dialogAccount("changer", "oldpass1", true);
        assertEquals(login.error, "ok", await(login).state);
        waitClosed();
        String oldToken = login.value.getToken();
        int[] logouts = {0};
        WyGame.setSwitchAccountListener(() -> logouts[0]++);

        SdkMainController.loginMode2();
        waitShown("wy_old_pwd_tv");
        assertEquals("changer", ((TextView) view("wy_account_tv")).getText().toString());
        type("wy_old_pwd_tv", "wrongpass");
        type("wy_new_pwd_tv", "newpass1");
        tap("finish_btn");
        waitToast("wrong old password");
        type("wy_old_pwd_tv", "oldpass1");
        type("wy_new_pwd_tv", "new");
        tap("finish_btn");
        waitToast(str("pwd_length"));
        type("wy_new_pwd_tv", "newpass1");
        tap("finish_btn");
        waitFor("logout told", () -> logouts[0] == 1);
        assertEquals(EncryptUtil.encrypt("newpass1"), stored().getPwd());

        // then the switch-account dialog: the old password is refused, the new one logs in
        waitShown("wk_account_login_iv");
        accountScreen("changer", "oldpass1", false);
        waitToast("wrong account or password");
        type("wy_account_pwd_et", "newpass1");
        tap("wy_account_submit_btn");
        waitFor("login with the new password", () -> !oldToken.equals(login.value.getToken()));
        assertEquals(login.value.getUid(), SdkConfig.uid);
        waitClosed();
    }
}
