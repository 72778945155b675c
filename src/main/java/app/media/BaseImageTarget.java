package app.media;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Image target over a weakly held view. With no view (loadBitmap) it only gives the fallback size.
 */
public class BaseImageTarget implements ImageTarget {

    /**
     * The view is held weakly, so a pending load does not keep a dropped view alive. Every use
     * checks for null.
     */
    protected final Reference<View> viewReference;

    public BaseImageTarget(View view) {
        viewReference = new WeakReference<View>(view);
    }

    /**
     * The laid-out width, else the layout width, else getMaxWidth(); 0 when none is known.
     */
    @Override
    public int getWidth() {
        View view = viewReference.get();
        int width = 0;
        if (view != null) {
            width = view.getWidth();
            // MATCH_PARENT and WRAP_CONTENT are negative, so they fall through to the max.
            if (width <= 0 && view.getLayoutParams() != null) {
                width = view.getLayoutParams().width;
            }
        }
        return width > 0 ? width : getMaxWidth();
    }

    @Override
    public int getHeight() {
        // Uses the same order as getWidth: laid-out height, then layout height, then
        // getMaxHeight().
        View view = viewReference.get();
        int height = 0;
        if (view != null) {
            height = view.getHeight();
            if (height <= 0 && view.getLayoutParams() != null) {
                height = view.getLayoutParams().height;
            }
        }
        return height > 0 ? height : getMaxHeight();
    }

    /**
     * Subclasses give a bound here; 0 means no size is known.
     */
    public int getMaxWidth() {
        return 0;
    }

    public int getMaxHeight() {
        return 0;
    }

    /**
     * How the view fits its image, as a ViewScaleType; a plain view fits it inside.
     */
    public int getScaleType() {
        return ViewScaleType.FIT_INSIDE;
    }

    /**
     * One id per view, so that a recycled view shows only the image it asked for last.
     */
    final int getId() {
        View view = viewReference.get();
        // With no view, this target's own identity hash is used instead.
        return view != null ? view.hashCode() : super.hashCode();
    }

    final void setDrawable(Drawable d) {
        // Once the view is collected, the image is dropped without any call.
        View view = viewReference.get();
        if (view != null) {
            setDrawable(d, view);
        }
    }

    @Override
    public final void setBitmap(Bitmap bitmap) {
        View view = viewReference.get();
        if (view != null) {
            setBitmap(bitmap, view);
        }
    }

    /**
     * Subclasses that can show images override these two methods; the base class shows nothing.
     */
    protected void setDrawable(Drawable d, View view) {
    }

    protected void setBitmap(Bitmap bmp, View view) {
    }
}
