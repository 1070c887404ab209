// Stand-in for the Facebook Gaming Services SDK: the friend finder opens for a signed-in user and answers its callback when closed.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class FriendFinderDialog {
    public static class Result {
    }

    private final Activity activity;
    private CallbackManager callbackManager;
    private int requestCode;

    public FriendFinderDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback, int requestCode) {
        this.callbackManager = callbackManager;
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, (resultCode, data) -> CallbackManager.dispatch(callback, resultCode, data, new Result()));
    }

    /** Needs an active access token, as the friend finder is opened for the signed-in user. */
    public void show() {
        if (!AccessToken.isCurrentAccessTokenActive()) {
            throw new FacebookException("Attempted to open the friend finder with an invalid access token");
        }
        if (callbackManager != null) {
            callbackManager.answer(requestCode, Activity.RESULT_OK, new Intent().setAction("friend_finder_closed"));
        }
    }
}
