/*
 * Hosts the app's four-tab shell and the shared playback bar beneath it. It drives PlayerService
 * through static calls and broadcasts, works out each track's stream URL on a background LoadTask
 * according to the track's source, and downloads tracks through the system DownloadManager while
 * recording them in TrackStore. Much state is static (queue, currentTrack, musicDir, view
 * references, activeActivities) so other screens can reach it, and onCreate must run first because
 * it sets musicDir, tabHost and the views the other methods use. Playback runs playTrackInQueue,
 * then URL resolution, then startPlayback, then PlayerService.playTrack with playerListener; that
 * listener's onPrepared callback shows the controls and starts the progress loop.
 */
package app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.goitres.groms.harping.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import music.player.ui.OnlineActivity;

import org.json.JSONObject;

/**
 * Also serves as the seek bar's listener: only the end of a drag does work, seeking the service
 * and restarting the once-a-second progress loop.
 */
public class MainActivity2 extends TabActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Tag used for every AppLog and Log call in this class; it is the simple class name.
     */
    public static final String logTag = MainActivity2.class.getSimpleName();

    public static int stateIdle = 0;
    public static int statePlaying = 1;
    public static int statePaused = 2;

    /**
     * Built in onCreate and used for its startService call, so the service runs independently of
     * this activity's binding.
     */
    private Intent serviceIntent;
    /**
     * Passed to PlayerService.playTrack on every startPlayback; the service reports toggle, stop,
     * next/previous and preparation results back through it.
     */
    private PlaybackListener playerListener;

    /**
     * Written by startPlayback (reset to "00:00") and by each tick of updatePlayerProgress.
     */
    private TextView currentTimeView, durationView;
    private SeekBar seekBar;

    /**
     * Visible while a track is being prepared; the close button reads its visibility to refuse
     * closing until preparation ends.
     */
    static ProgressBar progressBar;
    /**
     * Static views are shared so static helpers and other screens can reach the bar; they point at
     * this activity's layout until a new onCreate rebinds them.
     */
    private static TextView songNameView;
    private static TextView usernameView;
    private Button closeButton;
    /**
     * Bound in onCreate to the same view id as removeButton, so changes made through either field
     * act on one button.
     */
    private Button downloadButton;

    static Button nextButton;
    static Button prevButton;
    static Button playButton;

    //directory of music files
    public static File musicDir;

    /**
     * Holds only the task started from the create-playlist dialog; the stream-resolving tasks are
     * not stored.
     */
    private LoadTask loadTask;

    /**
     * Set only by startPlayback and replaced by refreshQueue; read for queue navigation, the bar's
     * labels, the download button and deciding whether a delete must close the player.
     */
    public static Track currentTrack;
    /**
     * The list that next/previous walk through; playTrackInQueue replaces it with the caller's
     * list and refreshQueue with the library's tracks.
     */
    static ArrayList<Track> queue;

    /**
     * Loaded from assets in onCreate; light is used for times and the link label, bold for title
     * and user name.
     */
    public Typeface regularFont, lightFont, boldFont, bikoFont;

    /**
     * The playback bar; the youtube failure paths toggle playback only while it is visible.
     */
    static RelativeLayout listenLayout;
    public static RelativeLayout artistSongsLayout;
    public static TabHost tabHost;

    TextView linkView;

    /**
     * Set true by the next/previous buttons and by onNavigate. When a youtube URL cannot be
     * resolved, true means call the callback's onFailure and false means toggle playback; the
     * youtube playback callback's onFailure sets it back to false.
     */
    boolean skipRequested;

    /**
     * Source for refreshQueue; stays null until setMusicLibrary is called, and refreshQueue does
     * nothing until then.
     */
    private static SongsProvider musicLibrary;

    public DownloadManager downloadManager;
    /**
     * Id of the most recent enqueue; each new download overwrites it.
     */
    public long downloadId;
    Button removeButton;
    Button addPlaylistButton;

    /**
     * Every activity in this list is refreshed after a download, delete or playlist change, and
     * the list is emptied in onDestroy.
     */
    public static ArrayList<BaseActivity> activeActivities = new ArrayList<BaseActivity>();

    /**
     * Created on the main thread, so the posted progress runnables touch views safely;
     * removeCallbacksAndMessages(null) on it is how the progress loop is stopped.
     */
    public Handler handler = new Handler();

    public BroadcastReceiver receiver;

    /**
     * Setup order matters: tabHost and musicDir must exist before tabs are added and files are
     * used, the views must be found before listeners and the state restore touch them, and
     * playerListener must exist before any startPlayback call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        artistSongsLayout = (RelativeLayout) findViewById(R.id.artist_songs_layout);
        tabHost = this.getTabHost();

        // Every mp3, avatar and artwork path in this class is built from this directory, and
        // isInMusicDir compares against it.
        musicDir = new File(Environment.getExternalStorageDirectory(), "Soundmusic");
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }

        AppInitializer.init(this);
        AdsInitializer.init(this);

        // The ImageLoader singleton is configured here because downloadTrack later calls its
        // loadBitmap to fetch avatars and artwork.
        ImageLoaderConfig config = new ImageLoaderConfig
                .Builder(this)
                .enableMemoryCache()
                .enableDiskCache()
                .setThreadPool()
                .setThreadPriority()
                .setHttpClient(new HttpClientFactory())
                .enableLogging()
                .setDisplayOptions(DisplayOptions.DEFAULT)
                .setDefaults()
                .build();
        ImageLoader.getInstance().init(config);

        //setup tabHost
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getResources().getString(R.string.tab_search))
                .setContent(new Intent(this, OnlineActivity.class)));

        // Tab order fixes the indices: 0 is the search tab, which showTrackOptions treats as the
        // only tab where a downloaded track is offered the download dialog rather than deleted.
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getResources().getString(R.string.tab_downloads))
                .setContent(new Intent(this, DownloadActivity.class)));

        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getResources().getString(R.string.tab_playlist))
                .setContent(new Intent(this, PlaylistActivity.class)));

        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(getResources().getString(R.string.tab_library))
                .setContent(new Intent(this, MusicLibraryActivity.class)));

        // resetTabPadding walks exactly four tab children, matching the four tabs added above.
        resetTabPadding();
        tabHost.setCurrentTab(0);

        //setup fonts
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        // createFromAsset throws if a font file is missing from assets, which would end onCreate
        // here.
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        bikoFont = Typeface.createFromAsset(getAssets(), "fonts/Biko_Regular.otf");

        //init components
        listenLayout = (RelativeLayout) findViewById(R.id.layout_listen_music);

        // The seek bar's listener is this activity; its range and progress values come from
        // PlayerService fields in updatePlayerProgress.
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekBar.setOnSeekBarChangeListener(this);

        currentTimeView = (TextView) findViewById(R.id.tv_current_time);
        currentTimeView.setTypeface(lightFont);

        durationView = (TextView) findViewById(R.id.tv_duration);
        durationView.setTypeface(lightFont);

        linkView = (TextView) findViewById(R.id.tv_link);
        linkView.setTypeface(lightFont);

        songNameView = (TextView) findViewById(R.id.tv_name_songs);
        songNameView.setTypeface(boldFont);

        usernameView = (TextView) findViewById(R.id.tv_username);
        usernameView.setTypeface(boldFont);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        playButton = (Button) findViewById(R.id.btn_play);
        closeButton = (Button) findViewById(R.id.btn_close);
        prevButton = (Button) findViewById(R.id.btn_prev);
        nextButton = (Button) findViewById(R.id.btn_next);
        // removeButton and downloadButton below look up the same id, so both fields name one
        // button.
        removeButton = (Button) findViewById(R.id.btn_download_delete);

        addPlaylistButton = (Button) findViewById(R.id.btn_add_playlist);
        downloadButton = (Button) findViewById(R.id.btn_download_delete);

        // The one button either deletes or offers to download the playing track; showTrackOptions
        // makes that choice from currentTrack.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTrackOptions(currentTrack);
            }
        });

        //configure listeners for buttons
        nextButton.setOnClickListener(new View.OnClickListener() {
            // The service is asked to skip by broadcast, and skipRequested marks the change as
            // user-driven so a failed youtube resolve reports failure instead of toggling
            // playback.
            public void onClick(View v) {
                Intent i = new Intent(PlayerService.ACTION_NEXT);
                sendBroadcast(i);
                skipRequested = true;
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(PlayerService.ACTION_PREVIOUS);
                sendBroadcast(i);
                skipRequested = true;
            }
        });

        // Errors from toggling are printed and swallowed so a tap cannot crash the activity.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    togglePlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Closing is allowed only while the progress bar is hidden, that is, when no track
                // is being prepared; the bar is reset locally before the service is told to close.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    resetPlayerUi();

                    Intent i = new Intent(PlayerService.ACTION_CLOSE);
                    sendBroadcast(i);

                } else {
                    // getCurrentActivity returns the activity of the selected tab; the cast
                    // assumes every tab activity extends BaseActivity.
                    BaseActivity activity = (BaseActivity) getCurrentActivity();
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.message_please_wait), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        //play service
        serviceIntent = new Intent(this, PlayerService.class);
        startService(serviceIntent);

        // Callbacks arrive from PlayerService for the track started with this listener; onToggle
        // and onStop reuse the same methods as the on-screen buttons.
        playerListener = new PlaybackListener() {

            @Override
            public void onToggle() {
                togglePlayback();
            }

            @Override
            public void onStop() {
                resetPlayerUi();
            }

            @Override
            public void onNavigate(boolean next) {
                // The current position is found with indexOf, so a currentTrack missing from the
                // queue gives -1: next then plays index 0, previous gives -1 and stops. Example:
                // three tracks with the current one at index 2, next gives 3, which is not below
                // 3, so ACTION_STOP is broadcast.
                skipRequested = true;
                if (next) {
                    // With no queue, an empty queue or no current track, navigation does nothing
                    // beyond setting skipRequested.
                    if (MainActivity2.queue != null && MainActivity2.queue.size() > 0 && currentTrack != null) {
                        int listSize = MainActivity2.queue.size();
                        int trackIndex = MainActivity2.queue.indexOf(currentTrack);
                        int nextIndex = trackIndex + 1;
                        if (nextIndex < listSize) {
                            playTrackInQueue(MainActivity2.queue.get(nextIndex), MainActivity2.queue);
                        } else {
                            Intent stopIntent = new Intent(PlayerService.ACTION_STOP);
                            sendBroadcast(stopIntent);
                        }
                    }

                } else {
                    if (MainActivity2.queue != null && MainActivity2.queue.size() > 0 && currentTrack != null) {
                        int trackIndex = MainActivity2.queue.indexOf(currentTrack);
                        int prevIndex = trackIndex - 1;
                        if (prevIndex >= 0) {
                            playTrackInQueue(MainActivity2.queue.get(prevIndex), MainActivity2.queue);
                        } else {
                            Intent stopIntent = new Intent(PlayerService.ACTION_STOP);
                            sendBroadcast(stopIntent);
                        }
                    }
                }
            }

            @Override
            public void onPrepared(Track track, boolean supported) {
                // Local tracks hide the playlist and remove buttons; the comparison dereferences
                // source, so every track reaching here needs a non-null source.
                if (track.source.equals("local")) {
                    addPlaylistButton.setVisibility(View.INVISIBLE);
                    removeButton.setVisibility(View.INVISIBLE);

                } else {
                    addPlaylistButton.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.VISIBLE);
                }
                // Preparation is over, so the spinner gives way to the controls and the button
                // shows pause because playback has started.
                progressBar.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ic_pause_grey600_36dp);
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                linkView.setVisibility(View.VISIBLE);
                // For a supported track the first progress refresh is scheduled a second later,
                // and each refresh then schedules the next; an unsupported track only gets a toast
                // and no progress loop.
                if (supported) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PlayerService.mediaPlayer != null && currentTrack != null) {
                                updatePlayerProgress();
                            }
                        }
                    }, 1000);
                    Intent stopIntent = new Intent(PlayerService.ACTION_STOP);
                    sendBroadcast(stopIntent);
                } else {
                    Toast toast = Toast.makeText(MainActivity2.this, getString(R.string.does_not_support_type), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        };

        // Restores the bar when the activity is recreated while the service still has a track;
        // both branches read currentTrack in showPlayerUi, so it must still be set from the
        // earlier run.
        if (PlayerService.isPlaying()) {
            updatePlayerProgress();
            showPlayerUi(true);

        } else if (PlayerService.isPaused()) {
            updatePlayerProgress();
            showPlayerUi(false);

        } else {
            resetPlayerUi();
        }

        try {
            // When terms are accepted or the user is registered, the required permission is
            // requested and a notice is shown; otherwise the general permission check runs. Any
            // exception here is swallowed so startup continues.
            if (ConfigUtils.isTermsAccepted(this) || ConfigUtils.isRegistered(this)) {
                PermissionChecker.requestPermission(this, ConfigUtils.REQUIRED_PERMISSION);

                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                builder.setMessage("This app uses the official Jamendo.com API for all of its search results. "
                        + "Jamendo.com is a database of free Copyleft music. Please visit Jamendo.com if you want " + "to read more about the Term of Use.");
                // The notice cannot be dismissed by back or an outside tap; only its single button
                // closes it.
                builder.setCancelable(false);
                builder.setTitle("IMPORTANT. READ BEFORE USING:");

                builder.setPositiveButton("Start App",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            } else {
                PermissionChecker.checkPermissions(MainActivity2.this);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Clears each tab indicator's padding; it assumes at least four tab children exist, since
     * getChildAt returns null past the end.
     */
    private static void resetTabPadding() {
        for (int i = 0; i < 4; i++) {
            tabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Until terms are accepted or the user registers, back re-requests permissions and the
        // activity stays open.
        if (!ConfigUtils.isTermsAccepted(this) && !ConfigUtils.isRegistered(this)) {
            try {
                PermissionChecker.requestPermissions(MainActivity2.this);
            } catch (Exception e) {
                // ignore
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // permission check

        try {
            // Runs on every resume, so permissions revoked while the app was in the background are
            // checked again; failures are ignored.
            PermissionChecker.checkPermissions(this);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Only asks NetworkUtils whether the device is online; the server itself is not contacted.
     * Callers broadcast ACTION_STOP when this returns false.
     */
    private boolean checkServerReachable() {
        if (!NetworkUtils.isOnline(this)) {
            Toast toast = Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * The decision comes from the service's own state, not the button icon. The icon is set to the
     * action now available, and the service is driven both by a direct static call and by a
     * broadcast.
     */
    public final void togglePlayback() {
        if (PlayerService.isPlaying()) {
            if (playButton != null) {
                playButton.setBackgroundResource(R.drawable.ic_play_arrow_grey600_36dp);
            }
            PlayerService.pausePlayback();

            Intent i = new Intent(PlayerService.ACTION_PAUSE);
            sendBroadcast(i);

        } else {
            if (playButton != null) {
                playButton.setBackgroundResource(R.drawable.ic_pause_grey600_36dp);
            }
            PlayerService.resumePlayback();

            Intent i = new Intent(PlayerService.ACTION_RESUME);
            sendBroadcast(i);
        }
    }

    /**
     * A downloaded track is deleted from any tab except search (tab 0), and a local-source track
     * is deleted from every tab. Everything else gets the options dialog, whose onPrepare resolves
     * the stream for the track's source and ends in downloadTrack.
     */
    public final void showTrackOptions(final Track track) {
        if (track.downloaded && tabHost.getCurrentTab() != 0) {
            deleteTrack(track);

        } else if (track.source.equals("local")) {
            deleteTrack(track);

        } else {
            BaseActivity activity = (BaseActivity) getCurrentActivity();
            AlertDialog dialog = DialogFactory.create(activity, new BaseActivity.OptionsListener(activity, new TaskCallback() {
                @Override
                public void onPrepare() {
                    // resolveStreamUrl calls back at once when streamUrl is already set, otherwise
                    // it builds one in the background first.
                    if ("sound_cloud".equals(track.source)) {
                        resolveStreamUrl(new TrackCallback() {

                            @Override
                            public void onPrepare() {

                            }

                            @Override
                            public void onTrackReady(Track track) {
                                downloadTrack(track);
                            }

                            @Override
                            public void onFailure() {

                            }
                        }, track);

                    } else if ("pleer".equals(track.source)) {
                        // For this source the stored streamUrl is fetched once so that
                        // connection.getURL() reports the address reached after redirects; that
                        // final address is what gets downloaded.
                        TrackCallback callback = new TrackCallback() {

                            @Override
                            public void onPrepare() {

                            }

                            @Override
                            public void onTrackReady(final Track track) {
                                downloadTrack(track);
                            }

                            @Override
                            public void onFailure() {

                            }
                        };
                        if (track != null) {
                            new LoadTask(new LoadTaskCallback() {
                                boolean showProgress = true;
                                private String finalUrl;

                                @Override
                                public void onStart() {
                                    if (showProgress) {
                                        BaseActivity activity = (BaseActivity) getCurrentActivity();
                                        activity.showLoading();
                                    }
                                }

                                @Override
                                public void loadInBackground() {
                                    // Runs in the background; the response stream is opened only
                                    // so the connection completes and then closed, because only
                                    // its final URL is wanted. Any failure leaves finalUrl null.
                                    try {
                                        URL url = new URL(track.streamUrl);
                                        URLConnection connection = url.openConnection();
                                        connection.connect();
                                        InputStream inputStream = connection.getInputStream();
                                        finalUrl = connection.getURL().toString();
                                        inputStream.close();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onPostExecute() {
                                    if (showProgress) {
                                        final BaseActivity activity = (BaseActivity) getCurrentActivity();
                                        if (activity.progressDialog != null) {
                                            activity.progressDialog.dismiss();
                                        }
                                    }
                                    AppLog.log(logTag, "========>final Url=" + finalUrl);
                                    // On failure the track keeps its original streamUrl, and
                                    // onTrackReady still runs so the download is attempted with
                                    // that address.
                                    if (!StringUtils.isEmpty(finalUrl)) {
                                        track.streamUrl = finalUrl;
                                    }
                                    if (callback != null) {
                                        callback.onTrackReady(track);
                                    }
                                }
                            }).execute();
                        }

                    } else if ("youtube".equals(track.source)) {
                        // For this source the URL comes from UrlResolver using only the track id;
                        // the track's stored streamUrl is not used.
                        final TrackCallback callback = new TrackCallback() {

                            @Override
                            public void onPrepare() {

                            }

                            @Override
                            public void onTrackReady(Track track) {
                                downloadTrack(track);
                            }

                            @Override
                            public void onFailure() {

                            }
                        };
                        if (track != null) {
                            new LoadTask(new LoadTaskCallback() {
                                boolean showProgress = true;
                                private String finalUrl;

                                @Override
                                public void onStart() {
                                    if (showProgress) {
                                        BaseActivity activity = (BaseActivity) getCurrentActivity();
                                        activity.showLoading();
                                    }
                                }

                                @Override
                                public void loadInBackground() {
                                    try {
                                        finalUrl = UrlResolver.resolve(track.id);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onPostExecute() {
                                    if (showProgress) {
                                        final BaseActivity activity = (BaseActivity) getCurrentActivity();
                                        if (activity.progressDialog != null) {
                                            activity.progressDialog.dismiss();
                                        }
                                    }
                                    AppLog.log(logTag, "========>final Url=" + finalUrl);
                                    // Unlike the other resolve paths, the result is stored even
                                    // when null or empty, so a failed resolve leaves the track
                                    // without a usable streamUrl.
                                    track.streamUrl = finalUrl;
                                    if (callback != null && finalUrl != null && !finalUrl.isEmpty()) {

                                        callback.onTrackReady(track);

                                    } else {
                                        // The error appears as a dialog when the current tab
                                        // activity holds a progressDialog object, dismissed or
                                        // not, and as a toast otherwise.
                                        final BaseActivity activity = (BaseActivity) getCurrentActivity();
                                        if (activity.progressDialog != null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
                                            builder.setMessage(getString(R.string.error_message));
                                            builder.setTitle(getString(R.string.error_title));
                                            builder.setPositiveButton(getString(R.string.edit_mp3_ok),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        } else {
                                            Toast toast = Toast.makeText(MainActivity2.this, getString(R.string.error_message), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                        // The same playback toggle runs after a failed resolve
                                        // here as in playTrackInQueue; skipRequested decides
                                        // between toggling and reporting failure.
                                        if (listenLayout != null && listenLayout.getVisibility() == View.VISIBLE && !skipRequested) {
                                            togglePlayback();
                                        }
                                        if (callback != null && skipRequested) {
                                            callback.onFailure();
                                        }
                                    }
                                }
                            }).execute();
                        }
                    } else {
                        // Any other source is downloaded straight from its stored streamUrl.
                        downloadTrack(track);
                    }
                }
            }));
            dialog.show();
        }
    }

    /**
     * Each listed character becomes '-' through regex replaceAll, then the ends are trimmed.
     * Replacement runs only when the guard finds one of its characters, so '+' changes only
     * alongside another: "Up/Down: Live?.mp3" becomes "Up-Down- Live-.mp3", while "a+b.mp3" stays
     * as it is.
     */
    private static String sanitizeFileName(String s) {
        if (s.contains("/") || s.contains("|") || s.contains("\\") || s.contains("\"") || s.contains("?") || s.contains("?") || s.contains("*") || s.contains(":") || s.contains(">") || s.contains("<")) {
            s = s.replaceAll("/", "-");
            s = s.replaceAll("\\|", "-");
            s = s.replaceAll("\\\\", "-");
            s = s.replaceAll("\"", "-");
            s = s.replaceAll("\\?", "-");
            s = s.replaceAll("\\+", "-");
            s = s.replaceAll("\\*", "-");
            s = s.replaceAll("\\:", "-");
            s = s.replaceAll("\\>", "-");
            s = s.replaceAll("\\<", "-");
        }
        return s.trim();
    }

    /**
     * Synchronous except for the DownloadManager transfer itself: the image fetches and TrackStore
     * writes happen before this returns. The mp3 name is the sanitized title, so two tracks with
     * the same title map to one file.
     */
    public final void downloadTrack(Track track) {
        try {
            BaseActivity activity = (BaseActivity) getCurrentActivity();
            activity.showLoading();

            // Same location as musicDir; recreated here in case the directory was removed since
            // onCreate.
            File storage = new File(Environment.getExternalStorageDirectory(), "Soundmusic");
            //create storage directories, if they don't exist
            if (!storage.exists()) {
                storage.mkdirs();
            }
            String url = track.streamUrl;

            AppLog.log(logTag, "=================>download url=" + url);
            // Only an exact empty string stops the download here.
            if ("".equals(url)) {
                return;
            }
            String fileName = sanitizeFileName(track.title + ".mp3");
            File file = new File(storage, fileName);
            //check if file exists
            if (file.exists() && file.isFile()) {
                if (TrackStore.getInstance(getApplicationContext()).findTrack(track) != null) {
                    activity = (BaseActivity) getCurrentActivity();
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                    activity = (BaseActivity) getCurrentActivity();
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.already_downloaded), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;

                } else {
                    //remove the stale files and download again
                    file.delete();
                    // Image names use the raw title, not the sanitized one, so isInMusicDir keeps
                    // the delete inside musicDir whatever the title contains.
                    String avatarFileName = "avatar_" + track.title + ".png";
                    String avatarFilePath = musicDir + "/" + avatarFileName;

                    File avatarFile = new File(avatarFilePath);
                    if (isInMusicDir(avatarFile) && avatarFile.exists()) {
                        avatarFile.delete();
                    } else {
                        Log.v(OnlineActivity.class.getName(), "File going to delete not exists !!!!!!!" + avatarFilePath);
                    }
                    String artworkFileName = "artwork_" + track.title + ".png";
                    String artworkFilePath = musicDir + "/" + artworkFileName;

                    File artworkFile = new File(artworkFilePath);
                    if (isInMusicDir(artworkFile) && artworkFile.exists()) {
                        artworkFile.delete();
                    } else {
                        Log.v(OnlineActivity.class.getName(), "File going to delete not exists !!!!!!! " + artworkFilePath);
                    }
                    // After the delete above the file no longer exists, so this second call goes
                    // to the no-file branch and starts a fresh download.
                    downloadTrack(track);
                }

            } else {
                //no file found

                if (TrackStore.getInstance(getApplicationContext()).findTrack(track) != null) {
                    // The record exists but the file is gone: download again, fetch only images
                    // that are missing, and update the record through a copy so the caller's track
                    // keeps its remote URLs.
                    Track trackCopy = track.copy();
                    this.downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDestinationUri(Uri.fromFile(file));
                    request.setTitle(track.title);
                    // enqueue returns at once while the system downloads in the background; the
                    // record is marked downloaded before the file exists, which is why
                    // playTrackInQueue reports "still downloading" for a downloaded track whose
                    // file is absent.
                    this.downloadId = downloadManager.enqueue(request);

                    String avatarFileName = "avatar_" + track.title + ".png";
                    String avatarFilePath = musicDir + "/" + avatarFileName;
                    File avatarFile = new File(avatarFilePath);
                    if (!avatarFile.exists()) {
                        String imageUrl = track.avatarUrl;

                        // Only addresses starting with "http" are fetched; anything else,
                        // including an empty value, skips the avatar.
                        if (StringUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
                            imageUrl = "";

                        }
                        if (imageUrl != null && !"".equals(imageUrl)) {
                            Bitmap avatar = ImageLoader.getInstance().loadBitmap(imageUrl);
                            if (avatar != null) {
                                trackCopy.avatarUrl = saveBitmap(avatar, "avatar_" + track.title + ".png");
                            }
                        }
                    }
                    String artworkFileName = "artwork_" + track.title + ".png";
                    String artworkFilePath = musicDir + "/" + artworkFileName;

                    File artworkFile = new File(artworkFilePath);
                    if (!artworkFile.exists()) {
                        String artworkUrl = track.artworkUrl;
                        // Artwork falls back to the avatar address when missing or when it is the
                        // literal text "null".
                        if (StringUtils.isEmpty(artworkUrl) || artworkUrl.equals("null")) {
                            artworkUrl = track.avatarUrl;
                        }

                        if (StringUtils.isEmpty(artworkUrl) || !artworkUrl.startsWith("http")) {
                            artworkUrl = "";
                        } else {
                            // Every "large" in the address becomes "crop"; for example a path
                            // ending "x-large.jpg" becomes "x-crop.jpg".
                            artworkUrl = artworkUrl.replace("large", "crop");
                        }
                        if (artworkUrl != null && !"".equals(artworkUrl)) {
                            Bitmap artwork = ImageLoader.getInstance().loadBitmap(artworkUrl);
                            if (artwork != null) {
                                trackCopy.artworkUrl = saveBitmap(artwork, "artwork_" + track.title + ".png");

                            }
                        }
                        // The record update sits inside the artwork-missing branch, so it runs
                        // only when no artwork file existed yet.
                        trackCopy.streamUrl = musicDir + "/" + fileName;
                        trackCopy.downloaded = true;

                        TrackStore.getInstance(getApplicationContext()).updateTrack(trackCopy);

                    }

                } else {
                    // A track unknown to TrackStore: the download is enqueued with media scanning
                    // allowed, both images are fetched and saved, and a new record is inserted.
                    this.downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDestinationUri(Uri.fromFile(file));
                    request.setTitle(track.title);
                    request.allowScanningByMediaScanner();
                    this.downloadId = downloadManager.enqueue(request);

                    String artworkUrl = track.artworkUrl;

                    if (StringUtils.isEmpty(artworkUrl) || artworkUrl.equals("null")) {
                        artworkUrl = track.avatarUrl;
                    }

                    if (StringUtils.isEmpty(artworkUrl) || !artworkUrl.startsWith("http")) {
                        artworkUrl = "";
                    } else {
                        artworkUrl = artworkUrl.replace("large", "crop");
                    }

                    String imageUrl = track.avatarUrl;
                    if (StringUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
                        imageUrl = "";
                    }

                    // From here the method works on a copy, so the caller's track keeps its remote
                    // stream and image addresses.
                    track = track.copy();
                    if (artworkUrl != null && !"".equals(artworkUrl)) {
                        Bitmap artwork = ImageLoader.getInstance().loadBitmap(artworkUrl);
                        if (artwork != null) {
                            track.artworkUrl = saveBitmap(artwork, "artwork_" + track.title + ".png");
                        }
                    }
                    if (imageUrl != null && !"".equals(imageUrl)) {
                        Bitmap avatar = ImageLoader.getInstance().loadBitmap(imageUrl);
                        if (avatar != null) {
                            track.avatarUrl = saveBitmap(avatar, "avatar_" + track.title + ".png");
                        }
                    }
                    // The stored record points playback at the local file, which playTrackInQueue
                    // rebuilds from the same sanitized title.
                    track.streamUrl = musicDir + "/" + fileName;
                    track.downloaded = true;
                    // For this source the stored record gets an empty user name.
                    if (track.source.equals("sound_cloud")) {
                        track.username = "";
                    }
                    TrackStore.getInstance(getApplicationContext()).insertTrack(track);

                }
            }
            // Every registered screen reloads so its list reflects the new or updated record.
            for (BaseActivity a : activeActivities) {
                a.refresh();
            }
            activity = (BaseActivity) getCurrentActivity();

            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }

        } catch (Exception e) {
            // Any failure is printed and the loading dialog is dismissed so the screen is not left
            // blocked.
            e.printStackTrace();
            BaseActivity activity = (BaseActivity) getCurrentActivity();
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        }
    }

    /**
     * Writes the bitmap as a PNG into musicDir and returns its file URI as text for storing in the
     * track; the quality argument has no effect for PNG. It returns "" for a null bitmap, a path
     * outside musicDir, or a write failure.
     */
    private static String saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return "";
        }
        File dir = musicDir;
        File file = new File(dir + File.separator + name);
        if (!isInMusicDir(file)) {
            return "";
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return Uri.fromFile(file).toString();

        } catch (Exception e) {
            Log.d(logTag, "Error accessing file: " + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing, and the trailing separator
     * stops sibling names from matching: with musicDir at /s/Soundmusic, /s/Soundmusic2/a.png does
     * not start with "/s/Soundmusic/", so it is rejected. An IOException also rejects the file.
     */
    private static boolean isInMusicDir(File file) {
        try {
            String base = musicDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the mp3, its images and the TrackStore record, then refreshes the screens. If the
     * track being deleted is the one playing (matched by id), the player bar is reset first. A
     * missing mp3 only produces a toast that shows its path.
     */
    private void deleteTrack(Track track) {
        ((BaseActivity) getCurrentActivity()).showLoading();
        if (currentTrack != null && track.id.equals(currentTrack.id)) {
            resetPlayerUi();
        }
        String fileName = sanitizeFileName(track.title + ".mp3");
        String filePath = musicDir + "/" + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        } else {
            Toast toast = Toast.makeText(getCurrentActivity(), "File going to delete not exists !!!!!!! " + filePath, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        String avatarFileName = "avatar_" + track.title + ".png";
        String avatarFilePath = musicDir + "/" + avatarFileName;

        File avatarFile = new File(avatarFilePath);

        if (isInMusicDir(avatarFile) && avatarFile.exists()) {
            avatarFile.delete();
        }

        String artworkFileName = "artwork_" + track.title + ".png";
        String artworkFilePath = musicDir + "/" + artworkFileName;

        File artworkFile = new File(artworkFilePath);
        if (isInMusicDir(artworkFile) && artworkFile.exists()) {
            artworkFile.delete();
        }

        TrackStore.getInstance(getApplicationContext()).deleteTrack(track);

        for (BaseActivity a : activeActivities) {
            a.refresh();
        }

        BaseActivity activity = (BaseActivity) getCurrentActivity();
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }

    /**
     * The service is paused before anything else, and the caller's list becomes the navigation
     * queue even when playback cannot start. Downloaded tracks need their file present; otherwise
     * the track's source picks how its URL is obtained.
     */
    public final void playTrackInQueue(final Track track, final ArrayList<Track> queue) {
        PlayerService.pausePlayback();
        MainActivity2.queue = queue;

        if (track.downloaded) {
            //check if file exists
            String fileName = sanitizeFileName(track.title + ".mp3");
            String filePath = musicDir + "/" + fileName;

            File file = new File(filePath);
            // A downloaded track whose file is missing is still being fetched by DownloadManager,
            // because downloadTrack marks records downloaded at enqueue time.
            if (file.exists()) {
                startPlayback(track);

            } else {
                Toast toast = Toast.makeText(getCurrentActivity(), fileName + " is still downloading. Please try again later!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } else if (track.source.equals("sound_cloud")) {
            // When the device is offline, the service is told to stop rather than left paused.
            if (checkServerReachable()) {
                resolveStreamUrl(new TrackCallback() {

                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public void onTrackReady(Track track) {
                        startPlayback(track);
                    }

                    @Override
                    public void onFailure() {

                    }
                }, track);
            } else {
                sendBroadcast(new Intent(PlayerService.ACTION_STOP));
            }
        } else if (track.source.equals("pleer")) {
            if (checkServerReachable()) {
                TrackCallback callback = new TrackCallback() {

                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public void onTrackReady(Track track) {
                        startPlayback(track);
                    }

                    @Override
                    public void onFailure() {

                    }
                };
                if (track != null) {
                    // Follows redirects from the stored URL as in the download path; a failed
                    // lookup keeps the original URL and still starts playback.
                    new LoadTask(new LoadTaskCallback() {
                        boolean showProgress = true;
                        private String finalUrl;

                        @Override
                        public void onStart() {
                            if (showProgress) {
                                BaseActivity activity = (BaseActivity) getCurrentActivity();
                                activity.showLoading();
                            }
                        }

                        @Override
                        public void loadInBackground() {
                            try {
                                URL url = new URL(track.streamUrl);
                                URLConnection connection = url.openConnection();
                                connection.connect();
                                InputStream inputStream = connection.getInputStream();
                                finalUrl = connection.getURL().toString();
                                inputStream.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPostExecute() {
                            if (showProgress) {
                                final BaseActivity activity = (BaseActivity) getCurrentActivity();
                                if (activity.progressDialog != null) {
                                    activity.progressDialog.dismiss();
                                }
                            }
                            AppLog.log(logTag, "========>final Url=" + finalUrl);
                            if (!StringUtils.isEmpty(finalUrl)) {
                                track.streamUrl = finalUrl;
                            }
                            if (callback != null) {
                                callback.onTrackReady(track);
                            }
                        }
                    }).execute();
                }
            } else {
                sendBroadcast(new Intent(PlayerService.ACTION_STOP));
            }
        } else if (track.source.equals("youtube")) {
            if (checkServerReachable()) {
                // This callback's onFailure is the only one that acts, and it runs only after a
                // user-requested skip whose resolve failed.
                TrackCallback callback = new TrackCallback() {

                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public void onTrackReady(Track track) {
                        startPlayback(track);
                    }

                    @Override
                    public void onFailure() {
                        // Stops the service, toggles playback and clears skipRequested, so a later
                        // failure goes back to the toggle path.
                        sendBroadcast(new Intent(PlayerService.ACTION_STOP));
                        togglePlayback();
                        skipRequested = false;
                    }
                };
                if (track != null) {
                    // Same resolve as the youtube download path, but its results feed
                    // startPlayback and the failure handling below.
                    new LoadTask(new LoadTaskCallback() {
                        private String finalUrl;
                        boolean showProgress = true;

                        @Override
                        public void onStart() {
                            if (showProgress) {
                                BaseActivity activity = (BaseActivity) getCurrentActivity();
                                activity.showLoading();
                            }
                        }

                        @Override
                        public void loadInBackground() {
                            try {
                                finalUrl = UrlResolver.resolve(track.id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPostExecute() {
                            if (showProgress) {
                                final BaseActivity activity = (BaseActivity) getCurrentActivity();
                                if (activity.progressDialog != null) {
                                    activity.progressDialog.dismiss();
                                }
                            }
                            AppLog.log(logTag, "========>final Url=" + finalUrl);
                            // A null or empty url is written to the track before the check. The
                            // failure branch then either toggles playback or calls onFailure,
                            // depending on skipRequested.
                            track.streamUrl = finalUrl;
                            if (callback != null && finalUrl != null && !finalUrl.isEmpty()) {
                                callback.onTrackReady(track);

                            } else {
                                final BaseActivity activity = (BaseActivity) getCurrentActivity();
                                if (activity.progressDialog != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
                                    builder.setMessage(getString(R.string.error_message));
                                    builder.setTitle(getString(R.string.error_title));
                                    builder.setPositiveButton(getString(R.string.edit_mp3_ok),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    Toast toast = Toast.makeText(MainActivity2.this, getString(R.string.error_message), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                if (listenLayout != null && listenLayout.getVisibility() == View.VISIBLE && !skipRequested) {
                                    togglePlayback();
                                }
                                if (callback != null && skipRequested) {
                                    callback.onFailure();
                                }
                            }
                        }
                    }).execute();
                }
            } else {
                sendBroadcast(new Intent(PlayerService.ACTION_STOP));
            }
        } else {
            // Other sources play their stored streamUrl directly; startPlayback refuses an empty
            // one.
            startPlayback(track);
        }
    }

    /**
     * Replaces the queue with the library's tracks and swaps currentTrack for the queue's own
     * object with the same id, so the indexOf lookups in onNavigate find it even when Track
     * equality is by identity. It does nothing while no library is set.
     */
    public static void refreshQueue() {
        if (musicLibrary != null) {
            queue = musicLibrary.getTracks();
            for (int i = 0; i < queue.size(); i++) {
                if (currentTrack != null && queue.get(i).id.equals(currentTrack.id)) {
                    currentTrack = queue.get(i);
                }
            }
        }
    }

    /**
     * Sets the source refreshQueue reads; until then refreshQueue leaves the queue unchanged.
     */
    public static void setMusicLibrary(SongsProvider musicLibrary) {
        MainActivity2.musicLibrary = musicLibrary;
    }

    /**
     * The View parameter matches the signature Android requires for a handler named in a layout's
     * onClick attribute; it acts on the playing track.
     */
    public void addTrackToPlaylistButtonClicked(View view) {
        showPlaylistPicker(MainActivity2.currentTrack);
    }

    /**
     * Kept as a field so both the list item click and the create button can close the picker.
     */
    AlertDialog playlistDialog;
    /**
     * Loaded each time the picker opens; item clicks index into it by position.
     */
    ArrayList<Playlist> playlists;

    /**
     * Lists every playlist from TrackStore. Picking one adds the track and refreshes the screens,
     * while the create button opens the naming dialog and closes the picker. The cancel button
     * only closes the dialog.
     */
    public final void showPlaylistPicker(final Track track) {
        View masterView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.select_playlist_dialog, null);
        final ListView listView = (ListView) masterView.findViewById(R.id.playlists_listview);

        Button btnCreatePlay = (Button) masterView.findViewById(R.id.addNewPlaylistButton);
        btnCreatePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreatePlaylistDialog(track);
                // playlistDialog is assigned at the end of this method, before the dialog is
                // shown, so it is set by the time any click arrives.
                if (playlistDialog.isShowing()) {
                    playlistDialog.cancel();
                }
            }
        });
        playlists = TrackStore.getInstance(this.getApplicationContext()).getAllPlaylists();
        PlaylistAdapter adapter = new PlaylistAdapter(this, playlists);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                Playlist playlist = playlists.get(pos);
                TrackStore.getInstance(getApplicationContext()).addTrackToPlaylist(track, playlist);
                for (BaseActivity a : activeActivities) {
                    a.refresh();
                }
                if (playlistDialog.isShowing()) {
                    playlistDialog.cancel();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setView(masterView);
        builder.setTitle(this.getResources().getString(R.string.select_playlist));
        builder.setCancelable(false)
                .setNegativeButton(this.getResources().getString(R.string.download_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        playlistDialog = builder.create();
        playlistDialog.show();
    }

    /**
     * Row adapter for the picker: recycled row views are reused, the arrow image is always hidden,
     * and each name view is tagged with its position.
     */
    public final class PlaylistAdapter extends ArrayAdapter<Playlist> {
        ArrayList<Playlist> playlists = null;
        int viewResourceId = R.layout.playlist_row_layout;
        Context context;

        public PlaylistAdapter(Context context, ArrayList<Playlist> playlists) {
            super(context, R.layout.playlist_row_layout, playlists);
            this.context = context;
            this.playlists = playlists;
        }

        @Override
        public final View getView(int position, View v, ViewGroup container) {
            View view = v;
            if (view == null) {
                LayoutInflater vi = ((Activity) context).getLayoutInflater();
                view = vi.inflate(viewResourceId, container, false);
            }
            Playlist playlist = playlists.get(position);
            TextView playListTextView = (TextView) view.findViewById(R.id.playlist_name_textview);
            View imageView = view.findViewById(R.id.arrowImageView);
            imageView.setVisibility(View.GONE);
            playListTextView.setText(playlist.name);
            playListTextView.setTag(position);
            return view;
        }
    }

    /**
     * On create, the name is read from the field and the playlist is inserted in the background; a
     * non-null track is then added to it and the screens refresh. Any text is accepted, including
     * an empty name.
     */
    public final void showCreatePlaylistDialog(final Track track) {
        View masterView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.add_playlist_dialog, null);
        final EditText et = (EditText) masterView.findViewById(R.id.playlist_name_edit_view);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setView(masterView);
        builder.setTitle(this.getResources().getString(R.string.create_new_playlist));
        builder.setCancelable(false)
                .setPositiveButton(this.getResources().getString(R.string.create),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final String playlistName = et.getText().toString();
                                loadTask = new LoadTask(new LoadTaskCallback() {
                                    @Override
                                    public void onStart() {
                                        BaseActivity activity = (BaseActivity) getCurrentActivity();
                                        activity.showLoading();
                                    }

                                    @Override
                                    public void onPostExecute() {
                                        BaseActivity activity = (BaseActivity) getCurrentActivity();
                                        if (activity.progressDialog != null) {
                                            activity.progressDialog.dismiss();
                                        }
                                        for (BaseActivity a : activeActivities) {
                                            a.refresh();
                                        }
                                    }

                                    @Override
                                    public void loadInBackground() {
                                        try {
                                            Playlist playlist = new Playlist();
                                            playlist.name = playlistName;
                                            TrackStore trackStore = TrackStore.getInstance(getApplicationContext());
                                            ContentValues cv = new ContentValues();
                                            cv.put("playlist_name", playlist.name);
                                            cv.put("playlist_image_url", playlist.imageUrl);
                                            // insert returns the new row id, or -1 on failure, and
                                            // that id becomes the playlist's id for the
                                            // addTrackToPlaylist call that follows.
                                            long playlistId = trackStore.database.insert("playlist_object", null, cv);
                                            playlist.id = (int) playlistId;

                                            if (track != null) {
                                                TrackStore.getInstance(getApplicationContext()).addTrackToPlaylist(track, playlist);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // The toast below appears as soon as the task starts, before the
                                // insert has finished.
                                loadTask.execute();
                                Toast.makeText(getApplicationContext(), " here is a toast" + et.getText().toString(), Toast.LENGTH_SHORT).show();
                            }
                        })
                .setNegativeButton(this.getResources().getString(R.string.download_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stops the progress loop and hides the bar, leaving the play icon ready. currentTrack is not
     * cleared, and exceptions (such as views not yet bound) are printed and swallowed.
     */
    public final void resetPlayerUi() {
        try {
            handler.removeCallbacksAndMessages(null);
            progressBar.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setBackgroundResource(R.drawable.ic_play_arrow_grey600_36dp);
            listenLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bar for a track the service already has; it reads currentTrack, so it needs one
     * set. showPause picks the pause icon for playing and the play icon for paused.
     */
    private void showPlayerUi(boolean showPause) {
        listenLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        linkView.setVisibility(View.VISIBLE);
        linkView.setText("");
        songNameView.setText(currentTrack.title);
        usernameView.setText(currentTrack.username);
        if (showPause) {
            playButton.setBackgroundResource(R.drawable.ic_pause_grey600_36dp);
        } else {
            playButton.setBackgroundResource(R.drawable.ic_play_arrow_grey600_36dp);
        }
    }

    /**
     * Only an exact empty string is refused. Otherwise the old progress loop is cancelled, the
     * track becomes current, and the bar enters its loading state with the spinner shown and the
     * controls hidden until onPrepared restores them. Then the service is told to play.
     */
    public final void startPlayback(Track track) {
        if (!"".equals(track.streamUrl)) {
            handler.removeCallbacksAndMessages(null);
            currentTrack = track;
            listenLayout.setVisibility(View.VISIBLE);
            songNameView.setText(track.title);
            usernameView.setText(track.username);
            linkView.setText("");
            currentTimeView.setText("00:00");
            durationView.setText("00:00");
            seekBar.setProgress(0);
            playButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            linkView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Resetting the buffer level keeps the previous track's buffered amount off the seek
            // bar.
            PlayerService.bufferPercent = 0;
            seekBar.setSecondaryProgress(PlayerService.bufferPercent);

            // The shared button shows download for remote tracks and the trash icon for downloaded
            // ones, and is hidden entirely for tracks flagged noDownload.
            if (!track.downloaded) {
                downloadButton.setBackgroundResource(R.drawable.ic_download_white);

            } else {
                downloadButton.setBackgroundResource(R.drawable.ic_trash_white);
            }
            if (track.noDownload) {
                downloadButton.setVisibility(View.GONE);

            } else {
                downloadButton.setVisibility(View.VISIBLE);
            }
            PlayerService.playTrack(track, playerListener);
            PlayerService.startForTrack(getApplicationContext(), track);

        } else {
            BaseActivity activity = (BaseActivity) getCurrentActivity();
            Toast toast = Toast.makeText(activity, activity.getString(R.string.error_playing), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes TrackStore's database helper, empties the refresh list and clears the current tab
        // activity's progressDialog reference, besides cancelling pending progress updates.
        super.onDestroy();
        TrackStore.getInstance(getApplicationContext()).dbHelper.close();
        handler.removeCallbacksAndMessages(null);
        activeActivities.clear();
        ((BaseActivity) getCurrentActivity()).progressDialog = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cancelling first keeps only one progress chain alive once the new one is posted after
        // the seek.
        handler.removeCallbacksAndMessages(null);
        PlayerService.seekTo(seekBar);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PlayerService.mediaPlayer != null && currentTrack != null) {
                    updatePlayerProgress();
                }
            }
        }, 1000);

    }

    // shows the current position and buffering, then schedules the next refresh in a second
    final void updatePlayerProgress() {
        // Values are joined exactly as the service stores them, so minutes "3" and seconds "05"
        // display as "3:05"; any zero padding comes from the service. Nothing updates until
        // currentMinutes is set, but the next tick is scheduled either way.
        if (PlayerService.currentMinutes != null) {
            currentTimeView.setText(PlayerService.currentMinutes + ":" + PlayerService.currentSeconds);
            durationView.setText(PlayerService.totalMinutes + ":" + PlayerService.totalSeconds);
            seekBar.setProgress(PlayerService.currentProgress);
            seekBar.setSecondaryProgress(PlayerService.bufferPercent);
        }
        // Each call starts its own chain of ticks, which ends when mediaPlayer or currentTrack
        // becomes null or when the handler's callbacks are removed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PlayerService.mediaPlayer != null && currentTrack != null) {
                    updatePlayerProgress();
                }
            }
        }, 1000);
    }

    /**
     * When streamUrl is already set, the callback runs at once on the caller's thread. Otherwise,
     * for tracks flagged needsStreamResolve, a direct URL is fetched in the background, falling
     * back to the plain stream endpoint with the configured client id. A null track means the
     * callback is never called.
     */
    public final void resolveStreamUrl(TrackCallback callback, Track track) {
        if (track != null) {
            if (StringUtils.isEmpty(track.streamUrl)) {
                new LoadTask(new LoadTaskCallback() {
                    boolean showProgress = true;
                    private String finalUrl;

                    @Override
                    public void onStart() {
                        if (showProgress) {
                            BaseActivity activity = (BaseActivity) getCurrentActivity();
                            activity.showLoading();
                        }
                    }

                    @Override
                    public void loadInBackground() {
                        try {
                            if (track.needsStreamResolve) {
                                finalUrl = fetchSoundCloudStreamUrl(MainActivity2.this, track.id);
                            }
                            if (StringUtils.isEmpty(finalUrl)) {
                                // Covers both a track that needs no resolve and a failed resolve,
                                // so the track always leaves with a non-empty URL unless
                                // formatting itself throws.
                                finalUrl = String.format("http://api.soundcloud.com/tracks/%1$s/stream?client_id=%2$s", track.id, ConfigUtils.getClientId(MainActivity2.this));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        if (showProgress) {
                            BaseActivity activity = (BaseActivity) getCurrentActivity();
                            if (activity.progressDialog != null) {
                                activity.progressDialog.dismiss();
                            }
                        }
                        AppLog.log(logTag, "========>final Url=" + finalUrl);
                        if (!StringUtils.isEmpty(finalUrl)) {
                            track.streamUrl = finalUrl;
                        }
                        if (callback != null) {
                            callback.onTrackReady(track);
                        }
                    }
                }).execute();
            } else {
                // The callback is not null-checked on this path, unlike the background path.
                callback.onTrackReady(track);
            }
        }
    }

    /**
     * Blocking network call, so it is made from loadInBackground. It fetches the stream endpoint
     * and reads "http_mp3_128_url" from a JSON reply. A reply that does not parse gives the
     * endpoint address itself, and an empty reply gives null, after which the caller falls back to
     * the same endpoint.
     */
    public static String fetchSoundCloudStreamUrl(MainActivity2 activity, String trackId) {
        String finalUrl;
        String defaultUrl = String.format("http://api.soundcloud.com/tracks/%1$s/stream?client_id=%2$s", trackId, ConfigUtils.getClientId(activity));
        String dataServer = HttpFetcher.fetch(defaultUrl);
        AppLog.log(logTag, "=========>dataServer=" + dataServer);
        if (!StringUtils.isEmpty(dataServer)) {
            try {
                finalUrl = new JSONObject(dataServer).getString("http_mp3_128_url");
            } catch (Exception ex) {
                ex.printStackTrace();
                finalUrl = defaultUrl;
            }

        } else {
            finalUrl = null;
        }
        return finalUrl;
    }

    /**
     * onTrackReady receives the same track object with streamUrl filled in where resolution
     * succeeded; onFailure is reached only from the youtube paths when a skip was requested.
     */
    public interface TrackCallback extends TaskCallback {

        void onTrackReady(Track track);

        void onFailure();
    }

}
