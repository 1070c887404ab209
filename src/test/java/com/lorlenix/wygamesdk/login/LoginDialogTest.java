/*
 * Drives the login dialog of WyGame.login(activity, cb) through taps and typing on views found by
 * resource id name, against the StandInGameServer held in the base class's server field.
 * openDialog starts each flow and waits for the first screen; loggedIn checks the callback, the
 * closed dialog and a visible float ball; toast waits for a text and then forgets it. Google and
 * LINE sign-in activities are built with Robolectric and their results handed back by complete,
 * and closeDialog dismisses the dialog after each test.
 */
package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;
import com.lorlenix.standin.StandInGameServer;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.fusion.GoogleLoginActivity;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login dialog of WyGame.login(activity, cb), used as a new player uses it. */
public class LoginDialogTest extends SdkTestBase {

    @After
    public void closeDialog() {
        // Runs after every test, failed ones included, so each test starts with no login dialog
        // open.
        SdkMainController.dismissLoginDialog();
    }

    private static String str(String name) {
        return ResourceUtils.getString(ResourceUtils.getResId(name, "string"));
    }

    /** Inits once and opens the login dialog on its first screen. */
    private Result<LoginInfo> openDialog(boolean init) {
        // After a logout the dialog is reopened without a second init.
        if (init) initSdk();
        Result<LoginInfo> login = new Result<>();
        WyGame.login(activity, login);
        // The first screen counts as shown once visitor_login_iv exists.
        waitFor("login dialog", () -> view("visitor_login_iv") != null);
        return login;
    }

    private String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** Waits for the toast and forgets it. */
    private void toast(String expected) {
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting matters when the same text is expected again: in the agreement loop each of
        // the four taps must show its own wy_please_check_agreement toast, not match the one
        // before.
        ShadowToast.reset();
    }

