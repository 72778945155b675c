/*
 * Turns a JSON track-search response into Track objects. parseTracks reads the whole stream as
 * UTF-8, checks the "headers" status, and passes each element of "results" to parseTrack.
 * parseTrack fills one Track, or returns null so that the entry is dropped. The caller gets null
 * for a null stream, a failed status, an empty result array or any exception, but an empty list
 * when the stream held no text. A stream that was given is closed on every path.
 */
package app.media;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class JamendoTrackParser {
    public static final String TAG = JamendoTrackParser.class.getSimpleName();

    /**
     * A missing key or bad value throws inside the try, is printed and yields null, so one broken
     * entry does not stop the rest of the list.
     */
    private static Track parseTrack(JSONObject trackJSONObject) {
        try {
            if (trackJSONObject != null) {
                Track track = new Track();
                track.id = trackJSONObject.getString("id");
                // The response gives seconds and Track keeps milliseconds, so 215 becomes 215000.
                track.duration = trackJSONObject.getLong("duration") * 1000;
                String trackArtistName = trackJSONObject.getString("artist_name");
                track.title = trackJSONObject.getString("name");
                track.username = trackArtistName;
                String shareURL = trackJSONObject.getString("shareurl");
                if (shareURL.startsWith("http://www.jamendo")) {
                    int startLength = "http://www.".length();
                    shareURL = shareURL.substring(startLength);
                    track.permalinkUrl = shareURL;
                } else {
                    shareURL = trackArtistName;
                    track.permalinkUrl = shareURL;
                }
                track.artworkUrl = trackJSONObject.getString("image");
                track.avatarUrl = trackJSONObject.getString("album_image");
                String strReleaseDate = trackJSONObject.getString("releasedate");
                // Release dates are expected as year-month-day, such as "2012-05-10".
                Date releaseDate = DateParser.parse(strReleaseDate, "yyyy-MM-dd");
                track.createdAt = releaseDate;
                // Reads "shareurl" again, so permalinkUrl ends up with the full link rather than
                // the shortened one.
                track.permalinkUrl = trackJSONObject.getString("shareurl");
                track.streamUrl = trackJSONObject.getString("audio");
                track.source = "jamendo";
                return track;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<Track> parseTracks(InputStream in) {
        if (in == null) {
            new Exception(TAG + " data can not null").printStackTrace();
            return null;
        }
        try {
            StringBuilder response = new StringBuilder();
            JSONObject headerData;
            JSONArray resultArray;
            Track track = null;
            ArrayList<Track> listTrackObjects = new ArrayList<>();
            // Lines are joined without their line breaks, which JSON parsing does not need.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            Log.v(ApiResponseLog.class.getSimpleName(), "response = " + response);
            if (response.length() > 0) {
                JSONObject jsonData = new JSONObject(response.toString());
                headerData = jsonData.getJSONObject("headers");
                // Any status other than "success" ends parsing with null after the error_message
                // and warnings fields are logged. A missing status key throws and also leads to
                // null.
                if (!"success".equals(headerData.getString("status"))) {
                    AppLog.log(TAG, "================> status not success " + "error_message =" + headerData.getString("error_message") + " warnings=" + headerData.getString("warnings"));
                    return null;
                }
                resultArray = jsonData.getJSONArray("results");
                // An empty result array gives null, not an empty list, so callers must handle
                // both.
                if (resultArray.length() == 0) {
                    return null;
                }
                for (int i = 0; i < resultArray.length(); i++) {
                    track = parseTrack(resultArray.getJSONObject(i));
                    if (track != null) {
                        listTrackObjects.add(track);
                    }
                }
            }
            // This is also reached when the response text was empty, and the list is then empty
            // rather than null.
            AppLog.log(TAG, "================>listTrackObjects size=" + listTrackObjects.size());
            return listTrackObjects;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the return above as well as after an exception, so the stream is released
            // whether or not parsing succeeded.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
