/*
 * Declares the popup's view, model and presenter contracts: the view shows a message, and the
 * model creates an order from PaymentInfo and delivers the raw response body to an RxJava
 * Observer.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;

import okhttp3.ResponseBody;

public interface Popup {
    interface View extends BaseView<Presenter> {
        void showMsg(String msg);
    }

    interface Model {
        void createOrder(PaymentInfo paymentInfo, Observer<ResponseBody> responseCallback);
    }

    interface Presenter extends BasePresenter {
    }

}
