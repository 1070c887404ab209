// Stand-in for Google Sign-In: the sign-in activity; it signs in the local test user and finishes with the result data.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, GoogleSignIn.signIn(getIntent()));
        finish();
    }
}
