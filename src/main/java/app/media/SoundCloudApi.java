package app.media;

/**
 * Query start for the SoundCloud API: params is "?client_id=<id>", to which the search adds its
 * own arguments. The secret is kept out of the URLs.
 */
public class SoundCloudApi {
    public static final String TAG = SoundCloudApi.class.getSimpleName();

    /**
     * Already holds the "?", so anything appended to it has to start with "&".
     */
    public String params;

    public SoundCloudApi(String id, String secret) {
        this.params = "?client_id=" + id;
    }
}
