/*
 * Shows the name and description dialog and, through a wrapping listener, copies the entered texts
 * back into the object being edited. The package-private show builds the dialog and reports a
 * String[2]. The public show and AddNotesDialog turn that into an edited bookmark or action.
 */
package ralrora.android.bigplanettracks.maps.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.maps.db.GeoBookmark;

public class AddBookmarkDialog {

	public static void show(Context context, final GeoBookmark bookmark, final OnDialogClickListener listener) {
		// An id of 0 means the bookmark is not stored yet, so the dialog is titled for adding
		// rather than updating.
		show(context, bookmark.getId() == 0 ? R.string.ADD_BOOKMARK_TITLE : R.string.UPDATE_BOOKMARK_TITLE,
				bookmark.getName(), bookmark.getDescription(), new OnDialogClickListener() {
					public void onOkClick(Object texts) {
						// Index 0 is the name and index 1 the description, the order in which the
						// inner dialog builds the array.
						bookmark.setName(((String[]) texts)[0]);
						bookmark.setDescription(((String[]) texts)[1]);
						// The caller receives the edited bookmark itself rather than the texts;
						// storing it is left to the caller.
						listener.onOkClick(bookmark);
					}

					public void onCancelClick() {
						listener.onCancelClick();
					}
				});
	}

	/** The name and description dialog of bookmarks and notes; OK hands on the texts as a String[2]. */
	static void show(Context context, int title, String name, String description,
			final OnDialogClickListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		dialog.setContentView(R.layout.addgeobookmark);
		final EditText nameValue = (EditText) dialog.findViewById(R.id.nameValue);
		final EditText descriptionValue = (EditText) dialog.findViewById(R.id.descriptionValue);
		nameValue.setText(name);
		descriptionValue.setText(description);
		dialog.findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons dismiss the dialog before calling the listener, so the dialog is
				// gone whatever the listener does.
				dialog.dismiss();
				listener.onOkClick(new String[] { nameValue.getText().toString(),
						descriptionValue.getText().toString() });
			}
		});
		dialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCancelClick();
			}
		});
		dialog.show();
	}
}
