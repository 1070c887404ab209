/*
 * Groups the view, model and presenter interfaces of the local pay screen, none declaring methods
 * of its own.
 */
package com.lorlenix.wygamesdk.pay.local;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

public interface LocalPayContract {

    interface LocalPayView extends BaseView<LocalPayPresenter>{
    }

    interface LocalPayModel {
    }

    interface LocalPayPresenter extends BasePresenter {
    }
}
