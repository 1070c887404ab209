package com.lorlenix.wygamesdk.bean.result.ResultCheckOrder;

import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;

/**
 * Reply of check order: the order with pay_status "1" once paid, "0" before.
 */
public class ResultCheckOrderBody extends ResultPublicBody {
    private Order order;

    public Order getOrder() {
        return order;
    }

    public static class Order {
        private String id;
        private String pay_status;

        public String getId() {
            return id;
        }

        public String getPay_status() {
            return pay_status;
        }
    }
}
