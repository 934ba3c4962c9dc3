package ralrora.android.bigplanettracks.tracks.listview;

import android.content.Context;

public class IconAdapter {

	public static String getTimeString(long millis, Context context) { return ""; }
	public static String generateTimeString(long millis, Context context) { return ""; }
	public static String generateDistanceString(float meters, Context context) { return ""; }
	public static String generateDistanceStringwoUnit(float meters, Context context) { return ""; }
	public static String generateSpeedString(float speed, Context context) { return ""; }
	public static String generateSpeedStringwoUnit(float speed, Context context) { return ""; }
	public static String generateAltitudeString(double meters, Context context) { return ""; }
	public static String generateAltitudeStringwoUnit(double meters, Context context) { return ""; }
}
