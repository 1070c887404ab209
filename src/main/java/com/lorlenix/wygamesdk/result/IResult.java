package com.lorlenix.wygamesdk.result;

/**
 * The game's callback for one SDK call: onSuccess with the result, or onFail with a readable reason.
 */
public interface IResult<T> {
    void onSuccess(T result);

    void onFail(String error);
}
