/*
 * Delivers the result of an image request to an ImageView. On success it wraps the bitmap in a
 * CrossfadeDrawable that fades over whatever the view showed; on failure it shows the error image.
 * In both cases it first stops an animating placeholder and then notifies the optional callback.
 * Cancelling marks the action and drops the callback, so no result is reported afterwards.
 */
package app.pay.flow.chain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fenretix.sdk.wepay.other.picasso.Picasso;

public class ImageViewAction extends ImageAction<ImageView> {

    public ImageActionCallback listener;

    public ImageViewAction(Picasso picasso, ImageView imageView, RequestData data, int memoryPolicy, int networkPolicy, int errorResId, Drawable errorDrawable,
                    String key, Object tag, ImageActionCallback callback, boolean noFade) {
        super(picasso, imageView, data, memoryPolicy, networkPolicy, errorResId, errorDrawable, key, tag, noFade);
        this.listener = callback;
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void complete(Bitmap bitmap, Picasso.LoadedFrom from) {
        ImageView target = this.target.get();
        // If the view is no longer held, nothing is shown and the callback is not called.
        if (target == null) return;
        Context context = picasso.context;
        boolean debugging = picasso.indicatorsEnabled;
        // The current drawable becomes the crossfade's placeholder.
        Drawable placeholder = target.getDrawable();
        if (placeholder instanceof Animatable) {
            ((Animatable) placeholder).stop();
        }
        target.setImageDrawable(new CrossfadeDrawable(context, bitmap,
                placeholder, from, noFade, debugging));

        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void error(Exception e) {
        ImageView target = this.target.get();
        if (target == null) return;
        Drawable placeholder = target.getDrawable();
        if (placeholder instanceof Animatable) {
            ((Animatable) placeholder).stop();
        }
        // An error resource id takes precedence over the error drawable; with neither set, the
        // stopped placeholder stays on screen.
        if (errorResId != 0) {
            target.setImageResource(errorResId);
        } else if (errorDrawable != null) {
            target.setImageDrawable(errorDrawable);
        }
        if (listener != null) {
            listener.onError(e);
        }
    }
}
