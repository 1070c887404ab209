/*
 * Exercises the WyGame calls other than login and pay under Robolectric, against the
 * StandInGameServer held in the base class field server. Each test checks visible effects: shown
 * dialogs and toasts, started intents, events kept in lists on the FirebaseAnalytics, Adjust and
 * AppEventsLogger classes, and the float ball view. The private helpers read string resources by
 * name, idle the main looper before taking the next started intent, find the FloatingMagnetView
 * among the content root's children, and search the kept event lists. Most tests log in first
 * through loginAsVisitor, because these calls refuse to work without a login, as
 * callsThatNeedALoginAreRefusedBeforeIt checks.
 */
package com.lorlenix.wygamesdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorlenix.standin.StandInGameServer;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.app.AppStartTest;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.cp.FbUserInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.fusion.FacebookHelper;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The WyGame calls a game makes besides login and pay, debug init among them. */
public class WyGameTest extends SdkTestBase {

    /**
     * Looks the string up by resource name through ResourceUtils, so expected texts follow the
     * app's resources and not literals copied into the test.
     */
    private static String str(String name) {
        return ResourceUtils.getString(ResourceUtils.getResId(name, "string"));
    }

    private Intent started() {
        // Idling the main looper first runs any work posted to it, so an intent started from a
        // handler or callback is already recorded when the shadow is asked; the result is null
        // when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private View ball() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Only the direct children of android.R.id.content are scanned; null means no ball is
        // attached there.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof FloatingMagnetView) return root.getChildAt(i);
        }
        return null;
    }

    /** True when one of the stand-in's kept events holds every part. */
    private static boolean has(List<String> events, String... parts) {
        // Locks the list itself while streaming it, so the read is guarded against code that
        // appends to the list under the same lock. The trailing comma in parts such as "uid=" +
        // uid + "," matters: with uid 1, "uid=1," does not match an event holding "uid=12,".
        synchronized (events) {
            return events.stream().anyMatch(e -> Arrays.stream(parts).allMatch(e::contains));
        }
    }

    @Test
    public void debugInitShowsTheTestEnvironmentDialogAfterTheAnswer() {
        // The first init uses the server's real app id and key.
        Result<String> init = new Result<>();
        WyGame.init(StandInGameServer.APP_ID, StandInGameServer.APP_KEY, activity, init);
        assertEquals("ok", await(init).state);
        // The dialog is read only after init has answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(str("wy_env_test"), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        Result<String> bad = new Result<>();
        // With a wrong key init fails with "invalid sign", yet a new test-environment dialog is
        // still showing, so the dialog does not depend on init succeeding.
        WyGame.init(StandInGameServer.APP_ID, "wrong-key", activity, bad);
        assertEquals("invalid sign", await(bad).error);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The shown-dialog count is kept so the release init through initSdk can be checked to add
        // none.
        int shown = ShadowDialog.getShownDialogs().size();
        initSdk(); // release init: no dialog
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void callsThatNeedALoginAreRefusedBeforeIt() {
        // Logging out first makes every call below run with nobody logged in.
        WyGame.logout();
        int toasts = ShadowToast.shownToastCount();
        FirebaseAnalytics.events.clear();
        Result<String> image = new Result<>(), link = new Result<>(), invite = new Result<>(), ad = new Result<>();
        Result<FbUserInfo> bind = new Result<>();
        WyGame.facebookShare(activity, "/sdcard/shot.png", image);
        WyGame.facebookShare(activity, server.baseUrl(), "quote", link);
        WyGame.facebookInvite(activity, invite);
        WyGame.fbBind(activity, bind);
        // These four errors are read without await, so each refusal reaches its callback before
        // the call returns.
        for (Result<?> r : Arrays.asList(image, link, invite, bind)) assertEquals(str("please_login_first"), r.error);
        WyGame.sendSms(activity, "5550100", "hi");
        WyGame.sendSystem(activity, "Share", "hi");
        WyGame.facebookPage(activity);
        WyGame.showAd(activity, "1", "0", "coin", "1", ad);
        WyGame.adView("rewarded", "p1", "fan", "menu", "video");
        WyGame.commitRoleInfo(new RoleInfo("s1", "Server 1", "r1", "Hero", "5"));
        assertNull(started());
        // showAd leaves its callback untouched when refused, unlike the share, invite and bind
        // calls.
        assertNull(ad.state);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(FirebaseAnalytics.events.isEmpty());
        // Ten calls were made in this test, so each refused call shows exactly one toast,
        // including the four that also report an error to their callback.
        assertEquals(10, ShadowToast.shownToastCount() - toasts);
        assertEquals(str("please_login_first"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookShareAnImageOrALinkWithAQuote() throws Exception {
        loginAsVisitor();
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 8 by 8 PNG into the cache dir so facebookShare is given a readable
            // image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Result<String> image = new Result<>(), link = new Result<>(), none = new Result<>();
        WyGame.facebookShare(activity, png.getPath(), image);
        assertEquals(str("fb_share_success"), await(image).value);
        WyGame.facebookShare(activity, server.baseUrl() + "game", "Come and play", link);
        assertEquals(str("fb_share_success"), await(link).value);
        // An empty path is answered with fb_share_error, not with the login refusal.
        WyGame.facebookShare(activity, "", none);
        assertEquals(str("fb_share_error"), await(none).error);
    }

    @Test
    public void smsSystemShareFacebookPageAndInviteOpenTheirScreens() {
        loginAsVisitor();
        WyGame.sendSms(activity, "5550100", "join me");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550100", sms.getDataString());
        assertEquals("join me", sms.getStringExtra("sms_body"));
        WyGame.sendSystem(activity, "Share", "join me");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("join me", send.getStringExtra(Intent.EXTRA_TEXT));
        WyGame.facebookPage(activity);
        assertEquals(str("wy_facebook_page_url"), started().getDataString());
        PackageInfo fbApp = new PackageInfo();
        fbApp.packageName = "com.facebook.katana";
        fbApp.versionCode = 3002850;
        shadowOf(activity.getPackageManager()).installPackage(fbApp);
        WyGame.facebookPage(activity, "https://www.facebook.com/game");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/game", started().getDataString());
        // With no current access token the invite still reports fb_share_success.
        AccessToken.setCurrentAccessToken(null);
        Result<String> invite = new Result<>();
        WyGame.facebookInvite(activity, invite);
        assertEquals(str("fb_share_success"), await(invite).value);
    }

    @Test
    public void fbBindBindsTheFacebookUserAndTheServerRefusesOneTakenByAnother() {
        loginAsVisitor();
        // Binding starts without a Facebook token; afterwards a current token exists and the bound
        // user id and token are exactly its own.
        AccessToken.setCurrentAccessToken(null);
        Result<FbUserInfo> bind = new Result<>();
        WyGame.fbBind(activity, bind);
        assertEquals("ok", await(bind).state);
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), bind.value.getFbUid());
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), bind.value.getFbToken());
        Result<LoginInfo> other = new Result<>();
        // Logging in through the "facebook" channel with user "fb-taken" gives that Facebook id to
        // another account on the server.
        WyGame.fusionSdkLogin(activity, "facebook", "app", "fb-taken", "tok", other);
        assertEquals("ok", await(other).state);
        // The token expires 600000 ms, ten minutes, from now, and names "fb-taken", so binding it
        // is refused by the server.
        AccessToken.setCurrentAccessToken(new AccessToken("t2", "app", "fb-taken", null, new Date(System.currentTimeMillis() + 600000)));
        Result<FbUserInfo> taken = new Result<>();
        WyGame.fbBind(activity, taken);
        assertEquals("facebook account already bound", await(taken).error);
    }

    @Test
    public void fusionSdkLoginLogsInTheChannelAccount() {
        initSdk();
        FirebaseAnalytics.events.clear();
        Result<LoginInfo> login = new Result<>(), bad = new Result<>();
        WyGame.fusionSdkLogin(activity, "channel7", "app7", "cu-1", "ctok", login);
        LoginInfo info = await(login).value;
        assertFalse(info.getUid().isEmpty());
        // fusionSdkLogin hands the channel user id and token back in the fb uid and fb token
        // fields of LoginInfo.
        assertEquals("cu-1", info.getFbUid());
        assertEquals("ctok", info.getFbToken());
        // The sign_up event carries the new uid and the channel name as registerType.
        assertTrue(has(FirebaseAnalytics.events, "sign_up", "uid=" + info.getUid() + ",", "registerType=channel7"));
        // An empty channel user id is refused by the server with "oauth user required".
        WyGame.fusionSdkLogin(activity, "channel7", "app7", "", "ctok", bad);
        assertEquals("oauth user required", await(bad).error);
    }

    @Test
    @Config(application = AppStartTest.AdjustGameApp.class)
    public void rewardedAdShowsLoadingThenRewardsAndTracksAdjust() {
        // The rewarded placement id and the Adjust tokens, keyed by event name, are set on the
        // server before login so the SDK learns them.
        server.fbRewardedPlacementId = "standin-rewarded";
        server.adjustTokens.put("show_ad", "adjshow");
        server.adjustTokens.put("ad_completed", "adjdone");
        String uid = loginAsVisitor().getUid();
        Adjust.events.clear();
        Result<String> ad = new Result<>();
        // Type "0" with currency "coin" and amount "200"; a ProgressDialog is already showing when
        // the call returns.
        WyGame.showAd(activity, uid, "0", "coin", "200", ad);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertEquals(str("wy_ad_success"), await(ad).value);
        assertFalse(loading.isShowing());
        assertTrue(has(Adjust.events, "adjshow {uid=" + uid + "}"));
        assertTrue(has(Adjust.events, "adjdone {uid=" + uid + "}"));
    }

    @Test
    public void rewardedAdFailsForAnotherTypeMissingArgumentsOrAReleasedAd() {
        server.fbRewardedPlacementId = "standin-rewarded";
        String uid = loginAsVisitor().getUid();
        Result<String> other = new Result<>(), noCurrency = new Result<>(), released = new Result<>();
        // Type "1" fails at once, read without await, and leaves no loading dialog showing.
        WyGame.showAd(activity, uid, "1", "coin", "200", other);
        assertEquals(str("wy_ad_fail"), other.error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An empty currency fails the same way.
        WyGame.showAd(activity, uid, "0", "", "200", noCurrency);
        assertEquals(str("wy_ad_fail"), noCurrency.error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        WyGame.showAd(activity, uid, "0", "coin", "200", released);
        // Releasing the ad while its load is pending makes the callback end with wy_ad_fail, and
        // the loading dialog is closed.
        FusionUtil.getInstance().fusionOnDestroy(activity); // during the delay
        assertEquals(str("wy_ad_fail"), await(released).error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(application = AppStartTest.AdjustGameApp.class)
    public void roleInfoSendsMilestoneLevelEventsOnceTheServerTakesItAndAdViewReports() throws Exception {
        server.adjustTokens.put("level_5", "adjlv5");
        server.adjustTokens.put("level_60", "adjlv60");
        String uid = loginAsVisitor().getUid();
        // All three event lists are cleared so the final counts hold only this test's events.
        for (List<String> l : Arrays.asList(Adjust.events, AppEventsLogger.events, FirebaseAnalytics.events)) l.clear();
        WyGame.commitRoleInfo(new RoleInfo("s1", "Server 1", "r1", "Hero", "5"));
        // commitRoleInfo answers asynchronously, so the test waits for level 5's Firebase level_up
        // before checking its Adjust and AppEventsLogger events.
        waitFor("level 5 events", () -> has(FirebaseAnalytics.events, "level_up", "level=5,", "uid=" + uid + ","));
        assertTrue(has(Adjust.events, "adjlv5 {uid=" + uid + "}"));
        assertTrue(has(AppEventsLogger.events, "fb_mobile_tutorial_completion"));
        WyGame.adView("rewarded", "p1", "fan", "menu", "video");
        // adView takes no callback, so its completion is read from a WySdk log line that starts
        // with "adView: " and holds "\"ok\"".
        waitFor("ad view reply", () -> ShadowLog.getLogsForTag("WySdk").stream().anyMatch(l -> l.msg.startsWith("adView: ") && l.msg.contains("\"ok\"")));
        // With trampoline the level 6 and level 60 commits finish inline, so the counts below need
        // no waitFor.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline()); // each request answers before the call returns
        try {
            WyGame.commitRoleInfo(new RoleInfo("s1", "Server 1", "r1", "Hero", "6"));
            int port = Uri.parse(server.baseUrl()).getPort();
            server.stop();
            // Restarting on the same port keeps the SDK's base URL valid while the new server
            // knows no user, so the level 60 commit is refused.
            server = StandInGameServer.start(port); // a server that does not know the user
            WyGame.commitRoleInfo(new RoleInfo("s1", "Server 1", "r1", "Hero", "60"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Reset in finally so the trampoline scheduler does not outlast this test.
            RxJavaPlugins.reset();
        }
        // One event in each list is level 5's alone: level 6 added none, and refused level 60
        // added none despite its adjlv60 token.
        assertEquals(1, FirebaseAnalytics.events.size());
        assertEquals(1, Adjust.events.size());
    }

    @Test
    public void exitAsksFirstAndOnlyConfirmEndsTheGame() {
        loginAsVisitor();
        boolean[] exited = {false};
        // exit first shows a confirm dialog; the callback runs only on confirm.
        WyGame.exit(activity, () -> exited[0] = true);
        assertEquals(str("are_you_sure_quit_game"), ((TextView) view("wy_dialog_content_tv")).getText().toString());
        tap("wy_dialog_cancel_btn");
        assertFalse(exited[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // Cancel leaves the float ball, the activity and the process untouched.
        assertNotNull(ball());
        WyGame.exit(activity, () -> exited[0] = true);
        tap("wy_dialog_confirm_btn");
        assertTrue(exited[0]);
        assertNull(ball());
        assertTrue(activity.isFinishing());
        // Confirm removes the ball, finishes the activity and kills this process, which
        // ShadowProcess only records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleHooksFollowTheGameToTheBackgroundAndBackAndOnDestroyRemovesTheBall() {
        loginAsVisitor();
        View ball = ball();
        assertEquals(View.VISIBLE, ball.getVisibility());
        // The reported importance is set before each hook, and isForeground and the ball's
        // visibility are checked against it.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        WyGame.onPause(activity);
        WyGame.onStop(activity);
        assertFalse(WyGame.isForeground);
        assertEquals(View.GONE, ball.getVisibility());
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        WyGame.onResume(activity);
        assertTrue(WyGame.isForeground);
        assertEquals(View.VISIBLE, ball.getVisibility());
        Result<String> share = new Result<>();
        WyGame.facebookShare(activity, server.baseUrl(), "quote", share);
        // The share succeeded; clearing state lets the later cancel be seen as a new answer on the
        // same callback.
        await(share).state = null;
        // A cancelled result under facebookShareRequestCode turns into fb_share_cancel on the
        // share callback.
        WyGame.onActivityResult(activity, FacebookHelper.facebookShareRequestCode, Activity.RESULT_CANCELED, null);
        assertEquals(str("fb_share_cancel"), share.error);
        WyGame.onDestroy(activity);
        assertNull(ball());
    }

    @Test
    public void gettersGiveWhatAppStartAndInitLearnt() {
        // The H5 URL is set on the server before initSdk so init learns it.
        server.h5GameUrl = server.baseUrl() + "h5/game";
        initSdk();
        assertEquals("standin", WyGame.getWyCampaignId());
        assertEquals("standin", WyGame.getWyPackageId());
        assertEquals(server.h5GameUrl, WyGame.getH5GameUrl());
        // The Google ad id must be 36 characters of lowercase hex digits and dashes.
        assertTrue(WyGame.getGoogleAdid().matches("[0-9a-f-]{36}"));
        assertTrue(WyGame.getWySdkVersion().matches("\\d+\\.\\d+\\.\\d+"));
    }

    private static void setImportance(int importance) {
        // setProcesses replaces the list, so this package and pid is the only process the
        // ActivityManager reports, with the chosen importance.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(ResourceUtils.getPackageName(), Process.myPid(), null);
        me.importance = importance;
        shadowOf((ActivityManager) ResourceUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
    }
}
