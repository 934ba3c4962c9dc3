package ralrora.android.bigplanettracks.maps;

import android.app.Activity;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Writes a number into the activity's TextView with the given id, in the unit the caller chose
 * (the view next to it names that unit).
 */
public class StatsUtilities {

	private Activity activity;

	public StatsUtilities(Activity activity) {
		this.activity = activity;
	}

	/** In metres or kilometres, up to two decimals. */
	public void setDistance(int id, double distance) {
		set(id, "0.##", distance);
	}

	public void setSpeed(int id, double kmph) {
		set(id, "0.0", kmph);
	}

	public void setAltitude(int id, double meters) {
		set(id, "0", meters);
	}

	private void set(int id, String pattern, double value) {
		TextView tv = (TextView) activity.findViewById(id);
		if (tv != null)
			tv.setText(new DecimalFormat(pattern).format(value));
	}
}
