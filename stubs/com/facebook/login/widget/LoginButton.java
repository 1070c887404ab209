// Stand-in for the Facebook Android SDK (login widget): a button whose click logs in through LoginManager, then runs the host's click listener.
package com.facebook.login.widget;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A click signs the test user in at once, even with a token already current, where the real button
 * offers logout instead; the stored fragment is never used.
 */
public class LoginButton extends Button {
    private final List<String> permissions = new ArrayList<>(Arrays.asList("public_profile"));
    private CallbackManager callbackManager;
    private OnClickListener externalListener;
    private Fragment fragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText() == null || getText().length() == 0) {
            setText("Continue with Facebook");
        }
        super.setOnClickListener(v -> {
            LoginManager.getInstance().logIn(callbackManager, permissions);
            if (externalListener != null) {
                externalListener.onClick(v);
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions.clear();
        this.permissions.addAll(permissions);
    }

    public void setReadPermissions(String... permissions) {
        setPermissions(Arrays.asList(permissions));
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
