/*
 * Robolectric tests of the main BigPlanet activity: a recording with simulated GPS locations, the
 * statistics bars, AutoPause's gear thread, the GPS interval dialog, the GPS status label, the
 * back button and the title bar tabs. Much of the state lives in statics of BigPlanet, InfoWindow,
 * AutoPause and TudingerBaseActivity. setUp therefore resets those before building the activity,
 * and tearDown disables AutoPause so its background thread stops between tests. Locations are
 * delivered through the shadow of BigPlanet.locationManager, and the main looper is idled so the
 * activity's handlers see them.
 */
package ralrora.android.bigplanettracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ralrora.android.bigplanettracks.home.ui.HomeViewStatBar;
import ralrora.android.bigplanettracks.maps.ralrora.AutoPause;
import ralrora.android.bigplanettracks.maps.ralrora.InfoWindow;
import ralrora.android.bigplanettracks.share.ShareViewActivity;
import ralrora.android.bigplanettracks.tracks.TrackTabViewActivity;
import ralrora.android.bigplanettracks.util.Preferences;

@RunWith(RobolectricTestRunner.class)
public class BigPlanetTest {

	/**
	 * Kept beyond get() so tests can rotate the screen with configurationChange and hand intents
	 * back to the same activity with newIntent.
	 */
	private ActivityController<BigPlanet> controller;
	private BigPlanet bp;
	private ShadowLocationManager gps;

	@Before
	public void setUp() {
		BigPlanet.isGPSTracking = false;
		BigPlanet.isAutoRecording = false;
		BigPlanet.titleBarIndex = 0;
		// AutoPause's thread resets the gear at once when an earlier test left movement flagged
		AutoPause.Location_Changed_flag = false;
		TudingerBaseActivity.updateTitleBarHandler = null;
		controller = Robolectric.buildActivity(BigPlanet.class).setup();
		bp = controller.get();
		// The recording registers with this manager; tests read its location requests to learn the
		// update interval in use.
		gps = shadowOf(BigPlanet.locationManager);
	}

