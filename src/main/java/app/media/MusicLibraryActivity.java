/*
 * Browses the device's music from the MediaStore audio table in one ListView, either as every
 * music track or grouped by artist or album. Each tab button queries the store, builds Track or
 * Playlist objects and hands them to showSongs or showGroups. Those two swap the list's adapter
 * and clear the list they replace. Picking a group runs a second query filtered by that group's id
 * and shows its tracks with topView visible, and handleBack uses that visibility to return to the
 * groups. Playing a track gives MainActivity2 the current songs list and a provider that reads the
 * songs field.
 */
package app.media;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.goitres.groms.harping.R;

import java.util.ArrayList;
import java.util.Date;

public class MusicLibraryActivity extends BaseActivity
{
    /**
     * Group kinds, compared with equals and also stored in Playlist.type. loadGroups and the group
     * click treat any tag other than albumsTag as artists.
     */
    String albumsTag = "Albums";
    String artistsTag = "Artists";
    private ListView listView;
    private MediaGroupAdapter groupAdapter;
    private SongAdapter trackAdapter;
    private ArrayList<Playlist> groups;
    private DisplayOptions musicNoteOptions;
    private DisplayOptions accountOptions;
    private TextView titleView;
    private ImageView backImage;
    /**
     * Reads the songs field when it is called, not when it is created, so it yields whatever list
     * showSongs installed last.
     */
    private SongsProvider songsProvider;

