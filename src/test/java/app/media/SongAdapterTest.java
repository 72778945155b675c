/*
 * Renders single rows through SongAdapter on the search screen of a launched MainActivity2, then
 * reads back their texts, drawables and button visibility. row builds a fresh adapter per track,
 * so only the recycling check at the end reuses a row. The first test traces relative times,
 * grouped play counts and mm:ss durations over fixed ages. The second waits on the main looper for
 * artwork fetched from MusicServicesStub, then checks the download button's icon for each track
 * state.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.goitres.groms.harping.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import app.media.host.AppHost;
import stubs.MusicServicesStub;

@RunWith(RobolectricTestRunner.class)
public class SongAdapterTest {
    private BaseActivity screen;
    private DisplayOptions noteOptions, avatarOptions;

    @Before
    public void openSearchTab() throws Exception {
        MusicServicesStub.start();
        MainActivity2 host = (MainActivity2) AppHost.launch();
        screen = (BaseActivity) host.getCurrentActivity();
        // Artwork shows the music note while loading and may be kept in memory; avatars show the
        // account icon while loading.
        noteOptions = new DisplayOptions.ImageOptionsBuilder().showImageOnLoading(R.drawable.music_note).cacheInMemory().build();
        avatarOptions = new DisplayOptions.ImageOptionsBuilder().showImageOnLoading(R.drawable.ic_account_circle_grey).build();
    }

    private View row(Track track) {
        ArrayList<Track> list = new ArrayList<>();
        list.add(track);
        SongAdapter adapter = new SongAdapter(screen, list, screen.titleFont, screen.subtitleFont, noteOptions, avatarOptions);
        return adapter.getView(0, null, new ListView(screen));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A result of -1 means the drawable was not created from a resource, as with a fetched bitmap.
     */
    private static int imageRes(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * createdAt is set relative to now, so the "ago" text depends only on secondsAgo.
     */
    private static Track track(long secondsAgo, long plays, long durationMs) {
        Track track = TrackStoreTest.track("1", "Song", "Artist");
        track.createdAt = new Date(System.currentTimeMillis() - secondsAgo * 1000);
        track.playbackCount = plays;
        track.duration = durationMs;
        return track;
    }

    @Test
    public void rowShowsTextsCountsTimeSinceAndDuration() {
        // 7200 s is two hours. 3725000 ms is 3725 s, or 62 minutes and 5 seconds, shown as 62:05
        // with minutes not carried into hours. Counts use comma grouping.
        View row = row(track(7200, 1234567, 3725000));
        assertEquals("Song", text(row, R.id.tv_song));
        assertEquals("Artist", text(row, R.id.tv_username));
        assertEquals("1,234,567", text(row, R.id.tv_playcount));
        assertEquals("2 hours ago", text(row, R.id.tv_time));
        assertEquals("62:05", text(row, R.id.tv_duration));

        // Each case gives the age in seconds, the plays and the duration in ms, then the expected
        // time text, count and duration. 100 days reads as 3 months, a day and a minute as
        // Yesterday, 9 days as Last week and 800 days as 2 years.
        Object[][] cases = {{2L, 999L, 5000L, "Just now", "999", "00:05"},
                {30L, 123456L, 0L, "30 seconds ago", "123,456", "00:00"},
                {100L * 86400, 1000L, 61000L, "3 months ago", "1,000", "01:01"},
                {86400L + 60, 0L, 0L, "Yesterday", "0", "00:00"},
                {9L * 86400, 0L, 0L, "Last week", "0", "00:00"},
                {800L * 86400, 0L, 0L, "2 years ago", "0", "00:00"}};
        for (Object[] c : cases) {
            row = row(track((Long) c[0], (Long) c[1], (Long) c[2]));
            assertEquals(c[3], text(row, R.id.tv_time));
            assertEquals(c[4], text(row, R.id.tv_playcount));
            assertEquals(c[5], text(row, R.id.tv_duration));
        }
    }

    @Test
    public void imagesLoadOrFallBackAndTheButtonShowsTheTrackState() throws Exception {
        Track remote = track(0, 0, 0);
        remote.artworkUrl = "http://api.jamendo.com/covers/blue-large.jpg";
        View row = row(remote);
        assertEquals(R.drawable.music_note, imageRes(row, R.id.img_track));
        // Polls up to 300 times, 10 ms apart, running the main looper each time so the fetched
        // bitmap can be posted to the view.
        for (int i = 0; i < 300 && imageRes(row, R.id.img_track) != -1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(-1, imageRes(row, R.id.img_track)); // the fetched bitmap
        // The stub records exactly one request for blue-crop.jpg.
        assertEquals(1, MusicServicesStub.requestCount("blue-crop.jpg"));
        assertEquals(R.drawable.ic_account_circle_grey, imageRes(row, R.id.img_avatar));
        assertEquals(R.drawable.ic_download, imageRes(row, R.id.btn_download));

        Track downloading = track(0, 0, 0);
        downloading.downloading = true;
        row = row(downloading);
        assertEquals(R.drawable.music_note, imageRes(row, R.id.img_track));
        assertEquals(R.drawable.ic_cancel_grey600_36dp, imageRes(row, R.id.btn_download));

        Track downloaded = track(0, 0, 0);
        downloaded.downloaded = true;
        // On tab 1, a downloaded track's button shows the trash icon.
        MainActivity2.tabHost.setCurrentTab(1);
        assertEquals(R.drawable.ic_trash, imageRes(row(downloaded), R.id.btn_download));

        Track local = track(0, 0, 0);
        local.source = "local";
        ArrayList<Track> list = new ArrayList<>();
        list.add(local);
        list.add(remote);
        // A local track comes first and a remote one second, so the second getView can reuse the
        // first row.
        SongAdapter adapter = new SongAdapter(screen, list, screen.titleFont, screen.subtitleFont, noteOptions, avatarOptions);
        row = adapter.getView(0, null, new ListView(screen));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.addtoPlaylistButton).getVisibility());
        // the row, recycled for a remote track, shows both buttons again
        row = adapter.getView(1, row, new ListView(screen));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.addtoPlaylistButton).getVisibility());
    }
}
