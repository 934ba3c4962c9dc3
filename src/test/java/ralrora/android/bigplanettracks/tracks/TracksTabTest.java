/*
 * Runs Robolectric tests of the tracks tab list, a track's information screen, its charts and its
 * title menu against a local RalroraServer. The menu's items are 0 upload, 1 edit, 2 delete and 3
 * share. setUp resets the static flags that the activities read, switches the default zone to UTC,
 * starts the server and logs in; tearDown stops the server and restores the zone. The helpers
 * insert tracks with fixed statistics, open the info screen and wait until its progress dialog is
 * hidden, and then drive menu items and dialogs while idling the main looper so that posted work
 * runs.
 */
package ralrora.android.bigplanettracks.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralrora.android.bigplanettracks.RalroraAccountTest.login;
import static ralrora.android.bigplanettracks.RalroraAccountTest.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.TudingerBaseActivity;
import ralrora.android.bigplanettracks.maps.ralrora.ActionBase;
import ralrora.android.bigplanettracks.maps.ralrora.ActionNotes;
import ralrora.android.bigplanettracks.maps.ui.MapControlLite;
import ralrora.android.bigplanettracks.share.ShareViewActivity;
import ralrora.android.bigplanettracks.tracks.db.TrackDBAdapter;
import ralrora.android.bigplanettracks.util.Preferences;
import ralrora.server.RalroraServer;

/** The tracks tab, a track's information, charts and its menu. */
@RunWith(RobolectricTestRunner.class)
public class TracksTabTest {
	/**
	 * Seconds, the unit insertTrack takes for a track's start.
	 */
	private static final long START_S = 1700000000L; // 2023-11-14 22:13:20 UTC
	private TimeZone zone;
	private TrackDBAdapter db;
	/**
	 * The local server keeps uploaded tracks in server.tracks, which the upload and share tests
	 * inspect.
	 */
	private RalroraServer server;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		db = BigPlanet.DBAdapter = new TrackDBAdapter().open();
		// These statics outlive a test, so each one is reset to keep tracking state and the chosen
		// track from leaking between tests.
		TudingerBaseActivity.updateTitleBarHandler = null;
		BigPlanet.titleBarIndex = 0;
		BigPlanet.isGPSTracking = false;
		BigPlanet.currentTrackID = 0;
		TrackTabViewActivity.trackID = 0;
		TrackTabViewActivity.NEEDUPDATEFLAG = false;
		// Started before login, which needs the server to answer.
		server = RalroraServer.start();
		login();
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	/** A 2.21 km, 5 min track; with points, three of them 100 s and 200 s apart. */
	private long track(String name, long startS, boolean points) {
		long id = db.insertTrack(name, "", startS, 0, "G");
		// Arguments in order: total time 300 000 ms, distance 2211.5 m, average 7.37 and maximum
		// 11.06 m/s, altitude 30 and 3 points. The screens derive their figures from these, for
		// example 7.37 × 3.6 ≈ 26.5 km/h.
		db.updateTrackStatistics(id, 300000, 2211.5, 7.37f, 11.06f, 30, 3, 0, 0);
		for (int i = 0; points && i < 3; i++) {
			Location l = new Location("");
			l.setLatitude(i * 0.01);
			l.setAltitude(10 + i * 10);
			l.setSpeed(5 + i);
			// i × i × 100 s puts the points 0, 100 and 400 s after the start, with speeds 5 to 7
			// and altitudes 10 to 30.
			l.setTime(startS * 1000 + i * i * 100000);
			db.insertPoint(id, l, 0, 0);
		}
		return id;
	}


	/** Opens the track's information and waits until its points are loaded. */
	private TrackInfoActivity info(long id) throws Exception {
		TrackTabViewActivity.trackID = id;
		TrackInfoActivity a = Robolectric.buildActivity(TrackInfoActivity.class).setup().get();
		// The dialog must be read right after setup, because later dialogs would replace it as the
		// latest one.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return a;
	}

