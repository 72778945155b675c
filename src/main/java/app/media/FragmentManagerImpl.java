package app.media;

/**
 * Manages a host's fragments; debug turns on its verbose log lines.
 */
final class FragmentManagerImpl {
    /**
     * The flag is static, so turning it on affects every manager at once.
     */
    static boolean debug = false;
}
