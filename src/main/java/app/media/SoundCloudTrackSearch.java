/*
 * Searches SoundCloud tracks page by page through a tracks.json URL built from the params of a
 * SoundCloudApi made in the constructor, the query text, and page and size used as offset and
 * limit. The stream from HttpFetcher goes to SoundCloudTrackParser. A null stream gives a null
 * list whose size() throws, and the catch turns that or any other failure into a null return.
 */
package app.media;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

public class SoundCloudTrackSearch extends TrackSearcher {
	private String clientId;
	private String clientSecret;
	public SoundCloudApi urlBuilder;
	
	public SoundCloudTrackSearch(final String id, final String secret) {
		this.clientId = id;
		this.clientSecret = secret;
		// Starting at 0 makes the first search ask for offset 0.
		this.page = 0;
		this.urlBuilder = new SoundCloudApi(clientId,
				clientSecret);
	}
	
	@Override
	public final ArrayList<Track> searchTracks(String query) {
		ArrayList<Track> array = null;
		try {
			String queryUrl = "http://api.soundcloud.com/tracks.json"
					+ this.urlBuilder.params
					+ String.format("&q=%1$s", query)
					+ String.format("&offset=%1$s&limit=%2$s",
							String.valueOf(page),
							String.valueOf(size));
			AppLog.log(SoundCloudApi.TAG,
					"==============>getListTrackObjectsByQuery="
							+ queryUrl);
			InputStream data = HttpFetcher.openStream(queryUrl);
			array = data != null ? SoundCloudTrackParser.parse(data)
					: null;
			
			pages++;
			// With 10 tracks returned from offset 0, the next offset becomes 10; it moves by the
			// result count.
			page += array.size();
			
			Log.v(SoundCloudTrackSearch.class.getSimpleName(),
					"getNextListTrackObjectsByQuery == start = " + (page + 1)
							+ "  tracks size =" + array.size());
			
		} catch (Exception e) {
			e.printStackTrace();
			array = null;
		}
		return array;
		
	}

}
