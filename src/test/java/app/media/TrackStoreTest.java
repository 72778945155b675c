/*
 * Checks TrackStore rules directly against its database. Static state is reset and the database is
 * opened before each test, as the app does at start. The track helper, also used by
 * TabScreensTest, builds Jamendo tracks whose stream URL is derived from the id.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.media.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TrackStoreTest {
    private TrackStore store;

    @Before
    public void openStore() throws Exception {
        // Clears the store singleton and the other statics, so each test gets a fresh store.
        AppHost.newProcess();
        // as SplashActivity opens it
        store = TrackStore.getInstance(RuntimeEnvironment.getApplication());
        // The writable database is assigned by hand because no SplashActivity runs in this test.
        store.database = store.dbHelper.getWritableDatabase();
    }

    /**
     * Package-visible so the screen tests build tracks the same way; the stream URL ends in the id
     * followed by .mp3.
     */
    static Track track(String id, String title, String artist) {
        Track track = new Track();
        track.id = id;
        track.title = title;
        track.username = artist;
        track.source = "jamendo";
        track.streamUrl = "http://api.jamendo.com/audio/" + id + ".mp3";
        return track;
    }

    private static ArrayList<String> titles(ArrayList<Track> tracks) {
        ArrayList<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(track.title);
        }
        return titles;
    }

    /** Store rules that no screen reaches: an update keeps path and source, a search matches the artist. */
    @Test
    public void updatesKeepPathAndSourceAndSearchesMatchTheArtist() {
        Track blue = track("1", "Blue Song", "Ann");
        blue.path = "/music/blue.mp3";
        store.insertTrack(blue);

        blue.title = "Blue Remix";
        blue.playbackCount = 42;
        blue.downloaded = true;
        blue.path = "/elsewhere.mp3";
        blue.source = "youtube";
        // updateTrack returns the number of rows changed: 1 for the stored id and 0 for an id
        // never inserted.
        assertEquals(1, store.updateTrack(blue));
        assertEquals(0, store.updateTrack(track("9", "Nobody", "None")));
        Track found = store.findTrack(blue);
        assertEquals("Blue Remix", found.title);
        assertEquals(42, found.playbackCount);
        assertTrue(found.downloaded);
        // path and source come back as first inserted, while title, playback count and downloaded
        // take the new values.
        assertEquals("/music/blue.mp3", found.path);
        assertEquals("jamendo", found.source);

        // Lower-case ann matches the artist Ann, so search ignores case and covers the artist
        // field.
        assertEquals(Arrays.asList("Blue Remix"), titles(store.searchTracks("ann")));
        assertEquals(0, store.searchTracks("bob").size());
    }
}
