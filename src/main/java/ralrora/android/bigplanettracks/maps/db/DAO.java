package ralrora.android.bigplanettracks.maps.db;

import android.content.Context;

public class DAO {

	public DAO(Context context) {
	}

	public GeoBookmark getBookmarkByID(long id) {
		return null;
	}

	public void updateGeoBookmark(GeoBookmark bookmark) {
	}

	public void removeGeoBookmark(long id) {
	}

	public void close() {
	}
}
