package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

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
        AppHost.newProcess();
        // as SplashActivity opens it
        store = TrackStore.getInstance(RuntimeEnvironment.getApplication());
        store.database = store.dbHelper.getWritableDatabase();
    }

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

    @Test
    public void tracksAreStoredFoundUpdatedSearchedAndDeleted() {
        Track blue = track("1", "Blue Song", "Ann");
        blue.downloaded = true;
        blue.path = "/music/blue.mp3";
        blue.playbackCount = 42;
        store.insertTrack(blue);
        Track red = track("2", "Red", "Bob");
        store.insertTrack(red);

        Track found = store.findTrack(blue);
        assertEquals("Blue Song", found.title);
        assertEquals("Ann", found.username);
        assertEquals(blue.streamUrl, found.streamUrl);
        assertEquals("jamendo", found.source);
        assertEquals("/music/blue.mp3", found.path);
        assertEquals(42, found.playbackCount);
        assertTrue(found.downloaded);
        assertEquals(titles(store.getLocalTracks()), Arrays.asList("Blue Song"));

        red.title = "Red Remix";
        red.downloaded = true;
        assertEquals(1, store.updateTrack(red));
        assertEquals(0, store.updateTrack(track("9", "Nobody", "None")));
        assertEquals(2, store.getLocalTracks().size());

        assertEquals(Arrays.asList("Red Remix"), titles(store.searchTracks("bob")));
        assertEquals(Arrays.asList("Blue Song"), titles(store.searchTracks("song")));
        assertEquals(2, store.searchTracks("").size());

        store.deleteTrack(blue);
        assertNull(store.findTrack(blue));
        assertEquals(1, store.getLocalTracks().size());
    }

    @Test
    public void playlistsLinkTracksAndLoseThemWhenTheTrackIsDeleted() {
        ContentValues values = new ContentValues();
        values.put("playlist_name", "Evening");
        Playlist evening = new Playlist();
        evening.id = (int) store.database.insert("playlist_object", null, values);
        evening.name = "Evening";
        Playlist other = new Playlist();
        values.put("playlist_name", "Other");
        other.id = (int) store.database.insert("playlist_object", null, values);

        Track song = track("5", "Night Drive", "Cleo");
        store.addTrackToPlaylist(song, evening);
        assertEquals("Night Drive", store.findTrack(song).title); // inserted as it was missing
        store.addTrackToPlaylist(track("6", "Dawn", "Cleo"), other);

        assertEquals(Arrays.asList("Evening", "Other"), names(store.getAllPlaylists()));
        assertEquals(Arrays.asList("Night Drive"), titles(store.getTracksByPlaylist(evening)));

        store.deleteTrack(song);
        assertEquals(0, store.getTracksByPlaylist(evening).size());
        assertEquals(1, store.getTracksByPlaylist(other).size());
    }

    private static ArrayList<String> names(ArrayList<Playlist> playlists) {
        ArrayList<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.name);
        }
        return names;
    }
}
