/*
 * Drives playback end to end. Each test starts a track through MainActivity2.playTrackInQueue or a
 * row click, lets AppHost.settle finish the posted work, then advances the main looper clock
 * through the 500 ms prepare and the 100 s track. Results are read from PlayerService's static
 * mediaPlayer and status methods, MainActivity2.currentTrack and the player panel's views. Tests
 * treat a null mediaPlayer as a released player. setUp runs in a fixed order: services and process
 * first, then the media info rule, then the activity, and only once the activity has asked for
 * PlayerService is the service created.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.goitres.groms.harping.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.media.host.AppHost;
import stubs.MusicServicesStub;

/**
 * Playback from the screens' rows through MainActivity2 and PlayerService, on Robolectric's
 * MediaPlayer (every source is a 100 s track that takes half a second to prepare) and the
 * stand-in music services.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Kept so a test can take the activity through its lifecycle, as closingTheAppStopsPlayback
     * does.
     */
    private ActivityController<MainActivity2> controller;
    private MainActivity2 main;
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        MusicServicesStub.start();
        AppHost.newProcess();
        // Every data source reports a 100_000 ms duration and a 500 ms preparation. That is why
        // tests idle 500 ms to reach playing and 100_000 ms more to reach the end of a track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100_000, 500));
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        main = controller.get();
        // Runs the work the activity posted during setup, including the request to start
        // PlayerService checked next.
        AppHost.settle();
        // MainActivity2 asks for the service; the system would create it.
        assertEquals(PlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        service = Robolectric.buildService(PlayerService.class).create();
    }

    @After
    public void tearDown() {
        // Stops playback before the service is destroyed, so no test leaves a player running into
        // the next.
        PlayerService.stop();
        service.destroy();
    }

    @Test
    public void eachSourcePlaysFromItsAddressAndThePanelFollows() throws Exception {
        // A Sound Cloud track has no stream URL and needs resolving when played, so its expected
        // address comes from the stream lookup and not from the track.
        Track soundCloud = track("sound_cloud", "103", null);
        soundCloud.needsStreamResolve = true;
        Track local = track("local", "7", null);
        local.path = "/sdcard/Music/Song 7.mp3";
        // Each row pairs a track with the address MediaPlayer should get. Jamendo uses its
        // streamUrl as is, Pleer's link and the YouTube id map to other addresses, and a local
        // track plays its file path.
        Object[][] cases = {
                {track("jamendo", "101", "http://mp3l.jamendo.com/tracks/101.mp3"), "http://mp3l.jamendo.com/tracks/101.mp3"},
                {soundCloud, "http://cf-media.sndcdn.com/103.mp3"},
                {track("pleer", "105", "http://pleer.net/browser-extension/files/105"), "http://s.pleer.net/audio/105.mp3"},
                {track("youtube", "vid107", null), "http://r1.googlevideo.com/audio/vid107.mp3"},
                {local, local.path},
        };
        for (Object[] c : cases) {
            Track t = (Track) c[0];
            play(t);
            // Compares against the data source the shadow recorded when the address was set.
            assertEquals(DataSource.toDataSource((String) c[1]), shadowOf(PlayerService.mediaPlayer).getDataSource());
            // loading: title, artist and the spinner
            assertEquals(t.title, text(R.id.tv_name_songs));
            assertEquals(t.username, text(R.id.tv_username));
            assertEquals(View.VISIBLE, view(R.id.progressBar1).getVisibility());
            assertEquals(View.GONE, view(R.id.btn_next).getVisibility());
            // Half a second is the prepare time set in setUp. After it, the panel switches from
            // its loading state to the playing state.
            idle(500);
            assertTrue(PlayerService.isPlaying());
            assertEquals(View.INVISIBLE, view(R.id.progressBar1).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.btn_next).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.btn_prev).getVisibility());
            assertEquals(R.drawable.ic_pause_grey600_36dp, playIcon());
        }
        // At 3.5 s into a 100 s track, the clock shows whole seconds as 00:03 and the duration 100
        // s as 01:40. The seek bar's progress counts seconds, so it reads 3.
        idle(3500);
        assertEquals("00:03", text(R.id.tv_current_time));
        assertEquals("01:40", text(R.id.tv_duration));
        assertEquals(3, ((SeekBar) view(R.id.seekBar1)).getProgress());
    }

    @Test
    public void downloadedTrackPlaysFromItsFileOrIsStillDownloading() throws Exception {
        TrackStore store = TrackStore.getInstance(main);
        store.database = store.dbHelper.getWritableDatabase(); // as the splash screen does
        // An empty file in musicDir is enough for it to be listed, titled by its name without
        // .mp3.
        File file = new File(MainActivity2.musicDir, "Playback Probe.mp3");
        assertTrue(file.createNewFile());
        // Tab 1 holds the list that shows files from musicDir.
        MainActivity2.tabHost.setCurrentTab(1);
        AppHost.settle();
        ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.my_recycler_view);
        int position = 0;
        // Walks the adapter to the probe's row, since other listed tracks may come before it.
        while (!"Playback Probe".equals(((Track) list.getAdapter().getItem(position)).title)) {
            position++;
        }
        // With no view to recycle, getView builds a fresh row whose click runs the same path as
        // tapping it.
        View row = list.getAdapter().getView(position, null, list);

        row.findViewById(R.id.layout_root).performClick();
        AppHost.settle();
        idle(500);
        assertTrue(PlayerService.isPlaying());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(PlayerService.mediaPlayer).getDataSource());

        // With the file gone, the same row click is refused: no player is created and the toast
        // names the file.
        PlayerService.stop();
        assertTrue(file.delete());
        row.findViewById(R.id.layout_root).performClick();
        AppHost.settle();
        assertNull(PlayerService.mediaPlayer);
        assertEquals("Playback Probe.mp3 is still downloading. Please try again later!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playButtonPausesAndResumesAndUnpluggingPauses() throws Exception {
        // The play button toggles between pause and resume. Its icon shows play while paused and
        // pause while playing.
        playPrepared(jamendo("101"));
        click(R.id.btn_play);
        assertTrue(PlayerService.isPaused());
        assertEquals(R.drawable.ic_play_arrow_grey600_36dp, playIcon());
        click(R.id.btn_play);
        assertTrue(PlayerService.isPlaying());
        assertEquals(R.drawable.ic_pause_grey600_36dp, playIcon());

        // AUDIO_BECOMING_NOISY is the platform broadcast sent when audio output is about to switch
        // to the speaker. idle(0) delivers it without moving the clock.
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertTrue(PlayerService.isPaused());
        assertEquals(R.drawable.ic_play_arrow_grey600_36dp, playIcon());
    }

    @Test
    public void nextAndPreviousWalkTheQueueAndAFinishedTrackMovesOn() throws Exception {
        // The first argument is the track to play and the rest is the queue, so a starts a queue
        // of a, b, c.
        Track a = jamendo("101"), b = jamendo("102"), c = jamendo("103");
        play(a, a, b, c);
        idle(500);
        click(R.id.btn_next);
        idle(500);
        assertEquals(b, MainActivity2.currentTrack);
        click(R.id.btn_prev);
        idle(500);
        assertEquals(a, MainActivity2.currentTrack);
        // at the start of the queue previous leaves the playing track alone
        click(R.id.btn_prev);
        idle(0);
        assertEquals(a, MainActivity2.currentTrack);
        assertTrue(PlayerService.isPlaying());

        // 100 s is the whole track, so it completes and playback moves on to b, from b's own
        // stream URL.
        idle(100_000);
        assertEquals(b, MainActivity2.currentTrack);
        assertEquals(DataSource.toDataSource(b.streamUrl), shadowOf(PlayerService.mediaPlayer).getDataSource());
    }

    @Test
    public void lastTrackFinishingReleasesThePlayerAndClosesThePanel() throws Exception {
        Track a = jamendo("101"), b = jamendo("102");
        // b is the last track of the queue a, b. When it ends, after the prepare plus 100 s, there
        // is no next track.
        play(b, a, b);
        idle(500 + 100_000);
        assertNull(PlayerService.mediaPlayer);
        assertEquals(View.GONE, view(R.id.layout_listen_music).getVisibility());
    }

    @Test
    public void closeIsRefusedWhileLoadingThenStopsThePlayer() throws Exception {
        // Before the 500 ms prepare the track is still loading, so close only shows the
        // please-wait toast and the panel stays.
        play(jamendo("101"));
        click(R.id.btn_close);
        assertEquals(main.getString(R.string.message_please_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.layout_listen_music).getVisibility());

        idle(500);
        // Once the track is playing, close releases the player and hides the panel.
        click(R.id.btn_close);
        idle(0);
        assertEquals(View.GONE, view(R.id.layout_listen_music).getVisibility());
        assertNull(PlayerService.mediaPlayer);
    }

    @Test
    public void seekBarSeeksThePlayer() throws Exception {
        playPrepared(jamendo("101"));
        SeekBar seekBar = (SeekBar) view(R.id.seekBar1);
        // Progress counts seconds, so 40 asks for 40_000 ms. onStopTrackingTouch is called
        // directly, as releasing the thumb would.
        seekBar.setProgress(40);
        main.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(40_000, PlayerService.mediaPlayer.getCurrentPosition());
        idle(1000);
        assertEquals(40, seekBar.getProgress());
    }

    @Test
    public void offlineRemoteTrackShowsServerErrorAndStopsThePausedPlayer() throws Exception {
        playPrepared(jamendo("101"));
        // With no active network, the YouTube track cannot be fetched. The error toast shows and
        // the panel closes with the player released.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        play(track("youtube", "vid107", null));
        idle(0);
        assertEquals(main.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertNull(PlayerService.mediaPlayer);
        assertEquals(View.GONE, view(R.id.layout_listen_music).getVisibility());
    }

    @Test
    public void closingTheAppStopsPlayback() throws Exception {
        playPrepared(jamendo("101"));
        // Takes the activity through pause, stop and destroy, in the order the platform uses when
        // closing it.
        controller.pause().stop().destroy();
        assertNull(PlayerService.mediaPlayer);
    }

    @Test
    public void stopLeavesAPlayingTrackAndReleasesAPausedOne() throws Exception {
        playPrepared(jamendo("101"));
        // ACTION_STOP leaves a playing track alone; only after pausePlayback does it release the
        // player and hide the panel.
        main.sendBroadcast(new Intent(PlayerService.ACTION_STOP));
        idle(0);
        assertTrue(PlayerService.isPlaying());

        PlayerService.pausePlayback();
        main.sendBroadcast(new Intent(PlayerService.ACTION_STOP));
        idle(0);
        assertNull(PlayerService.mediaPlayer);
        assertEquals(View.GONE, view(R.id.layout_listen_music).getVisibility());
    }

    @Test
    public void unplayableSourceShowsNotSupported() throws Exception {
        Track t = jamendo("101");
        // Makes setting this data source throw an IOException, which the app reports as an
        // unsupported type.
        ShadowMediaPlayer.addException(DataSource.toDataSource(t.streamUrl), new IOException("unsupported"));
        play(t);
        assertEquals(main.getString(R.string.does_not_support_type), ShadowToast.getTextOfLatestToast());
        assertNull(PlayerService.mediaPlayer);
    }

    @Test
    public void unknownVideoResolvesToNothing() {
        // vid999 is an id the music services do not know, so resolving it returns null.
        assertNull(UrlResolver.resolve("vid999"));
    }

    private static Track track(String source, String id, String url) {
        Track t = new Track();
        t.source = source;
        t.id = id;
        t.title = "Song " + id;
        t.username = "Artist " + id;
        t.streamUrl = url;
        return t;
    }

    private static Track jamendo(String id) {
        return track("jamendo", id, "http://mp3l.jamendo.com/tracks/" + id + ".mp3");
    }

    /** As a row click does: plays the track with the rest of the list as its queue. */
    private void play(Track t, Track... queue) throws Exception {
        // An empty queue becomes a queue holding only t, so play(t) plays a single track.
        main.playTrackInQueue(t, new ArrayList<>(Arrays.asList(queue.length > 0 ? queue : new Track[] {t})));
        AppHost.settle();
    }

    /**
     * Returns once the 500 ms prepare is over and the track is playing.
     */
    private void playPrepared(Track t) throws Exception {
        play(t);
        idle(500);
        assertTrue(PlayerService.isPlaying());
    }

    /**
     * Advances the main looper's clock by millis and runs everything that falls due, so idle(0)
     * runs only what is already posted.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * AppHost.settle lets the work a click posts finish before the test reads the result.
     */
    private void click(int id) throws Exception {
        view(id).performClick();
        AppHost.settle();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The play button shows its state through its background, so this returns the resource id that
     * drawable was created from.
     */
    private int playIcon() {
        return shadowOf(view(R.id.btn_play).getBackground()).getCreatedFromResId();
    }
}
