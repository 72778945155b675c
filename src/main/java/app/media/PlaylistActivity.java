/*
 * Shows the stored playlists in one ListView and, after one is picked, that playlist's tracks,
 * switching between the two with the showPlaylists flag. refresh starts a LoadTask whose callbacks
 * show a loading indicator, read from TrackStore, then dismiss the progress dialog and bind a
 * fresh adapter, clearing the list it replaces. Picking a playlist records it in selectedPlaylist
 * before refreshing, since the tracks load reads it. Back and backButtonClicked restore the
 * playlist view. Long-pressing a playlist deletes it, and two track actions unlink a track from
 * it, both writing straight to TrackStore's database.
 */
package app.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.goitres.groms.harping.R;

import java.util.ArrayList;

public class PlaylistActivity extends BaseActivity
{
    private ListView listView;
    ArrayList<Playlist> playlists;
    ArrayList<Track> tracks;
    MediaGroupAdapter playlistAdapter;
    SongAdapter trackAdapter;
    private DisplayOptions musicNoteOptions;
    private DisplayOptions accountOptions;
    /**
     * Returns playlistTracks when called, so it follows the latest tracks load.
     */
    SongsProvider tracksProvider;

    RelativeLayout topView;
    ImageButton addButton;

    /**
     * Written by the tracks load and then assigned to tracks, so after onPostExecute both fields
     * point at the same list.
     */
    ArrayList<Track> playlistTracks;
    Playlist selectedPlaylist;
    /**
     * True selects the playlist list and false the selected playlist's tracks. refresh reads it on
     * each call.
     */
    boolean showPlaylists = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlist);

        addButton = (ImageButton)findViewById(R.id.addPlaylistButton);
        topView = (RelativeLayout)findViewById(R.id.topview);
        listView = (ListView)findViewById(R.id.my_recycler_view);

        showPlaylists = true;

        // Starts the first load before the display options below are built. Only the tracks branch
        // uses them, and it is reached only after a playlist click.
        refresh();

        addButton.setVisibility(View.VISIBLE);
        topView.setVisibility(View.GONE);

        musicNoteOptions = new DisplayOptions.ImageOptionsBuilder()
                .showImageOnLoading(R.drawable.music_note)
                .cacheInMemory()
                .cacheOnDisk()
                .considerExifParams()
                .resetViewBeforeLoading()
                .build();
        accountOptions = new DisplayOptions.ImageOptionsBuilder()
                .showImageOnLoading(R.drawable.ic_account_circle_grey)
                .cacheInMemory()
                .cacheOnDisk()
                .considerExifParams()
                .resetViewBeforeLoading()
                .build();

        // Adds this activity to MainActivity2's shared activeActivities collection.
        MainActivity2.activeActivities.add(this);

        tracksProvider = new SongsProvider()
        {
            @Override
            public ArrayList<Track> getTracks()
            {
                return playlistTracks;
            }
        };
    }

    private LoadTask loadTask;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads whichever view the flag selects each time the activity resumes, so the list
        // shows the store's current contents.
        refresh();
    }

    @Override
    protected void onDestroy()
    {
        // removeCallbacksAndMessages(null) drops every pending callback and message on the
        // parent's handler, not only those posted from this activity.
        super.onDestroy();
        ((MainActivity2)getParent()).handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onRefresh()
    {
        refresh();
    }

    @Override
    public void onBackPressed()
    {
        // addButton is hidden only while a playlist's tracks are showing, so its visibility tells
        // which view back should leave. From the playlist list, back goes to the parent.
        if (addButton.getVisibility() == View.GONE)
        {
            showPlaylists = true;
            refresh();
            addButton.setVisibility(View.VISIBLE);
            topView.setVisibility(View.GONE);
        }
        else {
            getParent().onBackPressed();
        }
    }

    /**
     * Asks the parent to open its create-playlist dialog with no track.
     */
    public void addPlayListButtonClicked(View view)
    {
        ((MainActivity2)getParent()).showCreatePlaylistDialog(null);
    }

    /**
     * Takes the same steps as back from the tracks view.
     */
    public void backButtonClicked(View view)
    {
        showPlaylists = true;
        refresh();
        addButton.setVisibility(View.VISIBLE);
        topView.setVisibility(View.GONE);
    }

    /**
     * Each call replaces loadTask with a new task, whose branch depends on showPlaylists at the
     * moment of the call.
     */
    final void refresh()
    {
        if (showPlaylists)
        {
            loadTask = new LoadTask(new LoadTaskCallback()
            {
                // Belongs to this one callback, so a load that throws leaves it null, and the list
                // ends up empty with no adapter.
                private ArrayList<Playlist> fetchedPlaylists;

                @Override
                public void onStart()
                {
                    showLoading();
                }

                @Override
                public void loadInBackground()
                {
                    try
                    {
                        // Any failure is only printed, and onPostExecute then sees null.
                        fetchedPlaylists = TrackStore.getInstance(getApplicationContext()).getAllPlaylists();
                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                    }
                }

                @Override
                public void onPostExecute()
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }

                    // The adapter is detached before the old list is cleared, so the ListView
                    // never draws from it mid-change.
                    listView.setAdapter(null);
                    if (playlists != null)
                    {
                        playlists.clear();
                        playlists = null;
                    }

                    playlists = fetchedPlaylists;
                    if (playlists != null && playlists.size() > 0)
                    {
                        listView.setVisibility(View.VISIBLE);

                        playlistAdapter = new MediaGroupAdapter(PlaylistActivity.this, playlists, titleFont);
                        listView.setAdapter(playlistAdapter);
                        playlistAdapter.listener = new MediaGroupAdapter.MediaGroupListener() {
                            @Override
                            public void onItemClick(Playlist playlist)
                            {
                                // selectedPlaylist and showPlaylists must be set before refresh,
                                // because refresh picks its branch from the flag and the tracks
                                // load reads selectedPlaylist.
                                selectedPlaylist = playlist;

                                showPlaylists = false;
                                refresh();

                                // Hiding addButton marks the tracks view for onBackPressed.
                                addButton.setVisibility(View.GONE);
                                topView.setVisibility(View.VISIBLE);
                                final TextView textView = (TextView)PlaylistActivity.this.findViewById(R.id.playlistname_textview);
                                textView.setText(playlist.name);
                            }

                            @Override
                            public void onItemLongClick(final Playlist playlist)
                            {
                                // The dialog is not cancelable, so it closes only through its OK
                                // or Cancel button.
                                AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setTitle(getResources().getString(R.string.title_info));
                                builder.setMessage(getResources().getString(R.string.confirm_delete_playlist)+
                                        " " + playlist.name);
                                builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.edit_mp3_ok),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int id)
                                                    {
                                                        TrackStore store = TrackStore.getInstance(getApplicationContext());

                                                        // As in removeTrack, the playlist's tracks are
                                                        // unlinked and only those kept nowhere else are
                                                        // deleted, before the playlist row goes.
                                                        ArrayList<Track> tracks = store.getTracksByPlaylist(playlist);
                                                        for (Track track : tracks) {
                                                            if (!track.isSaved) {
                                                                store.deleteTrack(track);
                                                            }
                                                        }
                                                        // Link rows are removed by a bound id, then the
                                                        // playlist row by its __id. Example: playlist 4
                                                        // deletes the playlist_track rows with id_playlist
                                                        // "4", then the playlist_object row with __id = 4.
                                                        store.database.delete("playlist_track", "id_playlist = ?", new String[] { String.valueOf(playlist.id) });

                                                        store.database.delete("playlist_object", "__id = " + playlist.id, null);

                                                        // Removing the playlist from playlists and notifying
                                                        // the adapter updates the shown list without
                                                        // reloading from the store.
                                                        playlists.remove(playlist);
                                                        playlistAdapter.notifyDataSetChanged();
                                                    }
                                                }).setNegativeButton(getResources().getString(R.string.download_dialog_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    // Cancel does nothing beyond the dialog closing.
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        };
                    }
                }
            });
            loadTask.execute();
        }
        else {
            loadTask = new LoadTask(new LoadTaskCallback()
            {
                @Override
                public void onStart()
                {
                    showLoading();
                }

                @Override
                public void loadInBackground()
                {
                    try
                    {
                        // Every track of the selected playlist is flagged inPlaylist before it is
                        // shown.
                        playlistTracks = TrackStore.getInstance(getApplicationContext()).getTracksByPlaylist(selectedPlaylist);
                        for (int i = 0; i < playlistTracks.size(); i++) {
                            Track track = playlistTracks.get(i);
                            track.inPlaylist = true;
                        }
                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                    }
                }

                @Override
                public void onPostExecute()
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }

                    listView.setAdapter(null);
                    if (tracks != null)
                    {
                        tracks.clear();
                        tracks = null;
                    }

                    // tracks and playlistTracks now name the same list, so later removals through
                    // removeTrack also change what tracksProvider returns.
                    tracks = playlistTracks;
                    if (playlistTracks != null && playlistTracks.size() > 0)
                    {
                        listView.setVisibility(View.VISIBLE);
                        trackAdapter = new SongAdapter(PlaylistActivity.this, playlistTracks, titleFont, subtitleFont, musicNoteOptions, accountOptions);
                        listView.setAdapter(trackAdapter);
                        // In this view, showTrackOptions and showCreatePlaylistDialog both remove
                        // the track from the playlist, while showPlaylistPicker is forwarded to
                        // the parent.
                        trackAdapter.listener = new SongAdapter.TrackListener() {
                            @Override
                            public void showPlaylistPicker(Track item) {
                                ((MainActivity2)getParent()).showPlaylistPicker(item);
                            }

                            @Override
                            public void downloadTrack(Track item) {
                                // The provider is set before playback so MainActivity2 reads this
                                // playlist's list. The tapped item plays within tracks.
                                MainActivity2.setMusicLibrary(tracksProvider);
                                ((MainActivity2)getParent()).playTrackInQueue(item, tracks);
                            }

                            @Override
                            public void showTrackOptions(Track track) {
                                removeTrack(track);
                            }

                            @Override
                            public void showCreatePlaylistDialog(Track track) {
                                removeTrack(track);
                            }
                        };
                    }

                    // Runs after every tracks load, including an empty one.
                    MainActivity2.refreshQueue();
                }
            });
            loadTask.execute();
        }
    }

    /**
     * Unlinks one track from selectedPlaylist, deletes the track itself only when isSaved is
     * false, then removes it from tracks and redraws. Example: playlist 4 and track id "12" delete
     * the playlist_track rows with id_playlist "4" and id_track "12". It runs directly rather than
     * through LoadTask, and needs selectedPlaylist, tracks and trackAdapter set by the tracks
     * view.
     */
    private void removeTrack(final Track track)
    {
        TrackStore store = TrackStore.getInstance(getApplicationContext());

        String where = "id_playlist = ? AND id_track = ?";
        String[] whereArgs = new String[] {
            String.valueOf(selectedPlaylist.id), String.valueOf(track.id)
        };
        store.database.delete("playlist_track", where, whereArgs);

        if (!track.isSaved) {
            store.deleteTrack(track);
        }

        tracks.remove(track);
        trackAdapter.notifyDataSetChanged();
    }
}
