/*
 * Draws a loaded bitmap and fades it in over a placeholder, unless the bitmap came from memory or
 * fading is turned off. It can also draw a corner triangle that marks where the bitmap came from.
 * The constructor decides whether to fade and records the start time. Each draw call then works
 * out the fade fraction from the clock, draws the placeholder beneath the partly transparent
 * bitmap, and drops the placeholder once the fraction reaches 1. Alpha, bounds and color filter
 * changes go to both the bitmap and the placeholder, so the two stay aligned while fading.
 */
package app.pay.flow.chain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.fenretix.sdk.wepay.other.picasso.Picasso;

public final class CrossfadeDrawable extends BitmapDrawable {

    /**
     * Fade length in milliseconds, measured against the uptime clock.
     */
    private static final int FADE_DURATION = 200;

    /**
     * Shared by every instance, so draw sets its color before each triangle.
     */
    public static final Paint debugPaint = new Paint();

    /**
     * Alpha requested through setAlpha, kept so draw can restore it after using a partial value
     * during the fade.
     */
    public int alpha = 255;
    public Drawable placeholder;
    public boolean animating;
    public long startTimeMillis;

    public final float density;
    public final Picasso.LoadedFrom loadedFrom;
    public final boolean debugEnabled;

    public CrossfadeDrawable(Context context, Bitmap bitmap,
                             Drawable placeholder, Picasso.LoadedFrom loadedFrom, boolean noFade, boolean debugEnabled) {
        super(context.getResources(), bitmap);
        this.debugEnabled = debugEnabled;
        this.density = context.getResources().getDisplayMetrics().density;
        this.loadedFrom = loadedFrom;

        // Bitmaps served from memory appear at once; the placeholder is kept only when fading.
        boolean fade = loadedFrom != Picasso.LoadedFrom.MEMORY && !noFade;
        if (fade) {
            this.placeholder = placeholder;
            animating = true;
            startTimeMillis = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!animating) {
            super.draw(canvas);
        } else {
            // Elapsed fraction of the fade; for example, 50 ms after the start it is 0.25.
            float normalized = (SystemClock.uptimeMillis() - startTimeMillis) / (float) FADE_DURATION;
            // Once the fade is done, the placeholder reference is released and later draws take
            // the plain path.
            if (normalized >= 1f) {
                animating = false;
                placeholder = null;
                super.draw(canvas);
            } else {
                if (placeholder != null) {
                    placeholder.draw(canvas);
                }
                // With alpha 255 and fraction 0.25 this is 63; the stored alpha is set back
                // afterwards so it is not lost.
                int partialAlpha = (int) (alpha * normalized);
                super.setAlpha(partialAlpha);
                super.draw(canvas);
                super.setAlpha(alpha);
            }
        }
        if (debugEnabled) {
            // Corner triangle showing where the bitmap was loaded from
            debugPaint.setColor(Color.WHITE);
            // A white triangle 1dp larger sits under the colored one and leaves a white edge; at
            // density 2 the sides are 32 and 30 pixels.
            canvas.drawPath(trianglePath(0, 0, (int) (16 * density)), debugPaint);
            debugPaint.setColor(loadedFrom.debugColor);
            canvas.drawPath(trianglePath(0, 0, (int) (15 * density)), debugPaint);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (placeholder != null) {
            // Keeps the placeholder in the same rectangle as the bitmap drawn over it.
            placeholder.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (placeholder != null) {
            placeholder.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (placeholder != null) {
            placeholder.setColorFilter(cf);
        }
        super.setColorFilter(cf);
    }

    /**
     * Right triangle with both legs of the given width, along the top and left edges from (x, y).
     */
    public static Path trianglePath(int x, int y, int width) {
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + width, y);
        path.lineTo(x, y + width);
        return path;
    }

    public static void setImageAndStart(ImageView target, Drawable drawable) {
        target.setImageDrawable(drawable);
        // Checks the drawable the view actually holds, so an animatable one starts playing once it
        // is set.
        if (target.getDrawable() instanceof Animatable) {
            ((Animatable) target.getDrawable()).start();
        }
    }

}
