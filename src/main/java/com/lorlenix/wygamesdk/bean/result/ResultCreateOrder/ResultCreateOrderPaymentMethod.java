package com.lorlenix.wygamesdk.bean.result.ResultCreateOrder;

import java.io.Serializable;

/**
 * One pay method of an order: type containing "google" (Play Billing) or "h5" (the web page at
 * order_url), its name, logo URL and a note (may hold one <b>bold</b> part).
 */
public class ResultCreateOrderPaymentMethod implements Serializable {
    private String type;
    private String name;
    private String logo;
    private String note;
    private String order_url;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getNote() {
        return note;
    }

    public String getOrder_url() {
        return order_url;
    }
}
