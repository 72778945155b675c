package app.media;

import android.widget.ImageView;

final class ImageViewHelper {

    /**
     * The ViewScaleType matching how the ImageView sizes its image: CENTER_CROP crops, the rest
     * fit inside.
     */
    static int getScaleType(ImageView imageView) {
        // Every scale type other than CENTER_CROP, including FIT_XY and CENTER, counts as
        // FIT_INSIDE.
        return imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP ? ViewScaleType.CROP : ViewScaleType.FIT_INSIDE;
    }
}
