package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Google Play: purchases completed in the billing stand-in (set paid from test code only, through its
 * package-private hooks) reach the game's server through fusionNotifyServer and are consumed.
 */
public class GooglePayBillingTest extends SdkTestBase {

    private Purchase purchase(String token, String order) throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA." + token).put("packageName", activity.getPackageName())
                .put("productId", "gem_60").put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", token)
                .put("acknowledged", false);
        if (order != null) json.put("obfuscatedAccountId", order);
        return new Purchase(json.toString(), "sig");
    }

    @Test
    public void completedPurchasesReachTheServerAreConsumedAndReported() throws Exception {
        // Clears the paying flag so a payment left open by another test cannot block this one.
        SdkMainController.paying = false;
        String uid = loginAsVisitor().getUid();
        // With H5 pay off, the server offers only the Google method, so pay goes straight to
        // billing.
        server.h5PayEnabled = false; // one google method
        PaymentInfo info = new PaymentInfo(uid, "bill-" + System.nanoTime(), "gem_60", "60 gems", "0.99", "s1", "r1", "Hero", "");

        // a purchase the game missed: re-sent to the server when billing connects in onCreate
        Result<String> order = new Result<>();
        // fusionSdkPayInit creates the SDK order whose id the missed purchase then carries.
        WyGame.fusionSdkPayInit(activity, info, order);
        String missed = await(order).value;
        // owned is shared with billing work, so the test changes it only while holding its lock.
        synchronized (BillingClient.owned) {
            BillingClient.owned.clear();
            BillingClient.owned.add(purchase("tok-missed-" + missed, missed));
        }
        WyGame.onCreate(activity);
        // owned becoming empty is how the test sees that the purchase was consumed.
        waitFor("missed purchase consumed", () -> BillingClient.owned.isEmpty());
        assertTrue(server.isPaid(missed));

        // a purchase completing in the flow that WyGame.pay starts
        BillingClient.prices.put("gem_60", "$0.99");
        // A price for gem_60 lets the product query succeed. This purchase has no order id, so the
        // SDK must match it to its own order, which is read back from GooglePayUtils.xxOrder.
        BillingClient.nextPurchase = purchase("tok-new-" + System.nanoTime(), null);
        Result<String> pay = new Result<>();
        WyGame.pay(activity, info, pay);
        assertEquals("ok", await(pay).state);
        assertEquals(ResourceUtils.getString(ResourceUtils.getResId("pay_success", "string")), pay.value);
        waitFor("purchase consumed", () -> BillingClient.owned.isEmpty());
        String paid = com.lorlenix.wygamesdk.fusion.GooglePayUtils.getInstance().xxOrder;
        assertTrue(server.isPaid(paid));
        // The Firebase event is awaited and then matched by prefix and paid order id; the Facebook
        // purchase event is asserted right after with the same order id.
        waitFor("purchase events", () -> FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("add_to_wishlist") && e.contains("orderId=" + paid)));
        assertTrue(AppEventsLogger.events.stream().anyMatch(e -> e.startsWith("fb_mobile_purchase 0.99") && e.contains(paid)));
    }
}
