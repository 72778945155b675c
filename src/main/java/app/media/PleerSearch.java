package app.media;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches pleer: http://pleer.net/browser-extension/search?q=&page=&limit= answers
 * {"success": true, "tracks": [{"id", "artist", "track", "length" (seconds), "cover", "link"}]}.
 * A track's link redirects to its audio file; playback and download follow the redirect.
 */
public class PleerSearch extends TrackSearcher {
    public static final String TAG = PleerSearch.class.getSimpleName();

    @Override
    public ArrayList<Track> searchTracks(String query) {
        // The service counts pages from 1.
        String queryUrl = "http://pleer.net/browser-extension/search?q=" + query
                + "&page=" + (page + 1) + "&limit=" + size;
        AppLog.log(TAG, "==============>getListTrackObjectsByQuery=" + queryUrl);
        InputStream data = HttpFetcher.openStream(queryUrl);
        ArrayList<Track> array = data != null ? parse(data) : null;
        // The counters only move on a parsed answer, so a failure asks for the same page next
        // time.
        if (array != null) {
            pages++;
            page++;
        }
        return array;
    }

    /**
     * Returns null unless the answer says success; tracks that fail to parse are skipped.
     */
    static ArrayList<Track> parse(InputStream in) {
        try {
            JSONObject json = new JSONObject(HttpFetcher.read(in));
            // optBoolean gives false when the key is missing, so an answer without success returns
            // null rather than an empty list.
            if (!json.optBoolean("success")) {
                return null;
            }
            JSONArray items = json.getJSONArray("tracks");
            ArrayList<Track> tracks = new ArrayList<Track>();
            // A track missing id, track, artist, length or link throws and is skipped. A missing
            // cover becomes an empty string.
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject o = items.getJSONObject(i);
                    Track track = new Track();
                    track.id = o.getString("id");
                    track.title = o.getString("track");
                    track.username = o.getString("artist");
                    // For example, a length of 215 gives 215,000 ms.
                    track.duration = o.getLong("length") * 1000;
                    track.artworkUrl = o.optString("cover");
                    // The cover also serves as the avatar.
                    track.avatarUrl = track.artworkUrl;
                    track.streamUrl = o.getString("link");
                    // The link serves as both the stream url and the permalink.
                    track.permalinkUrl = track.streamUrl;
                    track.source = "pleer";
                    tracks.add(track);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return tracks;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
