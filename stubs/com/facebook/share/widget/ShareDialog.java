// Stand-in for the Facebook Android SDK (share widget): posts valid content and answers success (a new post id) to the registered callback; invalid content answers an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public class ShareDialog {
    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    private final Activity activity;
    private CallbackManager callbackManager;
    private int requestCode;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.callbackManager = callbackManager;
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, (resultCode, data) ->
                CallbackManager.dispatch(callback, resultCode, data, new Sharer.Result(data == null ? null : data.getStringExtra("postId"))));
    }

    /** May be called from any thread; the answer arrives on the main looper. */
    public void show(ShareContent content, Mode mode) {
        String problem = content == null ? "No content to share" : content.validate();
        Intent data = new Intent();
        if (problem != null) {
            data.putExtra("error", problem);
        } else {
            data.putExtra("postId", UUID.randomUUID().toString());
            Log.i("ShareDialog", "shared " + content.getClass().getSimpleName() + " from " + activity + " (" + mode + ")");
        }
        if (callbackManager != null) {
            callbackManager.answer(requestCode, Activity.RESULT_OK, data);
        }
    }
}
