/*
 * Robolectric tests for the libutils helpers, each run against a freshly set-up Cocos2dxActivity.
 * They cover zip extraction with its "1" and "-1" answer codes, including a truncated archive and
 * entries whose names climb out of the target folder. They also cover device ids taken from
 * android_id or the passed fallback, device info and vibration, and ThinkingData tracking with
 * super properties and login. The rest check Adjust, Facebook and Firebase forwarding and
 * JavaScript bridge calls, which only run once the main looper is idled. Analytics output is read
 * from the event lists those library classes keep.
 */
package com.evlarix.library.libutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibUtilsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private Cocos2dxActivity game;

    /**
     * Building the activity through setup gives the helpers a live game activity before each test.
     */
    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    /**
     * Returns the newest event; it throws on an empty list.
     */
    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }

    /** UnZipFile's answer code. */
    private String unzip(File zip, File to) throws Exception {
        // A one-element array lets the lambda store the callback's JSONObject. Reading answer[0]
        // right after the call requires UnZipFile to call back before it returns.
        JSONObject[] answer = new JSONObject[1];
        ZipUtils.UnZipFile(zip.getPath(), to.getPath(), r -> answer[0] = r);
        return answer[0].getString("code");
    }

    /**
     * Arguments alternate name then text, so an odd count fails at i + 1. A name ending in /
     * becomes a directory entry with empty data.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File f = dir.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    @Test
    public void unZipFileUnpacksAndRefusesABrokenZipOrAnEscapingEntry() throws Exception {
        File to = new File(dir.getRoot(), "res");
        // Holds a directory entry, a nested file and a top-level file; success is code "1" and
        // both files must keep their exact text.
        File ok = zip("assets/", "", "assets/js/main.js", "cc.game.run();", "version.txt", "1.0.2");
        assertEquals("1", unzip(ok, to));
        assertEquals("cc.game.run();", new String(Files.readAllBytes(new File(to, "assets/js/main.js").toPath()), StandardCharsets.UTF_8));
        assertEquals("1.0.2", new String(Files.readAllBytes(new File(to, "version.txt").toPath()), StandardCharsets.UTF_8));

        // cut off in the middle of an entry's data
        StringBuilder big = new StringBuilder();
        // 2000 appended numbers give a body long enough that halving the file cuts through its
        // data.
        for (int i = 0; i < 2000; i++) big.append(i * 7919 % 1000);
        File broken = zip("big.txt", big.toString());
        // Keeps only the first half of the bytes, so the entry data is cut and the zip's central
        // directory at the end is lost.
        Files.write(broken.toPath(), Arrays.copyOf(Files.readAllBytes(broken.toPath()), (int) broken.length() / 2));
        assertEquals("-1", unzip(broken, new File(dir.getRoot(), "broken")));

        // Extracting ../res2/evil.txt would land beside res, so the answer must be -1 and no file
        // may appear there.
        assertEquals("-1", unzip(zip("../res2/evil.txt", "x"), to));
        assertFalse(new File(dir.getRoot(), "res2/evil.txt").exists());
        // The same refusal holds for a directory entry that climbs out of the target.
        assertEquals("-1", unzip(zip("../res3/", ""), to));
        assertFalse(new File(dir.getRoot(), "res3").exists());
    }

    @Test
    public void deviceIdUsesTheDevicesAndroidIdElseThePassedOne() {
        String a = DeviceIdUtil.getDeviceId("passed-a");
        // The id is 40 uppercase hex characters, and the same input gives the same id on a second
        // call.
        assertTrue(a, a.matches("[0-9A-F]{40}"));
        assertEquals(a, DeviceIdUtil.getDeviceId("passed-a"));
        // the device has no android id of its own: the passed one counts
        Settings.Secure.putString(game.getContentResolver(), "android_id", null);
        // With android_id null, and then empty, the passed value decides the id, so different
        // inputs give different ids.
        assertNotEquals(DeviceIdUtil.getDeviceId("passed-a"), DeviceIdUtil.getDeviceId("passed-b"));
        Settings.Secure.putString(game.getContentResolver(), "android_id", "");
        assertNotEquals(DeviceIdUtil.getDeviceId("passed-a"), DeviceIdUtil.getDeviceId("passed-b"));
        // it has one: the passed one is ignored
        Settings.Secure.putString(game.getContentResolver(), "android_id", "9774d56d682e549c");
        // Once android_id is set, the passed value no longer matters. Passing that same string, or
        // null, also gives the same id.
        assertEquals(DeviceIdUtil.getDeviceId("passed-a"), DeviceIdUtil.getDeviceId("passed-b"));
        assertEquals(DeviceIdUtil.getDeviceId("9774d56d682e549c"), DeviceIdUtil.getDeviceId(null));
    }

    @Test
    public void sysUtilsReadsTheDeviceAndVibrates() {
        // Limit -1 keeps trailing empty fields, so the count stays 7 even when the last values are
        // blank.
        String[] infos = SysUtils.getDeviceInfos().split("\\|", -1);
        assertEquals(7, infos.length);
        assertEquals(Build.MODEL, infos[1]);
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), infos[2]);
        // getUDID returns the android_id exactly as stored.
        Settings.Secure.putString(game.getContentResolver(), "android_id", "9774d56d682e549c");
        assertEquals("9774d56d682e549c", SysUtils.getUDID());
        // The recorded vibrator state confirms that a 300 ms vibration started.
        SysUtils.vibrate(300);
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void statTracksThroughThinkingDataAfterInit() throws Exception {
        Settings.Secure.putString(game.getContentResolver(), "android_id", "9774d56d682e549c");
        // init_ta should log an app-start track event that ends with the server URL and app id and
        // carries a time field and the device id as distinct id.
        Stat.getInstance().init_ta(RuntimeEnvironment.getApplication(), "ta-app", "http://127.0.0.1:9/");
        String start = last(ThinkingAnalyticsSDK.events);
        assertTrue(start, start.startsWith("track ta_app_start "));
        assertTrue(start, start.contains("#distinct_id=" + DeviceIdUtil.getDeviceId("9774d56d682e549c") + " "));
        assertTrue(start, start.contains("#time=") && start.endsWith("http://127.0.0.1:9/ ta-app"));

        // Super properties and the login account are expected in every later track call, merged
        // with that call's own properties.
        Stat.setSuperProperties("{\"server\":\"s1\"}");
        Stat.login("acc9");
        Stat.trackJson("level_up", "{\"level\":3}");
        String e = last(ThinkingAnalyticsSDK.events);
        assertTrue(e, e.startsWith("track level_up {") && e.contains("\"level\":3") && e.contains("\"server\":\"s1\"") && e.contains("#account_id=acc9 "));
        Stat.set_user_properties("{\"vip\":2}");
        // User properties are passed through exactly as given.
        assertTrue(last(ThinkingAnalyticsSDK.events).startsWith("user_set  {\"vip\":2}"));
        // After logout, the account id reads as null while the super properties remain.
        Stat.logout();
        Stat.track("open_shop");
        assertTrue(last(ThinkingAnalyticsSDK.events).startsWith("track open_shop {\"server\":\"s1\"}"));
        assertTrue(last(ThinkingAnalyticsSDK.events).contains("#account_id=null "));
        assertFalse(Stat.getDeviceId().isEmpty());
        // A body that is not JSON makes trackJson throw JSONException and adds no event.
        int count = ThinkingAnalyticsSDK.events.size();
        assertThrows(JSONException.class, () -> Stat.trackJson("bad", "level=3"));
        assertEquals(count, ThinkingAnalyticsSDK.events.size());
    }

    @Test
    public void statSendsAdjustFacebookAndFirebaseEvents() throws Exception {
        // event names the event to send, and xxuid is expected to arrive as the uid parameter.
        JSONObject params = new JSONObject().put("event", "tok_lv10").put("xxuid", "u42");
        Stat.getInstance().adjust(params);
        assertTrue(last(Adjust.events), last(Adjust.events).startsWith("tok_lv10 {uid=u42}"));
        Stat.getInstance().facebook(params);
        // Facebook receives the name, value 1.0, no parameters and the configured app id.
        assertEquals("tok_lv10 1.0 {} YOUR_FACEBOOK_APP_ID", last(AppEventsLogger.events));
        Stat.getInstance().firebase(params);
        assertEquals("tok_lv10 {uid=u42,}", last(FirebaseAnalytics.events));
        int count = FirebaseAnalytics.events.size();
        // Firebase without an event name and Adjust without xxuid both throw, and the Firebase
        // list does not grow.
        assertThrows(JSONException.class, () -> Stat.getInstance().firebase(new JSONObject().put("event", "x")));
        assertThrows(JSONException.class, () -> Stat.getInstance().adjust(new JSONObject().put("xxuid", "u42")));
        assertEquals(count, FirebaseAnalytics.events.size());
    }

    @Test
    public void javaScriptBridgeEvaluatesOnTheGlThread() throws Exception {
        // evaluated records each JavaScript string the bridge has run, in order.
        List<String> evaluated = Cocos2dxJavascriptJavaBridge.evaluated;
        int count = evaluated.size();
        JavaScriptBridge.call(7, new JSONObject().put("code", "1"));
        JavaScriptBridge.callByFuncName("onPause");
        JavaScriptBridge.callByFuncName("onLogin", new JSONObject().put("uid", "u42"));
        // Nothing has run before the main looper is idled, so these calls are queued, not
        // evaluated inline.
        assertEquals(count, evaluated.size());
        shadowOf(Looper.getMainLooper()).idle();
        // Queue order is kept. call formats NativeCall.nativeCallback(id,json), and callByFuncName
        // makes NativeCall.name() or NativeCall.name(json).
        assertEquals(Arrays.asList("NativeCall.nativeCallback(7,{\"code\":\"1\"})", "NativeCall.onPause()", "NativeCall.onLogin({\"uid\":\"u42\"})"),
                evaluated.subList(count, evaluated.size()));
    }
}
