/*
 * Reuses AddBookmarkDialog's dialog for a note or photo, with the title chosen by whether the
 * action has an id yet. On OK it hands the edited ActionBase to the listener.
 */
package ralrora.android.bigplanettracks.maps.ui;

import android.content.Context;

import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.maps.ralrora.ActionBase;

public class AddNotesDialog {

	public static void show(Context context, final ActionBase action, final OnDialogClickListener listener) {
		AddBookmarkDialog.show(context, action.getId() == 0 ? R.string.ADD_ACTIONNOTES_TITLE
				: R.string.UPDATE_ACTIONNOTES_TITLE, action.getName(), action.getDescription(),
				new OnDialogClickListener() {
					public void onOkClick(Object texts) {
						// Writes the texts into the action; storing it is left to the listener.
						action.setName(((String[]) texts)[0]);
						action.setDescription(((String[]) texts)[1]);
						listener.onOkClick(action);
					}

					public void onCancelClick() {
						listener.onCancelClick();
					}
				});
	}
}
