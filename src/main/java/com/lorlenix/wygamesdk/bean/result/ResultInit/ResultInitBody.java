package com.lorlenix.wygamesdk.bean.result.ResultInit;

import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkin;
import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;

import java.util.List;
import java.util.Map;

/**
 * Reply of init: status "ok" with the config, "redirect" to send the init again to
 * urls.redirect_init, anything else fails with errmsg. Switches are "1" (on) or "0" (off); urls
 * maps endpoint names (login, register, ...) to full URLs; customer, events and adjust are
 * name-to-value maps; pay maps the fixed pay entries (aaa, ww, currency, other) to {type, url}.
 */
public class ResultInitBody extends ResultPublicBody {
    private String env;
    private String session;
    private String campaign_id;
    private String mqtt;
    private String float_ball;
    private String user_center_url;
    private String h5_game_url;
    private String guide_page_url;
    private String guide_page;
    private String visitor_first;
    private String show_game_icon;
    private String fb_rewarded_placement_id;
    private List<String> facebook_permissions;
    private Map<String, String> urls;
    private Map<String, String> customer;
    private Map<String, String> events;
    private Map<String, String> adjust;
    private Map<String, Map<String, String>> pay;
    private ResultInitSkin adaption_skin;

    public String getEnv() {
        return env;
    }

    public String getSession() {
        return session;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public String getMqtt() {
        return mqtt;
    }

    public String getFloat_ball() {
        return float_ball;
    }

    public String getUser_center_url() {
        return user_center_url;
    }

    public String getH5_game_url() {
        return h5_game_url;
    }

    public String getGuide_page_url() {
        return guide_page_url;
    }

    public String getGuide_page() {
        return guide_page;
    }

    public String getVisitor_first() {
        return visitor_first;
    }

    public String getShow_game_icon() {
        return show_game_icon;
    }

    public String getFb_rewarded_placement_id() {
        return fb_rewarded_placement_id;
    }

    public List<String> getFacebook_permissions() {
        return facebook_permissions;
    }

    public Map<String, String> getUrls() {
        return urls;
    }

    public Map<String, String> getCustomer() {
        return customer;
    }

    public Map<String, String> getEvents() {
        return events;
    }

    public Map<String, String> getAdjust() {
        return adjust;
    }

    public Map<String, Map<String, String>> getPay() {
        return pay;
    }

    public ResultInitSkin getAdaption_skin() {
        return adaption_skin;
    }
}
