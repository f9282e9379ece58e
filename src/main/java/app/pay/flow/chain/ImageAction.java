/*
 * The base of an image request: it fixes the request data, cache policies, error image, key and
 * tag when it is built, and subclasses fill or fail the target through complete and error. The
 * target is held weakly, and cancel only sets a flag for the code that runs the action to check.
 */
package app.pay.flow.chain;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.fenretix.sdk.wepay.other.picasso.Picasso;

import java.lang.ref.WeakReference;

/**
 * One image request bound to a target, which is held weakly so a pending load does not keep it
 * alive.
 */
public abstract class ImageAction<T> {

    public final Picasso picasso;
    public final WeakReference<T> target;
    public final RequestData data;
    public final int memoryPolicy;
    public final int networkPolicy;
    public final int errorResId;
    public final Drawable errorDrawable;
    public final String key;
    public final Object tag;
    public final boolean noFade;
    /**
     * The only mutable field; cancel sets it, and nothing here clears it.
     */
    public boolean cancelled;

    public ImageAction(Picasso picasso, T target, RequestData data, int memoryPolicy, int networkPolicy, int errorResId,
                       Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.picasso = picasso;
        // target.get() returns null once the target is collected, so subclasses must check it
        // before use.
        this.target = new WeakReference<>(target);
        this.data = data;
        this.memoryPolicy = memoryPolicy;
        this.networkPolicy = networkPolicy;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        this.tag = tag;
        this.noFade = noFade;
    }

    /**
     * Receives the loaded bitmap and where it came from.
     */
    public abstract void complete(Bitmap bitmap, Picasso.LoadedFrom from);

    public abstract void error(Exception e);

    public void cancel() {
        cancelled = true;
    }

}
