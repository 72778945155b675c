package app.media;

/**
 * What the player screen does when PlayerService reports an event.
 */
public interface PlaybackListener {

    /** Pause or resume, as the play button would. */
    void onToggle();

    /** Playback was stopped; the player panel closes. */
    void onStop();

    /** Move to the next (true) or previous (false) track of the queue. */
    void onNavigate(boolean next);

    /** The track is prepared and started, or, when supported is false, could not be played. */
    void onPrepared(Track track, boolean supported);
}
