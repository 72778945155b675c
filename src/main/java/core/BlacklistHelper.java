package core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import app.media.ConfigUtils;

/**
 * Checks tracks and queries against the blacklists kept in the settings.
 */
public final class BlacklistHelper {

    public static ArrayList<String> getList(Context context, String key) {
        return ConfigUtils.getStringList(context, key, null);
    }

    /** True when one entry names both the artist and the title. */
    public static boolean isBlacklisted(ArrayList<String> list, String artist, String title) {
        // A track missing its artist or title is never blacklisted.
        if (artist == null || title == null) {
            return false;
        }
        for (String entry : list) {
            // Case is folded with Locale.US, so matching does not change with the device language.
            String e = entry.toLowerCase(Locale.US);
            // Plain substring match in any order: the entry "Song by Artist" matches artist
            // "artist" and title "song".
            if (e.contains(artist.toLowerCase(Locale.US)) && e.contains(title.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /** True when the query holds a term of the blocked_queries list. */
    public static boolean isQueryBlocked(Context context, String query) {
        String q = query.toLowerCase(Locale.US);
        for (String term : getList(context, "blocked_queries")) {
            if (q.contains(term.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
