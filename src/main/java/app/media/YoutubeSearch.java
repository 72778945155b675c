package app.media;

import java.util.ArrayList;

/**
 * Searches YouTube's v3 search endpoint for videos. The answer's nextPageToken (kept through
 * YouTubeParser) asks for the following page; a first page starts without one.
 */
public class YoutubeSearch extends TrackSearcher {
    /**
     * Static: every YoutubeSearch shares it, and it is set from outside through setNextPageToken.
     */
    private static String nextPageToken = "";
    private ArrayList<String> apiKeys;

    /** @param list API keys; the first one is sent. */
    public YoutubeSearch(ArrayList<String> list) {
        this.apiKeys = list;
    }

    public static void setNextPageToken(String token) {
        nextPageToken = token;
    }

    @Override
    public ArrayList<Track> searchTracks(String query) {
        // page 0 means a first page, so any token left from an earlier search is dropped.
        if (page == 0) {
            nextPageToken = "";
        } else if (StringUtils.isEmpty(nextPageToken)) {
            // The last answer had no next page.
            return null;
        }
        // A null or empty list sends the key parameter empty.
        String key = apiKeys != null && apiKeys.size() > 0 ? apiKeys.get(0) : "";
        String queryUrl = "http://www.googleapis.com/youtube/v3/search?part=snippet&type=video"
                + "&maxResults=" + size + "&key=" + key + "&q=" + query
                + (page > 0 ? "&pageToken=" + nextPageToken : "");
        AppLog.log(YouTubeParser.TAG, "==============>getListTrackObjectsByQuery=" + queryUrl);
        String data = HttpFetcher.fetch(queryUrl);
        ArrayList<Track> array = data != null ? YouTubeParser.parseSearchResults(data) : null;
        // page and pages move only when the answer parsed, so a failed request can be repeated at
        // the same page.
        if (array != null) {
            pages++;
            page++;
        }
        return array;
    }
}
