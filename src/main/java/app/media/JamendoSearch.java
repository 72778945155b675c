/*
 * Builds a paged query from the client id, page, size and search text, then parses the fetched
 * stream with JamendoTrackParser.
 */
package app.media;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Searches the Jamendo v3.0 tracks endpoint; page counts pages, sent as offset page * size.
 */
public class JamendoSearch extends TrackSearcher {
    private String clientId;

    public JamendoSearch(String key) {
        this.clientId = key;
    }

    @Override
    public ArrayList<Track> searchTracks(String query) {
        // With size 20 and page 2 this asks for limit=20&offset=40.
        String queryUrl = "http://api.jamendo.com/v3.0/tracks/?format=json&client_id=" + clientId
                + "&limit=" + size + "&offset=" + (page * size) + "&search=" + query;
        AppLog.log(JamendoTrackParser.TAG, "==============>getListTrackObjectsByQuery=" + queryUrl);
        InputStream data = HttpFetcher.openStream(queryUrl);
        ArrayList<Track> array = data != null ? JamendoTrackParser.parseTracks(data) : null;
        // A null result leaves page and pages unchanged, so the next call asks for the same slice.
        if (array != null) {
            pages++;
            page++;
        }
        return array;
    }
}
