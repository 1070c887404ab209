package com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin;

//[register]
public class ResultInitSkinLoginRegister {
    /**
     * Skin for the account register login entry: an image URL, a label and a status ("1" shows the entry).
     */
    private String image;
    private ResultInitSkinLoginLabel label;
    private String status;

    public String getImage() {
        return image;
    }

    public ResultInitSkinLoginLabel getLabel() {
        return label;
    }

    public String getStatus() {
        return status;
    }
}
