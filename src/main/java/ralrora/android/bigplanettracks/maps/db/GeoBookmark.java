/*
 * Holds one bookmark's id, name, description and coordinates for DAO and AddBookmarkDialog. An id
 * of 0 marks a bookmark not yet stored, and the dialog then shows its add title.
 */
package ralrora.android.bigplanettracks.maps.db;

public class GeoBookmark {

	private long id;
	/**
	 * Starts empty rather than null, so a new bookmark's dialog shows blank fields.
	 */
	private String name = "";
	private String description = "";
	private double lat, lon;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLon() { return lon; }
	public void setLon(double lon) { this.lon = lon; }
}
