/*
 * Static helpers for Android views: visibility setters that write only when the state differs, a
 * loop over view arrays that skips null elements, and a click throttle. singleClick gives each
 * view its own throttle by keeping the time of its last accepted click in that view's tag under
 * singleClickTagKey. Every accepted callback runs while holding the one shared static lock.
 */
package com.fenretix.sdk.wepay.base.extentions;

import android.view.View;
import android.widget.Checkable;

import com.fenretix.sdk.wepay.platform.OnSingleClick;
import com.fenretix.sdk.wepay.platform.consumer.Consumer;
import com.fenretix.sdkex.wepay.R;

import java.util.concurrent.locks.ReentrantLock;

/**
 * @Description: 视见拓展类
 */
public class ViewX {

    public static void gone(View self) {
        if (self.getVisibility() != View.GONE)
            self.setVisibility(View.GONE);
    }

    public static void invisible(View self) {
        if (self.getVisibility() != View.INVISIBLE)
            self.setVisibility(View.INVISIBLE);
    }

    public static void visible(View self) {
        if (self.getVisibility() != View.VISIBLE)
            self.setVisibility(View.VISIBLE);
    }

    public static boolean isVisible(View self) {
        return self.getVisibility() == View.VISIBLE;
    }


    public static void visibleOrGone(View self, boolean visibility) {
        if (visibility)
            visible(self);
        else
            gone(self);
    }


    public static void visibleOrInvisible(View self, boolean visibility) {
        if (visibility)
            visible(self);
        else
            invisible(self);
    }

    /**
     * The array itself must not be null; only its elements are checked.
     */
    public static void forEachNonNull(View[] views, Consumer<View> consumer) {
        for (View view : views) {
            if (view != null) {
                consumer.accept(view);
            }
        }
    }


    public static final int singleClickTagKey = R.id.wbx_sdk_tag_single_click;

    public static void singleClick(OnSingleClick<View> callback, Long delay, View... views) {
        if (views == null)
            return;

        // A null callback clears the click listener on every non-null view, which also removes any
        // throttle installed earlier.
        if (callback == null) {
            forEachNonNull(views, item -> item.setOnClickListener(null));
        } else {
            forEachNonNull(views, item -> item.setOnClickListener(v -> {
                long millis = System.currentTimeMillis();
                Object tag = v.getTag(singleClickTagKey);

                // A missing tag, or one that is not a Long, counts as time zero, so the first
                // click passes for any ordinary delay.
                long lastTime = 0;
                if (tag instanceof Long) {
                    lastTime = (Long) tag;
                }

                long detectPeriod = (delay == null ? 450 : delay);
                boolean checkable = v instanceof Checkable;
                // Example with the default 450 ms: a click at 1000 after one accepted at 700
                // differs by 300, which is not above 450, so it is dropped. Checkable views skip
                // the check. Only accepted clicks update the tag, so dropped clicks do not extend
                // the window.
                if (millis - lastTime > detectPeriod || checkable) {
                    v.setTag(singleClickTagKey, millis);
                    // This is the static lock below, so callbacks from all views throttled here
                    // are serialised against each other.
                    lock.lock();
                    try {
                        callback.accept(v);
                    } finally {
                        lock.unlock();
                    }
                }
            }));
        }

    }

    public static final ReentrantLock lock = new ReentrantLock();

    public static void singleClick(OnSingleClick<View> callback, View... views) {
        singleClick(callback, 450L, views);
    }

}
