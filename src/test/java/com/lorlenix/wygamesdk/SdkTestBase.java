package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.standin.StandInGameServer;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in game server on the port of the SDK's wy_server_url setting and a game activity,
 * as a game does, and drives the main looper while waiting for the SDK's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StandInGameServer server;
    protected Activity activity;

    /** The last answer an IResult got: "ok:" or "fail:" and its value. */
    public static class Result<T> implements IResult<T> {
        public volatile String state;
        public volatile T value;
        public volatile String error;

        @Override
        public void onSuccess(T t) {
            value = t;
            state = "ok";
        }

        @Override
        public void onFail(String s) {
            error = s;
            state = "fail";
        }
    }

    @Before
    public void startGame() throws Exception {
        // the port of the SDK's host setting wy_server_url (http://127.0.0.1:<port>/)
        server = StandInGameServer.start(Uri.parse(ResourceUtils.getString(ResourceUtils.getResId("wy_server_url", "string"))).getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopGame() {
        server.stop();
    }

    /** Runs the main looper (its clock too) until done, for 30 s of real time at most. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T> Result<T> await(Result<T> result) {
        waitFor("callback", () -> result.state != null);
        return result;
    }

    protected void initSdk() {
        Result<String> init = new Result<>();
        WyGame.init(StandInGameServer.APP_ID, StandInGameServer.APP_KEY, activity, false, init);
        assertTrue(init.error, "ok".equals(await(init).state));
    }

    /** Inits, opens the login dialog and logs in as a new visitor. */
    protected LoginInfo loginAsVisitor() {
        initSdk();
        Result<LoginInfo> login = new Result<>();
        WyGame.login(activity, "1", login);
        assertTrue(login.error, "ok".equals(await(login).state));
        return login.value;
    }

    /** A view of the newest SDK dialog, else of the game's activity, by its id name. */
    public View view(String idName) {
        int id = ResourceUtils.getResId(idName, "id");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return v != null ? v : activity.getWindow().getDecorView().findViewById(id);
    }

    public void tap(String idName) {
        View v = view(idName);
        assertTrue("no view " + idName, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }
}
