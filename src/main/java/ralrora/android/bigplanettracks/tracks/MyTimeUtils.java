/*
 * Converts epoch milliseconds to and from the second-precision GMT stamp stored with each point,
 * and formats a track's start_time as local "yyyy-MM-dd HH:mm" text for display.
 */
package ralrora.android.bigplanettracks.tracks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Point times are stored as GMT strings; a track's start_time is stored in epoch seconds.
 */
public class MyTimeUtils {

	/**
	 * A new formatter on every call, since a SimpleDateFormat holds parse state and must not be
	 * shared between threads; Locale.US keeps the digits ASCII.
	 */
	private static SimpleDateFormat gmtFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f;
	}

	/** Milliseconds of a "yyyy-MM-dd'T'HH:mm:ss'Z'" string, 0 when it does not parse. */
	public static long getGMTTime(String gmtTime) {
		try {
			return gmtFormat().parse(gmtTime).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getGMTTimeString(long millis) {
		return gmtFormat().format(new Date(millis));
	}

	/** Local date and time of a start_time string (epoch seconds); "" when it is not a number. */
	public static String getLocalTimeString(String time) {
		try {
			// Seconds are scaled to milliseconds; text that Long.parseLong rejects ends in the
			// catch.
			return getLocalTimeStringSimple(Long.parseLong(time) * 1000);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static String getLocalTimeStringSimple(long millis) {
		// Formats in the device's default time zone, unlike the GMT methods.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
	}
}
