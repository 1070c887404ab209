/*
 * Drives the SDK from a game's side. Every Activity lifecycle callback is forwarded to the
 * matching WyGame static method. onCreate shows a one-line screen, registers a switch-account
 * listener and inits the SDK, and a successful init leads straight into login. The player field is
 * the shared state: a successful login fills it, logout and the switch-account listener clear it,
 * and pay and showAd read its uid, sending an empty uid when no one is logged in.
 */
package com.lorlenix.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.IResult;

/**
 * An example game: what an integrating game does with the SDK and no more. It forwards its lifecycle to WyGame,
 * inits the SDK, logs in once init succeeds, and offers the game's other calls; each callback it gets is printed.
 */
public class ExampleGameActivity extends Activity {
    /** The game's app id and key (those the stand-in game server accepts). */
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "standin-app-key";

    /** The logged-in player, null before login and after logout. */
    public LoginInfo player;
    /**
     * Counts pay() calls on this activity instance and is appended to the bill id, so two bills
     * made in the same millisecond still get different ids.
     */
    private int bills;

    /** Prints what the game receives, e.g. "[game] login ok: uid=... token=...". */
    private <T> IResult<T> print(final String call) {
        // Builds a fresh callback for each call and captures the call label, so each printed line
        // says which SDK call answered; t is printed through its toString.
        return new IResult<T>() {
            @Override
            public void onSuccess(T t) {
                System.out.println("[game] " + call + " ok: " + t);
            }

            @Override
            public void onFail(String s) {
                System.out.println("[game] " + call + " fail: " + s);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView scene = new TextView(this);
        scene.setText("Example game");
        setContentView(scene);
        WyGame.onCreate(this);
        // On a switch-account logout reported by the SDK, the game only drops its player; the next
        // login callback fills it again.
        WyGame.setSwitchAccountListener(() -> {
            player = null;
            System.out.println("[game] switch account: logged out");
        });
        // Login is only started from onSuccess, so a failed init leaves the game logged out until
        // login() is called again.
        WyGame.init(APP_ID, APP_KEY, this, false, new IResult<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.println("[game] init ok: " + s);
                login();
            }

            @Override
            public void onFail(String s) {
                System.out.println("[game] init fail: " + s);
            }
        });
    }

    /** The login dialog; the game keeps the player it answers. */
    public void login() {
        WyGame.login(this, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                // player is set before printing, so pay and showAd use this uid from here on.
                player = info;
                System.out.println("[game] login ok: uid=" + info.getUid() + " token=" + info.getToken() + " action=" + info.getAction());
            }

            @Override
            public void onFail(String s) {
                System.out.println("[game] login fail: " + s);
            }
        });
    }

    /** Buys one product for the logged-in player. */
    public void pay() {
        // With no player, the bill goes out with an empty uid instead of being stopped here.
        String uid = player == null ? "" : player.getUid();
        // The bill id joins the current millis and the running counter, e.g. bill-<millis>-3 for
        // the third purchase; the other fields are fixed sample values for one product.
        PaymentInfo info = new PaymentInfo(uid, "bill-" + System.currentTimeMillis() + "-" + (++bills), "gems_60", "60 gems",
                "0.99", "s1", "r1", "Hero", "example");
        WyGame.pay(this, info, print("pay"));
    }

    public void commitRoleInfo() {
        // Sends a fixed role whose server id s1 and role id r1 match those used in pay().
        WyGame.commitRoleInfo(new RoleInfo("s1", "Server 1", "r1", "Hero", "5"));
        System.out.println("[game] role info sent");
    }

    public void logout() {
        WyGame.logout();
        // logout clears player itself right after the SDK call.
        player = null;
        System.out.println("[game] logged out");
    }

    public void switchAccount() {
        // Unlike logout, player is not cleared here; only the listener set in onCreate clears it,
        // when the SDK reports the logout.
        WyGame.switchAccount();
    }

    public void facebookShare() {
        WyGame.facebookShare(this, "https://game.example/invite", "Come and play", print("share"));
    }

    /** A Facebook rewarded ad (ad type "0") crediting the player with gems, after the default 1 s delay. */
    public void showAd() {
        // Like pay, sends an empty uid when nobody is logged in.
        WyGame.showAd(this, player == null ? "" : player.getUid(), "0", "gems", "", print("ad"));
    }

    public void exit() {
        // finish() runs only inside the callback, so the activity stays open unless the SDK
        // confirms the exit.
        WyGame.exit(this, () -> {
            System.out.println("[game] exit confirmed");
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        WyGame.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WyGame.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WyGame.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WyGame.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WyGame.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // This is the only callback that forwards to the SDK before calling super; all the others
        // call super first.
        WyGame.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WyGame.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sidebar's Facebook share result reaches its callbackManager only through this
        // forward.
        WyGame.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WyGame.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WyGame.onWindowFocusChanged(this, hasFocus);
    }
}
