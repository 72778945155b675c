/*
 * Supplies a Bitmap on request; implementations decide where it comes from.
 */
package app.media;

import android.graphics.Bitmap;

public interface BitmapProvider {
    Bitmap getBitmap();
}
