/*
 * Keeps one process-wide stack of web popups, each shown as a PopupDialogFrame over the current
 * activity. Each add call attaches to the content root of SdkMainController.currentActivity,
 * builds a new frame, and shows it with the given size, URL and flags. It then appends the frame
 * to frameList while popupCount counts up. remove posts work to the main thread that closes the
 * newest frame, or every frame when asked, using popupCount - 1 as the index of the newest entry.
 * frame holds the most recently pushed frame until remove clears it.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog.PopupDialogFrame;

import java.util.ArrayList;
import java.util.List;

public class PopupFrameView {
    /**
     * Volatile so that the double-checked lock in get publishes a fully built instance to other
     * threads.
     */
    private static volatile PopupFrameView mInstance;
    /**
     * Content root the popups are tied to; attach sets it, and it may be null when no activity was
     * available.
     */
    private FrameLayout mContainer;
    /**
     * Newest pushed frame; remove checks whether it is null to decide if anything is left to
     * close.
     */
    private PopupDialogFrame frame;
    /**
     * Frames pushed minus frames removed, so remove treats popupCount - 1 as the index of the
     * newest list entry; it must equal frameList.size() for those lookups to land on a real entry.
     */
    private int popupCount = 0;

    private List<PopupDialogFrame> frameList = new ArrayList<>();

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static PopupFrameView get() {
        if (mInstance == null) {
            synchronized (PopupFrameView.class) {
                if (mInstance == null) {
                    mInstance = new PopupFrameView();
                }
            }
        }
        return mInstance;
    }

    private PopupFrameView() {

    }

    /**
     * Returns the activity's android.R.id.content view, or null for a null activity or a failed
     * lookup, so callers must accept a null container.
     */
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

    /**
     * Same as the longer overload but passes no result callback.
     */
    public PopupFrameView add(int width, int height,
                              String url, boolean outClose, boolean transparent, boolean showClose, String landscape, boolean closeDocker) {
        pushPopup(width, height, url, outClose, transparent, showClose, landscape, closeDocker, null);
        return this;
    }

    public PopupFrameView add(int width, int height,
                              String url, boolean outClose, boolean transparent, boolean showClose, String landscape, boolean closeDocker, IResult<String> result) {
        pushPopup(width, height, url, outClose, transparent, showClose, landscape, closeDocker, result);
        return this;
    }

    /**
     * Resolves the activity's content root and passes it to the container overload, so a null
     * activity ends up clearing mContainer.
     */
    public PopupFrameView attach(Activity activity) {
        this.attach(this.getActivityRoot(activity));
        return this;
    }

    /**
     * Switches the container the current frame belongs to. If the frame's view already sits in
     * this container, nothing changes; otherwise the view is taken out of the old container before
     * mContainer is replaced. The view is not added to the new container here.
     */
    public PopupFrameView attach(FrameLayout container) {
        if (container != null && this.frame != null) {
            if (this.frame.getView() != null
                    && this.frame.getView().getParent() != null
                    && this.frame.getView().getParent() == container) {
                return this;
            }
            if (this.mContainer != null && this.frame.getView() != null &&
                    this.frame.getView().getParent() != null) {
                this.mContainer.removeView(this.frame.getView());
            }
            this.mContainer = container;
            return this;
        }
        this.mContainer = container;
        return this;
    }

    /**
     * Each call replaces frame with a fresh frame and pushes it onto the list. Locking on this
     * keeps popupCount and the list growing together.
     */
    private void pushPopup(int width, int height,
                           String url, boolean outClose, boolean transparent, boolean showClose, String landscape, boolean closeDocker, IResult<String> result) {
        synchronized (this) {
            // Reads the current activity again on every push, so each popup follows whichever
            // activity SdkMainController holds at that moment.
            attach(SdkMainController.currentActivity);
            this.frame = new PopupDialogFrame();
            this.frame.showPopupDialog(null, width, height, url, outClose, transparent, showClose, landscape, closeDocker, "", result);
            popupCount += 1;
            frameList.add(this.frame);
        }
    }

    /**
     * Adds the frame's view to mContainer and does nothing when no container is attached.
     */
    private void addViewToWindow(PopupDialogFrame frame) {
        if (this.mContainer == null) {
            return;
        }
        this.mContainer.addView(frame.getView());
    }

    /**
     * The frame fills its container in both directions.
     */
    private FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The work is posted to the main looper because it touches views, so this method returns
     * before any frame is closed. With isCloseAll and more than one frame, frames whose view is
     * attached are closed from the newest down. Otherwise only the newest frame is closed, and
     * only if its view is attached and a container is set.
     */
    public PopupFrameView remove(boolean isCloseAll) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (frame != null) {
                    if (frameList.size() > 0) {
                        if (isCloseAll && frameList.size() > 1) {
                            for (int i = 0; i < frameList.size(); i++) {
                                // Example: with three frames, popupCount starts at 3, so index 2
                                // is closed first and the count drops to 2, which moves the next
                                // pass to index 1.
                                if (ViewCompat.isAttachedToWindow(frameList.get(popupCount - 1).getView()) && mContainer != null) {
                                    frameList.get(popupCount - 1).onRemove();
                                    frameList.get(popupCount - 1).getView().setVisibility(View.GONE);
                                    popupCount -= 1;
                                }
                            }
                            // The list and count are reset even for frames that were skipped
                            // because their view was not attached.
                            frameList.clear();
                            popupCount = 0;
                        } else {
                            // Removing that same index and decrementing once keeps the list and
                            // the count in step.
                            if (ViewCompat.isAttachedToWindow(frameList.get(popupCount - 1).getView()) && mContainer != null) {
                                frameList.get(popupCount - 1).onRemove();
                                frameList.get(popupCount - 1).getView().setVisibility(View.GONE);
                                frameList.remove(popupCount - 1);
                                popupCount -= 1;
                            }
                        }
                    } else {
                        // The list is empty but frame is still set, so the last frame is taken
                        // out of the container. The controller is then told with false.
                        frame.onRemove();
                        mContainer.removeView(frame.getView());
                        frame = null;
                        SdkMainController.removePopup(false);
                    }

                }
            }
        });
        return this;
    }

    /**
     * Hides the newest frame's view without taking it out of the list or the container; it only
     * ever sets GONE.
     */
    public PopupFrameView setVisibility() {
        if (frame != null) {
            frame.getView().setVisibility(View.GONE);
        }
        return this;
    }
}
