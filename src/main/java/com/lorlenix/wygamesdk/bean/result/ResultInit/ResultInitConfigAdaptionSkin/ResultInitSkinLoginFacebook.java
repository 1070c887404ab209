/*
 * Holds the facebook login entry's settings: an image string, a nested label and a status string,
 * each stored and returned unchanged by plain accessors and null until set; the google and line
 * holders share this layout.
 */
package com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin;

//[facebook]
public class ResultInitSkinLoginFacebook {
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

    public void setImage(String image) {
        this.image = image;
    }

    public void setLabel(ResultInitSkinLoginLabel label) {
        this.label = label;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
