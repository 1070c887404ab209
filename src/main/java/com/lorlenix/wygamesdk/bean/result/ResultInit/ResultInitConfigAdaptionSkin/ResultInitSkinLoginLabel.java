package com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin;

/**
 * The text of a login entry and its colour as "#RRGGBB"; either may be empty.
 */
public class ResultInitSkinLoginLabel {
    private String text;
    private String color;

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
