// Stand-in for the LINE SDK: a login result with its response code, credential, profile and error.
package com.linecorp.linesdk.auth;

import android.net.Uri;

public class LineLoginResult {
    /**
     * Lacks the SDK's SERVER_ERROR and NETWORK_ERROR codes, since this stub's login never reaches
     * a server or the network.
     */
    public enum LineApiResponseCode { SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR }

    private final LineApiResponseCode responseCode;
    private final LineCredential lineCredential;
    private final LineProfile lineProfile;
    private final LineApiError errorData;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential credential, LineProfile profile, LineApiError error) {
        this.responseCode = responseCode;
        this.lineCredential = credential;
        this.lineProfile = profile;
        this.errorData = error;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineApiError getErrorData() {
        return errorData;
    }

    /**
     * Holds only the token string; the SDK's access token also carries its lifetime and issue
     * time, which this stub leaves out.
     */
    public static class LineAccessToken {
        private final String tokenString;

        LineAccessToken(String tokenString) {
            this.tokenString = tokenString;
        }

        public String getTokenString() {
            return tokenString;
        }
    }

    public static class LineCredential {
        private final LineAccessToken accessToken;

        LineCredential(LineAccessToken accessToken) {
            this.accessToken = accessToken;
        }

        public LineAccessToken getAccessToken() {
            return accessToken;
        }
    }

    public static class LineProfile {
        private final String userId;
        private final String displayName;
        private final Uri pictureUrl;
        private final String statusMessage;

        LineProfile(String userId, String displayName, Uri pictureUrl, String statusMessage) {
            this.userId = userId;
            this.displayName = displayName;
            this.pictureUrl = pictureUrl;
            this.statusMessage = statusMessage;
        }

        public String getUserId() {
            return userId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Uri getPictureUrl() {
            return pictureUrl;
        }

        public String getStatusMessage() {
            return statusMessage;
        }
    }

    public static class LineApiError {
        private final String message;

        LineApiError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "LineApiError{message='" + message + "'}";
        }
    }
}
