/*
 * Holds a single payment dialog whose order data is set by show before the dialog is added, so
 * that onCreate can read it. onCreate picks one of three paths: a status check for a remembered
 * order id, the local payment screen through PayPresenterImpl calling showLocalPay, or a failure.
 * A failure reports to the game's pay callback, brings back the floating ball and clears the
 * static instance, so the next getInstance builds a new dialog.
 */
package com.lorlenix.wygamesdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.base.BaseDialogFragment;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.pay.local.LocalPayFragment;
import com.lorlenix.wygamesdk.pay.local.LocalPayModelImpl;
import com.lorlenix.wygamesdk.pay.local.LocalPayPresenterImpl;
import com.lorlenix.wygamesdk.pay.web.CheckPayStatusFragment;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;

/**
 * Payment dialog held in a static instance. show supplies the order data, and onCreate decides
 * which child fragment fills content_fl.
 */
public class PayDialogFrame extends BaseDialogFragment implements PayContract.PayView {
    /**
     * Set through setPresenter when PayPresenterImpl is constructed in onCreate.
     */
    private PayContract.PayPresenter presenter;
    private ResultCreateOrderBody orderInfo;
    private PaymentInfo paymentInfo;
    private String orderId;
    /**
     * Declared volatile so the double-checked locking in getInstance sees a fully built dialog.
     * dismissDialog resets it to null.
     */
    public static volatile PayDialogFrame instance;

    /**
     * The null check outside the lock skips synchronization once the instance exists. The check
     * inside the lock stops two threads that both saw null from each creating a dialog.
     */
    public static PayDialogFrame getInstance() {
        if (instance == null) {
            synchronized (PayDialogFrame.class) {
                if (instance == null) {
                    instance = new PayDialogFrame();
                }
            }
        }
        return instance;
    }

    private boolean checkPaymentInfo() {
        // If the bill number, amount or uid is empty, the payment is failed with a toast, the
        // onFail callback and a dismissal, and false is returned.
        if (TextUtils.isEmpty(paymentInfo.getCpBillNo()) ||
                TextUtils.isEmpty(paymentInfo.getOrderAmount()) ||
                TextUtils.isEmpty(paymentInfo.getUid())) {
            showToast(ResourceUtils.getString(ResourceUtils.getResId("fill_in_completely", "string")));
            showFailDialog(ResourceUtils.getString(ResourceUtils.getResId("fill_in_completely", "string")));
            dismissDialog();
            return false;
        }
        return true;
    }

    private void showCheckStatus(String orderId) {
        CheckPayStatusFragment frag = new CheckPayStatusFragment();
        Bundle bundle = new Bundle();
        // The order id is stored under a key read from the wy_order_id string resource, so
        // CheckPayStatusFragment must read it with the same key.
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResId("wy_order_id", "string")), orderId);
        frag.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace swaps out whatever child fragment currently fills content_fl.
        transaction.replace(ResourceUtils.getResId("content_fl", "id"), frag);
        transaction.commit();
    }

    public void show(Activity activity, PaymentInfo paymentInfo, String orderId, ResultCreateOrderBody orderInfo) {
        this.paymentInfo = paymentInfo;
        this.orderId = orderId;
        this.orderInfo = orderInfo;
        if (paymentInfo != null && paymentInfo.getOrderAmount() != null) {
            //SDK 缓存上次支付的金额
            FusionUtil.orderAmount = paymentInfo.getOrderAmount();
        }
        // The fields are set on this object, while the dialog shown is the static instance. The
        // two match when this object came from getInstance. With no activity, nothing is shown and
        // an error toast and log are produced instead.
        if(activity != null){
            instance.show(activity.getFragmentManager(),"pay");
            // Not cancelable, so a tap outside or the back key does not dismiss the dialog. It
            // closes through dismissDialog.
            instance.setCancelable(false);
        }else{
            ToastUtils.showError(ResourceUtils.getString(ResourceUtils.getResId("wy_pay_parameter_error", "string")));
            LogUtils.e("支付参数异常，检测到空值参数");
        }
    }

    public void bindPresenter(PayContract.PayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLocalPay(String serverOrderId) {
        LocalPayFragment frag = LocalPayFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable("paymentInfo", paymentInfo);
        // Example: a serverOrderId of "" or null falls back to the orderId given to show, while a
        // non-empty server id wins.
        String realOrderId = TextUtils.isEmpty(serverOrderId) ? orderId : serverOrderId;
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResId("wy_order_id", "string")), realOrderId);
        // Order info is added only when it is present, so the local payment screen has to handle
        // its absence.
        if(orderInfo != null){
            bundle.putSerializable(ResourceUtils.getString(ResourceUtils.getResId("wy_order_info", "string")), orderInfo);
        }

        frag.setArguments(bundle);

        // A fresh model and presenter are created on each call to back the new LocalPayFragment.
        LocalPayModelImpl model = new LocalPayModelImpl();
        new LocalPayPresenterImpl(model, frag);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(ResourceUtils.getResId("content_fl", "id"), frag);
        transaction.commit();
    }

    public void dismissDialog() {
        // Clearing instance after dismiss lets the next getInstance create a new dialog instead of
        // reusing a dismissed one.
        if(instance != null){
            instance.dismiss();
            instance = null;
        }
    }

    public void showToast(String message) {
        ToastUtils.show(message);
    }

    public void showFailDialog(String message) {
        ToastUtils.show(message);
        // The game is told of the failure through payCallback when one is registered. The floating
        // ball is then re-enabled and shown before the dialog closes.
        if(SdkMainController.payCallback != null){
            SdkMainController.payCallback.onFail(message);
        }
        InitUtil.isShowFloatBall = true;
        SdkMainController.showFloatBall();
        dismissDialog();

        // A separate confirm-only CommonDialog then shows the same message, and its button just
        // dismisses it.
        CommonDialog dialog = new CommonDialog(getActivity(), true, ResourceUtils.getResId("my_dialog", "style"), message,
                new CommonDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(ResourceUtils.getString(ResourceUtils.getResId("wy_game_confirm", "string"))).
                setNegativeButton("").setTitle("").show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs in onCreate, before the dialog and its view are built, as DialogFragment
        // needs for the style to apply.
        setStyle(STYLE_NO_FRAME, ResourceUtils.getResId("TransparentTheme", "style"));
        // A non-empty lastMessage takes priority over paymentInfo, and the dialog then only checks
        // that order's status.
        if (!TextUtils.isEmpty(SdkMainController.lastMessage)) {
            showCheckStatus(SdkMainController.lastMessage);
        } else if (paymentInfo != null) {
            // When the info is invalid, checkPaymentInfo has already failed and dismissed the
            // dialog, so nothing more is set up.
            if (!checkPaymentInfo()) {
                return;
            }
            PayModelImpl payModel = new PayModelImpl();
            PayPresenterImpl payPresenter = new PayPresenterImpl(this, payModel);
            // start calls showLocalPay with lastMessage, which is empty on this branch, so the
            // orderId passed to show is used.
            payPresenter.start();
        } else {
            // Reached when no payment info was stored before the dialog was created.
            showToast(ResourceUtils.getString(ResourceUtils.getResId("fill_in_completely", "string")));
            showFailDialog(ResourceUtils.getString(ResourceUtils.getResId("fill_in_completely", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(ResourceUtils.getResId("wy_activity_pay", "layout"), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((PayContract.PayPresenter) presenter);
    }
}
