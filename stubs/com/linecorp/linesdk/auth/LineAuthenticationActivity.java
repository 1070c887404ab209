// Stand-in for the LINE SDK: the login activity; it signs in the local test user and finishes with the result data.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.os.Bundle;

public class LineAuthenticationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, LineLoginApi.logIn(getIntent()));
        finish();
    }
}
