package app.media;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the songs server's search answer, {"songs": [...]}, into Track objects. Its songs are
 * YouTube videos, so each one plays through the server's YouTube stream lookup (UrlResolver).
 */
public class SongListParser {
    public static final String TAG = SongListParser.class.getSimpleName();

    /**
     * Returns null when the answer has no songs array; songs that fail to parse are skipped.
     */
    public static ArrayList<Track> parse(InputStream in) {
        try {
            // A missing "songs" array throws, and the whole answer returns null. An empty array
            // gives an empty list.
            JSONArray songs = new JSONObject(HttpFetcher.read(in)).getJSONArray("songs");
            ArrayList<Track> tracks = new ArrayList<Track>();
            for (int i = 0; i < songs.length(); i++) {
                try {
                    JSONObject o = songs.getJSONObject(i);
                    Track track = new Track();
                    // id, title, artist and duration are required, and a song missing one is
                    // skipped. Thumbnail and genre fall back to empty strings, and plays to 0.
                    track.id = o.getString("id");
                    track.title = o.getString("title");
                    track.username = o.getString("artist");
                    // Seconds in the answer, milliseconds in Track.
                    track.duration = o.getLong("duration") * 1000;
                    track.artworkUrl = o.optString("thumbnail");
                    track.avatarUrl = track.artworkUrl;
                    // Only the watch page is set, never streamUrl, so playback goes through the
                    // stream lookup.
                    track.permalinkUrl = YouTubeParser.WATCH_URL_PREFIX + track.id;
                    track.genre = o.optString("genre");
                    track.playbackCount = o.optLong("plays");
                    track.createdAt = DateParser.parse(o.optString("date"), "yyyy-MM-dd");
                    track.source = "youtube";
                    tracks.add(track);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Counts only the songs that parsed.
            AppLog.log(TAG, "================>listTrackObjects size=" + tracks.size());
            return tracks;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
