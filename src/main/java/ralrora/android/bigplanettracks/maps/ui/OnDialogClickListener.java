/*
 * Receives a dialog's outcome. onOkClick gets a String[2] from the inner dialog, or the edited
 * object from the wrappers.
 */
package ralrora.android.bigplanettracks.maps.ui;

public interface OnDialogClickListener {

	void onOkClick(Object obj);

	void onCancelClick();
}
