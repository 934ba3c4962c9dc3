/*
 * Exports one stored track as a GPX file and can then post that file, with any attached photos, to
 * a remote upload endpoint, reporting the outcome on a Handler. Callers set the handler, the track
 * ID and optionally the upload flag, then call saveToFile, which starts a worker thread that reads
 * these fields. The thread loads the track header and points from the database, builds LocationEx
 * objects, writes each through GpxFileEx with note or photo metadata, and closes the file. If
 * uploading, it posts form fields plus files and sorts the response text into one of the status
 * codes below.
 */
package ralrora.android.bigplanettracks.tracks.writer;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.maps.ralrora.ActionBase;
import ralrora.android.bigplanettracks.maps.ralrora.ActionNotes;
import ralrora.android.bigplanettracks.maps.ralrora.LocationEx;
import ralrora.android.bigplanettracks.tracks.TrackTabViewActivity;
import ralrora.android.bigplanettracks.tracks.db.TrackDBAdapter;
import ralrora.android.bigplanettracks.ralroraConnection.BaseConnection;
import ralrora.android.bigplanettracks.util.Preferences;

public class GpxTrackWriterEx {
	/**
	 * Status codes sent as Message.what to the handler; EXPORT_SUCCESS and EXPORT_FAIL are also
	 * reused as arg1 to give the overall result.
	 */
	public static final int EXPORT_FAIL = 0;
	public static final int EXPORT_SUCCESS = 1;
	public static final int UPLOAD_FAIL_UNKNOWN_ERROR = 2;
	public static final int UPLOAD_SUCCESS = 3;
	public static final int UPLOAD_FAIL_DUE_TO_TIMESTAMP_ERROR = 4;
	public static final int UPLOAD_CONNECT_TIMEOUT = 5;
	public static final int UPLOAD_DATA_TIMEOUT = 6;
	public static final int ILLEGAL_TRACKID = 7;
	public static final int LOGIN_FAIL = 8;
	public static final int NEEDLOGIN = 9;
	public static final int EXCEPTION_UNKNOWN = 10;
	public static final int UPLOAD_FAIL_CONNECTION_ERROR = 11;
	public static final int SOCKETEXCEPTION = 12;
	private ArrayList<LocationEx> locationListEx = null;
	private GpxFileEx gpxFileEx = null;
	private long trackID = 0;
	private Handler trackListViewHandler = null;
	private boolean toRalrora = false;
	/**
	 * Markers searched for in the server response; the text after the last marker carries the
	 * remote track ID.
	 */
	private static final String UPLOAD_SUCCESS_TEXT = "GpxSuccess";
	private static final String UPLOAD_TIMESTAMP_ERROR_TEXT = "GpxTimeStampError";

	public void setHandler(final Handler trackListViewHandler) {
		this.trackListViewHandler = trackListViewHandler;
	}

	public void setTrackID(final long trackID) {
		this.trackID = trackID;
	}

	/**
	 * There is no way to clear this flag, so once set, every later saveToFile on this instance
	 * also uploads.
	 */
	public void setUpLoadtoRalrora() {
		toRalrora = true;
	}

	/**
	 * Returns at once; results arrive only as handler messages, so the handler and track ID must
	 * be set beforehand.
	 */
	public void saveToFile() {
		myThread exportThread = new myThread();
		exportThread.setName("Upload Thread");
		exportThread.start();
	}

