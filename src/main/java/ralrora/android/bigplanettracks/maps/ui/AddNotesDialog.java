package ralrora.android.bigplanettracks.maps.ui;

import android.content.Context;

import ralrora.android.bigplanettracks.maps.ralrora.ActionBase;

public class AddNotesDialog {

	public static void show(Context context, ActionBase action, OnDialogClickListener listener) {
	}
}
