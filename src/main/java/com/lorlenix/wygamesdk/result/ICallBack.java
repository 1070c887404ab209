package com.lorlenix.wygamesdk.result;

/**
 * The SDK's own callback between its parts (init, login, pay in SdkMainController), before the
 * result is handed on to the game's IResult.
 */
public interface ICallBack<T> {
    void onSuccess(T response);

    void onFail(String response);
}
