/*
 * Keeps a process-wide stack of PopupFrameLy views laid over a container as full-size transparent
 * layers. Each add builds a new layer from the size, URL and flags, adds it to the attached
 * container when one is set, and appends it to popupFrameLyList while popupCount counts up. remove
 * posts to the main thread and closes the newest layer, found at index popupCount - 1. Once the
 * list is empty, the remaining frameLy is taken out and SdkMainController is told with true. add
 * does not look up an activity itself, so attach must run first for layers to appear.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.common.SdkMainController;

import java.util.ArrayList;
import java.util.List;

public class PopupFrameViewBack {
    private static volatile PopupFrameViewBack mInstance;
    private FrameLayout mContainer;
    private PopupFrameLy frameLy;
    private int popupCount = 0;

    /**
     * Layers in the order they were added; remove relies on popupCount - 1 being its last index.
     */
    private List<PopupFrameLy> popupFrameLyList = new ArrayList<>();

    public static PopupFrameViewBack get() {
        if (mInstance == null) {
            synchronized (PopupFrameViewBack.class) {
                if (mInstance == null) {
                    mInstance = new PopupFrameViewBack();
                }
            }
        }
        return mInstance;
    }

    private PopupFrameViewBack() {

    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public PopupFrameViewBack add(int width, int height,
                                  String url, boolean outClose, boolean transparent, boolean showClose, String landscape) {
        pushPopup(width, height, url, outClose, transparent, showClose, landscape);
        return this;
    }

    public PopupFrameViewBack attach(Activity activity) {
        this.attach(this.getActivityRoot(activity));
        return this;
    }

    /**
     * Moves the current layer into the given container. Nothing happens if the layer is already
     * there; otherwise it is taken out of the previous container and added to the new one. With a
     * null container or no layer, only mContainer is replaced.
     */
    public PopupFrameViewBack attach(FrameLayout container) {
        if (container != null && this.frameLy != null) {
            if (this.frameLy.getParent() == container) {
                return this;
            }
            if (this.mContainer != null && this.frameLy.getParent() == this.mContainer) {
                this.mContainer.removeView(this.frameLy);
            }
            this.mContainer = container;
            this.mContainer.addView(this.frameLy);
            return this;
        }
        this.mContainer = container;
        return this;
    }

    private void pushPopup(int width, int height,
                           String url, boolean outClose, boolean transparent, boolean showClose, String landscape) {
        synchronized (this) {
            // A new layer replaces frameLy each time, so earlier layers stay reachable only
            // through the list.
            this.frameLy = new PopupFrameLy(width, height, url, outClose, transparent, showClose, landscape);
            this.frameLy.setLayoutParams(this.getParams());
            this.frameLy.setBackgroundColor(Color.TRANSPARENT);
            // The layer is added only when a container is attached, but it is listed and counted
            // either way.
            this.addViewToWindow(this.frameLy);
            popupCount += 1;
            popupFrameLyList.add(this.frameLy);
        }
    }

    private void addViewToWindow(PopupFrameLy popupFrameLy) {
        if (this.mContainer == null) {
            return;
        }
        this.mContainer.addView(popupFrameLy);
    }

    private FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Posts to the main looper and returns at once. Example: after two adds, popupCount is 2, so
     * the layer at index 1 is closed, hidden and removed, leaving a count of 1. The step is
     * skipped entirely when that layer is not attached or no container is set.
     */
    public PopupFrameViewBack remove() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (frameLy != null) {
                    if (popupFrameLyList.size() > 0) {
                        if (ViewCompat.isAttachedToWindow(popupFrameLyList.get(popupCount - 1)) && mContainer != null) {
                            popupFrameLyList.get(popupCount - 1).onRemove();
                            popupFrameLyList.get(popupCount - 1).setVisibility(View.GONE);
                            popupFrameLyList.remove(popupCount - 1);
                            popupCount -= 1;
                        }
                    } else {
                        // Reached only when the list is empty but a layer is still held; that
                        // layer is detached and cleared before the controller is notified.
                        frameLy.onRemove();
                        if (mContainer != null) mContainer.removeView(frameLy);
                        frameLy = null;
                        SdkMainController.removePopup(true);
                    }

                }
            }
        });
        return this;
    }

    /**
     * Hides the newest layer without detaching it or touching the list.
     */
    public PopupFrameViewBack setVisibility() {
        if (frameLy != null) {
            frameLy.setVisibility(View.GONE);
        }
        return this;
    }
}
