package app.media;

/**
 * A width and height in pixels.
 */
public final class ImageSize {

    /**
     * Both values are final and set once. Nothing checks for zero or negative sizes.
     */
    final int width;
    final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
