/*
 * Robolectric tests that drive BigPlanet against a RalroraServer started fresh for each test. Two
 * flows are covered: the person button of the launcher bar opens the upload dialog, and its photo
 * and notes end up as a stored position. The auto-record dialog from the menu starts a foreground
 * service and a repeating alarm; each firing gets one GPS location and uploads it. setUp resets
 * BigPlanet's static flags before building the activity, because statics outlive a single test.
 * Uploads finish asynchronously, so results are polled with waitFor from RalroraAccountTest rather
 * than read after idle().
 */
package ralrora.android.bigplanettracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralrora.android.bigplanettracks.RalroraAccountTest.login;
import static ralrora.android.bigplanettracks.RalroraAccountTest.waitFor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import ralrora.android.bigplanettracks.imageupload.ImageUploaderActivity;
import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.ui.LauncherBar;
import ralrora.android.bigplanettracks.util.Preferences;
import ralrora.server.RalroraServer;

/** Footer msg 2 (upload my location with a note and a photo) and the timed auto record-and-upload. */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadTest {

	/**
	 * Holds the positions the app uploaded in its locations list, in arrival order; it is stopped
	 * in tearDown.
	 */
	private RalroraServer server;
	private BigPlanet bp;

	@Before
	public void setUp() throws Exception {
		server = RalroraServer.start();
		// These statics keep their values across tests in one JVM, so they are cleared before the
		// activity is built and it starts out not recording.
		BigPlanet.isGPSTracking = false;
		BigPlanet.isAutoRecording = false;
		BigPlanet.titleBarIndex = 0;
		BigPlanet.timeRecord = 0;
		TudingerBaseActivity.updateTitleBarHandler = null;
		bp = Robolectric.buildActivity(BigPlanet.class).setup().get();
		// Set after the activity is built, so every test starts with the same known position; the
		// latitude assertions expect 30.25.
		BigPlanet.currentLocation = fix();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns a new GPS_PROVIDER location at 30.25, 120.5 with 20 m accuracy on every call, so no
	 * test shares a Location object with another.
	 */
	private static Location fix() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.25);
		l.setLongitude(120.5);
		l.setAccuracy(20);
		return l;
	}

	/**
	 * Runs everything queued on the main looper, including handler messages and toasts posted by
	 * the code under test.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so that a toast posted through a handler has been shown before its text is read.
	 */
	private String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** @return the interval entry the dialog showed; it then picks entry 1 */
	private int setAutoRecord(boolean on, int privacy) {
		// Lets the activity fill a fake menu, then clicks every item whose title matches the
		// auto-record title, which opens the settings dialog.
		RoboMenu menu = new RoboMenu(bp);
		bp.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(bp.getString(R.string.AUTORECORD_TITLE))) {
				bp.onOptionsItemSelected(menu.getItem(i));
			}
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's controls are reached by child position: 0 is the on/off checkbox, 2 the
		// interval spinner and 4 the privacy spinner. Reordering the layout breaks these casts.
		LinearLayout v = (LinearLayout) shadowOf(d).getView();
		((CheckBox) v.getChildAt(0)).setChecked(on);
		((Spinner) v.getChildAt(4)).setSelection(privacy);
		Spinner interval = (Spinner) v.getChildAt(2);
		// The position is read before it is changed, so the caller can see which interval the
		// dialog restored from an earlier choice.
		int shown = interval.getSelectedItemPosition();
		interval.setSelection(1);
		// Confirming applies the checkbox and both spinners at once; idle() then runs the work the
		// click posted.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return shown;
	}

	@Test
	public void myLocationWithANoteAndAPhotoLandsOnTheServer() throws Exception {
		// Flow: log in, tap the person button, then ask for a photo. The activity must start
		// ImageUploaderActivity for a result, using the photo-with-location request code.
		login();
		View person = new View(bp);
		person.setId(R.drawable.person);
		new LauncherBar(bp).onClick(person);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadlocation_addphotobtn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(bp).getNextStartedActivityForResult();
		assertEquals(BigPlanet.ActionPhotoUploadingWithLoc, pick.requestCode);
		assertEquals(ImageUploaderActivity.class.getName(), pick.intent.getComponent().getClassName());

		// The result names only a file, so the test writes an 8x8 JPEG and its thumbnail under
		// TRACK_PATH/photo; the last assertion compares the uploaded byte count with this file's
		// length.
		File photo = new File(SQLLocalStorage.TRACK_PATH + "photo/p.jpg");
		new File(photo.getParent(), "thumbnail").mkdirs();
		for (File f : new File[] { photo, new File(photo.getParent(), "thumbnail/thumbnailp.jpg") }) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 75, out);
			}
		}
		// Delivers the uploader's result with the file name and the image comment; once a photo is
		// attached, the dialog hides its add-photo button.
		shadowOf(bp).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
				.putExtra(ImageUploaderActivity.IMAGE_NAME, "p.jpg").putExtra(ImageUploaderActivity.IMAGE_COMMENT, "the view"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, d.findViewById(R.id.uploadlocation_addphotobtn).getVisibility());
		((TextView) d.findViewById(R.id.uploadlocation_notesvalue)).setText("at the top");
		d.findViewById(R.id.confirmRalroraBtn).performClick();
		// The submission completes off the main thread; the success toast signals that the server
		// has the position.
		waitFor(() -> bp.getString(R.string.SUBMIT_SUCCESS).equals(ShadowToast.getTextOfLatestToast()));

		// The server stored the dialog's notes, the uploader's comment as the image description,
		// the photo's name and all of its bytes.
		RalroraServer.Position p = server.locations.get(0);
		assertEquals("alice", p.user);
		assertEquals(30.25, p.lat, 1e-9);
		assertEquals("at the top", p.notes);
		assertEquals("the view", p.imgdesc);
		assertEquals("p.jpg", p.photoName);
		assertEquals(photo.length(), p.photo.length);
	}

	@Test
	public void myLocationNeedsAFixAndALogin() {
		// Message 2 checks the location before the login. With no location the toast reports the
		// location error, even though the user is also logged out. With a location the login toast
		// appears and no dialog opens.
		BigPlanet.currentLocation = null;
		BigPlanet.footerHandler.sendEmptyMessage(2);
		assertEquals(bp.getString(R.string.msg_unable_to_get_current_location), toast());
		BigPlanet.currentLocation = fix();
		BigPlanet.footerHandler.sendEmptyMessage(2);
		assertEquals(bp.getString(R.string.NEED_LOGIN), toast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Privacy index 2 is expected to reach the server as priv 3, and interval entry 1 as a
	 * repeating alarm of 900000 ms (15 minutes). Each firing enables GPS until one location
	 * arrives.
	 */
	@Test
	public void autoRecordUploadsOneFixPerAlarmAndOffStopsEverything() throws Exception {
		login();
		// Cleared so the later latitude assertion shows that the uploaded location also became the
		// map's current position.
		BigPlanet.currentLocation = null;
		setAutoRecord(true, 2);
		assertTrue(BigPlanet.isAutoRecording);
		Intent service = shadowOf(bp.getApplication()).getNextStartedService();
		assertEquals(SimpleLocationService.class.getName(), service.getComponent().getClassName());
		SimpleLocationService running = Robolectric.buildService(SimpleLocationService.class).create().get();
		// The service runs in the foreground under notification id 2.
		assertEquals(2, shadowOf(running).getLastForegroundNotificationId());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) bp.getSystemService(Activity.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(900000, alarm.interval);

		ShadowLocationManager gps = shadowOf(BigPlanet.locationManagerforRecord);
		// logged out, the fix is not uploaded and the last upload time stays
		Preferences.setLogined(false);
		// Firing the alarm registers the GPS listener that the simulated location below reaches.
		alarms.fireAlarm(alarm);
		idle();
		gps.simulateLocation(fix());
		assertEquals(bp.getString(R.string.NEED_LOGIN), toast());
		// A refused upload leaves timeRecord at 0; a successful one sets it above 0.
		assertEquals(0, BigPlanet.timeRecord);
		Preferences.setLogined(true);
		// Takes whichever alarm is queued now rather than reusing the object fired before.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		gps.simulateLocation(fix());
		waitFor(() -> bp.getString(R.string.SUBMIT_SUCCESS).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.locations.size());
		assertEquals(3, server.locations.get(0).priv);
		assertTrue(BigPlanet.timeRecord > 0);
		assertEquals(30.25, BigPlanet.currentLocation.getLatitude(), 0); // the map's current position
		// After the first location the listener is removed, so GPS stays on only between an alarm
		// and its first location.
		assertTrue(gps.getLocationUpdateListeners().isEmpty());

		// A new firing registers the listener again. Switching off while it waits must remove the
		// listener, cancel every alarm and stop the same service component.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		assertFalse(gps.getLocationUpdateListeners().isEmpty());
		// The dialog reopens showing entry 1, the interval picked when auto-record was switched
		// on.
		assertEquals(1, setAutoRecord(false, 2));
		assertFalse(BigPlanet.isAutoRecording);
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(service.getComponent(), shadowOf(bp.getApplication()).getNextStoppedService().getComponent());
	}
}
