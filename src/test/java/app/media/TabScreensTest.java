/*
 * End-to-end checks of the Downloads, Playlists and Library tabs, driven through the real host
 * activity launched as from the launcher. Each test switches tab with openTab and acts on views or
 * dialogs. It then calls AppHost.settle so background loads post their results before rows are
 * read. Downloads combines mp3 files written to external storage with tracks stored in TrackStore,
 * and Playlists goes through create, fill, open, remove and delete by dialogs. Library reads songs
 * from an in-memory content provider registered under the media authority. Static state such as
 * MainActivity2.currentTrack and PlayerService.mediaPlayer is read after the actions.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.goitres.groms.harping.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.media.host.AppHost;

/** The Downloads, Playlists and Library tabs inside the host, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity2 host;
    /**
     * Folder that mp3 writes its test files into; the Downloads tab lists files found here.
     */
    private File music;

    @Before
    public void launch() throws Exception {
        host = (MainActivity2) AppHost.launch();
        music = new File(Environment.getExternalStorageDirectory(), "Soundmusic");
    }

    /**
     * Switching the tab starts or reuses that tab's child activity, and settling lets its loaders
     * finish before the caller reads the list.
     */
    private BaseActivity openTab(int index) throws Exception {
        host.getTabHost().setCurrentTab(index);
        AppHost.settle();
        return (BaseActivity) host.getCurrentActivity();
    }

    /**
     * Maps each adapter item to its title if it is a Track, and otherwise treats it as a Playlist
     * and takes its name; a null adapter gives an empty list.
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            texts.add(item instanceof Track ? ((Track) item).title : ((Playlist) item).name);
        }
        return texts;
    }

    /**
     * Builds a fresh row view with no recycled view, so its text reflects the current item.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String time(View row) {
        return ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
    }

    private static Date threeDaysAgo() {
        // Three days in milliseconds plus one minute, so the age is just past three days and the
        // time column reads 3 days ago rather than an edge value.
        return new Date(System.currentTimeMillis() - 3 * 86400000L - 60000);
    }

    private File mp3(String name) throws Exception {
        File file = new File(music, name + ".mp3");
        // The bytes are not read as audio here: the listed title comes from the file name and the
        // artist from metadata registered with ShadowMediaMetadataRetriever.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void downloadsListFilesAndStoreTracksFilterAndReloadOnDownload() throws Exception {
        // Alpha exists only as a file with artist metadata, while Gamma exists only as a stored
        // downloaded track that is three days old.
        ShadowMediaMetadataRetriever.addMetadata(mp3("Alpha").getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        Track stored = TrackStoreTest.track("g1", "Gamma", "Gil");
        stored.downloaded = true;
        stored.createdAt = threeDaysAgo();
        TrackStore.getInstance(context).insertTrack(stored);
        // Confirms the store keeps createdAt, which the time column for Gamma depends on below.
        assertEquals(stored.createdAt, TrackStore.getInstance(context).findTrack(stored).createdAt);

        DownloadActivity downloads = (DownloadActivity) openTab(1);
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(downloads.listView));
        assertEquals("Ann", ((Track) downloads.listView.getAdapter().getItem(0)).username);
        assertEquals("", time(row(downloads.listView, 0))); // the file's track has no date
        assertEquals("3 days ago", time(row(downloads.listView, 1)));
        assertEquals(2, TrackStore.getInstance(context).getLocalTracks().size()); // the file's track was inserted

        // Typing a query filters the list and clearing it restores both rows; the false argument
        // does not submit, so the filter follows the text change.
        downloads.searchView.setQuery("gam", false);
        AppHost.settle();
        assertEquals(Arrays.asList("Gamma"), rows(downloads.listView));
        downloads.searchView.setQuery("", false);
        AppHost.settle();
        assertEquals(2, rows(downloads.listView).size());

        // Delta's file is written before the download is marked complete, so the reload finds it
        // on disk.
        mp3("Delta");
        // The test sets the host's download manager and id itself, then marks the enqueued request
        // successful so the completion broadcast refers to a finished download.
        host.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        host.downloadId = host.downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://api.jamendo.com/audio/d.mp3"))
                .setDestinationUri(Uri.fromFile(new File(music, "Delta.mp3"))));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(host.downloadManager).getRequest(host.downloadId));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast triggers a reload, and Delta is listed first, ahead of the rows already
        // shown.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.settle();
        assertEquals(Arrays.asList("Delta", "Alpha", "Gamma"), rows(downloads.listView));
    }

    private static void confirm(AlertDialog dialog) {
        // Clicks the positive button, then idles the main looper so the click handler and anything
        // it posts run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void pick(Track track, int playlist) throws Exception {
        // Opens the picker for a track and clicks the playlist at the given index, which adds the
        // track to that playlist.
        host.showPlaylistPicker(track);
        ListView picker = ShadowAlertDialog.getLatestDialog().findViewById(R.id.playlists_listview);
        shadowOf(picker).performItemClick(playlist);
        AppHost.settle();
    }

    @Test
    public void playlistsAreCreatedFilledOpenedEmptiedAndDeleted() throws Exception {
        // On tab 2 the same ListView shows either the playlist names or, once a playlist is
        // opened, its tracks.
        PlaylistActivity playlists = (PlaylistActivity) openTab(2);
        ListView list = playlists.findViewById(R.id.my_recycler_view);
        // The add button opens a name dialog; confirming it with Evening creates the first
        // playlist.
        playlists.findViewById(R.id.addPlaylistButton).performClick();
        AlertDialog create = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.playlist_name_edit_view)).setText("Evening");
        confirm(create);
        AppHost.settle();
        assertEquals(Arrays.asList("Evening"), rows(list));

        Track song = TrackStoreTest.track("s1", "Night Drive", "Cleo");
        song.createdAt = threeDaysAgo();
        // The song is added to Evening without ever being stored as downloaded.
        pick(song, 0);

        // Clicking the row opens the playlist: topview becomes visible with its name, and the list
        // switches to its tracks.
        row(list, 0).findViewById(R.id.playlist_row_layout).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, playlists.findViewById(R.id.topview).getVisibility());
        assertEquals("Evening", ((TextView) playlists.findViewById(R.id.playlistname_textview)).getText().toString());
        assertEquals(Arrays.asList("Night Drive"), rows(list));
        assertEquals("3 days ago", time(row(list, 0)));
        row(list, 0).findViewById(R.id.btn_download).performClick(); // removes it from the playlist
        assertEquals(0, rows(list).size());
        // A track that is not downloaded and is in no other playlist is also deleted from the
        // store.
        assertNull(TrackStore.getInstance(context).findTrack(song));

        // Back from an open playlist returns to the playlist names instead of leaving the screen.
        playlists.onBackPressed();
        AppHost.settle();
        assertEquals(Arrays.asList("Evening"), rows(list));
        // The create dialog can also be opened from the host with a track passed in, here the
        // song.
        host.showCreatePlaylistDialog(song);
        create = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.playlist_name_edit_view)).setText("Morning");
        confirm(create);
        AppHost.settle();
        assertEquals(Arrays.asList("Evening", "Morning"), rows(list));
        // Kept is downloaded and placed only in Morning, while Shared goes into both Morning and
        // Evening, so deleting Morning must spare each of them for a different reason.
        TrackStore store = TrackStore.getInstance(context);
        Track kept = TrackStoreTest.track("k1", "Kept", "Kim");
        kept.downloaded = true;
        store.insertTrack(kept);
        Track shared = TrackStoreTest.track("h1", "Shared", "Sam");
        pick(kept, 1);
        pick(shared, 1);
        pick(shared, 0);
        // The arrow on Morning's row asks for confirmation; confirming deletes the playlist along
        // with the tracks it does not have to keep.
        row(list, 1).findViewById(R.id.arrowImageView).performClick();
        confirm((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(Arrays.asList("Evening"), rows(list));
        assertNull(store.findTrack(song)); // deleted with its playlist
        // a downloaded track, or one in another playlist, stays
        assertEquals("Kept", store.getLocalTracks().get(0).title);
        // getAllPlaylists now holds only Evening, and its first track is Shared.
        assertEquals("Shared", store.getTracksByPlaylist(store.getAllPlaylists().get(0)).get(0).title);
    }

    /** The device's media store, as the system would answer MediaStore.Audio queries. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create makes an in-memory database; the null argument is the cursor
            // factory, and the data lives as long as the provider does.
            db = SQLiteDatabase.create(null);
            // The columns match what song() fills, including is_music, which the library uses to
            // leave out non-music rows.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER,"
                    + " album TEXT, album_id INTEGER, _data TEXT, _display_name TEXT, mime_type TEXT,"
                    + " duration INTEGER, date_added INTEGER, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every query runs against the one audio table whatever its
            // path.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given uri rather than one that names the new row.
            db.insert("audio", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) { return null; }

        /**
         * Delete and update change nothing and report 0 rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Inserts one audio row through the content resolver, so it reaches the provider registered
     * for the media authority. _data is built from the title and duration is 180000 ms. date_added
     * is in seconds, two hours before now, which the library shows as 2 hours ago.
     */
    private void song(long id, String title, String artist, long artistId, String album, long albumId, int isMusic) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", artistId);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("_data", "/sdcard/Music/" + title + ".mp3");
        values.put("duration", 180000);
        values.put("date_added", System.currentTimeMillis() / 1000 - 7200);
        values.put("is_music", isMusic);
        context.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void libraryGroupsByArtistOrAlbumListsSongsAndPlaysThem() throws Exception {
        // Registers the provider under the media authority so MediaStore.Audio URIs resolve to it;
        // this must happen before the inserts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        song(1, "Zebra", "Ben", 2, "North", 20, 1);
        song(2, "Apple", "Ann", 1, "South", 10, 1);
        song(3, "Moon", "Ben", 2, "South", 10, 1);
        // is_music 0: the ringtone must not show under any grouping.
        song(4, "Ringtone", "Phone", 3, "Tones", 30, 0);
        song(5, "Kite", "Cleo", 4, "South", 50, 1); // another album of the same name
        // Any data source reports a 180000 ms duration and no preparation delay, so the player can
        // prepare the song picked below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));

        MusicLibraryActivity library = (MusicLibraryActivity) openTab(3);
        ListView list = library.findViewById(R.id.my_recycler_view_lib);
        // Artists come sorted by name, and Phone is absent because its only song is not music.
        assertEquals(Arrays.asList("Ann", "Ben", "Cleo"), rows(list));
        // Opening Ben lists his songs sorted by title, and back returns to the artists.
        row(list, 1).findViewById(R.id.playlist_row_layout).performClick();
        assertEquals(Arrays.asList("Moon", "Zebra"), rows(list));
        library.onBackPressed();
        assertEquals(Arrays.asList("Ann", "Ben", "Cleo"), rows(list));

        // Grouped by album, the two albums named South stay separate because their album ids
        // differ. Row 1 is the South with id 10, which holds Apple and Moon but not Kite.
        library.findViewById(R.id.album_id).performClick();
        assertEquals(Arrays.asList("North", "South", "South"), rows(list));
        row(list, 1).findViewById(R.id.playlist_row_layout).performClick();
        assertEquals(Arrays.asList("Apple", "Moon"), rows(list));

        // The songs view lists every music row, sorted by title.
        library.findViewById(R.id.songs_id).performClick();
        assertEquals(Arrays.asList("Apple", "Kite", "Moon", "Zebra"), rows(list));
        View first = row(list, 0);
        assertEquals("2 hours ago", time(first));
        // Tapping a song makes it the host's current track and gives its _data path to the
        // service's player.
        first.findViewById(R.id.layout_root).performClick();
        AppHost.settle();
        assertEquals("Apple", MainActivity2.currentTrack.title);
        assertEquals(DataSource.toDataSource("/sdcard/Music/Apple.mp3"), shadowOf(PlayerService.mediaPlayer).getDataSource());
    }
}
