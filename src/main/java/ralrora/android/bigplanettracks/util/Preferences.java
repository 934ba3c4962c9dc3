/*
 * Wraps the default SharedPreferences in static typed getters and setters, one pair per setting
 * key. init stores the instance, and every accessor dereferences it, so any call before init
 * throws NullPointerException. Each put opens its own editor and commits at once, so the value is
 * written before the call returns.
 */
package ralrora.android.bigplanettracks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;

import ralrora.android.bigplanettracks.maps.RawTile;

/**
 * The app's settings, kept in the default SharedPreferences. init must run first (TudingerApp).
 */
public class Preferences {

	private static final String NEW_USER = "new_user";
	private static final String GPS_INTERVAL_INDEX = "gps_interval_index";
	private static final String GPS_INTERVAL_VALUE = "gps_interval_value";
	private static final String MODE = "mode";
	private static final String LOGINED = "logined";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String UPLOAD_PRIVACY = "upload_privacy";
	private static final String HOMEVIEW_BAR = "homeview_bar";
	private static final String CURRENT_TRACK_ID = "current_track_id";
	private static final String TILE = "tile";
	private static final String GPS_OFFSET_X = "gps_offset_x";
	private static final String GPS_OFFSET_Y = "gps_offset_y";

	/**
	 * Set only by init; the same instance serves every caller.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		// SharedPreferences throws ClassCastException when a key holds a value of another type, so
		// each key must always be written with one type.
		return prefs.getBoolean(key, defValue);
	}

	public static long getLong(String key) {
		// An absent key reads as 0.
		return prefs.getLong(key, 0);
	}

	public static int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public static void put(String key, boolean value) {
		// commit writes synchronously; its success result is ignored.
		prefs.edit().putBoolean(key, value).commit();
	}

	public static void put(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public static void put(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public static void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public static boolean getIsNewUser() {
		return getBoolean(NEW_USER, true);
	}

	public static void putIsNewUser(boolean isNewUser) {
		put(NEW_USER, isNewUser);
	}

	/** Index into R.array.gpsintervalsel; 0 is the 4 s travel mode. */
	public static int getGPSIntervalIndex() {
		// The index and the interval value are stored under separate keys, and setting one does
		// not update the other.
		return getInt(GPS_INTERVAL_INDEX, 0);
	}

	public static void setGPSIntervalIndex(int index) {
		put(GPS_INTERVAL_INDEX, index);
	}

	/** GPS update interval in milliseconds; 0 asks for every fix. */
	public static int getGPSIntervalValue() {
		// The 4000 ms default matches index 0, the 4 s travel mode.
		return getInt(GPS_INTERVAL_VALUE, 4000);
	}

	public static void setGPSIntervalValue(int value) {
		put(GPS_INTERVAL_VALUE, value);
	}

	/** 1 is the sport mode, anything else the travel mode. */
	public static int getMode() {
		return getInt(MODE, 0);
	}

	public static void setMode(int mode) {
		put(MODE, mode);
	}

	public static boolean isLogined() {
		return getBoolean(LOGINED, false);
	}

	public static void setLogined(boolean logined) {
		put(LOGINED, logined);
	}

	public static String getUsername() {
		return getString(USERNAME, "");
	}

	public static void putUsername(String username) {
		put(USERNAME, username);
	}

	public static String getPassword() {
		return getString(PASSWORD, "");
	}

	public static void putPassword(String password) {
		put(PASSWORD, password);
	}

	/** Position in R.array.location_privacy. */
	public static int getRalroraUploadPrivacy() {
		return getInt(UPLOAD_PRIVACY, 0);
	}

	public static void setRalroraUploadPrivacy(int privacy) {
		put(UPLOAD_PRIVACY, privacy);
	}

	/** The statistic that home bar bar_index shows; bars 0, 1 and 2 start with statistics 0, 1 and 2. */
	public static int getHomeViewBar(int bar_index) {
		// The key is the prefix plus the bar number: bar 1 reads "homeview_bar1" and defaults to
		// statistic 1.
		return getInt(HOMEVIEW_BAR + bar_index, bar_index);
	}

	public static void setHomeViewBar(int bar_index, int stat_index) {
		put(HOMEVIEW_BAR + bar_index, stat_index);
	}

	public static long getCurrentTrackId() {
		// 0 when no track id has been stored.
		return getLong(CURRENT_TRACK_ID);
	}

	public static void putCurrentTrackId(long trackId) {
		put(CURRENT_TRACK_ID, trackId);
	}

	/** The map's last tile and its source, "x,y,z,s". */
	public static RawTile getTile() {
		// Expects four comma-separated integers; the default is x 0, y 0, z 17, s 0. A stored
		// value with fewer parts or non-numeric parts throws.
		String[] v = getString(TILE, "0,0,17,0").split(",");
		return new RawTile(Integer.parseInt(v[0]), Integer.parseInt(v[1]),
				Integer.parseInt(v[2]), Integer.parseInt(v[3]));
	}

	public static void putTile(RawTile tile) {
		// Written in the same x,y,z,s order that getTile reads back.
		put(TILE, tile.x + "," + tile.y + "," + tile.z + "," + tile.s);
	}

	/** Correction of the GPS position in 1e-5 degrees: x for longitude, y for latitude. */
	public static Point getGPSOffset() {
		// Both offsets default to 0, which means no correction.
		return new Point(getInt(GPS_OFFSET_X, 0), getInt(GPS_OFFSET_Y, 0));
	}
}
