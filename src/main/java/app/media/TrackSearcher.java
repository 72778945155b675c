package app.media;

import java.util.ArrayList;

/**
 * A search engine that pages through its service's results: page is where the next request
 * starts (a page number or an offset, as the engine uses it), size the results per request and
 * pages the requests made so far.
 */
public abstract class TrackSearcher extends SearchProvider {
    public int page = 0;
    public int size = 20;
    public int pages = 0;

    public abstract ArrayList<Track> searchTracks(String query);

    /**
     * AdsInitializer sets pageIndex to 1 for an engine's first page, so a fresh search or a
     * return to this engine starts again from its first page.
     */
    @Override
    public ArrayList<Track> search(String query) {
        // A pageIndex of 0 or below also resets. Later pages keep page and pages as the last
        // request left them.
        if (pageIndex <= 1) {
            page = 0;
            pages = 0;
        }
        return searchTracks(query);
    }
}
