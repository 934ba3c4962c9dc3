package ralrora.android.bigplanettracks.maps.ralrora;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class ActionNotes {

	public ActionNotes() {
	}

	public ActionNotes(Context context) {
	}

	public ActionBase getActionNotesByID(long id) { return null; }
	public ActionBase getActionPhotoByID(long id) { return null; }
	public Cursor getActionPhotoCursorByTrackID(long trackID) { return null; }
	public ArrayList<Uri> getActionPhotoByTrackID(long trackID) { return new ArrayList<Uri>(); }
	public void updateActionNotes(ActionBase action) { }
	public void updateActionPhoto(ActionBase action) { }
	public void removeActionNotes(long id) { }
	public void removeActionPhoto(long id) { }
	public void close() { }
}
