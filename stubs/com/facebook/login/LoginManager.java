// Stand-in for the Facebook Android SDK (login): signs in a local test identity and answers the login through the CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {
    /** The local test user of this process: the same user id on every login, a new token each time. */
    static final String TEST_USER_ID = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 1000000000000000L);
    private static volatile LoginManager instance;
    private CallbackManager lastCallbackManager;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /** Login results answered to this manager go to the callback; a later registration on the same manager replaces it. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        lastCallbackManager = callbackManager;
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            AccessToken token = null;
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
                token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("application_id"),
                        data.getStringExtra("user_id"), data.getStringArrayListExtra("permissions"),
                        new Date(data.getLongExtra("expires", 0)));
                AccessToken.setCurrentAccessToken(token);
            }
            return CallbackManager.dispatch(callback, resultCode, data, new LoginResult(token));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(lastCallbackManager, permissions);
    }

    /** Signs the test user in and answers the result to the callback registered on callbackManager. */
    public void logIn(CallbackManager callbackManager, Collection<String> permissions) {
        CallbackManager target = callbackManager != null ? callbackManager : lastCallbackManager;
        if (target == null) {
            return;
        }
        Intent data = new Intent()
                .putExtra("access_token", UUID.randomUUID().toString())
                .putExtra("application_id", FacebookSdk.getApplicationId())
                .putExtra("user_id", TEST_USER_ID)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions == null ? Arrays.asList("public_profile") : permissions))
                .putExtra("expires", System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
        target.answer(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
