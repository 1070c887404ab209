/*
 * A lazily created singleton whose appExit closes the game's UI. It first finishes the affinity
 * stack of SdkMainController.currentActivity. It then walks the app's own tasks from
 * ActivityManager.getAppTasks and removes each one whose base component has the given package or
 * has no component.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * 游戏退出：结束游戏的 Activity 及其任务栈（进程由调用方随后结束）
 */
public class WyActivityManager {
    private static volatile WyActivityManager instance;

    public static WyActivityManager getInstance() {
        if (instance == null) {
            synchronized (WyActivityManager.class) {
                if (instance == null) {
                    instance = new WyActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 结束当前游戏 Activity 所在任务的全部 Activity，并移除该包名下本应用的所有任务。
     */
    public void appExit(String packageName) {
        // currentActivity may be null, in which case only the task sweep below runs.
        Activity activity = SdkMainController.currentActivity;
        if (activity != null) {
            activity.finishAffinity();
        }
        ActivityManager am = (ActivityManager) ResourceUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only the calling app's tasks, so the package check filters within this
        // app.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ComponentName base = task.getTaskInfo().baseIntent.getComponent();
            // A task whose base intent has no explicit component is removed as well.
            if (base == null || base.getPackageName().equals(packageName)) {
                task.finishAndRemoveTask();
            }
        }
    }
}
