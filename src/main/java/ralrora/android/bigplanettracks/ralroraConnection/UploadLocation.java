/*
 * Posts the device's current location, with optional notes and one photo, to a remote server on a
 * background thread, and reports the outcome to a UI Handler as a Message code.
 * uploadLocationSimple starts the upload at once. uploadLocation first shows a dialog where the
 * user can edit notes, pick a photo or confirm; confirming starts the same thread behind a
 * cancellable progress dialog. The photo file name, its description and the notes live in static
 * fields shared by all instances. They are set through the setters and cleared on cancel or on a
 * successful upload. Both entry points require Preferences.isLogined(); otherwise a NEED_LOGIN
 * toast appears.
 */
package ralrora.android.bigplanettracks.ralroraConnection;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.imageupload.ImageUploaderActivity;
import ralrora.android.bigplanettracks.maps.Logex;
import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.maps.ralrora.InfoWindow;
import ralrora.android.bigplanettracks.tracks.writer.GpxTrackWriterEx;
import ralrora.android.bigplanettracks.util.Preferences;

public class UploadLocation {

	/**
	 * Result codes placed in Message.what for viewhandler; showRcDialog maps each of them to a
	 * toast text.
	 */
	public static final int NEED_LOGIN = 109;
	public static final int UPLOAD_INTERRUPTED = 106;
	public static final int UNKNOWN_ERROR = 107;
	public static final int UPLOAD_DONE_WITH_SUCCESS = 100;
	/**
	 * An upload counts as successful only if the server's response text contains this substring.
	 */
	private static final String UPLOAD_SUCCESS_TEXT = "uploaddonesuccess";

	private Context context;
	/**
	 * Set by the entry points before the thread starts; if it is still null, the thread's
	 * getLatitude call throws, and the generic catch reports UNKNOWN_ERROR.
	 */
	private Location clocation;
	private Handler viewhandler;
	/**
	 * Static, so values survive across instances: a photo name set on one instance is uploaded by
	 * the next. An empty string means absent.
	 */
	private static String imguristr = "", imgdesc = "", anotes = "";
	private ProgressDialog pdialog;

	public UploadLocation(Context c, Handler hd) {
		this.context = c;
		this.clocation = null;
		this.viewhandler = hd;
	}

	/**
	 * Uploads at once without the dialog; no progress dialog is created, so this upload cannot be
	 * cancelled from the UI.
	 */
	public void uploadLocationSimple(Location loc) {
		if (Preferences.isLogined()) {
			this.clocation = loc;
			myThread mt = new myThread();
			mt.setName("upload location thread");
			mt.start();
		} else {
			showRcDialog(NEED_LOGIN);
		}
	}

	/**
	 * Only shows the edit dialog; the upload starts when the user taps confirm.
	 */
	public void uploadLocation(Location loc) {
		if (Preferences.isLogined()) {
			this.clocation = loc;
			addActions();
		} else {
			showRcDialog(NEED_LOGIN);
		}
	}

	public void setImgUriStr(String uristring) {
		imguristr = uristring;
	}

	public void resetImgUriStr() {
		imguristr = "";
	}

	public void setImgDesc(String photodesc) {
		imgdesc = photodesc;
	}

	public void resetImgDesc() {
		imgdesc = "";
	}

	public void setNotes(String notes) {
		anotes = notes;
	}

	public void resetNotes() {
		anotes = "";
	}

	/**
	 * Starts ImageUploaderActivity for a result with request code
	 * BigPlanet.ActionPhotoUploadingWithLoc; context must be an Activity or the cast throws
	 * ClassCastException.
	 */
	private void addImage() {
		Intent intent = new Intent(context, ImageUploaderActivity.class);
		Activity act = (Activity) context;
		act.startActivityForResult(intent,
				BigPlanet.ActionPhotoUploadingWithLoc);
	}

