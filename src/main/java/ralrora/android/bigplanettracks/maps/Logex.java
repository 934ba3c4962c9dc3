package ralrora.android.bigplanettracks.maps;

import android.util.Log;

import ralrora.android.bigplanettracks.BuildConfig;

/**
 * Debug logging that is silent in release builds.
 */
public class Logex {

	public static void message(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
