/*
 * Runs WyGame.pay end to end under Robolectric. Each test logs in as a visitor, starts a pay,
 * finds the pay dialog's views by resource name and drives the h5 WebView's client by hand. The
 * server field decides the outcome the SDK polls for: a test can switch h5 pay off, mark an order
 * paid or fetch its pay link. Callbacks land in a Result whose state, value and error are checked
 * after await. The controller's static pay state is reset before every test, since pays in one JVM
 * share it.
 */
package com.lorlenix.wygamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.facebook.appevents.AppEventsLogger;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;

/** WyGame.pay through the stand-in server, the pay dialog, the h5 page and the billing stand-in. */
public class PayTest extends SdkTestBase {

    /**
     * Clearing paying matters because pay refuses with the retry toast while it is set, as
     * refusedPays shows; lastMessage and the dialog instance are static as well.
     */
    @Before
    public void noPayRunning() {
        // static pay state left by another test in this JVM
        SdkMainController.paying = false;
        SdkMainController.lastMessage = "";
        PayDialogFrame.instance = null;
    }

    /**
     * Product, server, role and extra fields are fixed; only the uid, bill number and amount vary
     * per test. Passing "" as the bill number or the uid gives the refused cases in refusedPays.
     */
    static PaymentInfo info(String uid, String billNo, String amount) {
        return new PaymentInfo(uid, billNo, "gem_60", "60 gems", amount, "s1", "r1", "Hero", "ext");
    }

    /**
     * Resolves a string resource by name, so assertions compare against the SDK's own texts rather
     * than copies of them.
     */
    static String text(String name) {
        return ResourceUtils.getString(ResourceUtils.getResId(name, "string"));
    }

    /** Pays as the game does and waits for the pay dialog's list of the order's methods. */
    private ListView payDialog(String uid, Result<String> pay) {
        // The nanoTime suffix gives each pay in a test its own bill number.
        WyGame.pay(activity, info(uid, "bill-" + System.nanoTime(), "9.99"), pay);
        // Waits for both the view and its adapter, because callers read getAdapter right after
        // this returns.
        waitFor("pay methods", () -> view("wy_pay_list_view") instanceof ListView && ((ListView) view("wy_pay_list_view")).getAdapter() != null);
        return (ListView) view("wy_pay_list_view");
    }

    /** Continues on the h5 method; returns the WebView with the order's page. */
    private WebView openH5Page() {
        tap("wy_continue_pay_btn");
        waitFor("web pay", () -> view("pay_wv") != null);
        return (WebView) view("pay_wv");
    }

    /** Back to the game as the WebView would load the page's return_game link. */
    private void returnToGame(WebView web) {
        // shouldOverrideUrlLoading must return true, meaning the SDK handles the return link
        // itself instead of the WebView loading it; the pay-check view then appears.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.returnGameUrl));
        waitFor("order check", () -> view("already_complete_pay_tv") != null);
    }

