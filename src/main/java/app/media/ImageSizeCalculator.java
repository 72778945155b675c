/*
 * Works out how much to downsample an image before it is decoded. The static block reads the GL
 * maximum texture size once, when the class is first used, and keeps it as a square cap of at
 * least 2048. decodeTargetSize picks the target dimensions. computeSampleSize turns source and
 * target sizes into a whole sample factor, and computeScaleFactor turns them into a float scale.
 * Both apply fit-inside or crop rules.
 */
package app.media;

import android.opengl.GLES10;

public final class ImageSizeCalculator {

    private static ImageSize maxBitmapSize;

    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // The cap is at least 2048 whatever the query yields; for example, a reported 0 or 1024
        // becomes 2048.
        int width = Math.max(maxTextureSize[0], 2048);
        int height = width;
        maxBitmapSize = new ImageSize(width, height);
    }

    public static ImageSize decodeTargetSize(ImageTarget target, ImageSize targetImageSize) {
        int width = target.getWidth();
        // A target dimension of zero or less falls back to the matching dimension of
        // targetImageSize.
        if (width <= 0) width = targetImageSize.width;

        int height = target.getHeight();
        if (height <= 0) height = targetImageSize.height;

        return new ImageSize(width, height);
    }

    public static int computeSampleSize(ImageSize srcSize, ImageSize targetSize, int viewScaleType, boolean powerOf2Scale) {
        final int srcWidth = srcSize.width;
        final int srcHeight = srcSize.height;
        final int targetWidth = targetSize.width;
        final int targetHeight = targetSize.height;

        // Example with power-of-two scaling, source 4000x3000, target 500x500: fit-inside doubles
        // while either half-side exceeds the target, giving 1, 2, then 4, where 500 and 375 stop
        // it. Without power-of-two, the ratios are 8 and 6, so fit-inside takes 8 and crop takes
        // 6.
        int scale = 1;
        if (viewScaleType == ViewScaleType.FIT_INSIDE) {
            if (powerOf2Scale) {
                final int halfWidth = srcWidth / 2;
                final int halfHeight = srcHeight / 2;
                while ((halfWidth / scale) > targetWidth|| (halfHeight / scale) > targetHeight) { // ||
                    scale *= 2;
                }
            } else {
                scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight); // max
            }
        } else if (viewScaleType == ViewScaleType.CROP) {
            if (powerOf2Scale) {
                final int halfWidth = srcWidth / 2;
                final int halfHeight = srcHeight / 2;
                while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) { // &&
                    scale *= 2;
                }
            } else {
                scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight); // min
            }
        }

        // Integer division gives 0 when the source is smaller than the target, so scale is raised
        // back to 1.
        if (scale < 1) {
            scale = 1;
        }

        final int maxWidth = maxBitmapSize.width;
        final int maxHeight = maxBitmapSize.height;
        // Then scale keeps growing, doubling or by one, until the scaled source fits within the GL
        // cap.
        while ((srcWidth / scale) > maxWidth || (srcHeight / scale) > maxHeight) {
            if (powerOf2Scale) {
                scale *= 2;
            } else {
                scale++;
            }
        }

        return scale;
    }

    public static int computeMaxSampleSize(ImageSize srcSize) {
        final int srcWidth = srcSize.width;
        final int srcHeight = srcSize.height;
        final int maxWidth = maxBitmapSize.width;
        final int maxHeight = maxBitmapSize.height;

        // Rounds up so that both sides fit the cap: a width of 5000 against 2048 gives ceil(2.44),
        // which is 3.
        int widthScale = (int) Math.ceil((float) srcWidth / maxWidth);
        int heightScale = (int) Math.ceil((float) srcHeight / maxHeight);

        return Math.max(widthScale, heightScale);
    }

    public static float computeScaleFactor(ImageSize srcSize, ImageSize targetSize, int viewScaleType, boolean powerOf2Scale) {
        final int srcWidth = srcSize.width;
        final int srcHeight = srcSize.height;
        final int targetWidth = targetSize.width;
        final int targetHeight = targetSize.height;

        final float widthScale = (float) srcWidth / targetWidth;
        final float heightScale = (float) srcHeight / targetHeight;

        int destWidth;
        int destHeight;
        // Fit-inside matches the width to the target when width is the more oversized side, and
        // crop does so when width is the less oversized side, letting the other side overflow.
        // Example: fitting 4000x3000 into 500x500 gives widthScale 8 ≥ 6, so the destination is
        // 500x375.
        if ((viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale) ||
                (viewScaleType == ViewScaleType.CROP && widthScale < heightScale)) {
            destWidth = targetWidth;
            destHeight = (int) (srcHeight / widthScale);
        } else {
            destWidth = (int) (srcWidth / heightScale);
            destHeight = targetHeight;
        }

        float scaleFactor = 1;
        // Without power-of-two scaling, only a shrink on both sides gives a factor below 1. With
        // it, any change to both sides counts, enlargement included. In the example, 500/4000
        // gives 0.125.
        if ((!powerOf2Scale && destWidth < srcWidth && destHeight < srcHeight) ||
                (powerOf2Scale && destWidth != srcWidth && destHeight != srcHeight)) {
            scaleFactor = (float) destWidth / srcWidth;
        }

        return scaleFactor;
    }
}
