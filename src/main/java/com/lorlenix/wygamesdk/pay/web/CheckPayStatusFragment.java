/*
 * Drives the "check payment" dialog shown after the user leaves the web pay page. The user can
 * cancel, which reports failure and closes the flow, or confirm payment. Confirming starts an
 * on-screen countdown and a Timer that asks the server for the order status up to six times. The
 * Timer runs on its own thread and only posts messages; a Handler then runs each query. Every way
 * out ends in finishPayFlow(), and the paid and stopped flags decide whether a late response still
 * counts and whether failure is reported.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.fusion.OtherUtils;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

public class CheckPayStatusFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout statusLayout; // 显示订单状态的布局
    private LinearLayout adkPayLayout; // 支付操作布局
    private LinearLayout countDownLayout; // 倒计时布局
    private TextView cancelPayTv; // 取消支付
    private TextView completePayTv; // 已完成支付
    private TextView customerServiceTv; // 联系客服QQ
    private TextView countDownTv; // 倒计时

    /**
     * Static, so every instance of the fragment shares the timer, its task and the poll count.
     * startPolling only builds a timer while this is null; the sixth tick, stopPolling and
     * onDestroy set it back to null.
     */
    private static Timer timer; // 计时器
    private static TimerTask timerTask; // 计时器任务
    /**
     * Counts Timer ticks for the current order and is reset to 0 whenever a new timer is created;
     * the value 6 marks the final query.
     */
    private static int pollCount = 0; // 轮询次数

    private String orderId = "";
    /**
     * Set only when the server reports pay_status "1"; while it is false, stopPolling reports a
     * failure to the pay callback.
     */
    private boolean paid = false; // 是否支付完成
    /**
     * Once true, any response that arrives later is ignored, so callbacks and finishPayFlow cannot
     * run a second time from a stale query.
     */
    private boolean stopped = false; // 轮询是否已结束

    /**
     * Looks up views by resource name and wires the three clickable texts to onClick. The
     * customer-service entry is hidden when no QQ number is configured.
     */
    private void bindViews(View rootView) {
        statusLayout = rootView.findViewById(ResourceUtils.getResourceId("pay_status_ly", "id"));
        adkPayLayout = rootView.findViewById(ResourceUtils.getResourceId("wy_adk_pay_ly", "id"));
        countDownLayout = rootView.findViewById(ResourceUtils.getResourceId("count_down_pb_ly", "id"));
        cancelPayTv = rootView.findViewById(ResourceUtils.getResourceId("already_cancel_pay_tv", "id"));
        completePayTv = rootView.findViewById(ResourceUtils.getResourceId("already_complete_pay_tv", "id"));
        countDownTv = rootView.findViewById(ResourceUtils.getResourceId("count_down_tv", "id"));
        customerServiceTv = rootView.findViewById(ResourceUtils.getResourceId("please_call_customer_q_tv", "id"));

        customerServiceTv.setOnClickListener(this);
        cancelPayTv.setOnClickListener(this);
        completePayTv.setOnClickListener(this);

        if (!TextUtils.isEmpty(SdkConfig.customerQq)) {
            String prefix = ResourceUtils.getString(ResourceUtils.getResourceId("wy_contact_customer_q", "string"));
            customerServiceTv.setText(prefix + SdkConfig.customerQq);
        } else {
            customerServiceTv.setVisibility(View.GONE);
        }

        ViewUtils.applyLayoutStyle(statusLayout);
        ViewUtils.applyLayoutStyle(adkPayLayout);
        ViewUtils.applyLayoutStyle(countDownLayout);

        ViewUtils.applyButtonStyle(completePayTv);
        ViewUtils.applyButtonStyle(cancelPayTv);

        ViewUtils.applyLayoutStyle(customerServiceTv);
    }

    /**
     * The Handler is created on the calling thread, which is the UI thread because this runs from
     * onClick, so queries and view updates start there. The TimerTask only posts message 1 from
     * the timer thread.
     */
    private void startPolling(final String orderId) {
        final Handler handler = new Handler() {

            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        // 每次轮询前加1，方便统计次数
                        pollCount++;
                        // First tick at 500 ms, then one every 2000 ms, so the sixth tick comes
                        // about 10.5 s after the start. It cancels the timer, and the query it
                        // starts is the last one.
                        if (pollCount == 6 && timer != null) {
                            // 最后一次轮询：停止计时，由这次查询的结果结束轮询
                            timer.cancel();
                            timer = null;
                        }
                        queryOrderStatus(orderId);
                        break;
                }
                super.handleMessage(message);
            }
        };

        // If a timer is already running, nothing new is scheduled and the Handler made above goes
        // unused. Timer(true) uses a daemon thread, so it does not keep the process alive.
        if (timer == null) {
            pollCount = 0; // 每个订单从头计数
            // 创建定时执行的任务
            timerTask = new TimerTask() {

                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // 创建计时器
            timer = new Timer(true);
            // 定时任务执行和时间间隔设置
            timer.schedule(timerTask, 500, 2000);
        }
    }

    /**
     * Reports the cancel text as a failure, if a pay callback is set, before closing the flow.
     */
    private void onCancelPay() {
        if (null != SdkMainController.payCallback) {
            SdkMainController.payCallback.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("already_cancel_pay", "string")));
        }
        finishPayFlow();
    }

    /**
     * Swaps the pay buttons for the countdown. The countdown is only a display; polling, not the
     * countdown, decides when the dialog closes.
     */
    private void onCompletePay() {
        adkPayLayout.setVisibility(View.GONE);
        countDownLayout.setVisibility(View.VISIBLE);
        /**
         * 关于倒计时API
         * 构造参数：第1个是总倒计时时间，第2个是回调间隔（都是毫秒）
         * onTick() 按该间隔回调，参数为剩余时间，调用 start() 开始倒计时
         **/
        CountDownTimer countDownTimer = new CountDownTimer(ResourceUtils.getInteger(ResourceUtils.getResourceId("check_order_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds by integer division; for example, 29 999 ms left is shown as
                // "29".
                countDownTv.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();

        // With no order id from the arguments, only the countdown runs and nothing ever closes the
        // dialog automatically.
        if (orderId != null && !orderId.equals("")) {
            startPolling(orderId);
        }

    }

    /**
     * The single end point for polling. It marks the poll as stopped, cancels the timer, and
     * reports failure unless success was already reported.
     */
    private void stopPolling() {
        stopped = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!paid && null != SdkMainController.payCallback) {
            SdkMainController.payCallback.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("pay_fail", "string")));
        }
        // 关闭对话框
        finishPayFlow();
    }

    /**
     * Clears the paying flag, dismisses the dialog and lets the channel check this order. It is
     * reached from cancel, from contacting support and from every end of polling.
     */
    private void finishPayFlow() {
        SdkMainController.paying = false;
        SdkMainController.dismissPayDialog();
        OtherUtils.getInstance().checkOrderStateForChannel(orderId); // 通知渠道查询订单状态
    }

    /**
     * Sends one status request for the order. A response either ends polling through stopPolling
     * or returns early so the next tick tries again.
     */
    public void queryOrderStatus(String orderId) {
        String loginParamsBuilder = LoginParamsBuilder.getInstance().withOrderId(orderId);
        // Read when the request is sent rather than when its response arrives, because pollCount
        // keeps rising while the request is in flight.
        final boolean last = pollCount >= 6; // 最后一次查询，其结果结束轮询
        RetrofitUtils.getInstance().checkOrderState(loginParamsBuilder, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logError("订单查询错误，请检查");
                // Any network error ends polling at once, even before the sixth try.
                if (!stopped) {
                    stopPolling();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                if (stopped) {
                    return; // 轮询已结束，不再回调
                }
                try {
                    ResponseBody responseBody = (ResponseBody) o;
                    String content = StreamUtils.readString(responseBody);
                    ResultCheckOrderBody resultCheckOrder = JsonUtils.fromJson(content, ResultCheckOrderBody.class);
                    // A body that parses to null skips every branch below and ends polling as a
                    // failure.
                    if (resultCheckOrder != null) {
                        // A non-"ok" reply is retried on the next tick; only on the last query
                        // does it end polling.
                        if (!resultCheckOrder.getStatus().equals("ok")) {
                            LogUtils.logError(resultCheckOrder.getErrmsg());
                            if (last) {
                                stopPolling();
                            }
                            return;
                        }
                        resultCheckOrder.getOrder().getId();
                        String status = resultCheckOrder.getOrder().getPay_status();
                        // "1" counts as paid and ends polling with success. "0" or any other
                        // status waits for the next tick, unless this was the last query, in which
                        // case stopPolling reports failure.
                        if (status.equals("1")) {
                            paid = true;
                            SdkMainController.payCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getResourceId("pay_success", "string")));
                        } else if (status.equals("0")) {
                            LogUtils.logError("订单查询结果：支付失败");
                            if (!last) {
                                return;
                            }
                        } else if (!last) {
                            return;
                        }
                    }
                    stopPolling();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A read or parse failure, including a missing order or status field, ends
                    // polling as a failure.
                    stopPolling();
                    LogUtils.logError("订单查询结果：" + e);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Matches views by resource id. The QQ link closes the pay flow whether or not a QQ client
        // can open it.
        if (v.getId() == ResourceUtils.getResourceId("already_cancel_pay_tv", "id")) {
            onCancelPay();
        } else if (v.getId() == ResourceUtils.getResourceId("already_complete_pay_tv", "id")) {
            onCompletePay();
        } else if (v.getId() == ResourceUtils.getResourceId("please_call_customer_q_tv", "id")) {
            try {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + SdkConfig.customerQq + "&version=1";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                finishPayFlow();
            } catch (ActivityNotFoundException e) {
                ToastUtils.showErrorToast(ResourceUtils.getString(ResourceUtils.getResourceId("wy_check_client_install", "string")));
                finishPayFlow();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order id is read with a key taken from a string resource; if that key is missing,
        // orderId becomes null. lastMessage is cleared once the id has been handed over.
        View rootView = inflater.inflate(ResourceUtils.getResourceId("wy_fragment_check_order", "layout"),
                container, false);
        rootView.setOnTouchListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString(ResourceUtils.getString(ResourceUtils.getResourceId("wy_order_id", "string")));
            SdkMainController.lastMessage = "";
        }
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 对话框被其他方式关闭时停止轮询
        stopped = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes focus so the key listener receives key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Returns true only for the back key's ACTION_UP event; all other events pass on.
                return (KeyEvent.ACTION_UP == event.getAction()) && (KeyEvent.KEYCODE_BACK == keyCode); // 屏蔽返回键
            }
        });
    }

}
