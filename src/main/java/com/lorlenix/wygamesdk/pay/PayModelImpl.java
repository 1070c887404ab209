/*
 * Empty payment model that holds no state and makes no calls.
 */
package com.lorlenix.wygamesdk.pay;

public class PayModelImpl implements PayContract.PayModel {
    public PayModelImpl() {
    }
}
