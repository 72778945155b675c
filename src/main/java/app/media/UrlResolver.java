package app.media;

import org.json.JSONObject;

/**
 * Asks the songs server for the stream url of a YouTube video.
 */
public final class UrlResolver {

    /**
     * Blocking; the "url" field of the server's answer, or null when the request or the answer
     * fails.
     */
    public static String resolve(String videoId) {
        // A null answer from the fetch is returned as null without being parsed.
        String answer = HttpFetcher.fetch("http://" + ConfigUtils.getServerHost() + "/v2/youtube/stream?id=" + videoId);
        try {
            // A missing or non-string "url" field throws, which also gives null.
            return answer != null ? new JSONObject(answer).getString("url") : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
