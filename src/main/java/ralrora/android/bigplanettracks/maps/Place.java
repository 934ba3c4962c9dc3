package ralrora.android.bigplanettracks.maps;

import android.location.Location;

public class Place {

	private Location location;
	private double lat, lon;
	private int actionType;
	private long actionID;

	public void setLocation(Location location) { this.location = location; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLon() { return lon; }
	public void setLon(double lon) { this.lon = lon; }
	public int getActionType() { return actionType; }
	public void setActionType(int actionType) { this.actionType = actionType; }
	public long getActionID() { return actionID; }
	public void setActionID(long actionID) { this.actionID = actionID; }
}
