/*
 * Shows toasts from any thread. The toast runs inline when the caller is already on the main
 * thread and is posted to a main-looper Handler otherwise. The show variants use the short
 * duration and the error variants the long one, and each message is logged before it is displayed.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示:任何线程都可调用,在主线程显示。错误提示显示较长时间。
 */
public class ToastUtils {
    /**
     * Bound to the main looper when the class loads, so posts from worker threads run on the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showSuccess(String msg) {
        show(msg);
    }

    public static void showError(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    public static void showErrorToast(String msg) {
        showError(msg);
    }

    private static void toast(final String msg, final int duration) {
        // Empty messages, and calls made before ResourceUtils.init, are dropped without a toast.
        if (TextUtils.isEmpty(msg) || ResourceUtils.getContext() == null) return;
        LogUtils.log("toast: " + msg);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ResourceUtils.getContext(), msg, duration).show();
            }
        };
        // Running inline on the main thread shows the toast now rather than after the current
        // message finishes.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else MAIN.post(r);
    }
}
