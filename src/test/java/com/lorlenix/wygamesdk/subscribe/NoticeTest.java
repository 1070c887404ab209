package com.lorlenix.wygamesdk.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.download.DownloadService;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameLy;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

/** Pushed notices: MQTT through the stand-in's broker, marquee, web popup and its command URLs. */
public class NoticeTest extends SdkTestBase {
    /**
     * Set by loginAndSubscribe and used as the publish target in every test.
     */
    private String uid;

    /** Logs in as a visitor and waits until WyMqttService has subscribed the user's topic. */
    private void loginAndSubscribe() {
        uid = loginAsVisitor().getUid();
        // Flushes on each check so the worker's queued subscribe can finish. The subscribe counts
        // as done once the private topic field is non-null.
        waitFor("mqtt subscribed", () -> {
            flush();
            return mqtt("topic") != null;
        });
    }

    @After
    public void closeAll() {
        // Views go first and then the disconnect. flush waits for the worker to finish the
        // disconnect, and idle runs any view removals posted to the main thread.
        SdkMainController.dismissLoginDialog();
        SdkMainController.removePopup(true);
        SdkMainController.removeMarquee(true);
        WyMqttService.getInstance().disconnect();
        flush();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a private field of the WyMqttService singleton by name. A missing or unreadable field
     * becomes an AssertionError.
     */
    private static Object mqtt(String field) {
        try {
            Field f = WyMqttService.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(WyMqttService.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the MQTT worker has run all it was given so far. */
    private static void flush() {
        try {
            ((ExecutorService) mqtt("worker")).submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The newest visible view of the type on the activity's content. */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(Class<T> type) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Scans from the last child, since later-added views sit on top. Only VISIBLE views count.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View v = root.getChildAt(i);
            if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return (T) v;
        }
        return null;
    }

    private int popups() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        int n = 0;
        // isShown also requires every ancestor to be visible, so only popups actually on screen
        // are counted.
        for (int i = 0; i < root.getChildCount(); i++) n += root.getChildAt(i) instanceof PopupFrameLy && root.getChildAt(i).isShown() ? 1 : 0;
        return n;
    }

    private WebView web(View popup) {
        return popup.findViewById(ResourceUtils.getResId("wy_mqtt_web_wv", "id"));
    }

    /** The newest popup's page follows a link: true when the SDK took it as a command. */
    private boolean go(String url) {
        WebView wv = web(find(PopupFrameLy.class));
        // Idling afterwards runs the work the command posted to the main thread before the test
        // checks its effects.
        boolean taken = shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    private void openPopup(String page) throws Exception {
        int before = popups();
        SdkMainController.openPopupUrl("wysdk://popup?url=" + URLEncoder.encode(page, "UTF-8"));
        waitFor("popup", () -> popups() == before + 1);
    }

    private Intent started() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private void setForeground(boolean foreground) {
        // The ActivityManager shadow will report this process alone, as foreground or cached.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.pid = android.os.Process.myPid();
        p.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    @Test
    public void publishedNoticesShowAsMarqueeAndPopup() throws Exception {
        loginAndSubscribe();
        String notice = server.baseUrl() + "sdk/service";
        // Marquee fields are checked below: content and custom_text are joined by four spaces,
        // page_type bottom gives Gravity.BOTTOM, and the color, bold weight and 20 sp size come
        // from style. With jump 1, a click opens href.
        server.publish(uid, "{\"type\":\"marquee\",\"content\":\"Maintenance at 10:00\",\"custom_text\":\"Details\","
                + "\"page_type\":\"bottom\",\"jump\":\"1\",\"href\":\"" + notice + "\",\"style\":{\"background\":{\"color\":\"#FF336699\"},"
                + "\"text\":{\"font_size\":\"20\",\"font_weight\":\"bold\"}}}");
        waitFor("marquee", () -> find(MarqueTextView.class) != null);
        TextView marquee = find(MarqueTextView.class);
        assertEquals("Maintenance at 10:00    Details", marquee.getText().toString());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) marquee.getLayoutParams()).gravity);
        assertEquals(0xFF336699, ((ColorDrawable) marquee.getBackground()).getColor());
        assertEquals(Typeface.BOLD, marquee.getTypeface().getStyle());
        // Converts the pixel size back to sp; for example, 40 px at a scaledDensity of 2 gives 20.
        assertEquals(20f, marquee.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        marquee.performClick();
        assertEquals(notice, started().getDataString());

        String page = server.baseUrl() + "sdk/center";
        server.publish(uid, "{\"type\":\"popup\",\"url\":\"" + page + "\",\"shade_close\":\"1\",\"close_button\":\"1\","
                + "\"style\":{\"width\":\"200\",\"height\":\"150\"}}");
        waitFor("popup", () -> popups() == 1);
        View popup = find(PopupFrameLy.class);
        assertEquals(page, shadowOf(web(popup)).getLastLoadedUrl());
        // A width of 200 dp becomes round(200 × density) px; at density 1.5 that is 300.
        assertEquals(Math.round(200 * activity.getResources().getDisplayMetrics().density),
                popup.findViewById(ResourceUtils.getResId("wy_mqtt_web_ly", "id")).getLayoutParams().width);
        popup.findViewById(ResourceUtils.getResId("wy_mqtt_web_close", "id")).performClick();
        waitFor("popup closed by its button", () -> popups() == 0);

        // A ball notice puts its text "1" on the floating ball's second child as a mark.
        server.publish(uid, "{\"type\":\"ball\",\"url\":\"" + page + "?tab=notice\",\"text\":\"1\"}");
        TextView mark = (TextView) find(FloatingMagnetView.class).getChildAt(1);
        waitFor("mark on the ball", () -> mark.isShown() && "1".equals(mark.getText().toString()));

        // a second one closes by a tap on the shade, a third by the server's "close" action
        server.publish(uid, "{\"type\":\"popup\",\"url\":\"" + page + "\",\"shade_close\":\"1\"}");
        waitFor("second popup", () -> popups() == 1);
        // Without close_button, the close icon is GONE, so only the shade can close this popup.
        assertEquals(View.GONE, find(PopupFrameLy.class).findViewById(ResourceUtils.getResId("wy_mqtt_web_close", "id")).getVisibility());
        find(PopupFrameLy.class).findViewById(ResourceUtils.getResId("wy_mqtt_web_outside_view", "id")).performClick();
        waitFor("popup closed by the shade", () -> popups() == 0);
        server.publish(uid, "{\"type\":\"popup\",\"url\":\"" + page + "\"}");
        waitFor("third popup", () -> popups() == 1);
        server.publish(uid, "{\"type\":\"popup\",\"action\":\"close\"}");
        waitFor("popup closed by the server", () -> popups() == 0);
    }

    @Test
    public void onStopUnsubscribesAndOnResumeSubscribesAgain() throws Exception {
        loginAndSubscribe();
        server.publish(uid, "{\"type\":\"marquee\",\"content\":\"first\"}");
        waitFor("marquee", () -> find(MarqueTextView.class) != null);
        // The order matters: the process is put into the background first, then onStop. The
        // marquee is removed, and a popup published while unsubscribed never arrives.
        setForeground(false);
        WyGame.onStop(activity);
        flush();
        assertNull("marquee removed in the background", find(MarqueTextView.class));
        server.publish(uid, "{\"type\":\"popup\",\"url\":\"" + server.baseUrl() + "sdk/center\"}"); // not subscribed: dropped
        setForeground(true);
        WyGame.onResume(activity);
        flush();
        server.publish(uid, "{\"type\":\"marquee\",\"content\":\"again\"}");
        waitFor("marquee after resume", () -> find(MarqueTextView.class) != null);
        assertEquals("again", find(MarqueTextView.class).getText().toString());
        assertEquals("nothing arrived while stopped", 0, popups());

        // Logout nulls the client, and a later onResume must not create one again.
        WyGame.logout();
        flush();
        assertNull("logout disconnects", mqtt("client"));
        WyGame.onResume(activity);
        flush();
        assertNull("no resubscribe after logout", mqtt("client"));
    }

    @Test
    public void popupCommandUrlsAct() throws Exception {
        loginAndSubscribe();
        String page = server.baseUrl() + "sdk/center";
        openPopup(page);
        // An ordinary web URL returns false, so the WebView loads it itself inside the popup.
        assertFalse("web pages load in the popup", go(page + "?p=2"));

        assertTrue(go("wysdk://copy?text=" + URLEncoder.encode("Gift code 42", "UTF-8")));
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Gift code 42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(ShadowToast.getLatestToast());

        // The call command starts ACTION_DIAL with a tel: URI; it only opens the dialer and does
        // not place the call.
        go("wysdk://call?phone=5550100");
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());

        // An http URL opens an activity with that URL as its data.
        go("wysdk://open?url=" + URLEncoder.encode(server.baseUrl() + "sdk/service", "UTF-8"));
        assertEquals(server.baseUrl() + "sdk/service", started().getDataString());
        // With checkActivities on, starting an intent no activity can take fails. For the market
        // link the SDK still returns true and shows the wy_check_client_install toast instead.
        shadowOf(activity.getApplication()).checkActivities(true); // no app on the device takes a market link
        assertTrue(go("wysdk://open?url=" + URLEncoder.encode("market://details?id=com.example.game", "UTF-8")));
        assertEquals(ResourceUtils.getString(ResourceUtils.getResId("wy_check_client_install", "string")), ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).checkActivities(false);

        // An .apk URL starts DownloadService rather than an activity. The test runs that service
        // so it queues exactly one DownloadManager request for the same URI.
        String apk = server.baseUrl() + "files/game.apk";
        go("wysdk://open?url=" + URLEncoder.encode(apk, "UTF-8"));
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor("download queued", () -> shadowOf(dm).getRequestCount() == 1);
        assertEquals(Uri.parse(apk), shadowOf(shadowOf(dm).getRequest(0)).getUri());

        // open_center opens the sidebar, whose first child WebView loads the URL. A click on the
        // sidebar removes it.
        go("wysdk://open_center?url=" + URLEncoder.encode(page + "?tab=gift", "UTF-8"));
        FloatBallSidebarFrameLayout side = find(FloatBallSidebarFrameLayout.class);
        assertEquals(page + "?tab=gift", shadowOf((WebView) side.getChildAt(0)).getLastLoadedUrl());
        side.performClick();
        assertNull(find(FloatBallSidebarFrameLayout.class));

        // A popup command from inside a popup stacks a second popup, and a single close removes
        // both.
        go("wysdk://popup?url=" + URLEncoder.encode(page + "?p=3", "UTF-8"));
        waitFor("popup over popup", () -> popups() == 2);
        assertEquals(page + "?p=3", shadowOf(web(find(PopupFrameLy.class))).getLastLoadedUrl());
        go("wysdk://close");
        waitFor("close shuts them all", () -> popups() == 0);

        openPopup(page);
        go("wysdk://return_game");
        waitFor("back to the game", () -> popups() == 0);

        // the game sets its screen again under a popup: close-all must still leave the stack usable
        openPopup(page);
        // Replacing the content view takes the open popup off the content root. The closes that
        // follow must still work for both the popup shown now and a later one.
        activity.setContentView(new FrameLayout(activity));
        openPopup(page);
        go("wysdk://close");
        waitFor("close shuts the shown one", () -> popups() == 0);
        openPopup(page);
        go("wysdk://close");
        waitFor("the next popup closes too", () -> popups() == 0);
    }

    @Test
    public void finishedDownloadOpensTheInstaller() throws Exception {
        initSdk();
        // The download URL is passed under the key named by the key_download_url string resource.
        Intent start = new Intent().putExtra(ResourceUtils.getString(ResourceUtils.getResId("key_download_url", "string")), server.baseUrl() + "files/game.apk");
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor("download queued", () -> shadowOf(dm).getRequestCount() == 1);
        // Marks the request successful and creates game.apk in the public Download directory
        // before completion is announced.
        shadowOf(shadowOf(dm).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath()); // as on a device: Download lies in it
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The completion broadcast makes the service start an installer intent with the
        // package-archive type and then stop itself.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void popupAccountCommandsOpenTheSdkDialogs() throws Exception {
        loginAndSubscribe();
        // A one-element array lets the listener lambda count calls.
        int[] logouts = {0};
        WyGame.setSwitchAccountListener(() -> logouts[0]++);
        String page = server.baseUrl() + "sdk/center";

        openPopup(page);
        // Each account command closes the popup and opens its SDK dialog, which is detected by
        // that dialog's close icon.
        go("wysdk://bind_phone");
        waitFor("popup closed", () -> popups() == 0);
        assertNotNull("bind phone dialog", view("close_bing_phone_iv"));
        SdkMainController.dismissLoginDialog();

        openPopup(page);
        go("wysdk://change_password");
        waitFor("popup closed", () -> popups() == 0);
        assertNotNull("change password dialog", view("close_change_pwd_iv"));
        SdkMainController.dismissLoginDialog();

        openPopup(page);
        go("wysdk://switch_account");
        // switch_account asks for confirmation first. Confirming calls the game's listener once
        // and leaves the login dialog hidden.
        tap("wy_dialog_confirm_btn");
        assertEquals(1, logouts[0]);
        assertFalse("the game switches itself outside the H5 page", LoginViewDialogFrame.showing);

        // relogin calls the listener again, closes the popup and shows the login dialog.
        go("wysdk://relogin");
        waitFor("popup closed", () -> popups() == 0);
        assertEquals(2, logouts[0]);
        assertTrue("login dialog again", LoginViewDialogFrame.showing);
    }
}
