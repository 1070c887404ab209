// Stand-in for Google Play services (common API): a client holding the sign-in options it was built with, managed by its activity.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final GoogleSignInOptions signInOptions;
    private final Activity managedBy;
    private final Context context;

    private GoogleApiClient(Builder builder) {
        signInOptions = builder.signInOptions;
        context = builder.context;
        managedBy = builder.managedBy;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public Context getContext() {
        return context;
    }

    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    /** The connection fails for a client built without the sign-in API. */
    public boolean isConnected() {
        // Reports connected as soon as the sign-in API was added and the activity still lives,
        // with no connection made; in Play services a client is connected only after connect or
        // auto-manage has run.
        return signInOptions != null && (managedBy == null || !managedBy.isDestroyed());
    }

    public static class Builder {
        private final Context context;
        private GoogleSignInOptions signInOptions;
        private Activity managedBy;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            managedBy = activity;
            failedListener = listener;
            return this;
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            if (com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API.equals(api)) signInOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (!client.isConnected() && failedListener != null) {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
            }
            return client;
        }
    }
}
