// Stand-in for Facebook Audience Network ads: the user and currency a rewarded ad credits.
package com.facebook.ads;

public class RewardData {
    private final String userID;
    private final String currency;

    public RewardData(String userID, String currency) {
        this.userID = userID;
        this.currency = currency;
    }

    public String getUserID() {
        return userID;
    }

    public String getCurrency() {
        return currency;
    }
}
