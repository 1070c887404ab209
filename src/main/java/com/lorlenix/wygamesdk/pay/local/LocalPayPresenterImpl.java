/*
 * Presenter for the local pay screen that keeps its model and view. The constructor registers the
 * presenter on the view through setPresenter, and start does nothing.
 */
package com.lorlenix.wygamesdk.pay.local;

public class LocalPayPresenterImpl implements LocalPayContract.LocalPayPresenter {

    private LocalPayContract.LocalPayModel model;
    private LocalPayContract.LocalPayView view;

    public LocalPayPresenterImpl(LocalPayContract.LocalPayModel model, LocalPayContract.LocalPayView view) {
        this.model = model;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
    }
}
