package ralrora.android.bigplanettracks.maps.ui;

import android.content.Context;

import ralrora.android.bigplanettracks.maps.db.GeoBookmark;

public class AddBookmarkDialog {

	public static void show(Context context, GeoBookmark bookmark, OnDialogClickListener listener) {
	}
}
