package com.lorlenix.wygamesdk.bean.cp;

/**
 * What the game receives on login: uid and token, the server's follow-up action (e.g. "mobile",
 * "mobile_must&real_name" or ""), whether Facebook is bound ("1"/"0"), and the Facebook (or
 * channel) uid and token when known.
 */
public class LoginInfo {
    private final String uid;
    private final String token;
    private final String action;
    private final String fbBind;
    private final String fbUid;
    private final String fbToken;

    public LoginInfo(String uid, String token, String action, String fbBind, String fbUid, String fbToken) {
        this.uid = uid;
        this.token = token;
        this.action = action;
        this.fbBind = fbBind;
        this.fbUid = fbUid;
        this.fbToken = fbToken;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getAction() {
        return action;
    }

    public String getFbBind() {
        return fbBind;
    }

    public String getFbUid() {
        return fbUid;
    }

    public String getFbToken() {
        return fbToken;
    }

    @Override
    public String toString() {
        return "LoginInfo{uid=" + uid + ", action=" + action + ", fbBind=" + fbBind + ", fbUid=" + fbUid + "}";
    }
}
