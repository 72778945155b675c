/*
 * Makes an ImageView the target of an image load. When the base class reports no size limit, the
 * view's own max width and height are read by reflection. The scale type is taken from the live
 * view. Drawables and bitmaps are set straight on the view, and an animation drawable is started
 * after it is set. The view is reached through the base class's viewReference, so once the view
 * has been collected each getter returns the base value.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

public final class ImageViewTarget extends BaseImageTarget {

    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public int getMaxWidth() {
        int width = super.getMaxWidth();
        // A value of zero or less means no limit was found, so the ImageView's own mMaxWidth field
        // is tried if the view still exists.
        if (width <= 0) {
            ImageView imageView = (ImageView) viewReference.get();
            if (imageView != null) {
                width = getIntField(imageView, "mMaxWidth");
            }
        }
        return width;
    }

    @Override
    public int getMaxHeight() {
        int height = super.getMaxHeight();
        // The same fallback as getMaxWidth, using the mMaxHeight field.
        if (height <= 0) {
            ImageView imageView = (ImageView) viewReference.get();
            if (imageView != null) {
                height = getIntField(imageView, "mMaxHeight");
            }
        }
        return height;
    }

    @Override
    public int getScaleType() {
        ImageView imageView = (ImageView) viewReference.get();
        if (imageView != null) {
            // Uses the view's scale type while the view is still alive; if it has been
            // collected, the base value is used.
            return ImageViewHelper.getScaleType(imageView);
        }
        return super.getScaleType();
    }

    @Override
    protected void setDrawable(Drawable d, View view) {
        ImageView imageView = (ImageView) view;
        imageView.setImageDrawable(d);
	        // An AnimationDrawable does not animate until it is started, so it is started once the
	        // view holds it.
	        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }

    @Override
    protected void setBitmap(Bitmap bmp, View view) {
        ImageView imageView = (ImageView) view;
        imageView.setImageBitmap(bmp);
    }

    // reads a private int field of ImageView by reflection, 0 when unset or unreadable
    private static int getIntField(ImageView imageView, String fieldName) {
        int fieldValue = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldIntValue;
            // Only values strictly between 0 and Integer.MAX_VALUE are kept, so an unlimited
            // maximum gives 0, the same as a missing one.
            if ((fieldIntValue = (Integer) field.get(imageView)) > 0 && fieldIntValue < Integer.MAX_VALUE) {
 fieldValue = fieldIntValue;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return fieldValue;
    }
}
