/*
 * Drives the download list from the search box. Every text change is saved in currentQuery; empty
 * text reloads local songs, and any other text starts a search.
 */
package app.media;

import android.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {

    final DownloadActivity activity;

    SearchQueryListener(DownloadActivity downloadActivity) {
        activity = downloadActivity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false from both methods leaves the search view's default handling in place;
        // submit does nothing beyond that.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        DownloadActivity.currentQuery = newText;

        if (newText.isEmpty()) {
            activity.loadTask = new LoadTask(new LocalSongsTaskCallback(activity));
            activity.loadTask.execute();
        } else {
            activity.searchSongs(newText);
        }
        return false;
    }
}
