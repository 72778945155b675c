/*
 * Holds everything needed to decode one image: its source and cache keys, target size and scale
 * type, the view target, and settings taken from DisplayOptions. The decoding options are copied
 * field by field into a new BitmapFactory.Options. The request therefore owns its own instance,
 * and changes made to it never reach the options held by DisplayOptions.
 */
package app.media;

import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;

public final class DecodeRequest {

   final String uri;
   final String cacheKey;
   private final String memoryKey;
   final ImageSize targetSize;
   final int sampleWidth;
   final int viewScaleType;
   final ImageTarget target;
   final Object extraData;
   final boolean considerExifParams;

   final Options decodeOptions;

   public DecodeRequest(String uri, String cacheKey, String memoryKey,
       ImageSize targetSize, int viewScaleType,
       ImageTarget target, DisplayOptions displayOptions) {
      this.uri = uri;
      this.cacheKey = cacheKey;
      this.memoryKey = memoryKey;
      this.targetSize = targetSize;
      this.sampleWidth = displayOptions.sampleWidth;
      this.viewScaleType = viewScaleType;
      this.target = target;
      this.extraData = displayOptions.extraData;
      this.considerExifParams = displayOptions.considerExifParams;
      this.decodeOptions = new BitmapFactory.Options();
      Options src = displayOptions.decodingOptions;
      Options dst = this.decodeOptions;
      dst.inDensity = src.inDensity;
      dst.inDither = src.inDither;
      dst.inInputShareable = src.inInputShareable;
      dst.inJustDecodeBounds = src.inJustDecodeBounds;
      dst.inPreferredConfig = src.inPreferredConfig;
      dst.inPurgeable = src.inPurgeable;
      dst.inSampleSize = src.inSampleSize;
      dst.inScaled = src.inScaled;
      dst.inScreenDensity = src.inScreenDensity;
      dst.inTargetDensity = src.inTargetDensity;
      dst.inTempStorage = src.inTempStorage;
      // inPreferQualityOverSpeed exists only from API 10, and inBitmap and inMutable only from API
      // 11, so each is copied only on versions that have it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
         dst.inPreferQualityOverSpeed = src.inPreferQualityOverSpeed;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         dst.inBitmap = src.inBitmap;
         dst.inMutable = src.inMutable;
      }
   }

}