    @Test
    public void h5PayEndsInSuccessAfterThePayLink() throws Exception {
        String uid = loginAsVisitor().getUid();
        Result<String> pay = new Result<>();
        // The order offers two methods, so a list is shown. With a single google method, as in
        // oneGoogleMethodGoesToBillingWhichAnswersUnpaid, no list appears.
        assertEquals(2, payDialog(uid, pay).getAdapter().getCount()); // h5 and google
        WebView web = openH5Page();
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.toString().startsWith(server.baseUrl()));
        // Takes the order id from the h5 page's query so the test can fetch that same order's pay
        // link.
        String order = page.getQueryParameter("order");
        // A 200 answer from the order's pay link is what lets the later check after return_game
        // end in success.
        HttpURLConnection link = (HttpURLConnection) new URL(server.payLinkUrl(order)).openConnection();
        assertEquals(200, link.getResponseCode());
        link.disconnect();
        returnToGame(web);
        tap("already_complete_pay_tv");
        assertEquals("ok", await(pay).state);
        assertEquals(text("pay_success"), pay.value);
        // Success must also clear paying and remove the dialog, or the next pay would be refused.
        waitFor("pay over", () -> !SdkMainController.paying && view("wy_pay_list_view") == null);
    }

    @Test
    public void unpaidH5PayFailsAfterItsPollsAndCancelReportsTheCancelText() {
        String uid = loginAsVisitor().getUid();
        Result<String> pay = new Result<>();
        payDialog(uid, pay);
        returnToGame(openH5Page());
        tap("already_complete_pay_tv");
        // No markPaid happens here, so every poll answers unpaid.
        assertEquals("fail", await(pay).state);
        assertEquals(text("pay_fail"), pay.error);
        assertFalse(SdkMainController.paying);

        Result<String> cancel = new Result<>();
        payDialog(uid, cancel);
        returnToGame(openH5Page());
        tap("already_cancel_pay_tv");
        assertEquals(text("already_cancel_pay"), await(cancel).error);

        Result<String> close = new Result<>();
        payDialog(uid, close);
        tap("close_pay_iv");
        assertEquals(text("already_cancel_pay"), await(close).error);
    }

    @Test
    public void oneGoogleMethodGoesToBillingWhichAnswersUnpaid() {
        String uid = loginAsVisitor().getUid();
        // With h5 off, the pay never shows a list. The billing result comes back unpaid, which the
        // callback reports as the cancel text.
        server.h5PayEnabled = false;
        Result<String> pay = new Result<>();
        WyGame.pay(activity, info(uid, "bill-g", "9.99"), pay);
        assertEquals("fail", await(pay).state);
        assertEquals(text("already_cancel_pay"), pay.error);
        assertNull(view("wy_pay_list_view"));
    }

    @Test
    public void fusionSdkPayInitCreatesTheOrderOnly() {
        String uid = loginAsVisitor().getUid();
        server.h5PayEnabled = false;
        Result<String> order = new Result<>();
        // fusionSdkPayInit only returns the new order's id in value. markPaid on that id followed
        // by isPaid true shows the id names an order that exists on the server.
        WyGame.fusionSdkPayInit(activity, info(uid, "bill-f", "1.99"), order);
        assertEquals("ok", await(order).state);
        server.markPaid(order.value); // the order is on the server
        assertTrue(server.isPaid(order.value));
        assertNull(view("wy_pay_list_view"));
    }

    @Test
    public void twoGooglePayNotifiesAnswerTheirOwnCallers() {
        initSdk();
        Result<String> first = new Result<>(), second = new Result<>();
        // Both notifies are in flight at once. Each Result must get its own purchase token, so
        // answers cannot cross between callers.
        Api.getInstance().fusionNotifyServer("pkg", "client", "tok-1", "gem_60", "GPA.1", "1", false, "SO-none-1", "9.99", "USD", first);
        Api.getInstance().fusionNotifyServer("pkg", "client", "tok-2", "gem_60", "GPA.2", "1", false, "SO-none-2", "9.99", "USD", second);
        assertEquals("tok-1", await(first).error); // unknown orders: the server answers each purchase token back
        assertEquals("tok-2", await(second).error);
    }

    @Test
    public void purchaseReportReadsDotGroupedAndDigitlessAmounts() {
        AppEventsLogger.events.clear();
        // Worked cases: "₫1.000.000" reads the dots as thousand separators, giving 1000000.0.
        // "1.234,50 €" reads the comma as the decimal mark, giving 1234.5. "free" has no digits
        // and is logged as 1.0.
        FusionUtil.getInstance().fusionPayAction("o-vnd", "₫1.000.000", "VND");
        FusionUtil.getInstance().fusionPayAction("o-eur", "1.234,50 €", "EUR");
        FusionUtil.getInstance().fusionPayAction("o-free", "free", "USD");
        assertEquals(3, AppEventsLogger.events.size());
        assertTrue(AppEventsLogger.events.get(0).startsWith("fb_mobile_purchase 1000000.0 {"));
        assertTrue(AppEventsLogger.events.get(1).startsWith("fb_mobile_purchase 1234.5 {"));
        assertTrue(AppEventsLogger.events.get(2).startsWith("fb_mobile_purchase 1.0 {"));
    }

    @Test
    public void refusedPays() {
        Result<String> pay = new Result<>();
        // When logged out, pay only toasts please_login_first and never calls back, so state stays
        // null.
        WyGame.logout();
        WyGame.pay(activity, info("1", "bill-r", "9.99"), pay);
        assertEquals(text("please_login_first"), ShadowToast.getTextOfLatestToast());
        assertNull(pay.state);

        String uid = loginAsVisitor().getUid();
        Result<String> running = new Result<>();
        payDialog(uid, running);
        WebView web = openH5Page(); // a pay is now running
        // A second pay while the first's h5 page is open toasts the retry text and also never
        // calls back.
        WyGame.pay(activity, info(uid, "bill-r2", "9.99"), pay);
        assertEquals(text("wy_paying_please_retry"), ShadowToast.getTextOfLatestToast());
        assertNull(pay.state);
        // Cancels the running pay so that paying is cleared for the pays below.
        returnToGame(web);
        tap("already_cancel_pay_tv");

        pay = new Result<>();
        // An empty bill number fails at once with fill_in_completely.
        WyGame.pay(activity, info(uid, "", "9.99"), pay);
        assertEquals("fail", await(pay).state);
        assertEquals(text("fill_in_completely"), pay.error);

        pay = new Result<>(); // no uid: the server refuses the order before any dialog
        WyGame.pay(activity, info("", "bill-u", "9.99"), pay);
        assertEquals("fail", await(pay).state);
        assertNull(view("wy_pay_list_view"));
    }

    /** Calls a method of the page's WyGameSdk bridge as page script does, on the WebView's bridge thread. */
    private static Object js(WebView web, String name, Object... args) throws Exception {
        // Finds the object registered under the name WyGameSdk and matches methods by name only.
        // The first public method with that name is invoked with the given args.
        Object bridge = shadowOf(web).getJavascriptInterface("WyGameSdk");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge, args));
                // The call runs on its own thread named JavaBridge, off the main looper, as page
                // script calls arrive. get blocks for the result, and a throw from invoke surfaces
                // wrapped in ExecutionException.
                new Thread(call, "JavaBridge").start();
                return call.get();
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void payPageBridgeServesOnlyThePayPagesOriginWithWebLinksOnTheUiThread() throws Exception {
        String uid = loginAsVisitor().getUid();
        payDialog(uid, new Result<>());
        WebView web = openH5Page();
        WebSettings settings = web.getSettings();
        assertFalse(settings.getAllowFileAccess());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());

        String page = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageStarted tells the client which page is current. The bridge answers getUid and
        // wyOtherPay only while that page is on the pay page's origin.
        client.onPageStarted(web, page, null);
        assertEquals(uid, js(web, "getUid"));
        // A file URL into the app's shared_prefs is not loaded: after idling, the last loaded URL
        // is still the pay page.
        js(web, "wyOtherPay", "file:///data/data/" + activity.getPackageName() + "/shared_prefs/wy.xml");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String other = server.baseUrl() + "sdk/pay/page?order=other";
        js(web, "wyOtherPay", other);
        // A same-origin URL is posted to the main looper rather than loaded on the calling thread,
        // so it shows up only after idle.
        assertEquals(page, shadowOf(web).getLastLoadedUrl()); // not on the bridge thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other, shadowOf(web).getLastLoadedUrl());

        // Once a page from another origin has started, getUid returns "" and wyOtherPay loads
        // nothing, even for the pay page's own URL.
        client.onPageStarted(web, "http://127.0.0.1:1/shop", null); // another origin's page
        assertEquals("", js(web, "getUid"));
        js(web, "wyOtherPay", page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void everyPayPollsSixTimesAndItsLastAnswerDecides() throws Exception {
        String uid = loginAsVisitor().getUid();
        // Because markPaid comes before the return, the first poll already answers paid.
        Result<String> early = new Result<>(); // paid before the first poll: polling ends at its first answer
        payDialog(uid, early);
        WebView web = openH5Page();
        server.markPaid(Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("order"));
        returnToGame(web);
        tap("already_complete_pay_tv");
        assertEquals("ok", await(early).state);
        waitFor("pay over", () -> !SdkMainController.paying);

        Result<String> pay = new Result<>();
        payDialog(uid, pay);
        web = openH5Page();
        String order = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("order");
        returnToGame(web);
        // Polls fall at 0.5, 2.5, 4.5, 6.5 and 8.5 s, so five are done by 9 s; the two idles
        // deliver their answers to the main thread. The sixth poll falls at 10.5 s, and 9.3 + 1.8
        // = 11.1 s covers it, so only its paid answer decides.
        tap("already_complete_pay_tv"); // polls at 0.5 s, then every 2 s
        Thread.sleep(9000); // five polls due
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pay.state); // five unpaid answers, the sixth poll still to come
        server.markPaid(order);
        Thread.sleep(1800); // the sixth poll due
        assertEquals("ok", await(pay).state);
        assertNull(pay.error);
    }

    @Test
    public void continueWithoutAPayableMethodKeepsTheDialog() {
        String uid = loginAsVisitor().getUid();
        // The three bodies are: an order with no pay_method, one with an empty list, and one whose
        // only method is h5 entry without further fields. The dialog must stay open after continue
        // for each of them.
        for (String order : new String[]{"{\"id\":\"SO-n\"}", "{\"id\":\"SO-e\",\"pay_method\":[]}",
                "{\"id\":\"SO-u\",\"pay_method\":[{\"name\":\"h5\",\"type\":\"h5\"}]}"}) {
            Result<String> pay = new Result<>();
            // payWithOrder is called directly here, and its outcome reaches WyGame.sIResultPay, so
            // the test points that field at its own Result first.
            WyGame.sIResultPay = pay;
            SdkMainController.payWithOrder(activity, info(uid, "bill-m", "9.99"), "",
                    JsonUtils.fromJson("{\"status\":\"ok\",\"order\":" + order + "}", ResultCreateOrderBody.class));
            waitFor("pay dialog", () -> view("wy_continue_pay_btn") != null);
            tap("wy_continue_pay_btn");
            // The close icon is only there to tap because continue left the dialog open.
            tap("close_pay_iv");
            assertEquals(text("already_cancel_pay"), await(pay).error);
        }
    }
}
