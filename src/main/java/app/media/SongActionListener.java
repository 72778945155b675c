/*
 * Handles the row actions from SongAdapter. Track options and playlist picking are passed to the
 * parent MainActivity2, creating a playlist does nothing, and downloadTrack plays the track.
 */
package app.media;

final class SongActionListener implements SongAdapter.TrackListener {

    final DownloadActivity activity;

    SongActionListener(DownloadActivity downloadActivity) {
        activity = downloadActivity;
    }


    @Override
    public void showCreatePlaylistDialog(Track track) {

    }

    @Override
    public void showTrackOptions(Track track) {
        ((MainActivity2) activity.getParent()).showTrackOptions(track);
    }

    @Override
    public void downloadTrack(Track track) {
        // Clears focus and hides the keyboard before playback starts.
        if(activity.searchView != null) {
            activity.searchView.clearFocus();
            NetworkUtils.hideSoftKeyboard(activity.getApplicationContext(), activity.searchView);
        }
        activity.getParent();
        // The provider is set first so the music library reads the activity's current allSongs;
        // the track then plays with songs as its queue.
        MainActivity2.setMusicLibrary(activity.songsProvider);
        ((MainActivity2) activity.getParent()).playTrackInQueue(track, activity.songs);
    }

    @Override
    public void showPlaylistPicker(Track track) {
        ((MainActivity2) activity.getParent()).showPlaylistPicker(track);
    }
}
