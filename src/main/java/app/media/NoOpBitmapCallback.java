/*
 * Bitmap callback that ignores the loaded bitmap.
 */
package app.media;

import android.graphics.Bitmap;

public class NoOpBitmapCallback implements BitmapCallback {
 @Override
 public void onBitmapLoaded(Bitmap bitmap) {
 }
}
