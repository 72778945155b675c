/*
 * Loads the store's local tracks, adds the mp3 files found on disk whose titles the store lacks,
 * and then shows the list in the activity. loadInBackground fills songsResult and onPostExecute
 * reads it, so onPostExecute must run after loadInBackground. If the work fails, songsResult stays
 * as the store's first result, or null if the store call itself failed.
 */
package app.media;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

final class LocalSongsTaskCallback implements LoadTaskCallback {

    final DownloadActivity activity;
    /**
     * The list handed from loadInBackground to onPostExecute.
     */
    private ArrayList<Track> songsResult;

    LocalSongsTaskCallback(DownloadActivity downloadActivity) {
        activity = downloadActivity;
    }

    @Override
    public void onStart() {
        activity.showLoading();
    }

    @Override
    public void loadInBackground() {
        try {
            TrackStore store = TrackStore.getInstance(activity.getApplicationContext());
            ArrayList<Track> songs = store.getLocalTracks();
            songsResult = songs;
            ArrayList<Track> localSongs = activity.loadLocalSongs();

            // keep only the files on disk that the store does not know yet
            for (int i = 0; i < localSongs.size(); i++) {
                Track localSong = localSongs.get(i);
                for (Track song : songs) {
                    if (localSong.title.equals(song.title)) {
                        // Removing an item shifts the later ones down, so i steps back to check
                        // the same index again. Matching is by title only: a disk file titled "a"
                        // is dropped when any stored track is titled "a".
                        localSongs.remove(i);
                        i--;
                        break;
                    }
                }
            }

            if (localSongs.size() > 0) {
                for (int i = 0; i < localSongs.size(); i++) {
                    TrackStore.getInstance(activity.getApplicationContext()).insertTrack(localSongs.get(i));
                }

                // Read again after the inserts so the list shown includes the new rows.
                songsResult = TrackStore.getInstance(activity.getApplicationContext()).getLocalTracks();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostExecute() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        final ArrayList<Track> tracks = songsResult;

        activity.allSongs = tracks;
        // The adapter is detached first, so a null or empty result leaves the list blank.
        activity.listView.setAdapter(null);
        if (activity.songs != null) {
            activity.songs.clear();
            activity.songs = null;
        }
        activity.songs = tracks;
        if (tracks != null && tracks.size() > 0) {
            activity.listView.setVisibility(View.VISIBLE);
            // Reversed in place, so the list shared by allSongs and songs changes order too.
            Collections.reverse(tracks);

            activity.adapter = new SongAdapter(activity, tracks, activity.titleFont, activity.regularFont, activity.musicNoteOptions, activity.avatarOptions);
            activity.listView.setAdapter(activity.adapter);
            activity.adapter.listener = new SongActionListener(activity);
        }

        activity.getParent();
        MainActivity2.refreshQueue();
        // Clears focus and hides the keyboard once loading ends, so the search field does not keep
        // the keyboard open.
        if(activity.searchView != null) {
            activity.searchView.clearFocus();
            NetworkUtils.hideSoftKeyboard(activity.getApplicationContext(), activity.searchView);
        }
    }
}
