/*
 * Hosts one full-screen web popup in an Activity and undoes its side effects when it closes.
 * showPopupDialog records the url, the callback and the closeDocker flag, attaches a PopupFrameLy
 * and registers the instance as SdkMainController.popupDialog. onRemove removes that registration,
 * puts the float ball back if it was hidden, and reports the url to the callback.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.PopupFrameLy;

/**
 * 遮罩网页弹窗：把一个 PopupFrameLy 铺满加到 Activity（为 null 时用 SdkMainController.currentActivity）的
 * android.R.id.content 上。onRemove 关闭网页、恢复屏幕方向并隐藏（视图由 PopupFrameView 从容器中取下）。
 */
public class PopupDialogFrame {
    private PopupFrameLy frameLy;
    private IResult<String> result;
    private String url;
    private boolean closeDocker;
    private boolean removed;

    /**
     * @param landscape   "1" 横屏、"2" 竖屏、其他不变
     * @param closeDocker true 时弹窗期间隐藏悬浮球，关闭后恢复
     * @param extra       调用方附带的文字，当前不用
     * @param result      弹窗关闭时收到 onSuccess(url)，可为 null
     */
    public void showPopupDialog(Activity activity, int width, int height, String url, boolean outClose,
                                boolean transparent, boolean showClose, String landscape,
                                boolean closeDocker, String extra, IResult<String> result) {
        if (activity == null) activity = SdkMainController.currentActivity;
        // With neither the given Activity nor the controller's current one, nothing is shown and
        // no field or shared state changes.
        if (activity == null) return;
        this.url = url;
        this.result = result;
        this.closeDocker = closeDocker;
        frameLy = new PopupFrameLy(width, height, url, outClose, transparent, showClose, landscape == null ? "0" : landscape);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(frameLy,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The instance is registered only after its view is attached, and onRemove clears the
        // registration only while it still points here, so a newer popup's registration is not
        // wiped.
        SdkMainController.popupDialog = this;
        if (closeDocker) {
            // The shared flag and the ball itself change together; onRemove restores both as a
            // pair.
            InitUtil.isShowFloatBall = false;
            SdkMainController.hideFloatBall();
        }
    }

    public View getView() {
        return frameLy;
    }

    /**
     * 只生效一次，重复调用不做任何事。
     */
    public void onRemove() {
        // A null frameLy means showPopupDialog never attached a view, so there is nothing to undo.
        if (frameLy == null || removed) return;
        removed = true;
        frameLy.onRemove();
        frameLy.setVisibility(View.GONE);
        if (SdkMainController.popupDialog == this) SdkMainController.popupDialog = null;
        if (closeDocker) {
            InitUtil.isShowFloatBall = true;
            SdkMainController.showFloatBall();
        }
        // The callback runs last, after shared state is restored, so a callback that opens another
        // popup finds popupDialog already cleared.
        if (result != null) result.onSuccess(url);
    }
}
