/*
 * Drives Google Play in-app purchases for the SDK's mixed mode and reports each one to the SDK
 * server. createOrder gets an order ID from the server, and googlePay keeps it as xxOrder (also
 * stored under XX_ORDER_ID), queries the SKU, launches the billing flow with the order ID in the
 * account-id field and saves price and currency keyed by that ID. purchasesUpdatedListener reports
 * the outcome to SdkMainController.payCallback and passes purchased items to notifyServer, which
 * calls Api.fusionNotifyServer and then consumes the purchase. When onCreate's connection
 * succeeds, queryHistory sends any purchases still unconsumed through the same path, one at a
 * time, tracked by index.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * <pre>
 * desc   : 混合模式支付
 *
 * </pre>
 */
public class GooglePayUtils {

    /**
     * Built lazily by onCreate or googlePay with purchasesUpdatedListener, so results of every
     * billing flow launched here arrive in that one listener.
     */
    private BillingClient billingClient;

    /**
     * notifyServer moves it on by one after each server reply and resets it to 0 once the whole
     * list has been sent.
     */
    private int index; // 如果有漏单，当前是第几个

    public String xxOrder = ""; // cp订单，google订单使用obfuscatedAccountId字段值代替

    /**
     * Preference key for the last order ID; googlePay writes it and notifyServer sets it to an
     * empty string after the server replies.
     */
    private final String XX_ORDER_ID = "xx_order_id";
    /**
     * Shared by the setup connection and googlePay's connection; at the third disconnect retrying
     * stops and the count goes back to 0.
     */
    private int connectTimes;

    /**
     * Set from the last SKU query; notifyServer calls fusionPayAction only when both this and
     * xxOrderCurrency are non-empty.
     */
    public String xxOrderAmount = "";

    /**
     * When empty at notify time, notifyServer fills it from the saved order entry via getCurrency.
     */
    public String xxOrderCurrency = "";

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GooglePayUtils sInstance;
    /**
     * The spinner added by showPro; hidePro hides it and drops the reference, so the next showPro
     * builds a new one.
     */
    private ProgressBar progressBar;

    /**
     * 单例
     *
     * @return GooglePayUtils
     */
    public static GooglePayUtils getInstance() {
        if (sInstance == null) {
            // The lock object is FusionUtil.class, not this class.
            synchronized (FusionUtil.class) {
                if (sInstance == null) {
                    sInstance = new GooglePayUtils();
                }
            }
        }
        return sInstance;
    }

    public GooglePayUtils() {
        index = 0;

        connectTimes = 0;
    }

