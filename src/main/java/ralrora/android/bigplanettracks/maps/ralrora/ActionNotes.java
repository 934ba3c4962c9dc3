/*
 * Keeps a track's notes and photos as rows of the actions table, told apart by the type column, in
 * the database from TrackDBAdapter.getDatabase(). Each public method maps onto the private insert,
 * get, update or remove, and each of these filters on the type, so a note's id never finds a photo
 * and the reverse. Photo inserts and removals also move the owning track's photo count through
 * countPhoto(), which finds the track through the photo's own row.
 */
package ralrora.android.bigplanettracks.maps.ralrora;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.tracks.db.TrackDBAdapter;

/**
 * Notes (type 1) and photos (type 2) of tracks, kept in the tracks database; the track's photo
 * count (tracks.photo) follows photo inserts and removals.
 */
public class ActionNotes {
	/**
	 * Stored in the type column; the SQL in this class also hard-codes 2 for photos.
	 */
	private static final int NOTE = 1, PHOTO = 2;

	public ActionNotes() {
	}

	public ActionNotes(Context context) {
	}

	/** @return the new note's id */
	public long insertActionNotes(long trackID, ActionBase action) {
		return insert(NOTE, trackID, action);
	}

	/** @return the new photo's id */
	public long insertActionPhoto(long trackID, ActionBase action) {
		long id = insert(PHOTO, trackID, action);
		// Runs after the insert, because countPhoto finds the track through the new photo row; a
		// track with photo 3 then has 4.
		countPhoto(id, 1);
		return id;
	}

	public ActionBase getActionNotesByID(long id) {
		return get(NOTE, id);
	}

	public ActionBase getActionPhotoByID(long id) {
		return get(PHOTO, id);
	}

	/** The track's photos in the order taken, on the first row; columns id, uri and name. */
	public Cursor getActionPhotoCursorByTrackID(long trackID) {
		Cursor c = TrackDBAdapter.getDatabase().query("actions", new String[] { "id", "uri", "name" },
				"type=2 AND trackid=?", new String[] { String.valueOf(trackID) }, null, null, "id");
		// Positioned on the first row so callers can read it at once; the caller must close the
		// cursor.
		c.moveToFirst();
		return c;
	}

	public ArrayList<Uri> getActionPhotoByTrackID(long trackID) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		Cursor c = getActionPhotoCursorByTrackID(trackID);
		// Column 1 is uri because of the projection order. With no photos, the cursor is already
		// after the last row, so the list stays empty.
		for (; !c.isAfterLast(); c.moveToNext())
			uris.add(Uri.fromFile(new File(SQLLocalStorage.TRACK_PATH + "photo/" + c.getString(1))));
		c.close();
		return uris;
	}

	public void updateActionNotes(ActionBase action) {
		update(NOTE, action);
	}

	public void updateActionPhoto(ActionBase action) {
		update(PHOTO, action);
	}

	public void removeActionNotes(long id) {
		remove(NOTE, id);
	}

	public void removeActionPhoto(long id) {
		// Must run before the delete: once the row is gone, the subquery finds no trackid and no
		// track's count changes.
		countPhoto(id, -1);
		remove(PHOTO, id);
	}

	/** The database is shared by the whole app and stays open. */
	public void close() {
	}

	private long insert(int type, long trackID, ActionBase action) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("trackid", trackID);
		cv.put("name", action.getName());
		cv.put("description", action.getDescription());
		cv.put("date", action.getDate());
		cv.put("lat", action.getLat());
		cv.put("lon", action.getLon());
		cv.put("speed", action.getSpeed());
		cv.put("altitude", action.getAltitude());
		cv.put("uri", action.getUri());
		// The new row id is also stored in the action, so later updates and removals can address
		// the row.
		action.setId(TrackDBAdapter.getDatabase().insert("actions", null, cv));
		return action.getId();
	}

	private ActionBase get(int type, long id) {
		Cursor c = TrackDBAdapter.getDatabase().query("actions", null, "type=? AND id=?", args(type, id),
				null, null, null);
		// Null when the id is missing or belongs to the other type.
		ActionBase action = c.moveToFirst() ? new ActionBase(c) : null;
		c.close();
		return action;
	}

	private void update(int type, ActionBase action) {
		// Only name and description change; position, date, speed and uri stay as they were
		// inserted.
		ContentValues cv = new ContentValues();
		cv.put("name", action.getName());
		cv.put("description", action.getDescription());
		TrackDBAdapter.getDatabase().update("actions", cv, "type=? AND id=?", args(type, action.getId()));
	}

	private void remove(int type, long id) {
		TrackDBAdapter.getDatabase().delete("actions", "type=? AND id=?", args(type, id));
	}

	private void countPhoto(long photoID, int change) {
		// The change comes from the callers as +1 or -1 and is bound as an argument. The WHERE
		// clause picks the track that owns the photo row.
		TrackDBAdapter.getDatabase().execSQL("UPDATE tracks SET photo=photo+? WHERE trackid="
				+ "(SELECT trackid FROM actions WHERE type=2 AND id=?)", new Object[] { change, photoID });
	}

	private static String[] args(int type, long id) {
		return new String[] { String.valueOf(type), String.valueOf(id) };
	}
}
