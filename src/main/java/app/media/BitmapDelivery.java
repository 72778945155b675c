/*
 * Displays a bitmap by handing it straight to the target's setBitmap.
 */
package app.media;

import android.graphics.Bitmap;

public final class BitmapDelivery implements BitmapDisplayer {

	@Override
	public void deliver(Bitmap bitmap, ImageTarget target) {
		target.setBitmap(bitmap);
	}
}
