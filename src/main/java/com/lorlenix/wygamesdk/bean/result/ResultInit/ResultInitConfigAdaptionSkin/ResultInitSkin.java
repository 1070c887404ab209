package com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin;

/**
 * The "adaption_skin" of the init config: the game logo URL shown on the login dialog and the
 * login entries.
 */
public class ResultInitSkin {
    private String logo;
    private ResultInitSkinLogin login;

    public String getLogo() {
        return logo;
    }

    public ResultInitSkinLogin getLogin() {
        return login;
    }
}
