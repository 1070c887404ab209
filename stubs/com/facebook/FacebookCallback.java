// Stand-in for the Facebook Android SDK (core): the result callback of login, share and gaming dialogs.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
