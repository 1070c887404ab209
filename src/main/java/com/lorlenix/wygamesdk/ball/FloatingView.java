/*
 * Keeps one ball per process and moves it to whichever activity SdkMainController.currentActivity
 * names when add is called. setVisibility combines the caller's wish with InitUtil.isShowFloatBall
 * and SdkConfig.floatBallHidden, so either of those can keep the ball hidden. A pending notice URL
 * outlives ball re-creation and is used up by the next click.
 */
package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.init.InitUtil;

/**
 * 悬浮球管理（进程内单例）：把 FloatingMagnetView 加到当前游戏 Activity 的 android.R.id.content 上。
 * SDK 弹窗打开时（InitUtil.isShowFloatBall 为 false）或 SdkConfig.floatBallHidden 时不显示。
 * 点击打开侧边栏：有通知时打开通知的页面，否则打开用户中心 SdkConfig.userCenterUrl。
 */
public class FloatingView {
    private static volatile FloatingView mInstance;
    private FloatingMagnetView ball;
    private String noticeUrl;

    public static FloatingView get() {
        // Double-checked locking; volatile on mInstance makes other threads see a fully built
        // instance.
        if (mInstance == null) {
            synchronized (FloatingView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingView();
                }
            }
        }
        return mInstance;
    }

    private FloatingView() {
    }

    /**
     * 加到当前 Activity 上（已在别的 Activity 上时先移走；移除后再调用会新建一个球）。
     */
    public FloatingView add() {
        Activity activity = SdkMainController.currentActivity;
        if (activity == null) return this;
        ViewGroup root = activity.findViewById(android.R.id.content);
        // A ball is built with one activity as its context, so moving to another activity builds a
        // new ball instead of reparenting the old one.
        if (ball == null || ball.getContext() != activity) {
            remove();
            ball = new FloatingMagnetView(activity);
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = TextUtils.isEmpty(noticeUrl) ? SdkConfig.userCenterUrl : noticeUrl;
                    // The notice is used once: the URL is dropped and the badge hidden as the page
                    // opens.
                    noticeUrl = null;
                    ball.noticeView.setVisibility(View.GONE);
                    FloatingMagnetView.initFloatBallSidebar(url);
                }
            });
        }
        // Skips adding when already attached, so repeated add calls don't add the ball twice.
        if (ball.getParent() == null) root.addView(ball);
        setVisibility(true);
        return this;
    }

    public void setVisibility(boolean visible) {
        if (ball != null) {
            ball.setVisibility(visible && InitUtil.isShowFloatBall && !SdkConfig.floatBallHidden ? View.VISIBLE : View.GONE);
        }
    }

    public void remove() {
        if (ball != null && ball.getParent() != null) ((ViewGroup) ball.getParent()).removeView(ball);
        ball = null;
    }

    /**
     * 显示通知角标：url 是点击悬浮球时要打开的页面地址，text 是角标上的文字（为空时显示一个圆点）。
     */
    public void floatBallNotification(String url, String text) {
        noticeUrl = url;
        // With no ball the URL is still kept for the next click, but a ball created later starts
        // with its badge hidden.
        if (ball == null) return;
        ball.noticeView.setText(text == null ? "" : text);
        ball.noticeView.setVisibility(View.VISIBLE);
    }

}
