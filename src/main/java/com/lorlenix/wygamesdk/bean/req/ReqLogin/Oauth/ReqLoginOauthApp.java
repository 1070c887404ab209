package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * The provider's app id the access token was issued for.
 */
public class ReqLoginOauthApp {
    private final String id;

    public ReqLoginOauthApp(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
