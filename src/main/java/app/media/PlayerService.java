package app.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.SeekBar;


/**
 * Plays one track at a time on a MediaPlayer. The player and its progress are static, so the
 * player screen reads them directly; the service itself only listens for the player's broadcasts
 * and passes them on to the listener of the track being played.
 */
public class PlayerService extends Service {

    public static final String ACTION_NEXT = "app.media.action.NEXT";
    public static final String ACTION_PREVIOUS = "app.media.action.PREVIOUS";
    public static final String ACTION_PAUSE = "app.media.action.PAUSE";
    public static final String ACTION_RESUME = "app.media.action.RESUME";
    public static final String ACTION_STOP = "app.media.action.STOP";
    public static final String ACTION_CLOSE = "app.media.action.CLOSE";

    public static MediaPlayer mediaPlayer;
    /**
     * Ranges 0 to 100, taken from buffering updates. stop() leaves it at its last value.
     */
    public static int bufferPercent;
    /** Position and length as two-digit minutes and seconds; null until a track is prepared. */
    public static String currentMinutes, currentSeconds, totalMinutes, totalSeconds;
    /** Position in percent of the length, as the seek bar shows it. */
    public static int currentProgress;

    /**
     * Set by playTrack() and kept after stop(), so later broadcasts still reach the screen of the
     * last track.
     */
    private static PlaybackListener listener;
    /**
     * Only pausePlayback() sets this, and stop() clears it. isPaused() also requires a player.
     */
    private static boolean paused;
    /**
     * Bound to the main looper, so tick reads the player on the UI thread. playTrack() replaces it
     * each time, after stop() has removed the old pending tick.
     */
    private static Handler handler;

    /** Copies the player's position into the progress fields every second while a player exists. */
    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // For example, 125,000 ms gives "02" and "05". Minutes are not capped, so a
                // 75-minute track shows "75".
                currentMinutes = String.format("%02d", position / 60000);
                currentSeconds = String.format("%02d", position / 1000 % 60);
                totalMinutes = String.format("%02d", duration / 60000);
                totalSeconds = String.format("%02d", duration / 1000 % 60);
                // The long multiply keeps position * 100 within range. For example, 30,000 of
                // 120,000 ms gives 25. A duration of 0 or below, as an unknown stream length
                // gives, shows 0.
                currentProgress = duration > 0 ? (int) (position * 100L / duration) : 0;
                // Reschedules itself only while a player exists; stop() removes the pending run.
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Branch order: navigation first; then CLOSE, or STOP on a player that is not playing
            // (&& binds before ||); then unplugged headphones while playing.
            String action = intent.getAction();
            if (ACTION_NEXT.equals(action) || ACTION_PREVIOUS.equals(action)) {
                listener.onNavigate(ACTION_NEXT.equals(action));
            } else if (ACTION_CLOSE.equals(action) || ACTION_STOP.equals(action) && mediaPlayer != null && !isPlaying()) {
                // STOP is sent after every successful start as well, so it leaves a playing track
                // alone.
                stop();
                listener.onStop();
                if (ACTION_CLOSE.equals(action)) {
                    // Only CLOSE ends the service. STOP keeps it, and its receiver, for the next
                    // track.
                    stopSelf();
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action) && isPlaying()) {
                // Headphones unplugged: pause through the screen so its play button follows.
                listener.onToggle();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PREVIOUS);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_CLOSE);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // From API 33 an export flag can be given. NOT_EXPORTED keeps other apps' broadcasts out,
        // while system broadcasts such as AUDIO_BECOMING_NOISY still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Only the receiver is removed; the static player is left as it is.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Keeps the service, and so its receiver, running for the track that starts playing. */
    public static void startForTrack(Context context, Track track) {
        // The track is not passed on. A repeated start reaches the running service, so only one
        // service exists.
        context.startService(new Intent(context, PlayerService.class));
    }

    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static boolean isPaused() {
        return mediaPlayer != null && paused;
    }

    public static void pausePlayback() {
        if (isPlaying()) {
            mediaPlayer.pause();
            // Set only when a playing track is paused, so resumePlayback() does nothing while a
            // track is still preparing.
            paused = true;
        }
    }

    public static void resumePlayback() {
        if (isPaused()) {
            mediaPlayer.start();
            paused = false;
        }
    }

    /**
     * Drops the current player and prepares the track: media-store and downloads-folder tracks
     * from their path, the others from their stream url. Once prepared it starts and the listener
     * gets onPrepared(track, true); a source that fails gets onPrepared(track, false). A finished
     * track asks the listener for the next one.
     */
    public static void playTrack(final Track track, final PlaybackListener playbackListener) {
        // Releases any earlier player and stops its tick first, so only one track plays at a time.
        stop();
        listener = playbackListener;
        handler = new Handler(Looper.getMainLooper());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Starts the tick at once, so the progress fields fill before the first second
                // passes.
                tick.run();
                playbackListener.onPrepared(track, true);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Releases this player and stops its tick.
                stop();
                playbackListener.onPrepared(track, false);
                // handled, so no completion follows
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The finished player is kept; the listener's next playTrack() releases it.
                playbackListener.onNavigate(true);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        try {
            // A track with a path plays from it; a track without one plays from its stream url.
            mediaPlayer.setDataSource(StringUtils.isEmpty(track.path) ? track.streamUrl : track.path);
            // Prepares asynchronously so a stream does not block the caller; the prepared listener
            // starts playback.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A bad source lands here. The player is released and the screen is told the track
            // cannot play.
            stop();
            playbackListener.onPrepared(track, false);
        }
    }

    /** Moves the player to the seek bar's position, when a track is playing or paused. */
    public static void seekTo(SeekBar seekBar) {
        if (isPlaying() || isPaused()) {
            // The long multiply keeps duration * progress in range. For example, 200,000 ms at 50
            // of 100 seeks to 100,000 ms.
            mediaPlayer.seekTo((int) ((long) mediaPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax()));
        }
    }

    /** Releases the player, if any; the screen stays as it is. */
    public static void stop() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Set to null so isPlaying(), isPaused() and tick all see no player.
            mediaPlayer = null;
        }
        paused = false;
    }
}
