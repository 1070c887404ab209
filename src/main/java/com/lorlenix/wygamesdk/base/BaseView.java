package com.lorlenix.wygamesdk.base;

/**
 * MVP 中所有 View 的基类，Presenter 在构造方法里通过 setPresenter 把自己交给 View
 *
 * @param <T> 该 View 对应的 Presenter 类型
 */
public interface BaseView<T> {
    void setPresenter(Object presenter);
}
