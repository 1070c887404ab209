/*
 * Builds the floating ball: a 48 dp frame with a round "W" label and a hidden red badge, starting
 * a third of the way down the screen. Touch handling tells a tap from a drag using the system
 * touch slop. A drag moves the view with the finger and snaps to an edge on release; a tap goes to
 * performClick. The static sidebar field holds at most one sidebar, and the static methods open,
 * re-show and remove it, hiding the ball while it shows and showing the ball again on removal.
 */
package com.lorlenix.wygamesdk.ball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.utils.AnalyticsUtils;

/**
 * 悬浮球视图：一个可拖动的小圆球，松手后吸附到最近的左/右边缘；点击时交给 onClickListener。
 * 右上角的 noticeView 是通知角标。侧边栏（用户中心）由本类的静态方法打开、显示与移除。
 */
public class FloatingMagnetView extends FrameLayout {
    private static FloatBallSidebarFrameLayout sidebar;
    protected final TextView noticeView;
    private float downRawX, downRawY, downX, downY;
    private boolean dragging;

    public FloatingMagnetView(Context context) {
        super(context);
        int size = AnalyticsUtils.toPx(48);
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.TOP));
        TextView ball = new TextView(context);
        ball.setText("W");
        ball.setTextColor(Color.WHITE);
        ball.setGravity(Gravity.CENTER);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0xCC1E88E5);
        ball.setBackground(round);
        addView(ball, new LayoutParams(size, size));
        noticeView = new TextView(context);
        noticeView.setTextColor(Color.WHITE);
        noticeView.setTextSize(9);
        noticeView.setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        noticeView.setBackground(dot);
        noticeView.setVisibility(GONE);
        addView(noticeView, new LayoutParams(size / 2, size / 2, Gravity.END | Gravity.TOP));
        setY(AnalyticsUtils.getScreenHeight() / 3f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen positions are used because getX/getY change as the view follows the
                // finger; offsets are measured from the down point.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX, dy = event.getRawY() - downRawY;
                // Once past the slop, dragging stays true until the next ACTION_DOWN, so moving
                // back near the start doesn't turn the gesture into a tap.
                if (Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
                if (dragging) {
                    setX(downX + dx);
                    setY(downY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) moveToEdge();
                else performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 吸附到较近的一侧边缘，并保持在父容器的上下范围内。
     */
    protected void moveToEdge() {
        View parent = (View) getParent();
        // With no parent there is nothing to measure against, so the ball stays where it is.
        if (parent == null) return;
        float maxX = parent.getWidth() - getWidth();
        // Clamps y into the parent; e.g. with parent height 1000 and ball 144, y 950 becomes 856
        // and y -20 becomes 0.
        float y = Math.max(0, Math.min(getY(), parent.getHeight() - getHeight()));
        // Snaps by the ball's centre: left of the parent's middle goes to x 0, otherwise to parent
        // width minus ball width, never below 0; e.g. width 1080 with the ball 144 wide at x 600
        // gives centre 672 > 540, so x 936.
        animate().x(getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : Math.max(0, maxX)).y(y).setDuration(200).start();
    }

    /**
     * 在当前游戏 Activity 上打开侧边栏并加载 url（已有的侧边栏先移除），打开期间隐藏悬浮球。
     */
    public static void initFloatBallSidebar(String url) {
        Activity activity = SdkMainController.currentActivity;
        if (activity == null) return;
        // Removing first keeps only one sidebar and destroys the old WebView; the removal shows
        // the ball, which hideFloatBall below hides again.
        removeFloatBallSidebar();
        sidebar = new FloatBallSidebarFrameLayout(activity, url);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(sidebar,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SdkMainController.hideFloatBall();
    }

    /**
     * 重新显示被隐藏的侧边栏（如绑定手机、修改密码返回后）；绑定成功时刷新页面。
     */
    public static void showFloatBallSidebar() {
        if (sidebar == null) return;
        // The success flag is read before both flags are reset below.
        if (FloatBallSidebarFrameLayout.isShowBindPhoneSuccess) sidebar.reload();
        FloatBallSidebarFrameLayout.isShowBindPhone = false;
        FloatBallSidebarFrameLayout.isShowBindPhoneSuccess = false;
        sidebar.setVisibility(VISIBLE);
        SdkMainController.hideFloatBall();
    }

    /**
     * 移除侧边栏并恢复悬浮球（SDK 弹窗打开时悬浮球仍保持隐藏）。
     */
    public static void removeFloatBallSidebar() {
        if (sidebar == null) return;
        FloatBallSidebarFrameLayout old = sidebar;
        // sidebar is cleared before destroy, so a second call made during destroy finds no sidebar
        // and returns.
        sidebar = null;
        old.destroy();
        SdkMainController.showFloatBall();
    }
}
