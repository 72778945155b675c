package app.media;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a SoundCloud tracks.json answer (an array of tracks) into Track objects. The stream is
 * looked up when the track is played or downloaded, so streamUrl stays empty and
 * needsStreamResolve is set.
 */
public class SoundCloudTrackParser {
    public static final String TAG = SoundCloudTrackParser.class.getSimpleName();

    /**
     * Returns null when the answer is not a JSON array; tracks that fail to parse are skipped.
     */
    public static ArrayList<Track> parse(InputStream in) {
        // A failure reading the answer, or an answer that is not a JSON array, returns null. An
        // empty array gives an empty list.
        try {
            JSONArray array = new JSONArray(HttpFetcher.read(in));
            ArrayList<Track> tracks = new ArrayList<Track>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject o = array.getJSONObject(i);
                    // user, id, title and duration are required: a missing one throws and drops
                    // only this track. The other fields fall back to the opt defaults.
                    JSONObject user = o.getJSONObject("user");
                    Track track = new Track();
                    track.id = o.getString("id");
                    track.title = o.getString("title");
                    track.username = user.getString("username");
                    track.avatarUrl = user.optString("avatar_url");
                    track.artworkUrl = o.optString("artwork_url");
                    track.duration = o.getLong("duration");
                    track.permalinkUrl = o.optString("permalink_url");
                    track.description = o.optString("description");
                    track.genre = o.optString("genre");
                    track.playbackCount = o.optLong("playback_count");
                    track.createdAt = DateParser.parse(o.optString("created_at"), "yyyy/MM/dd HH:mm:ss Z");
                    // A track with no streamable field counts as streamable.
                    track.streamable = o.optBoolean("streamable", true);
                    track.needsStreamResolve = true;
                    track.source = "sound_cloud";
                    tracks.add(track);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppLog.log(TAG, "================>listTrackObjects size=" + tracks.size());
            return tracks;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
