package core;

import android.content.Context;

import app.media.AppLog;

/**
 * Analytics stand-in: search events go to the log only.
 */
public final class SearchEvents {

    public static void onSubmit(Context context) {
        // The context must not be null; only its package name is used.
        AppLog.log("SearchEvents", "search submitted in " + context.getPackageName());
    }
}
