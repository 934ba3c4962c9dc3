package ralrora.android.bigplanettracks.maps;

import android.app.Activity;

public class StatsUtilities {

	private Activity activity;

	public StatsUtilities(Activity activity) {
		this.activity = activity;
	}

	public void setDistance(int id, double meters) {
	}

	public void setSpeed(int id, double kmph) {
	}

	public void setAltitude(int id, double meters) {
	}
}
