/*
 * Builds the app's storage paths once, when the class loads, from the external storage directory.
 */
package ralrora.android.bigplanettracks.maps.storage;

import android.os.Environment;

/**
 * Folders on the external storage: tracks, photos (TRACK_PATH + "photo/"), GPX exports
 * (TRACK_PATH + "export/") and the offset database (OFFSET_PATH).
 */
public class SQLLocalStorage {

	/**
	 * Ends in "/", so file names can be appended without a separator.
	 */
	public static final String TRACK_PATH = Environment.getExternalStorageDirectory() + "/yunyou/";

	public static final String OFFSET_PATH = TRACK_PATH + "offset/";

}
