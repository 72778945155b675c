/*
 * Single-method contract that turns a DecodeRequest into a Bitmap.
 */
package app.media;

import android.graphics.Bitmap;

public interface BitmapDecoder {

   Bitmap decode(DecodeRequest request);

}
