/*
 * Turns a JSON video search response into Track objects, one per element of items, filling id,
 * watch link, title, channel name, description and the default thumbnail, and marking each track's
 * source. The nextPageToken is passed to YoutubeSearch as a side effect, as an empty string when
 * it is absent. Null input or any parse error returns null, while an empty string returns an empty
 * list.
 */
package app.media;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouTubeParser {
	public static final String TAG = YouTubeParser.class.getSimpleName();
	public static String WATCH_URL_PREFIX = "https://www.youtube.com/watch?v=";

	public static ArrayList<Track> parseSearchResults(String jsonString) {
		if (jsonString != null) {
			try {
				ArrayList<Track> trackList = new ArrayList<Track>();
				if (jsonString != null && !jsonString.equals("")) {
					JSONObject json = new JSONObject(jsonString);

					String nextPageToken = json.optString("nextPageToken");
					YoutubeSearch.setNextPageToken(nextPageToken);

					JSONArray items = json.getJSONArray("items");

					for(int i=0; i< items.length(); i++) {
						Track t = new Track();
						JSONObject video = items.getJSONObject(i);

						String id = video.optJSONObject("id").optString("videoId");

						JSONObject snippet = video.getJSONObject("snippet");
						String title = snippet.getString("title");
						String channelTitle = snippet.getString("channelTitle");
						String description = snippet.getString("description");

						JSONObject thumbnails = snippet.getJSONObject("thumbnails");
						String thumbnail = thumbnails.optJSONObject("default").optString("url");

						t.id = id;
						// The permalink is the watch prefix followed by the video id.
						t.permalinkUrl = WATCH_URL_PREFIX + id;
						t.title = title;
						t.username = channelTitle;
						t.description = description;
						// The default thumbnail URL fills both the artwork and the avatar fields.
						t.artworkUrl = thumbnail;
						t.avatarUrl = thumbnail;
						t.source = "youtube";

						trackList.add(t);
					}
				}
				return trackList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
