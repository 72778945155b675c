package app.media;

/**
 * How a view fits its image: wholly inside its bounds, or covering them and cropped.
 */
public final class ViewScaleType {

    /**
     * Plain int constants, not an enum; only 0 and 1 are defined.
     */
    public static final int FIT_INSIDE = 0;
    public static final int CROP = 1;
}
