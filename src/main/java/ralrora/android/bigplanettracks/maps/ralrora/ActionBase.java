/*
 * Holds one note or photo for ActionNotes and AddNotesDialog. It is built either from a GPS fix
 * before it is stored, or from a row of the actions table when read back.
 */
package ralrora.android.bigplanettracks.maps.ralrora;

import android.database.Cursor;
import android.location.Location;

/**
 * A note or photo of a track: date in ms, position, speed (m/s), altitude (m); uri is the photo's
 * file name under SQLLocalStorage.TRACK_PATH + "photo/".
 */
public class ActionBase {

	private long id;
	private String name = "";
	private String description = "";
	private long date;
	private double lat, lon, altitude;
	private float speed;
	private String uri;

	/**
	 * id stays 0 until ActionNotes stores the action, and uri stays null until setUri is called.
	 * AddNotesDialog tests for id 0 to pick its add title.
	 */
	public ActionBase(Location location) {
		date = location.getTime();
		lat = location.getLatitude();
		lon = location.getLongitude();
		altitude = location.getAltitude();
		speed = location.getSpeed();
	}

	/**
	 * Needs every column named below in the cursor's current row, so ActionNotes queries with all
	 * columns.
	 */
	ActionBase(Cursor c) {
		id = c.getLong(c.getColumnIndexOrThrow("id"));
		name = c.getString(c.getColumnIndexOrThrow("name"));
		description = c.getString(c.getColumnIndexOrThrow("description"));
		date = c.getLong(c.getColumnIndexOrThrow("date"));
		lat = c.getDouble(c.getColumnIndexOrThrow("lat"));
		lon = c.getDouble(c.getColumnIndexOrThrow("lon"));
		altitude = c.getDouble(c.getColumnIndexOrThrow("altitude"));
		speed = c.getFloat(c.getColumnIndexOrThrow("speed"));
		uri = c.getString(c.getColumnIndexOrThrow("uri"));
	}

	public long getId() { return id; }
	/**
	 * Package-private so that only ActionNotes' insert sets it.
	 */
	void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public long getDate() { return date; }
	public double getLat() { return lat; }
	public double getLon() { return lon; }
	public double getAltitude() { return altitude; }
	public float getSpeed() { return speed; }
	public String getUri() { return uri; }
	public void setUri(String uri) { this.uri = uri; }
}
