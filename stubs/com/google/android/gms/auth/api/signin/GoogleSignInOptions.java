// Stand-in for Google Sign-In: what a sign-in asks for (id, email, an id token for a server client id).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, false, null);
    final boolean requestId;
    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail, String serverClientId) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private boolean requestId;
        private boolean requestEmail;
        private String serverClientId;

        public Builder(GoogleSignInOptions base) {
            requestId = base.requestId;
            requestEmail = base.requestEmail;
            serverClientId = base.serverClientId;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        /**
         * Google Sign-In rejects an empty server client id, but this stub takes any value; a null
         * or empty one later gives no id token at sign-in.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail, serverClientId);
        }
    }
}
