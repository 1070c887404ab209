/*
 * Gives SDK screens a shared back-button field and a touch listener that reports every touch as
 * handled.
 */
package com.lorlenix.wygamesdk.base;

import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

/**
 * SDK 界面 Fragment 的基类：根布局吃掉触摸事件，避免点击穿透到下层的游戏界面
 */
public class BaseFragment extends Fragment implements View.OnTouchListener {
    /**
     * 返回按钮，子类在 initViews 中找到后赋值
     */
    protected View backView;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
