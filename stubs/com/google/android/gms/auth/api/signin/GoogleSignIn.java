// Stand-in for Google Sign-In: the signed-in account of this process, the sign-in activity's answer, and the client that signs out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

public final class GoogleSignIn {
    /** The local test user of this process: the same id on every sign-in, a new id token each time. */
    static final String TEST_USER_ID = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()) % 1000000000000000000L);
    static volatile GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /** The sign-in request intent: the stand-in sign-in activity with what the options ask for. */
    public static Intent signInIntent(Context context, GoogleSignInOptions options) {
        Intent intent = context == null ? new Intent() : new Intent(context, SignInHubActivity.class);
        if (options != null) {
            intent.putExtra("requestEmail", options.requestEmail).putExtra("serverClientId", options.serverClientId);
        }
        return intent.setAction("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Signs the test user in for a sign-in request and returns the result data the activity answers with. */
    public static Intent signIn(Intent request) {
        String clientId = request.getStringExtra("serverClientId");
        signedIn = new GoogleSignInAccount(TEST_USER_ID,
                request.getBooleanExtra("requestEmail", false) ? "user" + TEST_USER_ID + "@test.local" : null,
                TextUtils.isEmpty(clientId) ? null : clientId + "." + UUID.randomUUID());
        return new Intent().putExtra("id", signedIn.getId()).putExtra("email", signedIn.getEmail()).putExtra("idToken", signedIn.getIdToken());
    }

    /** Reads the sign-in activity's result data; no data (cancelled) is a failed result. */
    public static GoogleSignInResult resultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) return new GoogleSignInResult(null);
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"), data.getStringExtra("idToken")));
    }
}
