package com.lorlenix.wygamesdk.bean.result.ResultLogin;

/**
 * The user of a login or reset-password reply. created is "1" for a newly made account, fb_bind
 * "1" when Facebook is bound.
 */
public class ResultLoginUser {
    private String id;
    private String name;
    private String password;
    private String token;
    private String created;
    private String fb_bind;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getCreated() {
        return created;
    }

    public String getFb_bind() {
        return fb_bind;
    }
}
