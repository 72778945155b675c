package app.media;

import android.content.Context;

/**
 * Keeps the last query that found tracks, so paging can go on with it.
 */
public final class AppInitializer {
    private static final String KEY_QUERY = "last_query";

    public static void init(Context context) {
        // Removes the saved query, so paging starts from a fresh search.
        ConfigUtils.getPreferences(context).edit().remove(KEY_QUERY).apply();
    }

    public static String getQuery(Context context) {
        // This is an empty string when no query has been saved since init.
        return ConfigUtils.getPreferences(context).getString(KEY_QUERY, "");
    }

    public static void saveQuery(Context context, String query) {
        ConfigUtils.getPreferences(context).edit().putString(KEY_QUERY, query).apply();
    }
}
