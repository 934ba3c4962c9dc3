/*
 * Stores map bookmarks as rows of the bookmarks table in the database from
 * TrackDBAdapter.getDatabase(). values() turns a GeoBookmark into a row for writes, and read()
 * turns query rows back into GeoBookmark objects. Every method fetches the database on each call,
 * so nothing is held between calls, and the constructor and close() do nothing. Ids come from the
 * database on insert and then address the row in later updates and removals.
 */
package ralrora.android.bigplanettracks.maps.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import ralrora.android.bigplanettracks.tracks.db.TrackDBAdapter;

/**
 * Bookmarks, kept in the tracks database.
 */
public class DAO {

	public DAO(Context context) {
	}

	/** Stores the bookmark, sets its id and returns it. */
	public long insertGeoBookmark(GeoBookmark bookmark) {
		// values() leaves out id, so the database picks it. SQLiteDatabase.insert returns -1 on
		// error, and that value is then stored as the bookmark's id.
		bookmark.setId(TrackDBAdapter.getDatabase().insert("bookmarks", null, values(bookmark)));
		return bookmark.getId();
	}

	public ArrayList<GeoBookmark> getBookmarks() {
		return read(null, null);
	}

	public GeoBookmark getBookmarkByID(long id) {
		ArrayList<GeoBookmark> list = read("id=?", new String[] { String.valueOf(id) });
		// Null when no row has this id.
		return list.isEmpty() ? null : list.get(0);
	}

	public void updateGeoBookmark(GeoBookmark bookmark) {
		TrackDBAdapter.getDatabase().update("bookmarks", values(bookmark), "id=?",
				new String[] { String.valueOf(bookmark.getId()) });
	}

	public void removeGeoBookmark(long id) {
		TrackDBAdapter.getDatabase().delete("bookmarks", "id=?", new String[] { String.valueOf(id) });
	}

	/** The database is shared by the whole app and stays open. */
	public void close() {
	}

	/**
	 * id is never written, so an update keeps the row's id and an insert gets a new one.
	 */
	private static ContentValues values(GeoBookmark bookmark) {
		ContentValues cv = new ContentValues();
		cv.put("name", bookmark.getName());
		cv.put("description", bookmark.getDescription());
		cv.put("lat", bookmark.getLat());
		cv.put("lon", bookmark.getLon());
		return cv;
	}

	private static ArrayList<GeoBookmark> read(String where, String[] args) {
		ArrayList<GeoBookmark> list = new ArrayList<GeoBookmark>();
		// A null where with null args returns every row; rows come in ascending id order.
		Cursor c = TrackDBAdapter.getDatabase().query("bookmarks", null, where, args, null, null, "id");
		while (c.moveToNext()) {
			GeoBookmark b = new GeoBookmark();
			b.setId(c.getLong(c.getColumnIndexOrThrow("id")));
			b.setName(c.getString(c.getColumnIndexOrThrow("name")));
			b.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
			b.setLat(c.getDouble(c.getColumnIndexOrThrow("lat")));
			b.setLon(c.getDouble(c.getColumnIndexOrThrow("lon")));
			list.add(b);
		}
		c.close();
		return list;
	}
}
