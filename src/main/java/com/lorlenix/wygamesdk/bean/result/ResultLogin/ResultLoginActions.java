package com.lorlenix.wygamesdk.bean.result.ResultLogin;

/**
 * One follow-up action after login: type "mobile", "real_name" or "subscribe"; force "1" when the
 * player may not skip it.
 */
public class ResultLoginActions {
    private String type;
    private String force;

    public String getType() {
        return type;
    }

    public String getForce() {
        return force;
    }
}
