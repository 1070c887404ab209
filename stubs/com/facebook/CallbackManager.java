// Stand-in for the Facebook Android SDK (core): routes activity results by request code to the registered dialog callbacks.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** Request code of login results (the stand-in's sign-in answers under it). */
    public static final int LOGIN_REQUEST_CODE = 64206;

    /** Reads one activity result for a registered request code. */
    public interface ResultCallback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultCallback> callbacks = new HashMap<>();

    public synchronized void registerCallback(int requestCode, ResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultCallback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** Answers a request as its activity result would, later on the main looper. */
    public void answer(final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> onActivityResult(requestCode, resultCode, data));
    }

    /** Common reading of a dialog result: an "error" extra fails, RESULT_OK succeeds, anything else cancels. */
    public static <R> boolean dispatch(FacebookCallback<R> callback, int resultCode, Intent data, R result) {
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            callback.onSuccess(result);
        } else {
            callback.onCancel();
        }
        return true;
    }
}
