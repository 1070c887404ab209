/*
 * Keeps at most one label on top of the content view of SdkMainController.currentActivity. add
 * builds the label on first use, and builds it again when the current activity has changed. It
 * then rewrites the label's text each time an activity is present. remove detaches the label and
 * drops it, so the next add creates a fresh one. The single TextView field is the only state, and
 * it belongs to the Activity that created it.
 */
package com.lorlenix.wygamesdk.ball.TestEnv;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * 测试环境浮层（进程内单例）：在当前 Activity 顶部显示环境名和角色信息（SdkConfig.roleInfoText）。
 * 每次 add 刷新文字（登录成功和提交角色信息后 SdkMainController.showTestView 会调用）。不拦截点击。
 */
public class TestFrameView {
    /**
     * volatile makes the double-checked locking in get work, so no thread sees a half-built
     * instance.
     */
    private static volatile TestFrameView mInstance;
    private TextView textView;

    public static TestFrameView get() {
        if (mInstance == null) {
            synchronized (TestFrameView.class) {
                if (mInstance == null) {
                    mInstance = new TestFrameView();
                }
            }
        }
        return mInstance;
    }

    private TestFrameView() {
    }

    public TestFrameView add() {
        Activity activity = SdkMainController.currentActivity;
        if (activity == null) return this;
        // A label built for an earlier Activity is removed first, so the label always sits in the
        // activity that is current.
        if (textView != null && textView.getContext() != activity) remove();
        if (textView == null) {
            textView = new TextView(activity);
            textView.setTextColor(Color.RED);
            // ARGB: white at alpha 0x88, so the game stays partly visible underneath.
            textView.setBackgroundColor(0x88FFFFFF);
            textView.setTextSize(12);
            textView.setClickable(false);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(textView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        // With env "test", the label reads "<wy_env_test text> env: test", then roleInfoText on a
        // second line.
        textView.setText(ResourceUtils.getString(ResourceUtils.getResId("wy_env_test", "string"))
                + " env: " + SdkConfig.env + "\n" + SdkConfig.roleInfoText);
        return this;
    }

    public void remove() {
        if (textView == null) return;
        if (textView.getParent() != null) ((ViewGroup) textView.getParent()).removeView(textView);
        // Clearing the field makes the next add build and attach a new view.
        textView = null;
    }
}
