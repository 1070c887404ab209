/*
 * Wraps FragmentManager transactions for the container of the SDK dialog. Every helper commits
 * with commitAllowingStateLoss, so a switch made after the Activity has saved its state still
 * happens, but it can be lost if that saved state is restored later.
 */
package com.lorlenix.wygamesdk.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * 在 SDK 对话框的容器（content_fl）里切换界面
 */
public class FragmentUtils {

    /** 用 fragment 替换容器里的界面，并入回退栈：popBackStack 回到上一屏 */
    public static void replace(FragmentManager fm, Fragment fragment, int containerId) {
        // addToBackStack(null) records the transaction without a name, so a single popBackStack
        // undoes just this switch.
        fm.beginTransaction().replace(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /** 同 replace */
    public static void showFragment(FragmentManager fm, Fragment fragment, int containerId) {
        replace(fm, fragment, containerId);
    }

    /** 叠加到当前界面之上（当前界面隐藏、保留状态），入回退栈 */
    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment current = fm.findFragmentById(containerId);
        if (current != null) {
            // Hiding keeps the old fragment's views and state. Popping the back stack reverses
            // both the hide and the add.
            ft.hide(current);
        }
        ft.add(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /** 替换容器里的界面，不入回退栈：不能再回到被替换的界面 */
    public static void replaceFragment(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
