/*
 * Shows songs in a list. The list holds either the store's local tracks merged with the mp3 files
 * found on external storage, or the results of a text search. Creation, resume, refresh, download
 * completion and query changes each start a LoadTask. Its callback, LocalSongsTaskCallback or the
 * anonymous search callback, fills allSongs and songs, reverses the list and installs a new
 * SongAdapter. currentQuery is static, so it outlives any one instance and decides whether resume
 * and refresh reload local songs or rerun the search. The parent must be a MainActivity2, which
 * holds the download receiver, the handler and the playback queue.
 */
package app.media;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.goitres.groms.harping.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadActivity extends BaseActivity {

    /**
     * Shared by all instances; empty means local songs are shown, otherwise this text is searched
     * again on resume and refresh.
     */
    static String currentQuery = "";
    LoadTask loadTask;
    /**
     * The last loaded list, read by CurrentSongsProvider; each load assigns a new list here.
     */
    ArrayList<Track> allSongs;
    ListView listView;
    SearchView searchView;
    DisplayOptions musicNoteOptions;
    DisplayOptions avatarOptions;

    SongsProvider songsProvider;

    SongAdapter adapter;

    /**
     * After a load this is the same list as allSongs, and it is passed as the queue when a track
     * is played.
     */
    ArrayList<Track> songs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        listView = (ListView) findViewById(R.id.my_recycler_view);
        // The two option sets differ only in the placeholder shown while loading: a music note for
        // artwork and a grey account circle for avatars.
        musicNoteOptions = new DisplayOptions.ImageOptionsBuilder()
                .showImageOnLoading(R.drawable.music_note)
                .cacheInMemory().cacheOnDisk().considerExifParams()
                .resetViewBeforeLoading()
                .build();
        avatarOptions = new DisplayOptions.ImageOptionsBuilder()
                .showImageOnLoading(R.drawable.ic_account_circle_grey)
                .cacheInMemory().cacheOnDisk().considerExifParams()
                .resetViewBeforeLoading()
                .build();
        AppLog.log(logTag, " DownloadActivity =================> private void registerDownloadManager()");
        ((MainActivity2) getParent()).receiver = new DownloadCompleteReceiver(this);
        // The receiver is kept on the parent so that onDestroy can unregister this same instance;
        // if the parent is not a MainActivity2, the cast throws.
        registerReceiver(((MainActivity2) getParent()).receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Starts a first load of local songs; onResume runs after onCreate and starts another load
        // or search.
        loadTask = new LoadTask(new LocalSongsTaskCallback(this));
        loadTask.execute();
        MainActivity2.activeActivities.add(this);
        songsProvider = new CurrentSongsProvider(this);

        searchView = (SearchView) findViewById(R.id.searchView_download);
        searchView.setSubmitButtonEnabled(true);
        // The hint is wrapped in a font tag so that Html.fromHtml renders it in white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.hint_filter_songs) + "</font>"));
        // Expands the search view so the text field shows without a tap on the icon.
        searchView.onActionViewExpanded();

        searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // An empty query reloads local songs; otherwise the saved query is searched again so
            // the list matches currentQuery.
            if (currentQuery.isEmpty()) {
                loadTask = new LoadTask(new LocalSongsTaskCallback(this));
                loadTask.execute();
            } else {
                searchSongs(currentQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception from the permission check is caught so that it cannot break the resume.
        try {
            PermissionChecker.checkPermissions(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the parent activity instead of finishing this child activity.
        getParent().onBackPressed();
    }


    /**
     * Builds a Track for every non-hidden .mp3 file in the Soundmusic folder of external storage
     * and creates the folder if it is absent. The title and id are the file name without its
     * extension, so "song.mp3" gives "song". The artist tag, when it can be read, becomes
     * username. If an exception escapes the loop, the tracks gathered so far are returned.
     */
    final ArrayList<Track> loadLocalSongs() {
        ArrayList<Track> songs = new ArrayList();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            String fname;
            File sdDir = new File(Environment.getExternalStorageDirectory(), "Soundmusic");

            if (!sdDir.exists()) {
                sdDir.mkdirs();
            }
            // Checked again because mkdirs can fail; in that case an empty list is returned.
            if (sdDir.exists()) {
                String[] files = sdDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        File f = new File(dir, name);
                        return f.isFile() && !f.isHidden() && f.getName().endsWith(".mp3");
                    }
                });
                for (int i = 0; i < files.length; i++) {
                    fname = files[i];
                    Track track = new Track();
                    // Cuts the four characters of ".mp3", which the filter guarantees are present.
                    fname = fname.substring(0, fname.length() - 4);
                    track.title = fname;
                    String path = sdDir + "/" + fname + ".mp3";
                    // If the metadata cannot be read, username stays unset, but the file is still
                    // listed.
                    try {
                        mmr.setDataSource(path);
                        String metadata = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        if (metadata != null) {
                            track.username = metadata;
                        }
                    } catch (Exception e) {

                    }
                    track.path = path;
                    // The avatar and artwork images are looked for in MainActivity2.musicDir as
                    // avatar_<name>.png and artwork_<name>.png, and are set only when the file
                    // exists.
                    String avatarFname = "avatar_" + fname + ".png";

                    String musicLibraryPath = "" + MainActivity2.musicDir + "/" + avatarFname;
                    File avatarFile = new File(musicLibraryPath);
                    if (avatarFile.exists()) {

                        track.avatarUrl = Uri.fromFile(avatarFile).toString();
                    }

                    avatarFname = "artwork_" + fname + ".png";

                    musicLibraryPath = "" + MainActivity2.musicDir + "/" + avatarFname;
                    avatarFile = new File(musicLibraryPath);
                    if (avatarFile.exists()) {
                        track.artworkUrl = Uri.fromFile(avatarFile).toString();
                    }
                    // Every file found here is marked downloaded, with source sound_cloud and its
                    // bare file name as id.
                    track.downloaded = true;
                    track.id = fname;
                    track.source = "sound_cloud";
                    songs.add(track);
                }

            }
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songs;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            getParent();
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ((MainActivity2) getParent()).handler.removeCallbacksAndMessages(null);
        unregisterReceiver(((MainActivity2) getParent()).receiver);
    }

    @Override
    public final void refresh() {
        try {
            if (currentQuery.isEmpty()) {
                loadTask = new LoadTask(new LocalSongsTaskCallback(this));
                loadTask.execute();
            } else {
                searchSongs(currentQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The callback's three steps show the loading indicator, call TrackStore.searchTracks with the
     * query, and then show the results in reverse order.
     */
    final void searchSongs(final String query) {
        loadTask = new LoadTask(new LoadTaskCallback() {
            // Set by loadInBackground and read by onPostExecute; it stays null if the search
            // throws.
            private ArrayList<Track> tracks;

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void loadInBackground() {
		try {
                    TrackStore store = TrackStore.getInstance(getApplicationContext());
                    tracks = store.searchTracks(query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                allSongs = tracks;
                // The adapter is detached first, so a null or empty result leaves the list blank
                // instead of showing the old rows.
                listView.setAdapter(null);
                if (songs != null) {
                    songs.clear();
                    songs = null;
                }
                songs = tracks;
                if (tracks != null && tracks.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    // Reversed in place, so allSongs and songs, which point to this same list,
                    // change order too.
                    Collections.reverse(tracks);

                    adapter = new SongAdapter(DownloadActivity.this, tracks, titleFont, regularFont, musicNoteOptions, avatarOptions);
                    listView.setAdapter(adapter);
                    adapter.listener = new SongActionListener(DownloadActivity.this);
                }

                MainActivity2.refreshQueue();

            }
        });
        loadTask.execute();
    }

}
