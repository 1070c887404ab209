// Stand-in for the LINE SDK: the login intent (the stand-in login activity signs in a local test user) and the reading of its result.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.UUID;

public final class LineLoginApi {
    /** The local test user of this process: the same user id on every login, a new access token each time. */
    static final String TEST_USER_ID = "U" + UUID.randomUUID().toString().replace("-", "");

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        if (TextUtils.isEmpty(channelId)) {
            throw new IllegalArgumentException("channelId is empty");
        }
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) scopes.add(scope.getCode());
        return new Intent(context, LineAuthenticationActivity.class).putExtra("channelId", channelId).putStringArrayListExtra("scopes", scopes);
    }

    /** Signs the test user in for a login request and returns the result data the login activity answers with. */
    static Intent logIn(Intent request) {
        Intent data = new Intent().putExtra("channelId", request.getStringExtra("channelId"))
                .putExtra("accessToken", UUID.randomUUID().toString().replace("-", ""));
        ArrayList<String> scopes = request.getStringArrayListExtra("scopes");
        if (scopes != null && scopes.contains(Scope.PROFILE.getCode())) {
            data.putExtra("userId", TEST_USER_ID).putExtra("displayName", "LINE user " + TEST_USER_ID.substring(1, 7));
        }
        return data;
    }

    /** Reads the login activity's result data: a token is SUCCESS, no token (backed out) is CANCEL, no data an internal error. */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineLoginResult.LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineLoginResult.LineApiError("Callback intent is null"));
        }
        String token = data.getStringExtra("accessToken");
        if (TextUtils.isEmpty(token)) {
            return new LineLoginResult(LineLoginResult.LineApiResponseCode.CANCEL, null, null, new LineLoginResult.LineApiError("cancelled"));
        }
        return new LineLoginResult(LineLoginResult.LineApiResponseCode.SUCCESS,
                new LineLoginResult.LineCredential(new LineLoginResult.LineAccessToken(token)),
                new LineLoginResult.LineProfile(data.getStringExtra("userId"), data.getStringExtra("displayName"), null, null), null);
    }
}
