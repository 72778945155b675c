package app.media;

/**
 * A width and height in pixels.
 */
public final class ImageScale {

    final int width;
    final int height;

    public ImageScale(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
