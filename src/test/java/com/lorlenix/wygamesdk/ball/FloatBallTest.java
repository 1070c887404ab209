package com.lorlenix.wygamesdk.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

/** Float ball, side panel, test overlay and the H5 game page, as a game sees them after login. */
public class FloatBallTest extends SdkTestBase {

    @After
    public void closeAll() {
        FloatingMagnetView.removeFloatBallSidebar();
        SdkMainController.dismissLoginDialog();
        SdkMainController.removePopup(true);
        // Idling here runs any UI work the removals posted before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest visible view of the type on the activity's content. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity activity, Class<T> type) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Walks from the last child down, so the most recently added matching view wins; hidden
        // views, such as the ball under the open panel, are skipped, and null means none is
        // showing.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View v = root.getChildAt(i);
            if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return (T) v;
        }
        return null;
    }

    private <T extends View> T find(Class<T> type) {
        return find(activity, type);
    }

    /** The side panel's page follows a link: true when the SDK took it as a command. */
    private boolean go(FloatBallSidebarFrameLayout side, String url) {
        WebView wv = (WebView) side.getChildAt(0);
        // True means the SDK handled the link as a command; false leaves the WebView to load it.
        boolean taken = shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    private static String loaded(View side) {
        return shadowOf((WebView) ((ViewGroup) side).getChildAt(0)).getLastLoadedUrl();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void ballAppearsAfterLoginAndOpensTheSidePanel() {
        // Destroying first detaches any ball left from an earlier session; the end of this test
        // shows that onDestroy leaves the ball without a parent.
        WyGame.onDestroy(activity);
        loginAsVisitor();
        FloatingMagnetView ball = find(FloatingMagnetView.class);
        assertNotNull("ball after login", ball);

        String notice = server.baseUrl() + "sdk/center?tab=notice";
        // The second argument is the badge text, checked as "2" below.
        WyGame.floatBallNotification(notice, "2");
        assertEquals(View.VISIBLE, ball.noticeView.getVisibility());
        assertEquals("2", ball.noticeView.getText().toString());

        // a tap (down and up in place) opens the panel on the notice's page and hides the ball
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
        FloatBallSidebarFrameLayout side = find(FloatBallSidebarFrameLayout.class);
        assertEquals(notice, loaded(side));
        assertNull("ball hidden under the panel", find(FloatingMagnetView.class));
        // An ordinary http link is not taken, so the panel's WebView loads it itself.
        assertFalse("pages load in the panel", go(side, server.baseUrl() + "sdk/service"));
        // The close command removes the panel, brings back the same ball and clears the badge.
        assertTrue(go(side, "wysdk://close"));
        assertNull(find(FloatBallSidebarFrameLayout.class));
        assertSame(ball, find(FloatingMagnetView.class));
        assertEquals(View.GONE, ball.noticeView.getVisibility());

        // a drag moves the ball and opens nothing; the next tap opens the user centre
        float y = ball.getY();
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        // A move of 200 px down counts as a drag rather than a tap.
        touch(ball, MotionEvent.ACTION_MOVE, 5, 205);
        touch(ball, MotionEvent.ACTION_UP, 5, 205);
        assertNull(find(FloatBallSidebarFrameLayout.class));
        assertTrue(ball.getY() > y);
        // performClick opens the user centre, whose URL comes from the server's config.
        ball.performClick();
        side = find(FloatBallSidebarFrameLayout.class);
        assertEquals(SdkConfig.userCenterUrl, loaded(side));
        assertEquals(server.baseUrl() + "sdk/center", SdkConfig.userCenterUrl);

        // change password from the panel: the panel steps aside for the SDK dialog and comes back after it
        assertTrue(go(side, "wysdk://change_password"));
        // The panel is only set to GONE, so the same instance comes back once the dialog closes.
        assertEquals(View.GONE, side.getVisibility());
        assertNotNull(view("close_change_pwd_iv"));
        assertNull("ball hidden under SDK dialogs", find(FloatingMagnetView.class));
        tap("close_change_pwd_iv");
        // Closing the change-password dialog clears LoginViewDialogFrame.showing.
        assertFalse(LoginViewDialogFrame.showing);
        assertSame(side, find(FloatBallSidebarFrameLayout.class));
        side.performClick(); // tap on the shade closes it
        assertNull(find(FloatBallSidebarFrameLayout.class));
        assertSame(ball, find(FloatingMagnetView.class));

        WyGame.logout();
        assertNull("logout hides the ball", find(FloatingMagnetView.class));
        WyGame.onDestroy(activity);
        // After onDestroy the ball is no longer attached to any parent.
        assertNull(ball.getParent());
    }

    @Test
    public void testEnvironmentOverlayShowsTheRoleInfo() {
        WyGame.logout();
        // The environment is set before login because the overlay is checked straight after it.
        server.env = "test";
        loginAsVisitor();
        TextView overlay = find(TextView.class);
        assertTrue(overlay.getText().toString().contains("env: test"));
        WyGame.commitRoleInfo(new RoleInfo("s1", "Server 1", "r42", "Hero", "7"));
        // The role info reaches the overlay asynchronously, hence the wait.
        waitFor("role info on the overlay", () -> overlay.getText().toString().contains("name:Hero; id:r42; Lev:7"));
        // The same overlay is updated in place; no second TextView is added.
        assertSame(overlay, find(TextView.class));

        // another environment shows none
        WyGame.logout();
        // The overlay is removed explicitly, so the null check below sees only what the release
        // login adds.
        SdkMainController.removeTestView();
        server.env = "release";
        loginAsVisitor();
        assertNull(find(TextView.class));
    }

    @Test
    public void h5GamePageShowsTheGameUrlAndTheGuidePage() throws Exception {
        WyGame.logout();
        // Set before login; the test expects the same URL back from getH5GameUrl.
        server.h5GameUrl = server.baseUrl() + "sdk/game";
        loginAsVisitor();
        assertEquals(server.h5GameUrl, WyGame.getH5GameUrl());
        ActivityController<WebGameActivity> game = Robolectric.buildActivity(WebGameActivity.class).setup();
        // The static flag is true while this activity lives and false after it is destroyed.
        assertTrue(WebGameActivity.isEmbeddedBrowserMode);
        assertSame(game.get(), SdkMainController.currentActivity);
        WebView page = (WebView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(WyGame.getH5GameUrl(), shadowOf(page).getLastLoadedUrl());

        // switch account from a popup: the game is told, the page goes back to the guide page, the login dialog opens
        int[] logouts = {0};
        WyGame.setSwitchAccountListener(() -> logouts[0]++);
        // The popup's page URL travels URL-encoded as the url query parameter.
        SdkMainController.openPopupUrl("wysdk://popup?url=" + URLEncoder.encode(server.baseUrl() + "sdk/center", "UTF-8"));
        // The popup appears after posted work runs, so the test waits for it.
        waitFor("popup", () -> find(game.get(), com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameLy.class) != null);
        WebView popup = find(game.get(), com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameLy.class)
                .findViewById(ResourceUtils.getResId("wy_mqtt_web_wv", "id"));
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "wysdk://switch_account");
        shadowOf(Looper.getMainLooper()).idle();
        // Switching account needs this confirm tap before the listener runs.
        tap("wy_dialog_confirm_btn");
        assertEquals(1, logouts[0]);
        assertEquals(server.baseUrl() + "sdk/guide", shadowOf(page).getLastLoadedUrl());
        assertTrue("login dialog for the next account", LoginViewDialogFrame.showing);

        game.pause().stop().destroy();
        assertFalse(WebGameActivity.isEmbeddedBrowserMode);
        WebGameActivity.refreshGuidePage(); // no page: nothing to do
    }
}
