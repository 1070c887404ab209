/*
 * Holds an id and a token set once in the constructor. Gson writes them as the "user" object with
 * keys id and token.
 */
package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * The provider's user id and access token.
 */
public class ReqLoginOauthUser {
    private final String id;
    private final String token;

    public ReqLoginOauthUser(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
