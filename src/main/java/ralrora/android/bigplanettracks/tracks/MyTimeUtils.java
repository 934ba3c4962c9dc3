package ralrora.android.bigplanettracks.tracks;

public class MyTimeUtils {

	public static long getGMTTime(String gmtTime) { return 0; }

	public static String getLocalTimeString(String time) { return ""; }

	public static String getLocalTimeStringSimple(long millis) { return ""; }
}
