package ralrora.android.bigplanettracks.tracks.db;

import android.database.Cursor;
import android.location.Location;

public class TrackDBAdapter {

	public TrackDBAdapter open() { return this; }
	public long insertTrack(String name, String description, long startTime, int actionMode, String source) { return 0; }
	public long insertPoint(long trackID, Location location, int actionType, long actionID) { return 0; }
	public void updateTrackStatistics(long trackID, long totalTime, double totalDistance, float averageSpeed,
			float maximumSpeed, double maxAltitude, long points, double firstLatitude, double firstLongitude) { }
	public Cursor getTracks() { return null; }
	public Cursor getTrack(long trackID) { return null; }
	public Cursor getTrackPoints(long trackID) { return null; }
	public boolean deleteTrack(long trackID) { return false; }
	public void updateTrack(long trackID, String name, String description) { }
	public long getTrackTid(long trackID) { return 0; }
	public void insertTrackTid(long trackID, long tid, int privacy) { }
	public void markTrackLoaded(long trackID, boolean loaded) { }
	public int getTrackTprivacy(long trackID) { return 0; }
	public void updateTrackTprivacy(long trackID, int privacy) { }
	public void removeActionMarker(int actionType, long actionID) { }

	public static void setGMTTimeString(Location location, String gmtTime) { }
}
