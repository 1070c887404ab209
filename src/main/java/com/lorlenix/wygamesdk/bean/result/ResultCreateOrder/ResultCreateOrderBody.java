package com.lorlenix.wygamesdk.bean.result.ResultCreateOrder;

import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of create order: the SDK order id and the pay methods offered for it. Serializable, as the
 * pay dialog passes it to its screens in arguments.
 */
public class ResultCreateOrderBody extends ResultPublicBody implements Serializable {
    private Order order;

    public Order getOrder() {
        return order;
    }

    public static class Order implements Serializable {
        private String id;
        private List<ResultCreateOrderPaymentMethod> pay_method;

        public String getId() {
            return id;
        }

        public List<ResultCreateOrderPaymentMethod> getPay_method() {
            return pay_method;
        }
    }
}
