package app.media;

import android.graphics.BitmapFactory;

/**
 * How one display loads and shows its image.
 */
public final class DisplayOptions {

    /**
     * No placeholder and no caching; loadBitmap uses these through the configuration.
     */
    public static final DisplayOptions DEFAULT = new DisplayOptions();

    /**
     * 0 means no loading image; ImageLoader checks for that.
     */
    int loadingImageRes;
    boolean resetViewBeforeLoading;
    boolean cacheInMemory;
    boolean cacheOnDisk;
    /**
     * Set by considerExifParams: the image is turned by its EXIF orientation.
     */
    boolean considerExifParams;
    /**
     * Copied into every DecodeRequest; no builder call changes them.
     */
    int sampleWidth;
    Object extraData;
    final BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
    /**
     * Each options object gets its own displayer instance.
     */
    final BitmapDisplayer displayer = new BitmapDelivery();

    public static class ImageOptionsBuilder {

        /**
         * build() returns this same object, so builder calls made after build still change it.
         */
        private final DisplayOptions options = new DisplayOptions();

        /**
         * Shown from the start of a load until its image arrives.
         */
        public ImageOptionsBuilder showImageOnLoading(int drawableRes) {
            options.loadingImageRes = drawableRes;
            return this;
        }

        /**
         * Clears the view's old image when a load starts and there is no loading image.
         */
        public ImageOptionsBuilder resetViewBeforeLoading() {
            options.resetViewBeforeLoading = true;
            return this;
        }

        /**
         * Memory keys include the target size, so one URL may be cached once for each size it is
         * shown at.
         */
        public ImageOptionsBuilder cacheInMemory() {
            options.cacheInMemory = true;
            return this;
        }

        /**
         * Keeps downloaded files in the disk cache; without it a download is deleted once decoded.
         */
        public ImageOptionsBuilder cacheOnDisk() {
            options.cacheOnDisk = true;
            return this;
        }

        public ImageOptionsBuilder considerExifParams() {
            options.considerExifParams = true;
            return this;
        }

        public DisplayOptions build() {
            return options;
        }
    }
}
