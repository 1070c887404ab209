package com.lorlenix.wygamesdk.base;

import android.app.DialogFragment;

/**
 * SDK 弹窗的基类（登录、支付等都挂在游戏的 Activity 上）
 */
public class BaseDialogFragment extends DialogFragment {
}
