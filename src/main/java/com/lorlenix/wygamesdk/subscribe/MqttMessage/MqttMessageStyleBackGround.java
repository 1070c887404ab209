package com.lorlenix.wygamesdk.subscribe.MqttMessage;

/**
 * Background of a pushed marquee notice: a colour as "#AARRGGBB" or "#RRGGBB".
 */
public class MqttMessageStyleBackGround {
    private String color;

    public String getColor() {
        return color;
    }
}
