/*
 * Asks the server about one order after payment and, when the reply shows it paid, reports it to
 * the channel through FusionUtil. The shared instance holds no state. The check runs
 * asynchronously through RetrofitUtils and is only acted on inside the observer, so the caller
 * gets nothing back.
 */
package com.lorlenix.wygamesdk.fusion;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * 渠道相关的杂项
 */
public class OtherUtils {
    private static volatile OtherUtils instance;

    /**
     * Double-checked locking on the volatile field creates the instance once, even when several
     * threads call at the same time.
     */
    public static OtherUtils getInstance() {
        if (instance == null) {
            synchronized (OtherUtils.class) {
                if (instance == null) {
                    instance = new OtherUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 支付流程结束后为渠道查一次订单：服务器答已支付（pay_status "1"）时，
     * 把这笔订单交给渠道（FusionUtil.fusionPayAction：Facebook/Adjust/Firebase 的购买事件，金额为本次支付金额）。
     */
    public void checkOrderStateForChannel(final String orderId) {
        // A null or empty id returns before any request is sent.
        if (TextUtils.isEmpty(orderId)) return;
        RetrofitUtils.getInstance().checkOrderState(LoginParamsBuilder.getInstance().withOrderId(orderId), new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    ResultCheckOrderBody result = JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultCheckOrderBody.class);
                    // All four checks must pass: a parsed body, status "ok", an order object and
                    // pay_status exactly "1". Any other reply, such as pay_status "0", is dropped
                    // with nothing logged.
                    if (result != null && "ok".equals(result.getStatus()) && result.getOrder() != null
                            && "1".equals(result.getOrder().getPay_status())) {
                        FusionUtil.getInstance().fusionPayAction(orderId);
                        FusionUtil.getInstance().fusionPayAction(orderId, FusionUtil.orderAmount, "");
                    }
                } catch (Exception e) {
                    // Unreadable or malformed bodies end here and are only logged, so a parse
                    // failure never reaches the game.
                    LogUtils.logError("channel order check: " + e);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logError("channel order check failed: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
