/*
 * Turns a list of fixes into a stored track. analyzeAndSave makes one pass that sums leg
 * distances, fills in missing speeds and keeps the maximum speed and altitude. It then writes the
 * track row, every point, the statistics and the tid through TrackDBAdapter. The getters hold 0
 * until analyzeAndSave has run.
 */
package ralrora.android.bigplanettracks.tracks;

import android.location.Location;

import java.util.ArrayList;

import ralrora.android.bigplanettracks.tracks.db.TrackDBAdapter;

/**
 * Computes a track's statistics from its points and stores the track, its points and its server
 * tid. A point without a speed gets the speed of the leg that ends at it.
 */
public class TrackAnalyzer {
	private String name, description, source;
	private long startTime;
	private ArrayList<Location> locationList;
	private int tid;
	private long totalTime;
	private double totalDistance, maxAltitude;
	private float averageSpeed, maximumSpeed;

	/** @param startTime the start in epoch milliseconds, as a string */
	public TrackAnalyzer(String name, String description, String startTime,
			ArrayList<Location> locationList, int tid, String source) {
		this.name = name;
		this.description = description;
		this.startTime = Long.parseLong(startTime);
		this.locationList = locationList;
		this.tid = tid;
		this.source = source;
	}

	/** @return the local id of the stored track */
	public long analyzeAndSave() {
		Location prev = null;
		for (Location l : locationList) {
			if (prev != null) {
				float leg = prev.distanceTo(l);
				long dt = l.getTime() - prev.getTime();
				totalDistance += leg;
				// Metres over milliseconds, scaled to m/s: a 20 m leg over 4000 ms gives 5 m/s. A
				// leg with dt of 0 or less leaves the point without a speed.
				if (!l.hasSpeed() && dt > 0)
					l.setSpeed(leg * 1000 / dt);
			}
			// Runs after the fill-in, so computed speeds count towards the maximum.
			maximumSpeed = Math.max(maximumSpeed, l.getSpeed());
			// The first point sets the altitude outright, so a track lying wholly below sea level
			// keeps a negative maximum.
			maxAltitude = prev == null ? l.getAltitude() : Math.max(maxAltitude, l.getAltitude());
			prev = l;
		}
		// An empty list falls back to a blank Location, so the track is stored with 0 points, 0
		// time and a first position of 0, 0.
		Location first = locationList.isEmpty() ? new Location("") : locationList.get(0);
		if (prev != null)
			totalTime = prev.getTime() - first.getTime();
		// For example, 1000 m over 200000 ms gives 5 m/s; a total time of 0 leaves the average at
		// 0.
		if (totalTime > 0)
			averageSpeed = (float) (totalDistance * 1000 / totalTime);
		TrackDBAdapter db = new TrackDBAdapter().open();
		// The tracks table stores start_time in seconds, so the constructor's milliseconds are
		// divided here.
		long trackID = db.insertTrack(name, description, startTime / 1000, 0, source);
		for (Location l : locationList)
			db.insertPoint(trackID, l, 0, 0);
		db.updateTrackStatistics(trackID, totalTime, Math.round(totalDistance), averageSpeed, maximumSpeed, maxAltitude,
				locationList.size(), first.getLatitude(), first.getLongitude());
		db.insertTrackTid(trackID, tid, 0);
		return trackID;
	}

	/** m/s */
	public float getAverageSpeed() { return averageSpeed; }
	/** m/s */
	public float getMaximumSpeed() { return maximumSpeed; }
	/** m */
	public double getMaxAltitude() { return maxAltitude; }
}
