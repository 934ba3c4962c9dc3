/*
 * Keeps one process-wide SQLiteOpenHelper for tracks.db. Every method goes through getDatabase,
 * which builds the helper for the current application Context on first use and again if that
 * Context changes, so all TrackDBAdapter instances share one connection. The helper creates or
 * upgrades the four tables. The instance methods are thin inserts, updates and queries keyed by
 * trackid. Methods that return a Cursor leave it on its first row, and the caller must close it.
 */
package ralrora.android.bigplanettracks.tracks.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import ralrora.android.bigplanettracks.TudingerApp;
import ralrora.android.bigplanettracks.tracks.MyTimeUtils;

/**
 * Tracks, their points, notes/photos (actions) and bookmarks in one database, shared by every
 * adapter of the running Application. Units: start_time s, total_time ms, distances and altitudes
 * m, speeds m/s; a point's time is a GMT string.
 */
public class TrackDBAdapter {

	/**
	 * Version 1 lacks first_latitude, first_longitude, action_mode and hrid; upgrading runs the
	 * SQLConstants steps, with tracks re-created in between as TRACKS_DDL.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "tracks.db";
	/**
	 * Left without its closing parenthesis, so onCreate can append the version-2 columns and
	 * onUpgrade can close it as it is.
	 */
	private static final String TRACKS_DDL = "CREATE TABLE tracks (trackid INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " name TEXT DEFAULT '', description TEXT DEFAULT '', start_time INTEGER DEFAULT 0,"
			+ " total_time INTEGER DEFAULT 0, total_distance DOUBLE DEFAULT 0, average_speed FLOAT DEFAULT 0,"
			+ " maximum_speed FLOAT DEFAULT 0, max_altitude DOUBLE DEFAULT 0, points INTEGER DEFAULT 0,"
			+ " source TEXT DEFAULT '', measure_version INTEGER DEFAULT 1, photo INTEGER DEFAULT 0,"
			+ " uploaded_flag INTEGER DEFAULT 0, tid INTEGER DEFAULT 0, privacy INTEGER DEFAULT 0";
	/**
	 * IF NOT EXISTS lets onUpgrade run these statements on a database that already has the tables.
	 */
	private static final String[] OTHER_DDL = {
			"CREATE TABLE IF NOT EXISTS points (id INTEGER PRIMARY KEY AUTOINCREMENT, trackid INTEGER,"
			+ " latitude DOUBLE, longitude DOUBLE, altitude DOUBLE, speed FLOAT, time TEXT,"
			+ " action_type INTEGER DEFAULT 0, action_id INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS actions (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
			+ " trackid INTEGER, name TEXT, description TEXT, date INTEGER, lat DOUBLE, lon DOUBLE,"
			+ " speed FLOAT, altitude DOUBLE, uri TEXT)",
			"CREATE TABLE IF NOT EXISTS bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
			+ " description TEXT, lat DOUBLE, lon DOUBLE)" };

