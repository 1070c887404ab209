/*
 * A non-cancelable dialog built entirely in its constructor from layout wy_dialog_logging_in. It
 * shows the account inserted into the wy_logging_in_as format string, plus a switch-account
 * button. The button dismisses the dialog before calling the listener, so the listener always runs
 * with the dialog already closed.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * 已保存账号自动重新登录时显示的“正在以 xxx 登录…”提示框（布局 wy_dialog_logging_in），
 * 带一个“切换账号”按钮：点击后关闭提示框并交给 OnSwitchAccountListener；登录结束时由调用方 dismiss。
 */
public class LoggingInDialog extends Dialog {

    public interface OnSwitchAccountListener {
        void onClick(LoggingInDialog loggingInDialog);
    }

    public LoggingInDialog(Context context, String account, final OnSwitchAccountListener listener) {
        super(context, ResourceUtils.getResId("my_dialog", "style"));
        // Because it is not cancelable, only the switch button or a dismiss from the caller can
        // close it.
        setCancelable(false);
        setContentView(ResourceUtils.getResId("wy_dialog_logging_in", "layout"));
        TextView accountTv = findViewById(ResourceUtils.getResId("wy_logging_in_tv", "id"));
        // The format string is expected to take the account through %s. If the resource is
        // missing, getString gives "" and the text is empty.
        accountTv.setText(String.format(ResourceUtils.getString(ResourceUtils.getResId("wy_logging_in_as", "string")), account));
        findViewById(ResourceUtils.getResId("wy_logging_in_switch_btn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the listener open another screen without this dialog
                // remaining on top.
                dismiss();
                if (listener != null) listener.onClick(LoggingInDialog.this);
            }
        });
    }
}