    /** The game got LoginInfo, the dialog closed and the float ball shows. */
    private LoginInfo loggedIn(Result<LoginInfo> login) {
        assertEquals(login.error, "ok", await(login).state);
        assertFalse(login.value.getUid().isEmpty());
        assertFalse(login.value.getToken().isEmpty());
        assertFalse(LoginViewDialogFrame.showing);
        ViewGroup content = activity.findViewById(android.R.id.content);
        boolean ball = false;
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            // The ball must be visible, not only attached to the content view.
            ball |= v instanceof FloatingMagnetView && v.getVisibility() == View.VISIBLE;
        }
        assertTrue("float ball shown", ball);
        return login.value;
    }

    @Test
    public void visitorIsRegisteredThenTheStoredVisitorLogsInByToken() {
        Result<LoginInfo> login = openDialog(true);
        tap("visitor_login_iv");
        // A first visitor sees wy_visitor_new; after logout the label starts with
        // wy_visitor_account, and the same uid logs in with a new token.
        assertEquals(str("wy_visitor_new"), text("wy_visitor_account_tv"));
        tap("wy_visitor_login_btn");
        LoginInfo first = loggedIn(login);

        WyGame.logout();
        login = openDialog(false);
        tap("visitor_login_iv");
        assertTrue(text("wy_visitor_account_tv").startsWith(str("wy_visitor_account")));
        tap("wy_visitor_login_btn");
        LoginInfo again = loggedIn(login);
        assertEquals(first.getUid(), again.getUid());
        assertNotEquals(first.getToken(), again.getToken());
    }

    @Test
    public void accountIsRegisteredThenLogsInAndBadInputIsRefused() {
        Result<LoginInfo> login = openDialog(true);
        tap("wk_account_login_iv");
        assertEquals(str("wy_login_account_title"), text("wy_account_title_tv"));
        tap("wy_account_switch_tv");
        assertEquals(str("wy_login_register_title"), text("wy_account_title_tv"));
        type("wy_account_et", "player1");
        // A five-character password is refused with pwd_length and the callback stays unset;
        // "secret12", eight characters, is accepted.
        type("wy_account_pwd_et", "12345");
        tap("wy_account_submit_btn");
        toast(str("pwd_length"));
        type("wy_account_pwd_et", "secret12");
        tap("wy_account_submit_btn");
        String uid = loggedIn(login).getUid();

        WyGame.logout();
        login = openDialog(false);
        tap("wk_account_login_iv");
        type("wy_account_et", "player1");
        type("wy_account_pwd_et", "wrong99");
        tap("wy_account_submit_btn");
        toast("wrong account or password");
        // A wrong password only shows a toast; the callback stays unset so the player can retry.
        assertNull(login.state);
        type("wy_account_pwd_et", "secret12");
        tap("wy_account_submit_btn");
        assertEquals(uid, loggedIn(login).getUid());
    }

    /** On the phone or recover screen: asks for a code for the number and returns the code the server issued. */
    private String sendCode(String phone) {
        type("phone_num_et", phone);
        tap("get_verification_code_btn");
        toast(str("verification_code_sent"));
        // The typed digits are looked up with "+66" in front of them.
        return StandInGameServer.lastSmsCode("+66" + phone);
    }

    @Test
    public void phoneLoginTakesTheIssuedSmsCodeAndRefusesAWrongOne() throws Exception {
        Result<LoginInfo> login = openDialog(true);
        tap("wy_mobile_login_iv");
        type("phone_num_et", "12");
        tap("get_verification_code_btn");
        toast(str("please_enter_the_correct_phone_number"));
        String code = sendCode("812345678");
        // Whichever of "000000" and "000001" differs from the issued code is typed, so this guess
        // is always wrong.
        type("verification_code_et", code.equals("000000") ? "000001" : "000000");
        tap("login_btn");
        toast("wrong verification code");
        assertNull(login.state);
        // The port is kept so the restarted server answers at the address the SDK already uses.
        int port = Uri.parse(server.baseUrl()).getPort();
        server.stop(); // the connection fails: the player is told and can try again
        tap("login_btn");
        toast(str("login_fail_please_check_network"));
        assertNull(login.state);
        server = StandInGameServer.start(port);
        // After the restart a new code is requested and typed.
        type("verification_code_et", sendCode("812345678"));
        tap("login_btn");
        loggedIn(login);
    }

    @Test
    public void forgotPasswordRecoversByPhoneThenTheNewPasswordLogsIn() {
        String phone = "812345678";
        Result<LoginInfo> login = openDialog(true);
        tap("wy_mobile_login_iv");
        type("verification_code_et", sendCode(phone));
        tap("login_btn");
        loggedIn(login);
        WyGame.logout();
        // Deleting wy_account.db drops the locally stored accounts, so this player can get back in
        // only through recovery.
        activity.deleteDatabase("wy_account.db"); // the player comes back on another device

        login = openDialog(false);
        tap("wy_forget_pwd_contact_customer");
        assertTrue(text("wy_forget_contact_tv").contains("+1 555 0100"));
        tap("wy_forget_phone_recover_btn");
        // A back key-up on the dialog is run by idling the looper; the recover button must then be
        // tapped again.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        tap("wy_forget_phone_recover_btn"); // back left the recover page for the one before
        type("verification_code_et", sendCode(phone));
        type("pwd_et", "newpass1");
        tap("finish_btn");
        toast(str("recover_pwd_successs"));
        String account = text("wy_account_tv");
        // The recovery result shows the new password in plain text beside the account name.
        assertEquals("newpass1", text("wy_password_tv"));
        tap("return_login_btn");
        // return_login_btn opens the account screen with the recovered account already filled in.
        assertEquals(account, text("wy_account_et"));
        type("wy_account_pwd_et", "newpass1");
        tap("wy_account_submit_btn");
        loggedIn(login);
    }

    @Test
    public void agreementPagesShowAndAnUncheckedPrivacyBoxBlocksLogin() {
        Result<LoginInfo> login = openDialog(true);
        tap("wy_user_privacy_select_tv");
        assertEquals(str("wy_user_privacy_title"), text("wy_agreement_title_tv"));
        assertTrue(text("wy_agreement_content_tv").startsWith("Privacy Policy"));
        tap("wy_agreement_back_btn");
        tap("wy_user_agreement_select_tv");
        assertEquals(str("wy_user_agreement_title"), text("wy_agreement_title_tv"));
        assertTrue(text("wy_agreement_content_tv").startsWith("User Agreement"));
        tap("wy_agreement_back_btn");

        // With the privacy box unchecked every entry, Google included, shows the agreement toast,
        // stays on the first screen and starts no activity.
        tap("wy_user_privacy_select_iv"); // uncheck
        for (String entry : new String[]{"visitor_login_iv", "wk_account_login_iv", "wy_mobile_login_iv", "wy_google_iv"}) {
            tap(entry);
            toast(str("wy_please_check_agreement"));
            assertTrue(view("visitor_login_iv").isShown());
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        tap("wy_user_privacy_select_iv"); // check again
        tap("visitor_login_iv");
        tap("wy_visitor_login_btn");
        loggedIn(login);
    }

    @Test
    public void facebookGoogleAndLineButtonsLogInThroughTheirStandIns() {
        Result<LoginInfo> login = openDialog(true);
        tap("wy_facebook_iv");
        LoginInfo fb = loggedIn(login);
        assertEquals("1", fb.getFbBind());
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), fb.getFbUid());
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), fb.getFbToken());

        WyGame.logout();
        login = openDialog(false);
        tap("wy_google_iv");
        // The Google button starts GoogleLoginActivity for a result with GOOGLE_SIGNIN; that
        // activity in turn starts SignInHubActivity.
        ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleLoginActivity.GOOGLE_SIGNIN, google.requestCode);
        GoogleLoginActivity googleActivity = Robolectric.buildActivity(GoogleLoginActivity.class, google.intent).setup().get();
        complete(googleActivity, SignInHubActivity.class);
        String googleUid = loggedIn(login).getUid();
        assertTrue(googleActivity.isFinishing());

        WyGame.logout();
        login = openDialog(false);
        tap("wy_line_iv");
        // LINE sign-in is started from the game activity itself.
        complete(activity, LineAuthenticationActivity.class);
        // Facebook, Google and LINE each log in to a different account.
        assertNotEquals(googleUid, loggedIn(login).getUid());
        assertNotEquals(fb.getUid(), login.value.getUid());
    }

    /** Runs the sign-in activity the caller started, as the stand-in does, and hands its result back. */
    private void complete(Activity caller, Class<? extends Activity> signIn) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // The started component must be the expected sign-in class before it is built.
        assertEquals(signIn.getName(), request.intent.getComponent().getClassName());
        ShadowActivity done = shadowOf(Robolectric.buildActivity(signIn, request.intent).setup().get());
        // receiveResult delivers the sign-in activity's result code and intent to the caller as an
        // activity result.
        shadowOf(caller).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
    }
}
