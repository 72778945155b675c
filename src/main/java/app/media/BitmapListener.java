/*
 * Callback that receives a ready Bitmap together with its ImageTarget.
 */
package app.media;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapReady(Bitmap bitmap, ImageTarget target);
}
