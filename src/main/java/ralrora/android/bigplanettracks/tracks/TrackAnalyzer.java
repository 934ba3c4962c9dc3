package ralrora.android.bigplanettracks.tracks;

import android.location.Location;

import java.util.ArrayList;

public class TrackAnalyzer {

	public TrackAnalyzer(String name, String description, String startTime,
			ArrayList<Location> locationList, int tid, String source) {
	}

	public long analyzeAndSave() { return 0; }
	public float getAverageSpeed() { return 0; }
	public float getMaximumSpeed() { return 0; }
	public double getMaxAltitude() { return 0; }
}
