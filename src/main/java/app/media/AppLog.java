/*
 * Sends a debug-level message to the Android log under a tag.
 */
package app.media;

import android.util.Log;

public final class AppLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
