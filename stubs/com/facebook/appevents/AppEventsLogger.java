// Stand-in for the Facebook Android SDK (app events): logs each event with android.util.Log and keeps the last ones in a static list.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Unlike the real SDK, which queues events and sends them to Facebook, this stub only logs each
 * event and keeps it in the static list; the Context is ignored.
 */
public class AppEventsLogger {
    /** The last events logged, as "name value {params} appId", oldest first (at most 50). */
    public static final List<String> events = new ArrayList<>();
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(FacebookSdk.getApplicationId());
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        record(AppEventsConstants.EVENT_NAME_PURCHASED, amount.doubleValue(), params);
    }

    private void record(String eventName, Double value, Bundle parameters) {
        StringBuilder text = new StringBuilder(eventName);
        if (value != null) text.append(' ').append(value);
        text.append(" {");
        if (parameters != null) {
            for (String key : parameters.keySet()) text.append(key).append('=').append(parameters.get(key)).append(',');
        }
        text.append("} ").append(applicationId);
        Log.i("AppEventsLogger", text.toString());
        synchronized (events) {
            events.add(text.toString());
            if (events.size() > 50) events.remove(0);
        }
    }
}
