/*
 * Serves one "share" table, in its own share.db, as a content provider. query and update accept
 * the table URI or a "/#" row URI, and where and args turn the row URI into an extra _id
 * condition. insert always writes to the table, and delete is refused. Every write calls changed,
 * which notifies CONTENT_URI, the URI every query cursor watches. updateColumns checks each row's
 * t_trace_local_id against the tracks table in TrackDBAdapter's database.
 */
package ralrora.android.bigplanettracks.share;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import ralrora.android.bigplanettracks.tracks.db.TrackDBAdapter;

/**
 * Friends' latest tracks (ShareViewActivity.PROJECTION's columns) in their own database. A row's
 * t_trace_local_id is the local tracks database's id of the stored track, -1 while not downloaded.
 */
public class ShareDatabaseContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://ralrora.android.bigplanettracks.share/share");
	private static final String TABLE = "share";
	/**
	 * Match codes for MATCHER: ROWS for the table URI, ROW for the table URI followed by a numeric
	 * id.
	 */
	private static final int ROWS = 1, ROW = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(CONTENT_URI.getAuthority(), TABLE, ROWS);
		MATCHER.addURI(CONTENT_URI.getAuthority(), TABLE + "/#", ROW);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty onUpgrade, so the table is created on the first open of share.db
		// and its schema is never altered afterwards.
		helper = new SQLiteOpenHelper(getContext(), "share.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, t_user_id INTEGER,"
						+ " t_friend_id INTEGER, t_friend_name TEXT, t_last_trace_time INTEGER, t_friend_portal TEXT,"
						+ " t_trace_measure_time INTEGER, t_trace_distance TEXT, t_trace_num_photos INTEGER,"
						+ " t_trace_subject TEXT, t_trace_id INTEGER, t_trace_snapshot TEXT,"
						+ " t_trace_downloaded INTEGER DEFAULT 0, t_trace_local_id INTEGER DEFAULT -1)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
		// Registered on CONTENT_URI rather than uri, so the notifyChange in changed reaches
		// single-row cursors as well as whole-table ones.
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Anything that is not a row URI, even a URI MATCHER does not know, is reported as a
		// directory type.
		return (MATCHER.match(uri) == ROW ? "vnd.android.cursor.item" : "vnd.android.cursor.dir")
				+ "/vnd.ralrora.share";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The uri is not matched here. SQLiteDatabase.insert returns -1 when no row is written,
		// and that -1 then ends the returned URI.
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		changed();
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/** Nothing deletes share rows. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
		changed();
		return n;
	}

	/**
	 * Brings t_trace_downloaded (0) or t_trace_local_id (-1) back to "not downloaded" in the rows
	 * whose stored track is no longer in the local tracks database.
	 */
	public void updateColumns(String column) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = new ContentValues();
		// Only "t_trace_downloaded" gets 0; any other column name is set to -1.
		v.put(column, column.equals("t_trace_downloaded") ? 0 : -1);
		Cursor c = db.query(TABLE, new String[] { "_id", "t_trace_local_id" }, null, null, null, null, null);
		while (c.moveToNext()) {
			// Counts the tracks whose trackid equals this row's t_trace_local_id. A count of 0
			// resets the row by its _id, and one notification follows the whole loop.
			if (DatabaseUtils.queryNumEntries(TrackDBAdapter.getDatabase(), "tracks", "trackid=?",
					new String[] { c.getString(1) }) == 0)
				db.update(TABLE, v, "_id=?", new String[] { c.getString(0) });
		}
		c.close();
		changed();
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}

	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case ROWS:
			return selection;
		case ROW:
			// For share/7 with selection "t_friend_id=?", this gives "(t_friend_id=?) AND
			// (_id=?)", and args appends "7" after the caller's arguments so the placeholders line
			// up.
			return DatabaseUtils.concatenateWhere(selection, "_id=?");
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		// Non-row URIs pass the arguments through unchanged. query and update evaluate where
		// first, so an unknown URI has already thrown.
		return MATCHER.match(uri) != ROW ? selectionArgs
				: DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
	}
}