	@After
	public void tearDown() {
		BigPlanet.autoPause.AP_disable();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) bp.findViewById(id)).getText().toString();
	}

	/**
	 * Advances the main looper 5 s before each location so every one is later than the last, then
	 * stamps it with the current wall and elapsed clocks and idles so the listener has run on
	 * return.
	 */
	private Location fix(double lat, double lon, double alt) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		gps.simulateLocation(l);
		idle();
		return l;
	}

	@Test
	public void startThreeFixesStopStoresTheTrackWithItsDistance() {
		bp.findViewById(R.id.start_stop_id).performClick();
		assertTrue(BigPlanet.isGPSTracking);
		// A new recording asks for updates every 4000 ms.
		assertEquals(4000, gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		// Kept in seconds, to match the start_time column read back after stopping.
		long start = BigPlanet.recordingTime / 1000;
		Location a = fix(30.0, 120.0, 10);
		// turning the phone does not cut the screen off the recording
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		Location b = fix(30.001, 120.0, 25);
		Location c = fix(30.001, 120.002, 20);
		// The total sums per-segment distances, each rounded: a to b is about 111 m north and b to
		// c about 193 m east at 30 degrees latitude, so roughly 304 m.
		int dist = Math.round(b.distanceTo(a)) + Math.round(c.distanceTo(b));
		assertEquals(dist, InfoWindow.STATS_totaldistance);
		// The altitudes 10, 25 and 20 give a rise of 15, a fall of 5 and a maximum of 25.
		assertEquals(15, InfoWindow.STATS_totalrise);
		assertEquals(5, InfoWindow.STATS_totalfall);
		assertEquals(25f, InfoWindow.STATS_maxalt, 0);
		long id = BigPlanet.currentTrackID;

		bp.findViewById(R.id.start_stop_id).performClick();
		assertFalse(BigPlanet.isGPSTracking);
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		// Stopping clears the live statistics, while the first home bar keeps the final distance
		// as its leading text.
		assertEquals(0, InfoWindow.STATS_totaldistance);
		assertTrue(text(R.id.homeview_bar1).startsWith(String.valueOf(dist)));
		Cursor track = BigPlanet.DBAdapter.getTrack(id);
		// The stored distance is a double, so it is compared with a 0.5 tolerance against the
		// rounded integer total.
		assertEquals(dist, track.getDouble(track.getColumnIndexOrThrow("total_distance")), 0.5);
		assertEquals(start, track.getLong(track.getColumnIndexOrThrow("start_time")));
		assertFalse(track.getString(track.getColumnIndexOrThrow("name")).isEmpty());
		assertEquals(3, BigPlanet.DBAdapter.getTrackPoints(id).getCount());
	}

	@Test
	public void tappingAStatBarPicksItsStatistic() {
		View bar = bp.findViewById(R.id.homeview_stat_bar2);
		// the speed the last recording left there does not stay under the new label
		((TextView) bar.findViewById(R.id.homeview_bar2)).setText("18.0");
		bar.performClick();
		// The ID constant is passed as the list position, so the dialog's item order must match
		// the HomeViewStatBar ID values.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(HomeViewStatBar.ID_MAX_ALTITUDE);
		// The second bar is stored at preference index 1.
		assertEquals(HomeViewStatBar.ID_MAX_ALTITUDE, Preferences.getHomeViewBar(1));
		assertEquals(bp.getString(R.string.max_elevation_label),
				((TextView) bar.findViewById(R.id.homeview_item_label_id)).getText().toString());
		// "---" replaces the old value until the new statistic has one.
		assertEquals("---", text(R.id.homeview_bar2));
	}

	/** AutoPause's check: no movement steps the gear up (msg 1), movement brings it back (msg 2). */
	@Test
	public void autoPauseStepsTheGearUpWithoutMovementAndBackOnMovement() throws Exception {
		// With no movement flagged and First_start_flag cleared, one check moves the gear from 0
		// to 1, and the request interval becomes PauseInterval[1].
		bp.findViewById(R.id.start_stop_id).performClick();
		gps.simulateGnssStatusStopped();
		AutoPause.First_start_flag = false;
		restartAutoPause();
		assertEquals(AutoPause.PauseInterval[1], gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		AutoPause.Location_Changed_flag = true;
		restartAutoPause();
		// Movement sends the gear back to 0 and the interval back to the 4000 ms recording
		// default.
		assertEquals(0, AutoPause.PauseGear);
		assertEquals(4000, gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		// the deepest sleep is gear 6 (600 s): it does not rise to sport mode's gear 7 (interval 0)
		AutoPause.Location_Changed_flag = false;
		AutoPause.PauseGear = 6;
		// Primed by reflection, because the field is private, so that the next check attempts a
		// gear change; gear 6 must hold.
		ReflectionHelpers.setStaticField(AutoPause.class, "Count_before_switch_gear", 11);
		restartAutoPause();
		assertEquals(6, AutoPause.PauseGear);
		// enabling again leaves one check thread: the earlier one ends on its interrupt
		final long threads = apThreads();
		BigPlanet.autoPause.AP_enable();
		// Polls until the count of AP_Thread threads is back to what it was before the second
		// enable.
		RalroraAccountTest.waitFor(() -> apThreads() == threads);
	}

	/**
	 * Counts live threads by name, so any other thread named AP_Thread would be counted too.
	 */
	private static long apThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("AP_Thread")).count();
	}

	/** AutoPause's check runs at once when its thread starts, then every 30 s. */
	private void restartAutoPause() throws Exception {
		BigPlanet.autoPause.AP_disable();
		Thread.sleep(100);
		// Records the interval in use, then polls up to 100 times 20 ms apart (about 2 s), idling
		// each time, until it changes. If it never changes, the loop ends and the caller's
		// assertion decides.
		long interval = gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis();
		BigPlanet.autoPause.AP_enable();
		for (int i = 0; i < 100 && interval == gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@Test
	public void gpsConfigChoiceStoresTheIntervalAndReRequestsUpdatesAtIt() {
		bp.findViewById(R.id.start_stop_id).performClick();
		bp.findViewById(R.id.mode_img_label).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(18000, Preferences.getGPSIntervalValue());
		assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		assertEquals(18000, gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		assertEquals(bp.getString(R.string.TRAVELMODE), text(R.id.mode_label));
		// after a restart (which_val back to 0) OK keeps the checked choice
		TudingerBaseActivity.which_val = 0;
		bp.findViewById(R.id.mode_img_label).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The stored index stays 2, the choice the dialog showed checked.
		assertEquals(2, Preferences.getGPSIntervalIndex());
	}

	@Test
	public void gpsStatusFollowsGpsEventsAndTheAgeOfTheLastFix() {
		bp.findViewById(R.id.start_stop_id).performClick();
		AutoPause.PauseGear = 2;
		gps.simulateGnssStatusStopped();
		idle();
		assertEquals(bp.getString(R.string.GPSSEARCHING), text(R.id.GPS_label));
		AutoPause.PauseGear = 3;
		gps.simulateGnssStatusStopped();
		idle();
		assertEquals(bp.getString(R.string.TRACKRECORDING), text(R.id.GPS_label));

		AutoPause.PauseGear = 0;
		fix(30.0, 120.0, 10);
		gps.simulateGnssStatus(new GnssStatus.Builder().build());
		idle();
		assertEquals(bp.getString(R.string.GPSISGOOD), text(R.id.GPS_label));
		// Both clocks are shifted together so that any age computed from either of them comes out
		// as 9 s.
		BigPlanet.currentTimeMillis -= 9000;
		BigPlanet.recordingTime -= 9000;
		gps.simulateGnssStatus(new GnssStatus.Builder().build());
		idle();
		assertEquals(bp.getString(R.string.GPSSIGNALLOSTED), text(R.id.GPS_label));
	}

	@Test
	public void backExitsOnTheSecondPressAndGoesHomeWhileTracking() {
		// The first back press only shows a toast and the second finishes the activity. While
		// tracking, back starts a HOME intent instead.
		bp.onBackPressed();
		assertEquals(bp.getString(R.string.DOUBLE_CLICK_TO_EXIT), ShadowToast.getTextOfLatestToast());
		assertFalse(bp.isFinishing());
		bp.onBackPressed();
		assertTrue(bp.isFinishing());

		BigPlanet.isGPSTracking = true;
		bp.onBackPressed();
		assertTrue(shadowOf(bp).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void titleBarOpensStatAndShareAndSwitchesToTheMapInPlace() {
		bp.findViewById(R.drawable.title_stat).performClick();
		idle();
		assertEquals(TrackTabViewActivity.class.getName(), shadowOf(bp).getNextStartedActivity().getComponent().getClassName());
		bp.findViewById(R.drawable.title_share).performClick();
		idle();
		assertEquals(ShareViewActivity.class.getName(), shadowOf(bp).getNextStartedActivity().getComponent().getClassName());
		// back on the stats tab from the share tab, its share button works again
		TrackTabViewActivity tab = Robolectric.buildActivity(TrackTabViewActivity.class).setup().get();
		tab.findViewById(R.drawable.title_share).performClick();
		idle();
		assertEquals(ShareViewActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		bp.findViewById(R.drawable.title_map).performClick();
		idle();
		Intent map = shadowOf(bp).getNextStartedActivity();
		assertEquals(BigPlanet.class.getName(), map.getComponent().getClassName());
		controller.newIntent(map);
		assertFalse(bp.findViewById(R.id.start_stop_id).isShown());
		bp.findViewById(R.drawable.title_home).performClick();
		idle();
		controller.newIntent(shadowOf(bp).getNextStartedActivity());
		assertTrue(bp.findViewById(R.id.start_stop_id).isShown());
	}
}
