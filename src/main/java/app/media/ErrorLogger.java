package app.media;

import android.util.Log;

/**
 * Logs the image loader's failures once the configuration has enabled logging.
 */
final class ErrorLogger {

    /**
     * Logging is off until this is set; while it is off, failures are dropped without a trace.
     */
    static boolean enabled;

    static void log(Exception e) {
        if (enabled) {
            Log.e("ImageLoader", String.valueOf(e), e);
        }
    }
}