	class myThread extends Thread {
		public void run() {
			// A track ID of zero or less skips all database work and reports ILLEGAL_TRACKID.
			if (trackID > 0) {
				try {
					final Cursor myCursor = BigPlanet.DBAdapter
							.getTrack(trackID);
					// The header cursor is read without moving it, so getTrack is expected to
					// return it positioned on the track's row.
					String trackName = myCursor.getString(myCursor
							.getColumnIndexOrThrow("name"));
					final String trackDescription = myCursor.getString(myCursor
							.getColumnIndexOrThrow("description"));
					myCursor.close();

					// An empty name is replaced so the GPX file and the upload always carry a
					// non-empty track name.
					if (trackName.equals("")) {
						trackName = "New_uploaded_track_from_android";
					}
					locationListEx = new ArrayList<LocationEx>();
					final Cursor c = BigPlanet.DBAdapter
							.getTrackPoints(trackID);
					// Each pass reads the current row and then advances, getCount times in all, so
					// the cursor must start on its first row; an empty track yields an empty list
					// and a GPX file with no points.
					for (int i = 0; i < c.getCount(); i++) {
						final double latitude = c.getDouble(c
								.getColumnIndexOrThrow("latitude"));
						final double longitude = c.getDouble(c
								.getColumnIndexOrThrow("longitude"));
						final String strGMTTime = c.getString(c
								.getColumnIndexOrThrow("time"));
						final double altitude = c.getDouble(c
								.getColumnIndexOrThrow("altitude"));
						final float speed = c.getFloat(c
								.getColumnIndexOrThrow("speed"));
						final int actionType = c.getInt(c
								.getColumnIndexOrThrow("action_type"));
						final long actionID = c.getLong(c
								.getColumnIndexOrThrow("action_id"));
						final LocationEx location = new LocationEx("");
						location.setLatitude(latitude);
						location.setLongitude(longitude);
						location.setAltitude(altitude);
						location.setSpeed(speed);
						location.setActionType(actionType);
						location.setActionID(actionID);
						// The stored time string is parsed into the location by the adapter rather
						// than set directly.
						TrackDBAdapter.setGMTTimeString(location, strGMTTime);
						locationListEx.add(location);
						c.moveToNext();
					}
					c.close();
					Log.i("Message", "Generate GPX File...");
					// Keys are form field names for the upload: each photo is keyed by its URI,
					// and the GPX file is added under gpxfile later.
					Map<String, File> files = new HashMap<String, File>();// gpx and photos for ralrora
					gpxFileEx = new GpxFileEx(trackName, trackDescription);
					final ActionNotes actionN = new ActionNotes();
					for (final LocationEx loc : locationListEx) {
						// Action type 1 writes the point with the note's name and description
						// joined with no separator; null parts become empty strings.
						if (loc.getActionType() == 1) {// note
							ActionBase actionNo = actionN
									.getActionNotesByID(loc.getActionID());
							String desc = "";
							desc += (actionNo.getName() != null ? actionNo
									.getName() : "");
							desc += (actionNo.getDescription() != null ? actionNo
									.getDescription() : "");
							gpxFileEx.saveLocation(loc, 1, desc, "");

						} else if (loc.getActionType() == 2) {// photo
							ActionBase actionPh = actionN
									.getActionPhotoByID(loc.getActionID());
							String desc = "";
							desc += (actionPh.getName() != null ? actionPh
									.getName() : "");
							desc += (actionPh.getDescription() != null ? actionPh
									.getDescription() : "");
							gpxFileEx.saveLocation(loc, 2, desc,
									actionPh.getUri());
							files.put(
									actionPh.getUri(),
									new File(SQLLocalStorage.TRACK_PATH
											+ "photo/" + actionPh.getUri()));
						} else {
							// Any other action type is written as a plain track point.
							gpxFileEx.saveLocation(loc);
						}
					}
					actionN.close();
					// The file is closed before any upload so the file handle sent below holds the
					// finished GPX.
					gpxFileEx.closeFile();
					Log.i("Message",
							"Finish...the GPX file exists in the directory: "
									+ SQLLocalStorage.TRACK_PATH + "export/");
					if (toRalrora == true) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("do", "loadgpx");
						params.put("username",
								Preferences.getUsername());
						params.put("password",
								Preferences.getPassword());
						params.put("tname",
								trackName);
						params.put("tdesc",
								trackDescription);
						// A stored privacy value of 2 is sent as 3; every other value is sent
						// unchanged, and this mapped value is also what gets stored with the
						// remote ID.
						int privacy = Preferences.getRalroraUploadPrivacy();
						if (privacy == 2) {
							privacy = 3;
						}
						params.put("priv",
								privacy + "");
						Log.i("UPLOAD", "privacy is " + privacy);
						files.put("gpxfile",
								gpxFileEx.getFileHandler());
						String url = "https://www.tracks.example/android_upload.php";
						// The response is handled only as text, and the branches below test it
						// with contains, so the timestamp-error marker is checked before the
						// success marker.
						String rc = BaseConnection.postToRalrora(url, params,
								files);
						Log.d("UPLOAD", "rc: " + rc);
						if (rc.contains(UPLOAD_TIMESTAMP_ERROR_TEXT)) {
							Log.i("Message",
									"Failed to upload gpx file to Ralrora due to timestamp error");
							// Even on a timestamp error the track is marked loaded and a remote ID
							// is stored, the same as on success.
							BigPlanet.DBAdapter.markTrackLoaded(trackID, true);
							// Example: a response ending in GpxTimeStampError42 gives
							// GpxTimeStampError42, then 042, which parses to 42; a marker with
							// nothing after it gives 0, and any non-digit text after it makes
							// parseLong throw, which the generic catch reports as
							// EXCEPTION_UNKNOWN.
							int pos = rc.lastIndexOf(UPLOAD_TIMESTAMP_ERROR_TEXT);
							String tid = rc.substring(pos).replace(
									UPLOAD_TIMESTAMP_ERROR_TEXT, "0");
							Log.i("UPLOAD", "tid is " + tid + " trackID is "
									+ trackID);
							BigPlanet.DBAdapter.insertTrackTid(trackID,
									Long.parseLong(tid), privacy);
							String text = "Fail!";
							Message msg = trackListViewHandler
									.obtainMessage(
											UPLOAD_FAIL_DUE_TO_TIMESTAMP_ERROR,
											EXPORT_FAIL, 1, text.toString());
							if (trackListViewHandler == null) {
								throw new Error("trackListViewHandler is Null");
							}
							trackListViewHandler.sendMessage(msg);
						} else if (rc.contains(UPLOAD_SUCCESS_TEXT)) {
							String text = "Success!";
							Message msg = trackListViewHandler
									.obtainMessage(UPLOAD_SUCCESS,
											EXPORT_SUCCESS, 1, text);
							BigPlanet.DBAdapter.markTrackLoaded(trackID, true);
							// Same ID extraction as the timestamp branch, using the success
							// marker.
							int pos = rc.lastIndexOf(UPLOAD_SUCCESS_TEXT);
							String tid = rc.substring(pos).replace(
									UPLOAD_SUCCESS_TEXT, "0");
							Log.i("UPLOAD", "tid is " + tid);
							BigPlanet.DBAdapter.insertTrackTid(trackID,
									Long.parseLong(tid), privacy);
							if (trackListViewHandler == null) {
								throw new Error("trackListViewHandler is Null");
							}
							trackListViewHandler.sendMessage(msg);
						} else if (rc
								.contains("PasswordInvalid")
								|| rc.contains("NoUserNameProvided")) {
							Log.i("Message",
									"Failed to upload gpx file to Ralrora");
							String text = "Login Failed!";
							Message msg = trackListViewHandler
									.obtainMessage(LOGIN_FAIL, EXPORT_FAIL, 1,
											text.toString());
							if (trackListViewHandler == null) {
								throw new Error("trackListViewHandler is Null");
							}
							trackListViewHandler.sendMessage(msg);
						} else {
							Log.i("Message",
									"Failed to upload gpx file to Ralrora");
							// The raw response is included in the message text so the receiver can
							// show it.
							String text = "Failed with rc: " + rc;
							Message msg = trackListViewHandler
									.obtainMessage(
											UPLOAD_FAIL_CONNECTION_ERROR,
											EXPORT_FAIL, 1, text.toString());
							if (trackListViewHandler == null) {
								throw new Error("trackListViewHandler is Null");
							}
							trackListViewHandler.sendMessage(msg);
						}
					} else {
						// Export without upload reports EXPORT_SUCCESS both as the status code and
						// as arg1.
						String text = "Success!";
						Message msg = trackListViewHandler.obtainMessage(
								EXPORT_SUCCESS, EXPORT_SUCCESS, 1, text);
						if (trackListViewHandler == null) {
							throw new Error("trackListViewHandler is Null");
						}
						trackListViewHandler.sendMessage(msg);
					}
				}
				catch (SocketTimeoutException e) {
					String text = "Timeout!";
					Message msg = trackListViewHandler.obtainMessage(
							UPLOAD_CONNECT_TIMEOUT, EXPORT_FAIL, 1,
							text.toString());
					if (trackListViewHandler == null) {
						throw new Error("trackListViewHandler is Null");
					}
					trackListViewHandler.sendMessage(msg);
					Log.d("UPLOAD",
							"Exception happened with message: " + e.getMessage());
					e.printStackTrace();
				} catch (SocketException e) {
					String text = "Socket!";
					Message msg = trackListViewHandler.obtainMessage(
							SOCKETEXCEPTION, EXPORT_FAIL, 1,
							text.toString());
					if (trackListViewHandler == null) {
						throw new Error("trackListViewHandler is Null");
					}
					trackListViewHandler.sendMessage(msg);
					Log.d("UPLOAD",
							"Exception happened with message: " + e.getMessage());
					e.printStackTrace();
				}catch (Exception e) {
					String text = "Fail!";
					Message msg = trackListViewHandler.obtainMessage(
							EXCEPTION_UNKNOWN, EXPORT_FAIL, 1,
							text.toString());
					if (trackListViewHandler == null) {
						throw new Error("trackListViewHandler is Null");
					}
					trackListViewHandler.sendMessage(msg);
					Log.d("UPLOAD",
							"Exception happened with message: " + e.getMessage());
					e.printStackTrace();
				} finally {
					try {
						TrackTabViewActivity.myTrackExportDialog.dismiss();
					} catch (Exception e2) {
					}
				}
			} else {
				// The dialog is also dismissed on the invalid-ID path so the user is not left
				// waiting.
				try {
					TrackTabViewActivity.myTrackExportDialog.dismiss();
				} catch (Exception e) {
				}
				final String text = "Fail!";
				final Message msg = trackListViewHandler.obtainMessage(
						ILLEGAL_TRACKID, EXPORT_FAIL, 1, text.toString());
				if (trackListViewHandler == null) {
					throw new Error("trackListViewHandler is Null");
				}
				trackListViewHandler.sendMessage(msg);
				Log.e("GpxTrackWriter",
						"myTrackDBAdapter == null or trackID <= 0");
			}
		}
	}
}
