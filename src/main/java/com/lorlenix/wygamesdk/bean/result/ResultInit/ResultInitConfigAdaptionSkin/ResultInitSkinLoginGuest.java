package com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin;

//[guest]
public class ResultInitSkinLoginGuest {
    /**
     * Skin for the visitor login entry: an image URL, a label and a status ("1" shows the entry).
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
