/*
 * Reads and writes tracks and playlists, as one shared instance, in the SQLite database described
 * by TrackDbHelper. Every method works through the public database field, which this class never
 * assigns, so a caller must set it before any call. Tracks are identified by their text trackid:
 * inserts, updates, deletes and lookups match on it. Playlist membership is a playlist_track row
 * pairing that trackid with a playlist's numeric id, and reads map each row to a Track through
 * cursorToTrack.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class TrackStore {
	public TrackDbHelper dbHelper;
	private String[] trackColumns = { TrackDbHelper.COLUMN_NAME_ID,
			TrackDbHelper.COLUMN_NAME_TRACK_ID, TrackDbHelper.COLUMN_NAME_CREATED_DATE,
			TrackDbHelper.COLUMN_NAME_USER_ID, TrackDbHelper.COLUMN_NAME_DURATION,
			TrackDbHelper.COLUMN_NAME_SHARING, TrackDbHelper.COLUMN_NAME_TAG_LIST,
			TrackDbHelper.COLUMN_NAME_DOWNLOADABLE, TrackDbHelper.COLUMN_NAME_GENRE,
			TrackDbHelper.COLUMN_NAME_TITLE, TrackDbHelper.COLUMN_NAME_DESCRIPTION,
			TrackDbHelper.COLUMN_NAME_USERNAME, TrackDbHelper.COLUMN_NAME_AVATAR_URL,
			TrackDbHelper.COLUMN_NAME_PERMALINK_URL, TrackDbHelper.COLUMN_NAME_ARTWORK_URL,
			TrackDbHelper.COLUMN_NAME_WAVE_FORM, TrackDbHelper.COLUMN_NAME_PLAYBACK_COUNT,
			TrackDbHelper.COLUMN_NAME_FAVORITE_COUNT, TrackDbHelper.COLUMN_NAME_COMMENT_COUNT,
			TrackDbHelper.COLUMN_NAME_STREAMABLE, TrackDbHelper.COLUMN_NAME_LINK_STREAM,
			TrackDbHelper.COLUMN_NAME_LOCAL_MUSIC, TrackDbHelper.COLUMN_NAME_PATH };
	/**
	 * Projection used by getAllPlaylists: id, name and image URL.
	 */
	private String[] playlistColumns = { TrackDbHelper.COLUMN_NAME_ID,
			TrackDbHelper.COLUMN_NAME_PLAYLIST_NAME,
			TrackDbHelper.COLUMN_NAME_PLAYLIST_IMAGE_URL };
	private static TrackStore instance = null;
	public SQLiteDatabase database;

	/**
	 * Lazily builds the single instance under the class lock, so concurrent first calls still make
	 * only one. The helper keeps the context of the first call, and later contexts are ignored.
	 */
	public static synchronized TrackStore getInstance(Context context) {
		if (instance == null) {
			instance = new TrackStore(context);
		}
		return instance;
	}

	/**
	 * Only builds the helper; no database is opened here.
	 */
	private TrackStore(Context context) {
		dbHelper = new TrackDbHelper(context);
	}

	/**
	 * Insert a track into the database
	 * 
	 * @param track
	 * @return the row id of the inserted track
	 */
	public long insertTrack(Track track) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TrackDbHelper.COLUMN_NAME_TRACK_ID,
				track.getTrackId());
		// Left out when the date is null, so the column stays NULL and cursorToTrack gives the
		// track a null date again.
		if (null != track.getCreatedDate())
			initialValues.put(TrackDbHelper.COLUMN_NAME_CREATED_DATE, track
					.getCreatedDate().getTime());
		initialValues.put(TrackDbHelper.COLUMN_NAME_USER_ID, track.getUserId());
		initialValues
				.put(TrackDbHelper.COLUMN_NAME_DURATION, track.getDuration());
		initialValues
				.put(TrackDbHelper.COLUMN_NAME_SHARING, track.getSharing());
		initialValues
				.put(TrackDbHelper.COLUMN_NAME_TAG_LIST, track.getTagList());
		initialValues.put(TrackDbHelper.COLUMN_NAME_DOWNLOADABLE,
				track.isDownloadable());
		initialValues.put(TrackDbHelper.COLUMN_NAME_GENRE, track.getGenre());
		initialValues.put(TrackDbHelper.COLUMN_NAME_TITLE, track.getTitle());
		initialValues.put(TrackDbHelper.COLUMN_NAME_DESCRIPTION,
				track.getDescription());
		initialValues.put(TrackDbHelper.COLUMN_NAME_USERNAME,
				track.getUsername());
		initialValues.put(TrackDbHelper.COLUMN_NAME_AVATAR_URL,
				track.getAvatarUrl());
		initialValues.put(TrackDbHelper.COLUMN_NAME_PERMALINK_URL,
				track.getPermalinkUrl());
		initialValues.put(TrackDbHelper.COLUMN_NAME_ARTWORK_URL,
				track.getArtworkUrl());
		initialValues
				.put(TrackDbHelper.COLUMN_NAME_WAVE_FORM, track.getWaveForm());
		initialValues.put(TrackDbHelper.COLUMN_NAME_PLAYBACK_COUNT,
				track.getPlaybackCount());
		initialValues.put(TrackDbHelper.COLUMN_NAME_FAVORITE_COUNT,
				track.getFavoriteCount());
		initialValues.put(TrackDbHelper.COLUMN_NAME_COMMENT_COUNT,
				track.getCommentCount());
		initialValues.put(TrackDbHelper.COLUMN_NAME_STREAMABLE,
				track.isStreamable());
		initialValues.put(TrackDbHelper.COLUMN_NAME_LINK_STREAM,
				track.getLinkStream());
		initialValues.put(TrackDbHelper.COLUMN_NAME_LOCAL_MUSIC,
				track.isLocalMusic());
		initialValues.put(TrackDbHelper.COLUMN_NAME_PATH,
				track.getPath());
		initialValues
				.put(TrackDbHelper.COLUMN_NAME_SEARCH_ENGINE_TYPE, track.getSearchEngineType());
		// Returns the new __id, or -1 if the insert fails. No check is made for an existing row
		// with the same trackid; addTrackToPlaylist does that through findTrack.
		return database.insert(TrackDbHelper.TABLE_TRACK_NAME, null,
				initialValues);
	}

	/**
	 * Delete a track and its playlist entries by track id
	 * 
	 * @param track
	 */
	public void deleteTrack(Track track) {
		// Both deletes match on the text trackid, so every track row with it and every playlist
		// link to it are removed, and no playlist keeps a link to a removed track.
		String trackId = track.getTrackId();
		System.out.println("Comment deleted with id: " + trackId);
		database.delete(TrackDbHelper.TABLE_TRACK_NAME,
				TrackDbHelper.COLUMN_NAME_TRACK_ID + " = ?",
				new String[] { String.valueOf(trackId) });
		database.delete(TrackDbHelper.TABLE_PLAYLIST_TRACK,
				TrackDbHelper.COLUMN_NAME_PT_ID_TRACK + " = ?",
				new String[] { String.valueOf(trackId) });
	}

	/**
	 * Rewrites every column except path and searchEngineType, which keep their stored values, on
	 * all rows matching the trackid. Returns how many rows changed, 0 when none match, or -1 when
	 * anything throws.
	 */
	public long updateTrack(Track track) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(TrackDbHelper.COLUMN_NAME_TRACK_ID,
					track.getTrackId());
			// A null date leaves the stored date as it was, since the column is not part of the
			// update.
			if (null != track.getCreatedDate())
				initialValues.put(TrackDbHelper.COLUMN_NAME_CREATED_DATE, track
						.getCreatedDate().getTime());
			initialValues.put(TrackDbHelper.COLUMN_NAME_USER_ID,
					track.getUserId());
			initialValues.put(TrackDbHelper.COLUMN_NAME_DURATION,
					track.getDuration());
			initialValues.put(TrackDbHelper.COLUMN_NAME_SHARING,
					track.getSharing());
			initialValues.put(TrackDbHelper.COLUMN_NAME_TAG_LIST,
					track.getTagList());
			initialValues.put(TrackDbHelper.COLUMN_NAME_DOWNLOADABLE,
					track.isDownloadable());
			initialValues
					.put(TrackDbHelper.COLUMN_NAME_GENRE, track.getGenre());
			initialValues
					.put(TrackDbHelper.COLUMN_NAME_TITLE, track.getTitle());
			initialValues.put(TrackDbHelper.COLUMN_NAME_DESCRIPTION,
					track.getDescription());
			initialValues.put(TrackDbHelper.COLUMN_NAME_USERNAME,
					track.getUsername());
			initialValues.put(TrackDbHelper.COLUMN_NAME_AVATAR_URL,
					track.getAvatarUrl());
			initialValues.put(TrackDbHelper.COLUMN_NAME_PERMALINK_URL,
					track.getPermalinkUrl());
			initialValues.put(TrackDbHelper.COLUMN_NAME_ARTWORK_URL,
					track.getArtworkUrl());
			initialValues.put(TrackDbHelper.COLUMN_NAME_WAVE_FORM,
					track.getWaveForm());
			initialValues.put(TrackDbHelper.COLUMN_NAME_PLAYBACK_COUNT,
					track.getPlaybackCount());
			initialValues.put(TrackDbHelper.COLUMN_NAME_FAVORITE_COUNT,
					track.getFavoriteCount());
			initialValues.put(TrackDbHelper.COLUMN_NAME_COMMENT_COUNT,
					track.getCommentCount());
			initialValues.put(TrackDbHelper.COLUMN_NAME_STREAMABLE,
					track.isStreamable());
			initialValues.put(TrackDbHelper.COLUMN_NAME_LINK_STREAM,
					track.getLinkStream());
			initialValues.put(TrackDbHelper.COLUMN_NAME_LOCAL_MUSIC,
					track.isLocalMusic());
			return database.update(TrackDbHelper.TABLE_TRACK_NAME,
					initialValues, TrackDbHelper.COLUMN_NAME_TRACK_ID + " = ?",
					new String[] { String.valueOf(track.getTrackId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public ArrayList<Track> getLocalTracks() {
		ArrayList<Track> listTrack = new ArrayList<Track>();
		// is_local_music was stored from a Java boolean as 1 or 0, so = 1 selects the tracks
		// marked local.
		Cursor cursor = database.rawQuery("SELECT * FROM "
				+ TrackDbHelper.TABLE_TRACK_NAME + " WHERE "
				+ TrackDbHelper.COLUMN_NAME_LOCAL_MUSIC + " = 1", null);
		// moveToFirst is false on an empty result, which returns an empty list; otherwise each row
		// is read and the cursor advanced until it passes the last row.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Track track = cursorToTrack(cursor);
				listTrack.add(track);
				cursor.moveToNext();
			}
		}
		// make sure to close the cursor
		cursor.close();
		return listTrack;
	}

	/**
	 * Reads the row the cursor is on by column name rather than position, so it works both for
	 * SELECT * and for the three-table join. It never moves the cursor.
	 */
	private static Track cursorToTrack(Cursor cursor) {
		Track track = new Track();
		track.setTrackId(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_TRACK_ID)));
		// A row stored without a date holds NULL there, and its track keeps a null date.
		if (!cursor.isNull(cursor.getColumnIndex(TrackDbHelper.COLUMN_NAME_CREATED_DATE)))
			track.setCreatedDate(new Date(
					cursor.getLong(cursor
							.getColumnIndex(TrackDbHelper.COLUMN_NAME_CREATED_DATE))));
		track.setUserId(cursor.getLong(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_USER_ID)));
		track.setDuration(cursor.getLong(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_DURATION)));
		track.setSharing(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_SHARING)));
		track.setTagList(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_TAG_LIST)));
		// Any stored value above 0 comes back as true.
		track.setDownloadable(cursor.getInt(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_DOWNLOADABLE)) > 0);
		track.setGenre(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_GENRE)));
		track.setTitle(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_TITLE)));
		track.setDescription(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_DESCRIPTION)));
		track.setUsername(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_USERNAME)));
		track.setAvatarUrl(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_AVATAR_URL)));
		track.setPermalinkUrl(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_PERMALINK_URL)));
		track.setArtworkUrl(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_ARTWORK_URL)));
		track.setWaveForm(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_WAVE_FORM)));
		track.setPlaybackCount(cursor.getInt(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_PLAYBACK_COUNT)));
		track.setFavoriteCount(cursor.getInt(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_FAVORITE_COUNT)));
		track.setCommentCount(cursor.getInt(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_COMMENT_COUNT)));
		track.setStreamable(cursor.getInt(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_STREAMABLE)) > 0);
		track.setLinkStream(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_LINK_STREAM)));
		track.setLocalMusic(cursor.getInt(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_LOCAL_MUSIC)) > 0);
		track.setPath(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_PATH)));
		track.setSearchEngineType(cursor.getString(cursor
				.getColumnIndex(TrackDbHelper.COLUMN_NAME_SEARCH_ENGINE_TYPE)));
		return track;
	}

	/***************************************
	 * MANIPULATE PLAYLIST
	 ***************************************
	 */

	public ArrayList<Playlist> getAllPlaylists() {
		ArrayList<Playlist> listPlaylist = new ArrayList<Playlist>();
		// There is no ORDER BY, so playlists come back in whatever order SQLite returns them.
		Cursor cursor = database.query(TrackDbHelper.TABLE_PLAYLIST_NAME,
				playlistColumns, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Playlist playlist = new Playlist();
				playlist.setId(cursor.getInt(cursor
						.getColumnIndex(TrackDbHelper.COLUMN_NAME_ID)));
				playlist.setName(cursor.getString(cursor
						.getColumnIndex(TrackDbHelper.COLUMN_NAME_PLAYLIST_NAME)));
				playlist.setImageUrl(cursor.getString(cursor
						.getColumnIndex(TrackDbHelper.COLUMN_NAME_PLAYLIST_IMAGE_URL)));
				listPlaylist.add(playlist);
				cursor.moveToNext();
			}
		}
		// make sure to close the cursor
		cursor.close();
		return listPlaylist;
	}

	public ArrayList<Track> getTracksByPlaylist(Playlist playlist) {
		// The query joins tracks to the link rows of the chosen playlist, whose id is written into
		// the SQL as a number. The playlist row is fixed by its id, link rows by id_playlist, and
		// tracks by trackid equal to id_track. The result has one row per link, so a track linked
		// twice appears twice.
		ArrayList<Track> listTrack = new ArrayList<Track>();
		// Select All Query
		String selectQuery = "SELECT  * FROM "
				+ TrackDbHelper.TABLE_TRACK_NAME + " td, "
				+ TrackDbHelper.TABLE_PLAYLIST_NAME + " tg, "
				+ TrackDbHelper.TABLE_PLAYLIST_TRACK + " tt WHERE tg."
				+ TrackDbHelper.COLUMN_NAME_ID + " = " + playlist.getId()
				+ " AND " + "tg." + TrackDbHelper.COLUMN_NAME_ID + " = tt."
				+ TrackDbHelper.COLUMN_NAME_PT_ID_PLAYLIST + " AND td."
				+ TrackDbHelper.COLUMN_NAME_TRACK_ID + " = tt."
				+ TrackDbHelper.COLUMN_NAME_PT_ID_TRACK;
		Log.v(TrackStore.class.getName(), "getAllTracksByPlaylist >> selectQuery ="
				+ selectQuery);
		Cursor cursor = database.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				// With a track linked to playlists 1 and 2, reading playlist 1 counts one link
				// whose id_playlist is not 1, so isSaved is true. A track linked only to playlist
				// 1 and not marked local counts 0 and gets false.
				Track track = cursorToTrack(cursor);
				// Kept elsewhere: downloaded, or in another playlist as well.
				track.isSaved = track.isLocalMusic() || DatabaseUtils.queryNumEntries(database,
						TrackDbHelper.TABLE_PLAYLIST_TRACK, TrackDbHelper.COLUMN_NAME_PT_ID_TRACK + " = ? AND "
						+ TrackDbHelper.COLUMN_NAME_PT_ID_PLAYLIST + " != ?",
						new String[] { track.getTrackId(), String.valueOf(playlist.getId()) }) > 0;
				listTrack.add(track);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return listTrack;
	}

	public long addTrackToPlaylist(Track track, Playlist playlist) {
		// The track row is inserted only when no row has its trackid, and insertTrack's result is
		// not used.
		Track existing = findTrack(track);
		if (null == existing)
			insertTrack(track);
		// The link row is inserted every time, so adding the same track to the same playlist twice
		// stores two links. The return value is the link row's __id, or -1 on failure.
		ContentValues initialValues = new ContentValues();
		initialValues.put(TrackDbHelper.COLUMN_NAME_PT_ID_PLAYLIST,
				playlist.getId());
		initialValues.put(TrackDbHelper.COLUMN_NAME_PT_ID_TRACK,
				track.getTrackId());
		return database.insert(TrackDbHelper.TABLE_PLAYLIST_TRACK, null,
				initialValues);
	}

	/**
	 * Returns the first row with the track's trackid as a new Track, or null when there is none or
	 * the query throws.
	 */
	public Track findTrack(Track track) {
		Cursor cursor;
		try {
			cursor = database.rawQuery("SELECT * FROM "
					+ TrackDbHelper.TABLE_TRACK_NAME + " WHERE "
					+ TrackDbHelper.COLUMN_NAME_TRACK_ID + " = ?",
					new String[] { String.valueOf(track.getTrackId()) });
			// A count above 0 means moveToFirst succeeds, and only the first of several matching
			// rows is used.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					Track trackTmp = cursorToTrack(cursor);
					cursor.close();
					return trackTmp;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	public ArrayList<Track> searchTracks(String keyword) {
		ArrayList<Track> listTrack = new ArrayList<Track>();
		try {
			// Wraps the keyword for a contains match on title or username, so rock becomes %rock%.
			// An empty keyword gives %% and matches every non-null title or username, a null
			// keyword is concatenated as the text null, and any % or _ inside the keyword acts as
			// a wildcard.
			String pattern = "%" + keyword + "%";
			// The pattern is bound twice, once for each LIKE, and SQLite's LIKE ignores case for
			// ASCII letters.
			Cursor cursor = database.rawQuery("SELECT * FROM "
					+ TrackDbHelper.TABLE_TRACK_NAME + " WHERE "
					+ TrackDbHelper.COLUMN_NAME_TITLE + " LIKE ?"
							+ " OR " + TrackDbHelper.COLUMN_NAME_USERNAME
							+ " LIKE ?", new String[] { pattern, pattern });

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Track track = cursorToTrack(cursor);
					listTrack.add(track);
					cursor.moveToNext();
				}
			}
			// make sure to close the cursor
			cursor.close();
		} catch (Exception e) {
			// Errors are printed, and the tracks gathered up to that point are returned.
			e.printStackTrace();
		}
		return listTrack;
	}

}
