package com.lorlenix.wygamesdk.bean.result;

/**
 * A reply whose payload sits under "content".
 */
public class ResultContent<T> extends ResultPublicBody {
    private T content;

    public T getContent() {
        return content;
    }
}
