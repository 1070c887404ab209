/*
 * Fills in default looks for SDK views only where the layout left a gap. Empty text gets the
 * string resource named after the view's id, a missing background gets a panel or green button
 * drawable, and zero padding gets the panel padding dimension. Each default is found by name
 * through ResourceUtils and skipped when the resource id is 0, so nothing changes if the resource
 * is absent. Button styling reuses applyDefaultStyle for its text.
 */
package com.lorlenix.wygamesdk.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * SDK 界面的样式。初始化配置的登录皮肤（SdkConfig 的 xxxText / xxxTextColor / xxxImageUrl）由
 * FirstLoginFragment 直接套用；这里给没有皮肤的控件默认外观：布局里已有的样子不动，只补缺的部分。
 */
public class ViewUtils {

    /** 默认外观：文字为空的 TextView 填回默认文字（与控件 id 同名的字符串资源），ImageView 去掉着色 */
    public static void applyDefaultStyle(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // A view without an id has no entry name to look up, so only views with an id are
            // filled.
            if (TextUtils.isEmpty(tv.getText()) && view.getId() != View.NO_ID) {
                // Example: an empty TextView with id wy_login_btn gets the string resource
                // wy_login_btn, if one exists.
                int label = ResourceUtils.getResId(view.getResources().getResourceEntryName(view.getId()), "string");
                if (label != 0) tv.setText(label);
            }
        } else if (view instanceof ImageView) {
            ((ImageView) view).clearColorFilter();
        }
    }

    /** 布局没有背景时给面板的默认背景（wy_bg_panel） */
    public static void resetBackground(View view) {
        int bg = ResourceUtils.getResId("wy_bg_panel", "drawable");
        // Only a null background counts as missing; any drawable the layout set, even a
        // transparent one, is kept.
        if (view.getBackground() == null && bg != 0) {
            view.setBackgroundResource(bg);
        }
    }

    /** 面板：容器补默认背景，没有内边距时补默认内边距（wy_panel_padding） */
    public static void applyLayoutStyle(View view) {
        // The background is added only to containers, but the padding check below applies to any
        // view.
        if (view instanceof ViewGroup) {
            resetBackground(view);
        }
        int dimen = ResourceUtils.getResId("wy_panel_padding", "dimen");
        // All four sides must be zero; a view with padding on any side keeps its own values.
        if (dimen != 0 && view.getPaddingLeft() == 0 && view.getPaddingTop() == 0
                && view.getPaddingRight() == 0 && view.getPaddingBottom() == 0) {
            int p = view.getResources().getDimensionPixelSize(dimen);
            view.setPadding(p, p, p, p);
        }
    }

    /** 按钮：没有背景时用绿色按钮背景（wy_selector_btn_deep_green）配白字；文字不转大写，空文字填默认文字 */
    public static void applyButtonStyle(View view) {
        int bg = ResourceUtils.getResId("wy_selector_btn_deep_green", "drawable");
        // The flag is taken before setBackgroundResource, so white text is applied only when this
        // call supplied the green background, not when the layout had its own.
        boolean noBackground = view.getBackground() == null && bg != 0;
        if (noBackground) {
            view.setBackgroundResource(bg);
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // setAllCaps(false) is applied to every TextView button, whatever its background.
            tv.setAllCaps(false);
            if (noBackground) tv.setTextColor(Color.WHITE);
            applyDefaultStyle(tv);
        }
    }

    public static void showLayout(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void enableButton(View view) {
        // The clickable flag is restored as well, because setEnabled alone does not turn it back
        // on.
        view.setEnabled(true);
        view.setClickable(true);
    }
}
