package com.lorlenix.wygamesdk.bean.cp;

/**
 * The Facebook user id and access token handed to the game after a successful fbBind.
 */
public class FbUserInfo {
    private final String fbUid;
    private final String fbToken;

    public FbUserInfo(String fbUid, String fbToken) {
        this.fbUid = fbUid;
        this.fbToken = fbToken;
    }

    public String getFbUid() {
        return fbUid;
    }

    public String getFbToken() {
        return fbToken;
    }
}
