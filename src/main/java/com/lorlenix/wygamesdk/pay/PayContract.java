/*
 * Defines the payment dialog's view, which can show the local payment screen for an order id,
 * along with empty model and presenter roles.
 */
package com.lorlenix.wygamesdk.pay;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

public interface PayContract {
    interface PayView extends BaseView<PayPresenter> {
        void showLocalPay(String serverOrderId);

    }

    interface PayModel {

    }

    interface PayPresenter extends BasePresenter {

    }
}
