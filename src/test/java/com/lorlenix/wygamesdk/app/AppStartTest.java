/*
 * Exercises WyApplication start-up under Robolectric in three ways: the manifest's application, a
 * subclass that supplies an Adjust token first, and ApkApp instances started by hand against APK
 * files written by the test. The tests check the state left behind in SdkConfig, FusionUtil,
 * FacebookSdk and WyApplication, the Adjust messages caught by ShadowLog, the OAID read once a
 * provider is registered, and the channel number parsed from the APK trailer. SdkConfig fields are
 * static and FusionUtil is reached through getInstance, so each start reads and overwrites shared
 * state.
 */
package com.lorlenix.wygamesdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.OaidHelper;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** WyApplication.onCreate, as Android runs it for the game's manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** A game's Application that gives Adjust its app token before the SDK starts. */
    public static class AdjustGameApp extends WyApplication {
        @Override
        public void onCreate() {
            // The token has to be set before super.onCreate, because the test expects Adjust to
            // log "started standin-app-token in production".
            SdkConfig.adjustAppToken = "standin-app-token";
            super.onCreate();
            SdkConfig.adjustAppToken = ""; // read only at start: apps of later tests start without it
        }
    }

    /** The SDK started from an APK file of our making (the channel is in its trailer). */
    public static class ApkApp extends WyApplication {
        /**
         * startWithApk sets this before calling start().
         */
        public File apk;

        @Override
        public String getPackageCodePath() {
            return apk.getPath();
        }

        public void start() {
            // Attaches the running app's base context first, as Android does before onCreate, so
            // onCreate runs on an attached context.
            attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
            onCreate();
        }
    }

    /** The device vendor's OAID service. */
    public static class OaidProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query gets one row whose "value" column holds "oaid-1234", which the test expects
         * back from WyGame.getWyOaid.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"value"});
            c.addRow(new Object[]{"oaid-1234"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void manifestApplicationStartsTheSdkWithoutTokenThenReadsTheOaid() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WyApplication);
        assertSame(app, ResourceUtils.getContext());
        // The manifest app's APK carries no channel trailer, so the channel is "0", the same value
        // a trailer-less file gives further down.
        assertEquals("0", FusionUtil.getInstance().channelNum);
        assertEquals(ResourceUtils.getString(ResourceUtils.getResId("facebook_app_id", "string")), FacebookSdk.getApplicationId());
        assertTrue(AudienceNetworkAds.isInitialized(app));
        // No Adjust token was given, so Adjust is not started.
        assertFalse(FusionUtil.getInstance().isAdjustInit);
        assertFalse(WyApplication.isSupportOaid());
        // No OAID provider is registered yet, so the error code is ERROR_NO_PROVIDER in string
        // form.
        assertEquals(String.valueOf(OaidHelper.ERROR_NO_PROVIDER), WyApplication.getErrorCode());
        // Idling the main looper lets posted start-up work finish before the Google ad id is read;
        // the pattern accepts a 36-character hyphenated hex string.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WyGame.getGoogleAdid().matches("[0-9a-f-]{36}"));

        // Registers the provider under OAID_PROVIDER in the package manager and creates it, then
        // runs onCreate again so the SDK can find it this time.
        ProviderInfo info = new ProviderInfo();
        info.authority = OaidHelper.OAID_PROVIDER;
        info.packageName = app.getPackageName();
        info.name = OaidProvider.class.getName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(OaidProvider.class).create(info);
        app.onCreate();
        assertTrue(WyApplication.isSupportOaid());
        assertEquals("oaid-1234", WyGame.getWyOaid());
    }

    @Test
    @Config(application = AdjustGameApp.class)
    public void adjustStartsWithTheGamesTokenAndFollowsTheActivities() {
        assertTrue(FusionUtil.getInstance().isAdjustInit);
        assertTrue(logged("started standin-app-token in production"));
        // Setting up an activity takes it through resume, which the test expects Adjust to log as
        // "session resumed".
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(logged("session resumed"));
    }

    @Test
    public void channelComesFromTheApkTrailerPlainOrEncrypted() throws Exception {
        assertEquals("3", startWithApk(trailer("3".getBytes(StandardCharsets.UTF_8), false)));
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The key comes from the wy_channel_key resource and is used with the same DES/CBC mode
        // and IV as the encrypted channel test.
        String key = ResourceUtils.getString(ResourceUtils.getResId("wy_channel_key", "string"));
        des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(new byte[]{1, 3, 1, 4, 5, 2, 0, 1}));
        assertEquals("1", startWithApk(trailer(des.doFinal("1".getBytes(StandardCharsets.UTF_8)), true)));
        // 64 zero bytes end without the "MCPT" marker, so the channel falls back to "0".
        assertEquals("0", startWithApk(new byte[64]));
    }

    private static boolean logged(String msg) {
        // Only exact matches on the "Adjust" tag count.
        return ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.equals(msg));
    }

    /** An APK body followed by the channel trailer: content, its length, encrypted flag, "1.1", its length, "MCPT". */
    private static byte[] trailer(byte[] channel, boolean encrypted) {
        // The size is the channel plus 16: 4 body bytes, 2 length bytes, 1 flag, 3 version bytes,
        // 2 length bytes and 4 marker bytes, so "3" gives 17 bytes. Little-endian order writes
        // each length low byte first, and the short 3 is the length of "1.1".
        return ByteBuffer.allocate(channel.length + 16).order(ByteOrder.LITTLE_ENDIAN).put(new byte[]{'P', 'K', 3, 4})
                .put(channel).putShort((short) channel.length).put((byte) (encrypted ? 1 : 0))
                .put("1.1".getBytes(StandardCharsets.UTF_8)).putShort((short) 3).put("MCPT".getBytes(StandardCharsets.UTF_8)).array();
    }

    private static String startWithApk(byte[] content) throws Exception {
        ApkApp app = new ApkApp();
        app.apk = File.createTempFile("game", ".apk", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(app.apk.toPath(), content);
        app.start();
        // This is the FusionUtil singleton's channel after this start, so each call reports the
        // file it just wrote.
        return FusionUtil.getInstance().channelNum;
    }
}
