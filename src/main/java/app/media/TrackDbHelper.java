/*
 * Defines the SQLite schema for stored tracks, playlists and a link table between them, and
 * creates or rebuilds it through the SQLiteOpenHelper callbacks. The platform calls onCreate when
 * the database file is first made. It calls onUpgrade when the stored version is below the one
 * passed to the constructor; onUpgrade drops all three tables and reruns onCreate, so every stored
 * row is lost. The column constants are package-visible so the store class in this package can
 * build queries and read cursors with the same names.
 */
package app.media;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TrackDbHelper extends SQLiteOpenHelper {

	// =======================================================================================================================
	// Schema Constatnts and Variables
	// =======================================================================================================================

	public final static String DATABASE_NAME = "SCTracksObjects.db";

	// =======================================================================================================================
	// Table Constatnts and Variables
	// =======================================================================================================================

	public static final String TABLE_TRACK_NAME = "track_object";

	/**
	 * Used as the autoincrement primary key name in all three tables, so in a join over them this
	 * name appears more than once.
	 */
	final static String COLUMN_NAME_ID = "__id";
	/**
	 * Text id of the track, separate from the numeric __id. Lookups, updates, deletes and playlist
	 * links all match on this value.
	 */
	final static String COLUMN_NAME_TRACK_ID = "trackid";
	/**
	 * Holds milliseconds from Date.getTime(), or NULL when a track has no date.
	 */
	final static String COLUMN_NAME_CREATED_DATE = "created_date";
	final static String COLUMN_NAME_USER_ID = "user_id";
	final static String COLUMN_NAME_DURATION = "duration";
	final static String COLUMN_NAME_SHARING = "sharing";
	final static String COLUMN_NAME_TAG_LIST = "tag_list";
	/**
	 * BOOLEAN columns get numeric affinity in SQLite, so booleans are stored as 1 or 0 and read
	 * back by comparing getInt with 0.
	 */
	final static String COLUMN_NAME_DOWNLOADABLE = "downloadable";
	final static String COLUMN_NAME_GENRE = "genre";
	final static String COLUMN_NAME_TITLE = "title";
	final static String COLUMN_NAME_DESCRIPTION = "description";
	final static String COLUMN_NAME_USERNAME = "username";
	final static String COLUMN_NAME_AVATAR_URL = "avatar_url";
	final static String COLUMN_NAME_PERMALINK_URL = "permalink_url";
	final static String COLUMN_NAME_ARTWORK_URL = "artwork_url";
	final static String COLUMN_NAME_WAVE_FORM = "wave_form";
	final static String COLUMN_NAME_PLAYBACK_COUNT = "playback_count";
	final static String COLUMN_NAME_FAVORITE_COUNT = "favorite_count";
	final static String COLUMN_NAME_COMMENT_COUNT = "comment_count";
	final static String COLUMN_NAME_STREAMABLE = "is_streamable";
	final static String COLUMN_NAME_LINK_STREAM = "link_stream";
	final static String COLUMN_NAME_SEARCH_ENGINE_TYPE = "searchEngineType";
	final static String COLUMN_NAME_LOCAL_MUSIC = "is_local_music";
	final static String COLUMN_NAME_PATH = "path";

	private static final String TABLE_TRACK_CREATE = "CREATE TABLE " + TABLE_TRACK_NAME + " ( "
			+ COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," + COLUMN_NAME_TRACK_ID
			+ " TEXT," + COLUMN_NAME_CREATED_DATE + " INTEGER," + COLUMN_NAME_USER_ID
			+ " INTEGER," + COLUMN_NAME_DURATION + " INTEGER," + COLUMN_NAME_SHARING
			+ " TEXT," + COLUMN_NAME_TAG_LIST + " TEXT," + COLUMN_NAME_DOWNLOADABLE
			+ " BOOLEAN," + COLUMN_NAME_GENRE + " TEXT," + COLUMN_NAME_TITLE + " TEXT,"
			+ COLUMN_NAME_DESCRIPTION + " TEXT," + COLUMN_NAME_USERNAME + " TEXT,"
			+ COLUMN_NAME_AVATAR_URL + " TEXT," + COLUMN_NAME_PERMALINK_URL + " TEXT,"
			+ COLUMN_NAME_ARTWORK_URL + " TEXT," + COLUMN_NAME_WAVE_FORM + " TEXT,"
			+ COLUMN_NAME_PLAYBACK_COUNT + " INTEGER," + COLUMN_NAME_FAVORITE_COUNT
			+ " INTEGER," + COLUMN_NAME_COMMENT_COUNT + " INTEGER," + COLUMN_NAME_STREAMABLE
			+ " BOOLEAN," + COLUMN_NAME_LINK_STREAM + " TEXT,"
			+ COLUMN_NAME_SEARCH_ENGINE_TYPE + " TEXT,"
			+ COLUMN_NAME_LOCAL_MUSIC + " BOOLEAN,"
			+ COLUMN_NAME_PATH + " TEXT"
			+ ");";

	// =======================================================================================================================
	// Table Constatnts and Variables
	// =======================================================================================================================

	public static final String TABLE_PLAYLIST_NAME = "playlist_object";

	final static String COLUMN_NAME_PLAYLIST_NAME = "playlist_name";
	final static String COLUMN_NAME_PLAYLIST_IMAGE_URL = "playlist_image_url";

	private static final String TABLE_PLAYLIST_CREATE = "CREATE TABLE "
			+ TABLE_PLAYLIST_NAME + " ( " + COLUMN_NAME_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT ," + COLUMN_NAME_PLAYLIST_NAME
			+ " TEXT ," + COLUMN_NAME_PLAYLIST_IMAGE_URL + " TEXT" + ");";

	// =======================================================================================================================
	// Table Constatnts and Variables
	// =======================================================================================================================

	public static final String TABLE_PLAYLIST_TRACK = "playlist_track";

	/**
	 * Holds a track's text trackid, not its __id, while id_playlist holds the playlist's numeric
	 * __id.
	 */
	final static String COLUMN_NAME_PT_ID_TRACK = "id_track";
	final static String COLUMN_NAME_PT_ID_PLAYLIST = "id_playlist";

	/**
	 * There is no unique or foreign-key constraint, so the same track and playlist pair can be
	 * stored more than once, and a row may point to a track or playlist that does not exist.
	 */
	private static final String TABLE_PT_CREATE = "CREATE TABLE "
			+ TABLE_PLAYLIST_TRACK + " ( " + COLUMN_NAME_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT ," + COLUMN_NAME_PT_ID_TRACK
			+ " TEXT , " + COLUMN_NAME_PT_ID_PLAYLIST + " INTEGER );";

	// =======================================================================================================================
	// Constructor
	// =======================================================================================================================
	public TrackDbHelper(Context context) {
		// Schema version 3. Raising it makes the platform call onUpgrade on devices holding an
		// older version, which wipes all data; the null factory gives default cursors.
		super(context, DATABASE_NAME, null, 3);
	}

	// =======================================================================================================================
	// Override SqliteOpenHelper Functions
	// =======================================================================================================================
	@Override
	public void onCreate(SQLiteDatabase database) {

		// Create the Track Table
		String sql = TABLE_TRACK_CREATE;
		// No table references another through a constraint, so the three statements could run in
		// any order.
		database.execSQL(sql);
		Log.v(TrackDbHelper.class.getName(), "DATABASE_CREATE = "+sql);
		
		// Create the Playlist Table
		sql = TABLE_PLAYLIST_CREATE;
		database.execSQL(sql);
		Log.v(TrackDbHelper.class.getName(), "DATABASE_CREATE = "+sql);

		// Create the Playlist Track Table
		sql = TABLE_PT_CREATE;
		database.execSQL(sql);
		Log.v(TrackDbHelper.class.getName(), "DATABASE_CREATE = "+sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TrackDbHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");

		// Version numbers are ignored: any upgrade, from any older version, drops all three
		// tables, and IF EXISTS keeps a missing table from making the statement fail.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACK_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_TRACK);
		// Recreates the tables from the current constants on the same database handle.
		onCreate(db);
	}
}
