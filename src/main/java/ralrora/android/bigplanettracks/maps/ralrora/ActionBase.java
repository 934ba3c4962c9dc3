package ralrora.android.bigplanettracks.maps.ralrora;

public class ActionBase {

	private long id;
	private String name = "";
	private String description = "";
	private long date;
	private double lat, lon, altitude;
	private float speed;
	private String uri;

	public long getId() { return id; }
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
}
