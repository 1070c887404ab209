package com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin;

//[one_click]
public class ResultInitSkinLoginFast {
    /**
     * Skin for the one-click login entry: an image URL, a label and a status ("1" shows the entry).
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
