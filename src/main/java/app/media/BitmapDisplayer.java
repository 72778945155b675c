package app.media;

import android.graphics.Bitmap;

/**
 * Shows a loaded bitmap on its target; called on the UI thread.
 */
public interface BitmapDisplayer {

    /**
     * Each DisplayOptions makes its own, and uses it for every bitmap it shows.
     */
    void deliver(Bitmap bitmap, ImageTarget target);
}
