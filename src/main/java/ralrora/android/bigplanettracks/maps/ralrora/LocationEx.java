/*
 * A Location that also carries an action type and an action ID, both 0 until set, alongside a
 * position copied from another Location or created for a provider.
 */
package ralrora.android.bigplanettracks.maps.ralrora;

import android.location.Location;

public class LocationEx extends Location {
	private int actionType = 0;
	private long actionID = 0;
	
	public LocationEx(Location location) {
		super(location);
	}

	public LocationEx(String provider) {
		super(provider);
	}
	
	public void setActionType(int type) {
		this.actionType = type;
	}
	
	public void setActionID(long id) {
		this.actionID = id;
	}
	
	public int getActionType(){
		return actionType;
	}
	
	public long getActionID(){
		return actionID;
	}
	

}