    public void onCreate(Activity activity) {
        // The client is built only once, with the first activity passed in.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener)
                    .enablePendingPurchases().build();
        }
        // Connects on every onCreate call, even when the client already existed.
        initGoogleServer();
    }

    public void onResume() {
    }

    private static boolean isSetupSucess = false;

    /**
     * 连接Google服务
     */
    private void initGoogleServer() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup looks for pending purchases; other response codes are ignored
                // and not retried.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 如有漏单，通知服务器
                    queryHistory();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Example: three disconnects in a row log counts 1 and 2 and retry after 1000 ms
                // each time; the third stops retrying and resets the count to 0.
                connectTimes++;
                LogUtils.e("onBillingServiceDisconnected onError:重试" + connectTimes + "次");
                if (connectTimes >= 3) {
                    LogUtils.e("onBillingServiceDisconnected onError: google连接失败");
                    connectTimes = 0;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initGoogleServer();
                        }
                    }, 1000);
                }
            }
        });
    }

    public void hidePro() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            // Dropping the reference makes the next showPro add a new frame; the old frame stays
            // in the layout with its spinner gone.
            progressBar = null;
        }
    }

    public void showPro(Activity activity) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // The spinner sits in a 150 by 150 FrameLayout centred over the activity content
            // through addContentView.
            progressBar = new ProgressBar(activity);
            progressBar.setIndeterminateDrawable(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getId("wy_progressbar", "drawable")));
            FrameLayout frameLayout = new FrameLayout(ResourceUtils.getContext());
            frameLayout.addView(progressBar, 150, 150);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(150, 150);
            layoutParams.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(layoutParams);
            activity.addContentView(frameLayout, layoutParams);
        }
    }

    /**
     * 创建订单
     *
     * @param activity
     * @param paymentInfo 支付信息
     */
    public void createOrder(Activity activity, PaymentInfo paymentInfo) {
        showPro(activity);
        WyGame.fusionSdkPayInit(activity, paymentInfo, new IResult<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty order ID from the server only hides the spinner; no pay callback is
                // sent to the game.
                if (!TextUtils.isEmpty(result)) {
                    googlePay(activity, paymentInfo, result);
                } else {
                    hidePro();
                }
            }

            @Override
            public void onFail(String error) {
                payFail(error);
            }
        });
    }

    /**
     * 谷歌支付
     *
     * @param paymentInfo 支付信息
     */
    public void googlePay(final Activity activity, final PaymentInfo paymentInfo, String xxOrderId) {
        showPro(activity);
        // Keeping the ID in preferences as well lets onPurchasesUpdated recover it when the
        // in-memory value is empty.
        if (!TextUtils.isEmpty(xxOrderId)) {
            xxOrder = xxOrderId;
            // 混合模式储存订单号
            SpUtils.getInstance().putString(XX_ORDER_ID, xxOrderId);
        }
        // A null activity stops here with a toast, before any billing client is built or
        // connected.
        if (activity == null) {
            hidePro();
            ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getId("wy_pay_parameter_error", "string")));
            return;
        }
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener)
                    .enablePendingPurchases().build();
        }

        // When not ready, the SKU query runs inside the setup callback; otherwise it runs at once.
        // Both do the same query and launch, but only the connecting branch trims price and
        // currency.
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<String> skuList = new ArrayList<>();
                        // Only the one product ID from paymentInfo is queried, as an in-app item.
                        skuList.add(paymentInfo.getSubjectId());
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                                     List<SkuDetails> skuDetailsList) {
                                        // The spinner is hidden before the billing screen opens;
                                        // any path that does not return below ends in payFail.
                                        hidePro();
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            if (skuDetailsList.size() > 0) {
                                                xxOrderAmount = skuDetailsList.get(0).getPrice().trim();

                                                xxOrderCurrency = skuDetailsList.get(0).getPriceCurrencyCode().trim();
                                                // The order ID goes into the account-id field of the
                                                // flow and comes back on the Purchase through
                                                // getAccountIdentifiers, which is how notifyServer
                                                // ties a purchase to its order.
                                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetailsList.get(0))
                                                        .setObfuscatedAccountId(xxOrder)
                                                        .build();
                                                //拉起支付
                                                BillingResult responseCode = billingClient.launchBillingFlow(
                                                        activity,
                                                        flowParams);
                                                // Only a launch that succeeds returns early, after
                                                // saving price and currency under the order ID; the
                                                // purchase result itself arrives later in
                                                // purchasesUpdatedListener.
                                                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    saveOrderInfo(skuDetailsList.get(0), xxOrder);
                                                    return;
                                                } else {
                                                    LogUtils.e("Google下单失败:" + responseCode.getResponseCode());
                                                }
                                            } else {
                                                LogUtils.e("Google下单失败,商品列表0");
                                            }

                                        }
                                        // Reached for a failed query, an empty SKU list or a
                                        // failed launch.
                                        payFail(ResourceUtils.getString(ResourceUtils.getId("pay_fail", "string")));
                                    }
                                });
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Unlike the setup retry, this re-runs googlePay in full with the same order
                    // ID, so the ID is stored again and the spinner shown again.
                    connectTimes++;
                    LogUtils.e("onBillingServiceDisconnected onError:重试" + connectTimes + "次");
                    if (connectTimes >= 3) {
                        LogUtils.e("onBillingServiceDisconnected onError: google连接失败");
                        connectTimes = 0;
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                googlePay(activity, paymentInfo, xxOrderId);
                            }
                        }, 1000);
                    }
                }
            });
        } else {
            List<String> skuList = new ArrayList<>();
            skuList.add(paymentInfo.getSubjectId());
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            hidePro();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (skuDetailsList.size() > 0) {
                                    // Stored as returned here, without the trim done in the
                                    // connecting branch.
                                    xxOrderAmount = skuDetailsList.get(0).getPrice();
                                    xxOrderCurrency = skuDetailsList.get(0).getPriceCurrencyCode();
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .setObfuscatedAccountId(xxOrder)
                                            .build();
                                    //拉起支付
                                    BillingResult responseCode = billingClient.launchBillingFlow(
                                            activity,
                                            flowParams);
                                    if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        saveOrderInfo(skuDetailsList.get(0), xxOrder);
                                        return;
                                    } else {
                                        LogUtils.e("Google下单失败:" + responseCode.getResponseCode());
                                    }
                                } else {
                                    LogUtils.e("Google下单失败,商品列表0");
                                }

                            }
                            payFail(ResourceUtils.getString(ResourceUtils.getId("pay_fail", "string")));
                        }
                    });
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // A null or empty list is reported as a cancel, whatever the response code.
            if (purchases == null || purchases.size() <= 0) {
                payFail(ResourceUtils.getString(ResourceUtils.getId("already_cancel_pay", "string")));
            } else {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    // Success goes to the game once, before any purchase is sent to the server,
                    // even when no purchase in the list is in the PURCHASED state.
                    paySuccess(ResourceUtils.getString(ResourceUtils.getId("pay_success", "string")));
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (TextUtils.isEmpty(xxOrder)) {
                                // The stored order ID is used when the in-memory one is empty.
                                xxOrder = SpUtils.getInstance().getString(XX_ORDER_ID, "");
                            }
                            // Without an order ID or a Google client ID the purchase is neither
                            // reported nor consumed here, so it stays among the purchases
                            // queryHistory can return on a later setup.
                            if (!TextUtils.isEmpty(xxOrder) && !TextUtils.isEmpty(FusionUtil.getInstance().googleClientId)) {
                                notifyServer(purchase, null);
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                    payFail(ResourceUtils.getString(ResourceUtils.getId("pay_fail", "string")));
                } else {
                    payFail(ResourceUtils.getString(ResourceUtils.getId("already_cancel_pay", "string")));
                }
            }
        }
    };

    /**
     * 支付成功
     *
     * @param message
     */
    private void paySuccess(String message) {
        hidePro();
        if (SdkMainController.payCallback != null) {
            SdkMainController.payCallback.onSuccess(message);
        }
    }


    /**
     * 支付失败
     *
     * @param message
     */
    private void payFail(String message) {
        hidePro();
        if (SdkMainController.payCallback != null) {
            SdkMainController.payCallback.onFail(message);
        }
    }

    /**
     * 查询历史通知服务器
     */
    private void queryHistory() {
        // queryPurchases returns the cached in-app purchases at once; the whole list is handed to
        // notifyServer and walked one entry per server reply.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult == null) {
            // 无漏单
            return;
        } else {
            // An empty list sends nothing and leaves index unchanged.
            if (purchasesResult.getPurchasesList().size() > 0) {
                notifyServer(null, purchasesResult.getPurchasesList());
            }
        }
    }

    /**
     * 通知服务器
     */
    private void notifyServer(Purchase purchase, final List<Purchase> listPur) {
        // Two modes: a single live purchase from the listener, or a null purchase with the pending
        // list, walked from index.
        if (purchase != null) {
            String obfuscatedAccountId = "";
            // The account-id field carries the order ID set in googlePay; when it is empty the
            // in-memory xxOrder stands in for it.
            if (purchase.getAccountIdentifiers().getObfuscatedAccountId() != null) {
                obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            }
            if (TextUtils.isEmpty(obfuscatedAccountId)) {
                if (!TextUtils.isEmpty(xxOrder)) {
                    // 以保存的orderid代替
                    obfuscatedAccountId = xxOrder;
                }
            }
            // 获取订单币种
            if (TextUtils.isEmpty(xxOrderCurrency) && !TextUtils.isEmpty(obfuscatedAccountId)) {
                // Currency is loaded from storage only when none is held from the last SKU query,
                // so a saved currency never replaces the in-memory one.
                xxOrderCurrency = getCurrency(obfuscatedAccountId);
            }
            String price = "";

            if (!TextUtils.isEmpty(obfuscatedAccountId)) {
                // 获取订单金额
                price = getPrice(obfuscatedAccountId);
            }
            // 清除保存的数据
            deleteOrderInfo(obfuscatedAccountId);
            // By now the saved order entry is removed, so price and currency go to the server only
            // as read above.
            Api.getInstance().fusionNotifyServer(purchase.getPackageName(), FusionUtil.getInstance().googleClientId, purchase.getPurchaseToken(), purchase.getSku(), purchase.getOrderId(), String.valueOf(purchase.getPurchaseTime()), purchase.isAcknowledged(), obfuscatedAccountId, price, xxOrderCurrency, new IResult<String>() {
                @Override
                public void onSuccess(String result) {
                    // Both replies end the same way: the returned string is used only when it
                    // equals this purchase's token, so the token consumed is this purchase's own
                    // in every case.
                    if (!TextUtils.isEmpty(result) && result.equals(purchase.getPurchaseToken())) {
                        // 直接消耗
                        handlePurchase(result);
                    } else {
                        // 消耗商品
                        handlePurchase(purchase.getPurchaseToken());
                    }
                    // fusionPayAction gets xxOrder rather than the ID read from the purchase, and
                    // runs only when price and currency from the last SKU query are both set; the
                    // stored order ID is cleared afterwards.
                    if (!TextUtils.isEmpty(xxOrderAmount) && !TextUtils.isEmpty(xxOrderCurrency)) {
                        FusionUtil.getInstance().fusionPayAction(xxOrder, xxOrderAmount, xxOrderCurrency);
                    }
                    SpUtils.getInstance().putString(XX_ORDER_ID, "");
                }

                @Override
                public void onFail(String error) {
                    if (!TextUtils.isEmpty(error) && error.equals(purchase.getPurchaseToken())) {
                        // 直接消耗
                        handlePurchase(error);
                    } else {
                        // 消耗商品
                        handlePurchase(purchase.getPurchaseToken());
                    }
                    if (!TextUtils.isEmpty(xxOrderAmount) && !TextUtils.isEmpty(xxOrderCurrency)) {
                        FusionUtil.getInstance().fusionPayAction(xxOrder, xxOrderAmount, xxOrderCurrency);
                    }
                    SpUtils.getInstance().putString(XX_ORDER_ID, "");
                }
            });
        } else {//存在漏单

            // index + 1 > size means every entry has been sent. Example with two pending
            // purchases: entries 0 and 1 are sent, the second reply sets index to 2, and the next
            // call resets it to 0 and stops.
            if (listPur == null || index + 1 > listPur.size()) { // 补单结束
                index = 0;
                return;
            }
            String obfuscatedAccountId = "";
            if (listPur.get(index).getAccountIdentifiers().getObfuscatedAccountId() != null) {
                obfuscatedAccountId = listPur.get(index).getAccountIdentifiers().getObfuscatedAccountId();
            }
            if (TextUtils.isEmpty(obfuscatedAccountId)) {
                if (!TextUtils.isEmpty(xxOrder)) {
                    // 以保存的orderid代替
                    obfuscatedAccountId = xxOrder;
                }
            }
            // 获取订单币种
            if (TextUtils.isEmpty(xxOrderCurrency) && !TextUtils.isEmpty(obfuscatedAccountId)) {
                // Same lookup as the single-purchase branch, so a currency left from an earlier
                // SKU query is reused for every pending entry.
                xxOrderCurrency = getCurrency(obfuscatedAccountId);
            }
            String price = "";
            if (!TextUtils.isEmpty(obfuscatedAccountId)) {
                // 获取订单金额
                price = getPrice(obfuscatedAccountId);
            }
            // 清除保存的数据
            deleteOrderInfo(obfuscatedAccountId);
            // Each reply, success or failure, consumes the current entry, moves index on by one
            // and recurses, so entries are sent strictly one after another.
            Api.getInstance().fusionNotifyServer(listPur.get(index).getPackageName(), FusionUtil.getInstance().googleClientId, listPur.get(index).getPurchaseToken(), listPur.get(index).getSku(), listPur.get(index).getOrderId(), String.valueOf(listPur.get(index).getPurchaseTime()), listPur.get(index).isAcknowledged(), obfuscatedAccountId, price, xxOrderCurrency, new IResult<String>() {
                @Override
                public void onSuccess(String result) {
                    // listPur.get(index) is read inside the callback, so index must not change
                    // before this reply arrives.
                    if (!TextUtils.isEmpty(result) && result.equals(listPur.get(index).getPurchaseToken())) {
                        // 直接消耗
                        handlePurchase(result);
                    } else {
                        // 消耗商品
                        handlePurchase(listPur.get(index).getPurchaseToken());
                    }
                    index += 1;
                    notifyServer(null, listPur);
                }

                @Override
                public void onFail(String error) {
                    if (!TextUtils.isEmpty(error) && error.equals(listPur.get(index).getPurchaseToken())) {
                        // 直接消耗
                        handlePurchase(error);
                    } else {
                        // 消耗商品
                        handlePurchase(listPur.get(index).getPurchaseToken());
                    }
                    index += 1;
                    notifyServer(null, listPur);
                }
            });
        }
    }


    /**
     * 处理交易
     *
     * @param purchaseToken
     */
    private void handlePurchase(String purchaseToken) {
        // Consuming by token takes the purchase out of what queryPurchases returns and lets the
        // item be bought again; only a successful consume is logged.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d("消耗成功");
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * 保存订单数据
     *
     * @param sku     商品
     * @param xxOrder 你们的订单id
     */
    private void saveOrderInfo(SkuDetails sku, String xxOrder) {
        // Saved under the order ID itself as key, so getPrice and getCurrency can find it from the
        // purchase's account-id field; any exception is only logged and the purchase goes on
        // without saved data.
        try {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            if (!TextUtils.isEmpty(xxOrder)) {
                map.put("xxOrderId", xxOrder);
            }
            if (!TextUtils.isEmpty(sku.getPrice())) {
                // 金额
                map.put("price", sku.getPrice());
            }
            if (!TextUtils.isEmpty(sku.getPriceCurrencyCode())) {
                // 价格货币代号
                map.put("price_currency_code", sku.getPriceCurrencyCode());
            }
            SpUtils.getInstance().putMap(xxOrder, map);
        } catch (Exception e) {
            LogUtils.e("save google order info error");
        }
    }

    /**
     * 加载订单信息
     *
     * @param xxOrderId 你们的订单id
     * @return
     */
    private LinkedHashMap<String, String> getOrderInfo(String xxOrderId) {
        // Returns the map stored under that key by saveOrderInfo; deleteOrderInfo removes the same
        // key.
        return SpUtils.getInstance().getMap(xxOrderId);
    }

    /**
     * 删除订单信息
     *
     * @param xxOrderId 你们的订单id
     */
    private void deleteOrderInfo(String xxOrderId) {
        SpUtils.getInstance().remove(xxOrderId);
    }

    /**
     * 获取订单金额
     *
     * @param xxOrderId 你们的订单id
     * @return
     */
    private String getPrice(String xxOrderId) {
        // Returns an empty string when no price was saved for this order ID.
        String price = "";
        LinkedHashMap<String, String> map = getOrderInfo(xxOrderId);
        if (!TextUtils.isEmpty(map.get("price"))) {
            price = map.get("price");
        }
        return price;
    }

    /**
     * 获取订单币种
     *
     * @param xxOrderId 你们的订单id
     * @return
     */
    private String getCurrency(String xxOrderId) {
        // Returns an empty string when no currency code was saved for this order ID.
        String currency = "";
        LinkedHashMap<String, String> map = getOrderInfo(xxOrderId);
        if (!TextUtils.isEmpty(map.get("price_currency_code"))) {
            currency = map.get("price_currency_code");
        }
        return currency;
    }

}
