package app.media;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Fetches one page of song search results per call and advances the page counter afterwards.
 */
public class SongSearchTask extends TrackSearcher {
	// server
	private static String searchUrlPrefix = "http://"
			+ ConfigUtils.getServerHost()
			+ "/v2/songs/search?";
	private static String pageQueryFormat = "size=%s&page=%s";
	private static String queryFormat = "&q=%s";

	@Override
	public final ArrayList<Track> searchTracks(String query) {
		ArrayList<Track> array = null;
		try {
			// With size 20 and page 3 the query part reads "size=20&page=3&q=" followed by the
			// keyword as given.
			String queryUrl = searchUrlPrefix
					+ String.format(pageQueryFormat, String.valueOf(size),
					String.valueOf(page)) + String.format(queryFormat, query);
			AppLog.log(SongSearchTask.class.getSimpleName(),  "==============>getListTrackObjectsByQuery=" + queryUrl);
			InputStream data = HttpFetcher.openStream(queryUrl);
			array = data != null ? SongListParser.parse(data) : null;
			
			Log.v(SongSearchTask.class.getSimpleName(),
					"getNextListTrackObjectsByQuery == page = " + page + "  tracks size ="
							+ array.size());
			
			// Both counters move only after the fetch, the parse and the log above return without
			// throwing; a null result throws there, so a failed call leaves them where they were.
			pages++;
			page++;
			
		} catch (Exception e) {
			// Any failure is logged and turns into a null result, so callers must handle null as
			// well as a list.
			e.printStackTrace();
			array = null;
		}
		return array;
	}
}
