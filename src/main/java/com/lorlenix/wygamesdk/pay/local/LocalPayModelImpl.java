/*
 * Empty model for the local pay screen, holding no state or logic.
 */
package com.lorlenix.wygamesdk.pay.local;

public class LocalPayModelImpl implements LocalPayContract.LocalPayModel {

    public LocalPayModelImpl() {
    }
}
