package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * The "oauth" block of a login or fb bind request, serialized with Gson as
 * {"src": "facebook", "app": {"id": ...}, "user": {"id": ..., "token": ...}}. src names the
 * provider or channel.
 */
public class ReqLoginOauth {
    private final ReqLoginOauthApp app;
    private final ReqLoginOauthUser user;
    private final String src;

    public ReqLoginOauth(ReqLoginOauthApp app, ReqLoginOauthUser user, String src) {
        this.app = app;
        this.user = user;
        this.src = src;
    }

    public ReqLoginOauthApp getApp() {
        return app;
    }

    public ReqLoginOauthUser getUser() {
        return user;
    }

    public String getSrc() {
        return src;
    }
}
