package app.media;

import android.graphics.Bitmap;

/**
 * Where a loaded image goes: its size for decoding, and the call that shows the bitmap.
 */
public interface ImageTarget {

    /**
     * The size is in pixels. A target with no size of its own falls back to maxImageSize.
     */
    int getWidth();

    int getHeight();

    void setBitmap(Bitmap bitmap);
}
