/*
 * Supplies tracks by reading the activity's allSongs field on every call, so callers always get
 * the list that was assigned last.
 */
package app.media;

import java.util.ArrayList;

final class CurrentSongsProvider implements SongsProvider {

    final DownloadActivity activity;

    CurrentSongsProvider(DownloadActivity downloadActivity) {
        activity = downloadActivity;
    }

    @Override
    public ArrayList<Track> getTracks() {
        return activity.allSongs;
    }
}