    public RelativeLayout songsLayout;
    RelativeLayout topView;
    /**
     * Shared by every query in this class, and each new query overwrites it. managedQuery leaves
     * the cursor's lifecycle to the activity, so nothing here closes it.
     */
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_library);
        songsLayout = (RelativeLayout)findViewById(R.id.artist_songs_layout);
        titleView = (TextView)findViewById(R.id.playlistname_textview);
        listView = (ListView)findViewById(R.id.my_recycler_view_lib);
        backImage = (ImageView)findViewById(R.id.backImageViewLib);
        topView = (RelativeLayout)findViewById(R.id.topview);
        artistImage = (ImageView)findViewById(R.id.artist_id_image);
        albumImage = (ImageView)findViewById(R.id.album_id_image);
        songsImage = (ImageView)findViewById(R.id.songs_id_image);

        songsButton = (Button)findViewById(R.id.songs_id);
        albumButton= (Button)findViewById(R.id.album_id);
        artistButton= (Button)findViewById(R.id.artist_id);

        // The two option sets differ only in the placeholder drawn while an image loads. They are
        // built here, before any track click can create a SongAdapter that takes them.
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


        songsProvider = new SongsProvider()
        {
            @Override
            public ArrayList<Track> getTracks()
            {
                return songs;
            }
        };
       songsButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The projection takes every column, and the selection keeps only rows whose
               // is_music flag is non-zero, so audio rows not flagged as music are left out.
               String[] projection = {"*"}; // Select all, limited by two parameters below
               String selection = "is_music != 0";
               String[] selectionArgs = null;
               String sortOrder = "lower (title) ASC"; // Sort by title in alphabetical order, or "DESC" for reverse order

               ArrayList<Track> allSongs = new ArrayList<>();

               cursor = managedQuery(
                       android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                       projection, selection, selectionArgs, sortOrder);

               String source = "local";

               // An empty or failed query leaves allSongs empty, and showSongs then leaves the
               // list without an adapter.
               if (cursor != null && cursor.moveToFirst())
               {
                   do
                   {
                       String artist = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
                       String title = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE));
                       String path = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));
                       long duration = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
                       String trackId = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID));
                       // DATE_ADDED is in seconds, while Date expects milliseconds, so it is scaled
                       // by 1000.
                       long dateAddedSeconds = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));

                       Date dateAdded = new Date(dateAddedSeconds * 1000);

                       // Every track from this tab is marked local. The artist goes into username,
                       // and the row's _ID, read as a string, goes into id.
                       Track track = new Track();
                       track.path = path;
                       track.title = title;
                       track.username = artist;
                       track.duration = duration;
                       track.createdAt = dateAdded;
                       track.id = trackId;
                       track.source = source;

                       allSongs.add(track);
                   }
                   while (cursor.moveToNext());
               }

               // showSongs takes allSongs as the new songs list. topView stays hidden here, so
               // back from this tab goes straight to the parent activity rather than to a group
               // list.
               showSongs(allSongs);

               songsLayout.setVisibility(View.VISIBLE);
               topView.setVisibility(View.GONE);

               // The active tab's text turns black and its indicator image becomes visible, while
               // the other two go white and invisible. The album and artist handlers repeat this
               // pattern for their own tab.
               songsButton.setTextColor(getResources().getColor(R.color.black));
               albumButton.setTextColor(getResources().getColor(R.color.white));
               artistButton.setTextColor(getResources().getColor(R.color.white));

               songsImage.setVisibility(View.VISIBLE);
               albumImage.setVisibility(View.INVISIBLE);
               artistImage.setVisibility(View.INVISIBLE);
           }
       });

        // Album
        albumButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rebuilds the group list sorted by album name. The layout and tab styling below
                // mirror the songs handler.
                loadGroups(albumsTag);

                songsLayout.setVisibility(View.VISIBLE);
                topView.setVisibility(View.GONE);

                songsButton.setTextColor(getResources().getColor(R.color.white));
                albumButton.setTextColor(getResources().getColor(R.color.black));
                artistButton.setTextColor(getResources().getColor(R.color.white));

                songsImage.setVisibility(View.INVISIBLE);
                albumImage.setVisibility(View.VISIBLE);
                artistImage.setVisibility(View.INVISIBLE);
            }
        });

        // Artists
        artistButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadGroups(artistsTag);

                songsLayout.setVisibility(View.VISIBLE);
                topView.setVisibility(View.GONE);

                songsButton.setTextColor(getResources().getColor(R.color.white));
                albumButton.setTextColor(getResources().getColor(R.color.white));
                artistButton.setTextColor(getResources().getColor(R.color.black));

                songsImage.setVisibility(View.INVISIBLE);
                albumImage.setVisibility(View.INVISIBLE);
                artistImage.setVisibility(View.VISIBLE);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // Artists are the list shown when the screen first opens.
        loadGroups(artistsTag);
    }

    ImageView artistImage;
    ImageView albumImage;
    ImageView songsImage;
    Button songsButton;
    Button albumButton;
    Button artistButton;

    @Override
    public void onBackPressed()
    {
        handleBack();
    }

    /**
     * Only a group click makes topView visible, so while it shows, the list holds one group's
     * tracks. In that case back reattaches the last groupAdapter, built over the current groups
     * list, and hides topView. Otherwise back is passed to the parent activity.
     */
    public final void handleBack()
    {
        if (topView.getVisibility() == View.VISIBLE)
        {
            listView.setAdapter(groupAdapter);
            topView.setVisibility(View.GONE);
        }
        else {
            getParent().onBackPressed();
        }
    }

    /**
     * Queries all music rows sorted by the group's name column and turns each row into a Playlist
     * of the tag's type, using that row's album or artist id and name. It keeps one group per id.
     * Example: rows for album 7, album 7 and album 9 give two groups, 7 then 9, each named from
     * its first row.
     */
    final void loadGroups(String tag)
    {
        ArrayList<Playlist> albums = new ArrayList<>();

        String[] projection = {"*"}; // Select all, limited by two parameters below
        String selection = "is_music != 0";
        String[] selectionArgs = null;
        // lower() makes the sort case-insensitive, so rows of one artist or album sit together and
        // the kept groups come out in name order.
        String sortOrder = "lower (artist) ASC"; // Sort by artist name in alphabetical order
        if (tag.equals(albumsTag)) {
            sortOrder = "lower (album) ASC"; // Sort by album name in alphabetical order
        }

        cursor = managedQuery(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);

        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                Playlist group = new Playlist();

                String name = "";
                int id = 0;

                if (tag.equals(albumsTag)) {
                    group.type = albumsTag;
                    name = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM));
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                }
                else {
                    group.type = artistsTag;
                    name = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                }

                group.id = id;
                group.name = name;

                // A linear scan over the groups kept so far. Only id counts, so two albums with
                // the same name but different ids stay separate, while a second row with a known
                // id is dropped.
                boolean contains = false;
                for (int i = 0; i < albums.size(); i++) {
                    if (albums.get(i).id == group.id) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    albums.add(group);
                }
            }
            while (cursor.moveToNext());
        }

        // Even when no rows match, the empty list replaces the current groups.
        showGroups(albums);
    }

    /**
     * Detaches the adapter before clearing the old groups, so the ListView never draws from a list
     * being emptied. An empty albums list leaves the ListView with no adapter. Each call creates a
     * fresh MediaGroupAdapter and click listener.
     */
    private void showGroups(final ArrayList<Playlist> albums)
    {
        listView.setAdapter(null);
        if (groups != null )
        {
            groups.clear();
            groups = null;
        }

        groups = albums;
        if (groups.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);

            groupAdapter = new MediaGroupAdapter(this, albums, titleFont);
            listView.setAdapter(groupAdapter);
            groupAdapter.listener = new MediaGroupAdapter.MediaGroupListener() {
                @Override
                public void onItemClick(final Playlist album)
                {
                    // Requests the columns readTrack reads, plus DISPLAY_NAME and MIME_TYPE.
                    String[] projection = {
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.MIME_TYPE,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ARTIST
                    };

                    ArrayList<Track> albumSongs = new ArrayList<>();

                    // Tracks are matched by the group's id, the one used for de-duplication, so two
                    // groups sharing a name each show only their own tracks.
                    String selection = "artist_id=?";
                    if (album.type.equals(albumsTag)) {
                        selection = "album_id=?";
                    }
                    // The id is bound as an argument. For example, album id 7 gives album_id=?
                    // with "7".
                    String[] selectionArgs = new String[] { String.valueOf(album.id) };

                    String sortOrder = "lower (title) ASC"; // Sort by title in alphabetical order, or "DESC" for reverse order

                    cursor = managedQuery(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, sortOrder);

                    if (cursor != null && cursor.moveToFirst())
                    {
                        do
                        {
                            // readTrack builds each local Track from the current row. createdAt is
                            // not set on these tracks, unlike those from the songs tab.
                            albumSongs.add(readTrack(cursor));
                        }
                        while (cursor.moveToNext());
                    }

                    // Making topView visible is what lets handleBack return to the group list. The
                    // title shows the picked group's name.
                    topView.setVisibility(View.VISIBLE);
                    showSongs(albumSongs);
                    backImage.setVisibility(View.VISIBLE);
                    titleView.setText(album.name);

                }
                // Long presses on a group do nothing here.
                @Override
                public void onItemLongClick(final Playlist album)
                {

                }
            };
        }
    }

    /**
     * The list currently shown and played from. songsProvider and the play callback read it.
     */
    ArrayList<Track> songs;
    /**
     * Takes ownership of newSongs; the previous list is cleared, which also empties it for anyone
     * still holding it.
     */
    private void showSongs(ArrayList<Track> newSongs)
    {
        listView.setAdapter(null);
        if (songs != null )
        {
            songs.clear();
            songs = null;
        }

        songs = newSongs;

        if (songs.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            // Each non-empty list gets a new SongAdapter. Only its play action does anything here,
            // and the other three callbacks are left empty.
            trackAdapter = new SongAdapter(this, newSongs, titleFont, subtitleFont, musicNoteOptions, accountOptions);
            listView.setAdapter(trackAdapter);
            trackAdapter.listener = new SongAdapter.TrackListener() {
                @Override
                public void showPlaylistPicker(Track track) {

                }

                @Override
                public void downloadTrack(Track item) {
                    // The provider is registered before playback so MainActivity2 can later fetch
                    // this screen's current list. The tapped item is played within songs.
                    MainActivity2.setMusicLibrary(songsProvider);
                    ((MainActivity2) getParent()).playTrackInQueue(item, songs);
                }

                @Override
                public void showTrackOptions(Track track) {

                }

                @Override
                public void showCreatePlaylistDialog(Track track) {

                }

            };
        }
    }

    /**
     * Builds a local Track from the cursor's current row without moving the cursor. Any exception
     * while reading is printed, and null is returned instead.
     */
    private static Track readTrack(Cursor cursor) {

        try {
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            final String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            final long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

            Track track = new Track();
            track.path = data;
            track.username = artist;
            track.title = title;
            track.id = id;
            track.duration = duration;
            track.source = "local";

            return track;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