	/**
	 * Static, so it is shared by all instances; helperContext records which Context built it.
	 */
	private static SQLiteOpenHelper helper;
	private static Context helperContext;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh install gets the full version-2 tracks table directly, without running the
			// upgrade steps.
			db.execSQL(TRACKS_DDL + ", first_latitude DOUBLE DEFAULT 0, first_longitude DOUBLE DEFAULT 0,"
					+ " action_mode INTEGER DEFAULT 0, hrid INTEGER DEFAULT 0)");
			for (String sql : OTHER_DDL)
				db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The steps run in this fixed order whatever oldVersion is, with the plain tracks
			// CREATE fourth among them.
			String[] steps = { SQLConstants.SQL_UPDATE_1_1, SQLConstants.SQL_UPDATE_1_2,
					SQLConstants.SQL_UPDATE_1_3, TRACKS_DDL + ")", SQLConstants.SQL_UPDATE_1_5,
					SQLConstants.SQL_UPDATE_1_6, SQLConstants.SQL_UPDATE_1_7, SQLConstants.SQL_UPDATE_1_8,
					SQLConstants.SQL_UPDATE_1_9, SQLConstants.SQL_UPDATE_1_10, SQLConstants.SQL_UPDATE_HRID };
			for (String sql : steps)
				db.execSQL(sql);
			for (String sql : OTHER_DDL)
				db.execSQL(sql);
		}
	}

	/** The database of the running Application, opened (and created or upgraded) on first use. */
	public static synchronized SQLiteDatabase getDatabase() {
		Context app = TudingerApp.getApplication();
		// The helper is rebuilt when the Application object differs from the one that built it.
		// The method is synchronized, so two threads cannot build two helpers.
		if (helper == null || helperContext != app) {
			helper = new Helper(app);
			helperContext = app;
		}
		// Reads also use the writable database; the first call creates or upgrades the file.
		return helper.getWritableDatabase();
	}

	public TrackDBAdapter open() {
		getDatabase();
		return this;
	}

	public long insertTrack(String name, String description, long startTime, int actionMode, String source) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("description", description);
		cv.put("start_time", startTime);
		cv.put("action_mode", actionMode);
		cv.put("source", source);
		// Returns the new trackid, or -1 when the row could not be written.
		return getDatabase().insert("tracks", null, cv);
	}

	public long insertPoint(long trackID, Location location, int actionType, long actionID) {
		ContentValues cv = new ContentValues();
		cv.put("trackid", trackID);
		cv.put("latitude", location.getLatitude());
		cv.put("longitude", location.getLongitude());
		cv.put("altitude", location.getAltitude());
		cv.put("speed", location.getSpeed());
		// The GMT string has no millisecond field, so a fix at 12345 ms is stored as second 12 and
		// reads back as 12000 ms.
		cv.put("time", MyTimeUtils.getGMTTimeString(location.getTime()));
		cv.put("action_type", actionType);
		cv.put("action_id", actionID);
		return getDatabase().insert("points", null, cv);
	}

	public void updateTrackStatistics(long trackID, long totalTime, double totalDistance, float averageSpeed,
			float maximumSpeed, double maxAltitude, long points, double firstLatitude, double firstLongitude) {
		ContentValues cv = new ContentValues();
		cv.put("total_time", totalTime);
		cv.put("total_distance", totalDistance);
		cv.put("average_speed", averageSpeed);
		cv.put("maximum_speed", maximumSpeed);
		cv.put("max_altitude", maxAltitude);
		cv.put("points", points);
		cv.put("first_latitude", firstLatitude);
		cv.put("first_longitude", firstLongitude);
		// Only these columns change; name, tid and the flags keep their values.
		update(trackID, cv);
	}

	/** All tracks, newest first, with trackid also as _id for list adapters. */
	public Cursor getTracks() {
		// Ties on start_time fall back to the higher trackid, so of two tracks started in the same
		// second, the later insert comes first.
		return first(getDatabase().rawQuery(
				"SELECT *, trackid AS _id FROM tracks ORDER BY start_time DESC, trackid DESC", null));
	}

	public Cursor getTrack(long trackID) {
		return first(getDatabase().query("tracks", null, "trackid=?", args(trackID), null, null, null));
	}

	public Cursor getTrackPoints(long trackID) {
		// Ordered by point id, which is insertion order, so points come back in recorded order.
		return first(getDatabase().query("points", null, "trackid=?", args(trackID), null, null, "id"));
	}

	/** Removes the track with its points, notes and photos; false when no track was deleted. */
	public boolean deleteTrack(long trackID) {
		SQLiteDatabase db = getDatabase();
		// Points and actions are deleted even when no tracks row exists. The result reflects only
		// the tracks row, and bookmarks are not touched.
		db.delete("points", "trackid=?", args(trackID));
		db.delete("actions", "trackid=?", args(trackID));
		return db.delete("tracks", "trackid=?", args(trackID)) > 0;
	}

	public void updateTrack(long trackID, String name, String description) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("description", description);
		update(trackID, cv);
	}

	public long getTrackTid(long trackID) {
		return getLong(trackID, "tid");
	}

	/**
	 * Updates tid and privacy on the existing tracks row; no row is added.
	 */
	public void insertTrackTid(long trackID, long tid, int privacy) {
		ContentValues cv = new ContentValues();
		cv.put("tid", tid);
		cv.put("privacy", privacy);
		update(trackID, cv);
	}

	public void markTrackLoaded(long trackID, boolean loaded) {
		ContentValues cv = new ContentValues();
		// Stored as 1 or 0; IconAdapter shows the sync background only for 1.
		cv.put("uploaded_flag", loaded ? 1 : 0);
		update(trackID, cv);
	}

	public int getTrackTprivacy(long trackID) {
		return (int) getLong(trackID, "privacy");
	}

	public void updateTrackTprivacy(long trackID, int privacy) {
		ContentValues cv = new ContentValues();
		cv.put("privacy", privacy);
		update(trackID, cv);
	}

	/** The point that carried this note or photo stays in the track as a plain point. */
	public void removeActionMarker(int actionType, long actionID) {
		ContentValues cv = new ContentValues();
		cv.put("action_type", 0);
		cv.put("action_id", 0);
		// Both type and id must match, so a note and a photo that share an id are cleared
		// separately.
		getDatabase().update("points", cv, "action_type=? AND action_id=?",
				new String[] { String.valueOf(actionType), String.valueOf(actionID) });
	}

	public static void setGMTTimeString(Location location, String gmtTime) {
		// Text that does not parse sets the time to 0.
		location.setTime(MyTimeUtils.getGMTTime(gmtTime));
	}

	private void update(long trackID, ContentValues cv) {
		// Does nothing when no row has this trackid.
		getDatabase().update("tracks", cv, "trackid=?", args(trackID));
	}

	private long getLong(long trackID, String column) {
		Cursor c = getDatabase().query("tracks", new String[] { column }, "trackid=?", args(trackID),
				null, null, null);
		// A missing track reads as 0, the same as a stored 0.
		long value = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return value;
	}

	private static String[] args(long id) {
		return new String[] { String.valueOf(id) };
	}

	private static Cursor first(Cursor c) {
		// The move result is ignored. On an empty cursor isAfterLast is true, so a loop like
		// getLocationListFromDBEx's reads nothing.
		c.moveToFirst();
		return c;
	}
}
