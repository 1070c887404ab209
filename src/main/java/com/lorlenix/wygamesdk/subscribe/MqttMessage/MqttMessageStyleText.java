package com.lorlenix.wygamesdk.subscribe.MqttMessage;

import com.google.gson.annotations.SerializedName;

/**
 * Text style of a pushed marquee notice: size in sp and weight ("bold" or "normal").
 */
public class MqttMessageStyleText {
    @SerializedName("font_size")
    private String fontSize;
    @SerializedName("font_weight")
    private String fontWeight;

    public String getFontSize() {
        return fontSize;
    }

    public String getFontWeight() {
        return fontWeight;
    }
}