	/**
	 * Builds the dialog from the uploadlocation layout and prefills it from the static fields:
	 * when a photo is set, a thumbnail from TRACK_PATH/photo/thumbnail/thumbnail<name> and the
	 * description; the saved notes in either case.
	 */
	private void addActions() {
		final Dialog dl = new Dialog(context);
		View v = View.inflate(context, R.layout.uploadlocation, null);
		Logex.message("UPLOAD", "imguristr is " + imguristr + " imgdesc "
				+ imgdesc);

		if (imguristr != "") {
			ImageView iv;

			/* Take care of the photo: */
			iv = (ImageView) v.findViewById(R.id.uploadlocation_photopreview);
			Bitmap smallphoto = InfoWindow.getBitmapFromLocalPath(
					SQLLocalStorage.TRACK_PATH + "photo/thumbnail/thumbnail"
							+ imguristr, 1);
			iv.setImageBitmap(smallphoto);

			if (imgdesc != "") {
				TextView tvpd = (TextView) v
						.findViewById(R.id.uploadlocation_takephoto);
				tvpd.setText(context.getString(R.string.PREVIEW) + ": "
						+ imgdesc);
				Logex.message("UPLOAD",
						context.getString(R.string.PREVIEW) + ": " + imgdesc);
			}
			ImageButton updateImgBtn = (ImageButton) v
					.findViewById(R.id.uploadlocation_addphotobtn);
			// Once a photo is attached the add-photo button is hidden, so each upload carries at
			// most one photo.
			updateImgBtn.setVisibility(View.GONE);
		}
		if (anotes != "") {
			TextView tv = (TextView) v
					.findViewById(R.id.uploadlocation_notesvalue);
			tv.setText(anotes);
		}

		/* Add photo: */
		ImageButton updateImgBtn = (ImageButton) v
				.findViewById(R.id.uploadlocation_addphotobtn);
		updateImgBtn.setEnabled(true);
		// Setting an OnClickListener on a View makes it clickable again, so this call does not
		// block taps.
		updateImgBtn.setClickable(false);

		updateImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving for the photo activity does not copy the typed notes into anotes; only
				// the confirm button does that.
				if (dl != null)
					dl.dismiss();
				addImage();
			}
		});
		/* OK: */
		final TextView tv = (TextView) v
				.findViewById(R.id.uploadlocation_notesvalue);
		Button confirmBtn = (Button) v.findViewById(R.id.confirmRalroraBtn);
		confirmBtn.setEnabled(true);
		confirmBtn.setClickable(false);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Commit information with the HTTP: check return value:
				anotes = tv.getText().toString();
				if (dl != null)
					dl.dismiss();

				// Declared final so that the progress dialog's cancel listener can reach its
				// stopped flag.
				final myThread mt = new myThread();
				pdialog = ProgressDialog.show(context,
						context.getString(R.string.UPLOAD_LOCATION), "", true,
						true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling only raises the flag and does not abort the request;
								// after the post returns, the thread reports UPLOAD_INTERRUPTED
								// and keeps the shared fields.
								mt.stopped = true;
							}
						});
				mt.setName("upload location thread");
				mt.start();
			}
		});
		/* Cancel operation over the uploading location */
		Button cancelBtn = (Button) v.findViewById(R.id.cancelRalroraBtn);
		cancelBtn.setEnabled(true);
		cancelBtn.setClickable(false);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the shared photo, description and notes, so the next dialog opens empty.
				resetImgDesc();
				resetImgUriStr();
				resetNotes();
				if (dl != null)
					dl.dismiss();
			}
		});
		dl.setTitle(R.string.UPDATE_MYLOCATION);
		// Touches outside do not close the dialog, but the back key does; that path leaves the
		// shared fields untouched.
		dl.setCanceledOnTouchOutside(false);
		dl.setCancelable(true);
		dl.setContentView(v);
		dl.show();
	}

	/**
	 * In this class it is called only with NEED_LOGIN; the thread sends its codes to viewhandler
	 * instead.
	 */
	private void showRcDialog(int rc) {
		Logex.message("CONN", "showRC: " + rc);
		switch (rc) {
		case UploadLocation.UPLOAD_DONE_WITH_SUCCESS:
			Toast.makeText(context, context.getString(R.string.SUBMIT_SUCCESS),
					Toast.LENGTH_LONG).show();
			break;
		case UploadLocation.UPLOAD_INTERRUPTED:
			Toast.makeText(context,
					context.getString(R.string.UPLOAD_INTERRUPTED),
					Toast.LENGTH_LONG).show();
			break;
		case UploadLocation.UNKNOWN_ERROR:
			Toast.makeText(
					context,
					context.getString(R.string.unknown_error) + " !",
					Toast.LENGTH_LONG).show();
			break;
		case UploadLocation.NEED_LOGIN:
			Toast.makeText(context, context.getString(R.string.NEED_LOGIN),
					Toast.LENGTH_LONG).show();
			break;
		// Any other code gets the generic unknown-error text without the trailing " !".
		default: /* Unhandled case: */
			Toast.makeText(context, context.getString(R.string.unknown_error),
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	/* Uploading information thread: */
	class myThread extends Thread {
		/**
		 * Volatile because the UI thread writes it from the cancel listener while this worker
		 * thread reads it.
		 */
		public volatile boolean stopped = false;

		/**
		 * Builds form parameters from the shared fields and Preferences, and posts them through
		 * BaseConnection.postToRalrora, adding the photo as a file part when one is set. It then
		 * sends exactly one Message to viewhandler, and in all cases dismisses the progress
		 * dialog.
		 */
		@Override
		public void run() {
			Message msg;
			try {
				Logex.message("CONN", "Connecting ...");
				/* Set HTTP parameters: */
				Map<String, String> params = new HashMap<String, String>();
				params.put("do", "updatelocation");
				params.put("notes", anotes);
				int privacy = Preferences.getRalroraUploadPrivacy();
				// Privacy value 2 is sent as 3; every other value is sent unchanged, e.g. 0 gives
				// "0" and 2 gives "3".
				if (privacy == 2)
					privacy = 3;
				params.put("priv", "" + privacy);
				params.put("username", Preferences.getUsername());
				params.put("password", Preferences.getPassword());

				// Numbers become strings by concatenation, e.g. latitude 31.2 gives "31.2".
				params.put("lat", "" + clocation.getLatitude());
				params.put("lon", "" + clocation.getLongitude());
				params.put("acc", "" + clocation.getAccuracy());
				params.put("alt", "" + clocation.getAltitude());

				Map<String, File> files = new HashMap<String, File>();
				if (imguristr != "") {
					// Keyed by the file name and read from TRACK_PATH/photo/<name>, while the
					// dialog preview reads photo/thumbnail/thumbnail<name>.
					files.put(
							imguristr,
							new File(SQLLocalStorage.TRACK_PATH + "photo/"
									+ imguristr));
					if (imgdesc != "")
						params.put("imgdesc", imgdesc);
				}
				// Logs the stored privacy value, not the remapped one placed in params.
				Logex.message("CONN", "lat: " + params.get("lat")
						+ " lon: " + params.get("lon") + " username: "
						+ Preferences.getUsername() + " priv: "
						+ Preferences.getRalroraUploadPrivacy());

				String postUrl = "https://upload.example/gmap_uploadlocation.php";

				String rc;
				// Passes null rather than an empty map when no photo is attached.
				if (files.size() > 0) {
					rc = BaseConnection.postToRalrora(postUrl, params, files);
				} else {
					rc = BaseConnection.postToRalrora(postUrl, params, null);
				}

				/* Return post message: */
				Logex.message("CONN", "RC:" + rc);
				msg = new Message();
				// The stop flag takes precedence over the response: a cancelled upload is reported
				// as interrupted even if the server accepted it.
				if (stopped) {
					Logex.message("CONN", "Thread stopped.");
					msg.what = UPLOAD_INTERRUPTED;
					viewhandler.sendMessage(msg);
				} else if (!rc.contains(UPLOAD_SUCCESS_TEXT)) {
					Logex.message("CONN", "Unknown return error with stopped");
					msg.what = UNKNOWN_ERROR;
					viewhandler.sendMessage(msg);
				} else {
					Logex.message("CONN", "submit successfully!");
					msg.what = UPLOAD_DONE_WITH_SUCCESS;
					// The shared fields are cleared only on success, so after an error or an
					// interruption the next dialog is prefilled for a retry.
					resetImgDesc();
					resetImgUriStr();
					resetNotes();
					viewhandler.sendMessage(msg);
				}
			} catch (SocketException se) {
				// SocketTimeoutException is not a subclass of SocketException, so each of these
				// catches sees only its own case.
				msg = new Message();
				msg.what = GpxTrackWriterEx.SOCKETEXCEPTION;
				viewhandler.sendMessage(msg);
				Logex.message("UPLOAD",
						"Exception happened with message: " + se.getMessage());
				se.printStackTrace();
			} catch (SocketTimeoutException ste) {
				msg = new Message();
				msg.what = GpxTrackWriterEx.UPLOAD_DATA_TIMEOUT;
				viewhandler.sendMessage(msg);
				ste.printStackTrace();
			} catch (Exception ex) {
				msg = new Message();
				msg.what = UNKNOWN_ERROR;
				viewhandler.sendMessage(msg);
				ex.printStackTrace();
			} finally {
				// Null when this instance never showed the progress dialog.
				if (pdialog != null) {
					pdialog.dismiss();
				}
			}
		}
	}
}
