package ralrora.android.bigplanettracks.tracks.listview;

import android.content.Context;

import java.text.DecimalFormat;

import ralrora.android.bigplanettracks.R;

/**
 * Formats stored values for display: time from ms, distance from m in km, speed from m/s in km/h,
 * altitude in m. The "woUnit" forms go next to a label that names the unit.
 */
public class IconAdapter {

	public static String getTimeString(long millis, Context context) {
		return generateTimeString(millis, context);
	}

	/** For example 3723000 ms gives "1 h 2 min 3 s"; hours are left out below one hour. */
	public static String generateTimeString(long millis, Context context) {
		long s = millis / 1000;
		String text = s >= 3600 ? s / 3600 + " " + context.getString(R.string.hr) + " " : "";
		return text + s / 60 % 60 + " " + context.getString(R.string.minutes) + " " + s % 60 + " "
				+ context.getString(R.string.second);
	}

	public static String generateDistanceString(float meters, Context context) {
		return generateDistanceStringwoUnit(meters, context) + " " + context.getString(R.string.kilometer);
	}

	public static String generateDistanceStringwoUnit(float meters, Context context) {
		return new DecimalFormat("0.00").format(meters / 1000);
	}

	public static String generateSpeedString(float speed, Context context) {
		return generateSpeedStringwoUnit(speed, context) + " " + context.getString(R.string.kmph);
	}

	public static String generateSpeedStringwoUnit(float speed, Context context) {
		return new DecimalFormat("0.0").format(speed * 3.6);
	}

	public static String generateAltitudeString(double meters, Context context) {
		return generateAltitudeStringwoUnit(meters, context) + " " + context.getString(R.string.meter);
	}

	public static String generateAltitudeStringwoUnit(double meters, Context context) {
		return new DecimalFormat("0").format(meters);
	}
}
