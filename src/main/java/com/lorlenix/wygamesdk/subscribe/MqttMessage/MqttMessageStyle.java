/*
 * Holds the display style of an MQTT message as a plain bean: a background part, a text part, a
 * width, a height and a landscape value, each with its own getter and setter. Width and height are
 * kept as strings and start at the screen size from AnalyticsUtils.
 */
package com.lorlenix.wygamesdk.subscribe.MqttMessage;

import com.lorlenix.wygamesdk.utils.AnalyticsUtils;

public class MqttMessageStyle {

    private MqttMessageStyleBackGround background;
    private MqttMessageStyleText text;
    private String width = String.valueOf(AnalyticsUtils.getScreenWidth());
    private String height = String.valueOf(AnalyticsUtils.getScreenHeight());

    /**
     * Has no default and stays null until setLandscape is called.
     */
    private String landscape;

    public MqttMessageStyleBackGround getBackground() {
        return background;
    }

    public void setBackground(MqttMessageStyleBackGround backgroundBean) {
        this.background = backgroundBean;
    }

    public MqttMessageStyleText getText() {
        return text;
    }

    public void setText(MqttMessageStyleText textBean) {
        this.text = textBean;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLandscape() {
        return landscape;
    }

    public void setLandscape(String landscape) {
        this.landscape = landscape;
    }
}
