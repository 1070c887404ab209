/*
 * Groups the settings for seven login entries, one nested object each: facebook, google, guest,
 * line, mobile, one_click and register. It holds no logic: each getter returns what its setter
 * last stored, and any entry never set reads as null, so callers need to null-check each one.
 */
package com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin;

public class ResultInitSkinLogin {
    private ResultInitSkinLoginFacebook facebook;
    private ResultInitSkinLoginGoogle google;
    private ResultInitSkinLoginGuest guest;
    private ResultInitSkinLoginLine line;
    private ResultInitSkinLoginMobile mobile;
    /**
     * The underscore in one_click is carried into getOne_click and setOne_click; renaming the
     * field alone leaves those accessor names as they are, so keep all three in step.
     */
    private ResultInitSkinLoginFast one_click;//一键极速
    private ResultInitSkinLoginRegister register;

    public ResultInitSkinLoginFacebook getFacebook() {
        return facebook;
    }

    public ResultInitSkinLoginGoogle getGoogle() {
        return google;
    }

    public ResultInitSkinLoginGuest getGuest() {
        return guest;
    }

    public ResultInitSkinLoginLine getLine() {
        return line;
    }

    public ResultInitSkinLoginMobile getMobile() {
        return mobile;
    }

    public ResultInitSkinLoginFast getOne_click() {
        return one_click;
    }

    public ResultInitSkinLoginRegister getRegister() {
        return register;
    }

    public void setFacebook(ResultInitSkinLoginFacebook facebook) {
        this.facebook = facebook;
    }

    public void setGoogle(ResultInitSkinLoginGoogle google) {
        this.google = google;
    }

    public void setGuest(ResultInitSkinLoginGuest guest) {
        this.guest = guest;
    }

    public void setLine(ResultInitSkinLoginLine line) {
        this.line = line;
    }

    public void setMobile(ResultInitSkinLoginMobile mobile) {
        this.mobile = mobile;
    }

    public void setOne_click(ResultInitSkinLoginFast one_click) {
        this.one_click = one_click;
    }

    public void setRegister(ResultInitSkinLoginRegister register) {
        this.register = register;
    }


}
