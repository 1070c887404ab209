/*
 * Shows at most one scrolling text banner over the current Activity's content view, held by a
 * process-wide lazy singleton. add always calls remove first, so a new banner replaces the old one
 * instead of stacking. It then builds and styles a MarqueTextView from string settings, using a
 * default for anything missing or unparsable. The single textView field is the only state it
 * keeps, and because it creates and attaches views, Android requires these calls on the main
 * thread.
 */
package com.lorlenix.wygamesdk.subscribe.Marquee;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.utils.AnalyticsUtils;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * 跑马灯公告（进程内单例）：在当前 Activity 顶部（pageType "bottom" 时底部）加一条滚动的 MarqueTextView。
 * content 后接 customText；fontWeight "bold" 加粗；fontSize 单位 sp；background 为 #颜色；
 * doLoop "1" 一直滚动，否则滚动 loop 次；direction "right" 反向滚动；jump "1" 时点击打开 href
 * （弹窗指令地址交给 SdkMainController.openPopupUrl，其他链接用浏览器打开）。
 */
public class MarqueeFrameView {
    /**
     * volatile so that, under double-checked locking, no thread sees a reference to a partly built
     * instance.
     */
    private static volatile MarqueeFrameView mInstance;
    private MarqueTextView textView;

    public static MarqueeFrameView get() {
        if (mInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (MarqueeFrameView.class) {
                if (mInstance == null) {
                    mInstance = new MarqueeFrameView();
                }
            }
        }
        return mInstance;
    }

    private MarqueeFrameView() {
    }

    public MarqueeFrameView add(Context context, String pageType, String content, String fontWeight,
                                String fontSize, String background, String loop, String doLoop,
                                String direction, String jump, final String href, String customText) {
        remove();
        // The banner needs an Activity's content view to attach to, so a non-Activity context
        // falls back to the controller's current Activity.
        Activity activity = context instanceof Activity ? (Activity) context : SdkMainController.currentActivity;
        // remove has already run, so returning here leaves no banner at all; an empty content
        // clears the previous banner.
        if (activity == null || TextUtils.isEmpty(content)) return this;
        textView = new MarqueTextView(activity);
        textView.setText(TextUtils.isEmpty(customText) ? content : content + "    " + customText);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setHorizontallyScrolling(true);
        // In TextView, -1 means repeat forever. Otherwise loop is parsed, so "3" scrolls three
        // times, and a null or non-numeric value gives one pass.
        textView.setMarqueeRepeatLimit("1".equals(doLoop) ? -1 : parseInt(loop, 1));
        // The one-argument setTextSize reads the number as sp: "18" gives 18sp, and bad input
        // gives 14sp.
        textView.setTextSize(parseInt(fontSize, 14));
        textView.setTypeface(null, "bold".equals(fontWeight) ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTextColor(Color.WHITE);
        // The default is black with alpha 0x99 (153 of 255, about 60% opaque). It is kept when
        // background is empty or when Color.parseColor throws on a value such as "red!".
        int bg = 0x99000000;
        try {
            if (!TextUtils.isEmpty(background)) bg = Color.parseColor(background);
        } catch (IllegalArgumentException ignored) {
        }
        textView.setBackgroundColor(bg);
        if ("right".equals(direction)) textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        // 6dp of padding on every side, converted to pixels for this screen's density.
        int pad = AnalyticsUtils.toPx(6);
        textView.setPadding(pad, pad, pad, pad);
        if ("1".equals(jump) && !TextUtils.isEmpty(href)) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An href that starts with the popup-command string resource opens as an
                    // in-game popup. Any other href goes to ResourceUtils.openUrl.
                    if (href.startsWith(ResourceUtils.getString(ResourceUtils.getResId("wy_click_popup_web_view", "string")))) {
                        SdkMainController.openPopupUrl(href);
                    } else {
                        ResourceUtils.openUrl(href);
                    }
                }
            });
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(textView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                "bottom".equals(pageType) ? Gravity.BOTTOM : Gravity.TOP));
        // A marquee TextView only scrolls while it is selected, so this comes after setup and
        // attach; without it the text stays still and is cut off with an ellipsis.
        textView.setSelected(true);
        return this;
    }

    /**
     * Returns def for null, blank or non-numeric input; catching Exception also covers the
     * NullPointerException that trim throws on null. Surrounding spaces are allowed, so " 12 "
     * gives 12.
     */
    private static int parseInt(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Does nothing when there is no banner. Clearing textView afterwards makes any repeated call
     * do nothing.
     */
    public void remove() {
        if (textView == null) return;
        if (textView.getParent() != null) ((ViewGroup) textView.getParent()).removeView(textView);
        textView = null;
    }
}
