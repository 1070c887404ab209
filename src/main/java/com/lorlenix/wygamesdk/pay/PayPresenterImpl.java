/*
 * Links the payment view and model and registers itself with the view on construction. start
 * passes lastMessage to the view as the server order id for the local payment screen.
 */
package com.lorlenix.wygamesdk.pay;

import com.lorlenix.wygamesdk.common.SdkMainController;

public class PayPresenterImpl implements PayContract.PayPresenter {
    private PayContract.PayModel model;
    private PayContract.PayView view;

    public PayPresenterImpl(PayContract.PayView view, PayContract.PayModel model) {
        this.view = view;
        this.model = model;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // An empty lastMessage makes the view fall back to the order id it was given.
        view.showLocalPay(SdkMainController.lastMessage);
    }

}
