package com.lorlenix.wygamesdk.base;

/**
 * MVP 中所有 Presenter 的基类
 */
public interface BasePresenter {
    /**
     * 界面就绪后开始工作
     */
    void start();
}
