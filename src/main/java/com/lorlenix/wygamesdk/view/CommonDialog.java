/*
 * A confirm dialog built from layout wy_dialog_common, with title, content and two buttons found
 * by resource name in onCreate. Texts from the chaining setters are stored in fields and pushed
 * into the views by bind, which runs after each setter and again in onCreate. That way, setters
 * called before show take effect once the views exist. Both buttons go to OnCloseListener with
 * confirm true or false and leave dismissing to it; with no listener, a click just dismisses.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * 通用提示框：标题、内容、确认/取消两个按钮（布局 wy_dialog_common）。
 * 确认和取消都交给 OnCloseListener（confirm 为 true/false），由它决定是否 dismiss；
 * 标题或按钮的文字设为空串时隐藏对应控件。setter 可链式调用，show() 前后都生效。
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    public interface OnCloseListener {
        /**
         * The listener owns closing: if it does not call dismiss, the dialog stays open after
         * either button.
         */
        void onClick(Dialog dialog, boolean confirm);
    }

    /**
     * The content is fixed at construction; there is no setter for it.
     */
    private final String content;
    private final OnCloseListener listener;
    private String title;
    private String positiveText;
    private String negativeText;
    private TextView titleTv, contentTv, confirmBtn, cancelBtn;

    /**
     * @param cancelable 返回键/点外部能否关闭（关闭时不回调 listener）
     * @param themeResId 对话框主题（my_dialog）
     */
    public CommonDialog(Context context, boolean cancelable, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        // When cancelable is true, back or an outside touch dismisses the dialog without calling
        // the listener.
        setCancelable(cancelable);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId("wy_dialog_common", "layout"));
        titleTv = findViewById(ResourceUtils.getResId("wy_dialog_title_tv", "id"));
        contentTv = findViewById(ResourceUtils.getResId("wy_dialog_content_tv", "id"));
        confirmBtn = findViewById(ResourceUtils.getResId("wy_dialog_confirm_btn", "id"));
        cancelBtn = findViewById(ResourceUtils.getResId("wy_dialog_cancel_btn", "id"));
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // This bind applies any texts that were set before the views existed.
        bind();
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        bind();
        return this;
    }

    public CommonDialog setPositiveButton(String text) {
        this.positiveText = text;
        bind();
        return this;
    }

    public CommonDialog setNegativeButton(String text) {
        this.negativeText = text;
        bind();
        return this;
    }

    /** 把文字放进控件；null 保留布局里的默认文字，空串隐藏该控件 */
    private void bind() {
        // Before onCreate the views are null, so bind does nothing; the stored fields are applied
        // later.
        if (contentTv == null) return;
        contentTv.setText(content);
        show(titleTv, title);
        show(confirmBtn, positiveText);
        show(cancelBtn, negativeText);
    }

    private static void show(TextView view, String text) {
        if (text != null) view.setText(text);
        // Three cases: null keeps the layout's text and shows the view, "" hides the view, and any
        // other text is set and shown.
        view.setVisibility(text != null && TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the confirm button, which means cancel, is reported as confirm
        // false.
        boolean confirm = v == confirmBtn;
        if (listener != null) {
            listener.onClick(this, confirm);
        } else {
            dismiss();
        }
    }
}