	private static void menu(TrackInfoActivity a, int item) {
		a.findViewById(R.id.title_track_action_icon_id).performClick();
		// The title icon opens a list dialog; the item index selects upload, edit, delete or
		// share.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Menu item 0 (upload) or 3 (share), confirm, and wait for the result toast. */
	private static String upload(TrackInfoActivity a, int item, int privacy) throws Exception {
		menu(a, item);
		Dialog d = ShadowDialog.getLatestDialog();
		// A negative privacy leaves the spinner at whatever it shows.
		if (privacy >= 0) {
			((Spinner) d.findViewById(R.id.uploadtrack_spinner)).setSelection(privacy);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The toast count is taken before confirming, so the wait ends on this upload's toast and
		// not on an earlier one.
		final int toasts = ShadowToast.shownToastCount();
		d.findViewById(R.id.confirmRalroraBtn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListView list(TrackTabViewActivity tab) {
		// Idling first lets the list's posted loading finish before rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) tab.findViewById(R.id.list);
	}

	@Test
	public void statTabListsTracksNewestFirstAndTapShowsTheTrackFigures() throws Exception {
		long older = track("morning", START_S, false);
		track("evening", START_S + 3600, false);
		db.markTrackLoaded(older, true);
		Preferences.setLogined(false); // the share tab then shows just its title bar
		ActivityController<ShareViewActivity> shareTab = Robolectric.buildActivity(ShareViewActivity.class).setup();
		ShareViewActivity share = shareTab.get();
		// The title buttons use drawable ids as their view ids.
		click(share, R.drawable.title_stat);
		Intent open = shadowOf(share).getNextStartedActivity();
		ActivityController<TrackTabViewActivity> tabs = Robolectric.buildActivity(TrackTabViewActivity.class, open).setup();
		TrackTabViewActivity tab = tabs.get();
		// back on either tab from the other, its title button opens the other again
		shareTab.pause().resume();
		click(share, R.drawable.title_stat);
		click(tab, R.drawable.title_share);
		tabs.pause().resume();
		click(tab, R.drawable.title_share);
		// Three started intents must follow, one for each title click made after a pause and
		// resume.
		for (int i = 0; i < 3; i++)
			assertNotNull(shadowOf(share).getNextStartedActivity());
		ListView list = list(tab);
		assertEquals(View.GONE, tab.findViewById(R.id.browse_empty).getVisibility());
		// Newest first: "evening" starts 3600 s later and takes row 0.
		assertEquals("evening", text(list.getChildAt(0), R.id.track_name));
		View row = list.getChildAt(1);
		assertEquals("morning", text(row, R.id.track_name));
		assertEquals("2023-11-14 22:13", text(row, R.id.track_start_time));
		assertEquals("2.21 km", text(row, R.id.track_meaure_distance));
		// 300 000 ms is shown as 5 min 0 s.
		assertEquals("5 min 0 s", text(row, R.id.track_meaure_time));

		shadowOf(list).performItemClick(1);
		// The item click stores the chosen id in the static trackID before it starts the info
		// screen.
		assertEquals(older, TrackTabViewActivity.trackID);
		assertEquals(TrackInfoActivity.class.getName(),
				shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		// A new info activity is built because Robolectric does not launch the started intent by
		// itself.
		TrackInfoActivity a = info(older);
		assertEquals("morning", text(a.getWindow().getDecorView(), R.id.track_name_id));
		assertEquals("2023-11-14 22:13", text(a.getWindow().getDecorView(), R.id.track_name_date));
		assertEquals("2.21", text(a.getWindow().getDecorView(), R.id.total_distance_label));
		assertEquals("5 min 0 s", text(a.getWindow().getDecorView(), R.id.duration_label));
		assertEquals("26.5", text(a.getWindow().getDecorView(), R.id.average_speed_label));
		// 11.06 m/s × 3.6 ≈ 39.8 km/h.
		assertEquals("39.8", text(a.getWindow().getDecorView(), R.id.highest_speed_label));
		assertEquals("30", text(a.getWindow().getDecorView(), R.id.highest_label));
		assertEquals(a.getString(R.string.synced), text(a.getWindow().getDecorView(), R.id.sync_or_not_id));
	}

	@Test
	public void chartsOpenForATrackWithPointsButNotForAnEmptyOne() throws Exception {
		TrackInfoActivity a = info(track("walk", START_S, true));
		View chart = a.findViewById(R.id.title_track_stat_icon_id);
		chart.performClick();
		// The first click replaces the info layout with one chart in each chart container; the
		// second click brings the info layout back.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.speed_chart_id)).getChildCount());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.altitude_chart_id)).getChildCount());
		chart.performClick();
		assertNotNull(a.findViewById(R.id.track_name_date));

		// a single fix with a note at it: both points at one time
		long spot = track("spot", START_S, false);
		// Two default locations share one time, one as a plain fix and one as a note point (action
		// type 1).
		db.insertPoint(spot, new Location(""), 0, 0);
		db.insertPoint(spot, new Location(""), 1, 0);
		a = info(spot);
		a.findViewById(R.id.title_track_stat_icon_id).performClick();
		// With every point at one time, the chart view widens the equal x range by 1 on each side,
		// so its scaling never divides by zero.
		assertNotNull(a.findViewById(R.id.speed_chart_id));

		a = info(track("empty", START_S, false));
		a.findViewById(R.id.title_track_stat_icon_id).performClick();
		// A track without points gets no chart layout at all.
		assertNull(a.findViewById(R.id.speed_chart_id));
	}

	@Test
	public void uploadStoresTidThenSameTrackIsATimestampErrorAndBadPasswordIsRefused() throws Exception {
		long id = track("walk", START_S, true);
		TrackInfoActivity a = info(id);
		// Item 0 uploads with privacy 1; success stores the server's tid and the privacy locally.
		assertEquals(a.getString(R.string.upload_successfully), upload(a, 0, 1));
		assertEquals(a.getString(R.string.synced), text(a.getWindow().getDecorView(), R.id.sync_or_not_id));
		assertEquals(1, server.tracks.size());
		assertEquals("walk", server.tracks.get(0).name);
		assertEquals(3, server.tracks.get(0).points.size());
		assertEquals(server.tracks.get(0).tid, db.getTrackTid(id));
		assertEquals(1, db.getTrackTprivacy(id));

		// Uploading the same track again with privacy 0 adds nothing on the server; only the
		// stored privacy changes, and the toast says so.
		assertEquals(a.getString(R.string.gpx_is_exist_privacy_desc_updated), upload(a, 0, 0));
		assertEquals(1, server.tracks.size());
		assertEquals(0, db.getTrackTprivacy(id));

		// With a wrong stored password, the server refuses the upload and the login error toast
		// appears.
		Preferences.putPassword("wrong");
		assertEquals(a.getString(R.string.ERROR_LOGIN_INFO), upload(a, 0, -1));
	}

	@Test
	public void editRenamesTheTrackAndDeleteRemovesItButNotTheRecordingOne() throws Exception {
		long recording = track("recording", START_S, true);
		long id = track("walk", START_S + 60, true);
		// The tab is built first so that its list, reloaded on resume, can be checked after the
		// edit and the delete.
		ActivityController<TrackTabViewActivity> tab = Robolectric.buildActivity(TrackTabViewActivity.class).setup();
		TrackInfoActivity a = info(id);
		menu(a, 1);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("walk", text(edit.getWindow().getDecorView(), R.id.name_edit_text));
		((TextView) edit.findViewById(R.id.name_edit_text)).setText("Lake: \"north\"/east");
		((TextView) edit.findViewById(R.id.desc_edit_text)).setText("windy");
		ok(edit);
		// Colons, quotes and slashes are removed from the typed name, so "Lake: \"north\"/east" is
		// saved as "Lake northeast".
		assertEquals("Lake northeast", text(a.getWindow().getDecorView(), R.id.track_name_id));
		assertEquals("windy", text(a.getWindow().getDecorView(), R.id.track_name_desc));
		tab.pause().resume();
		// The renamed track starts 60 s after the other, so it is the first row.
		assertEquals("Lake northeast", text(list(tab.get()).getChildAt(0), R.id.track_name));

		menu(a, 2);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(a.getString(R.string.delete_track_successfully), ShadowToast.getTextOfLatestToast());
		// A successful delete also closes the info screen.
		assertTrue(a.isFinishing());
		assertEquals(0, db.getTrack(id).getCount());
		tab.pause().resume();
		assertEquals(1, list(tab.get()).getCount());

		// While tracking, the current track cannot be deleted: the confirmation only shows a
		// toast, and the row stays.
		BigPlanet.isGPSTracking = true;
		BigPlanet.currentTrackID = recording;
		a = info(recording);
		menu(a, 2);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(a.getString(R.string.cannot_edit_current_recording_track), ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.getTrack(recording).getCount());
	}

	@Test
	public void shareUploadsThenSendsTheChosenPhotoWithTheStatistics() throws Exception {
		long id = track("walk", START_S, true);
		ActionNotes notes = new ActionNotes();
		for (String name : new String[] { "p1.jpg", "p2.jpg" }) {
			ActionBase photo = new ActionBase(new Location(""));
			photo.setUri(name);
			notes.insertActionPhoto(id, photo);
		}
		TrackInfoActivity a = info(id);
		// Item 3 uploads the track first (the success toast), then offers the track's two photos
		// in a grid.
		assertEquals(a.getString(R.string.upload_successfully), upload(a, 3, -1));
		GridView grid = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 picks the second photo inserted, p2.jpg.
		grid.performItemClick(null, 1, 1);

		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("p2.jpg", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text carries the track name and a link built from the tid the server
		// returned.
		assertTrue(text, text.contains("walk: ") && text.contains("traceid=" + server.tracks.get(0).tid));
		assertTrue(text, text.contains(a.getString(R.string.total_distance_label) + ": 2.21 km"));

		// back from the share app, then from the charts: each photo once, the preview redrawn
		ActivityController<TrackInfoActivity> c = Robolectric.buildActivity(TrackInfoActivity.class).setup();
		View chart = c.get().findViewById(R.id.title_track_stat_icon_id);
		leaveAndReturn(c);
		chart.performClick();
		leaveAndReturn(c);
		chart.performClick();
		// After two returns, each photo still appears once and the preview map still holds three
		// markers, so returning adds no duplicates.
		assertEquals(2, ((ViewGroup) c.get().findViewById(R.id.notes_images_section_id)).getChildCount());
		assertEquals(3, ((MapControlLite) ((ViewGroup) c.get().findViewById(R.id.map_preview_id)).getChildAt(0)).markersDB.size());
	}

	/** Leaves the screen once its points are loaded, comes back and waits for them again. */
	private static void leaveAndReturn(ActivityController<TrackInfoActivity> c) throws Exception {
		// The first pass waits for the first load and then leaves and returns; the second pass
		// waits for the reload's new dialog, which is read again as the latest one.
		for (int i = 0; i < 2; i++) {
			final Dialog loading = ShadowDialog.getLatestDialog();
			waitFor(() -> !loading.isShowing());
			if (i == 0)
				c.pause().stop().restart().resume();
		}
	}
}
