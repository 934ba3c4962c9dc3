/*
 * Exercises the share tab, ShareViewActivity, and its track detail view, ShareTrackInfoView,
 * against RalroraServer with alice logged in. upload posts a GPX track and a photo as one of her
 * friends through BaseConnection.postToRalrora. The tab fetches the friend tracks into a content
 * provider whose cursor backs mAdapter. setUp opens a fresh TrackDBAdapter and resets BigPlanet's
 * static track id and title bar index, so the checks made after opening a track on the map start
 * from zero.
 */
package ralrora.android.bigplanettracks.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralrora.android.bigplanettracks.RalroraAccountTest.login;
import static ralrora.android.bigplanettracks.RalroraAccountTest.waitFor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.TudingerBaseActivity;
import ralrora.android.bigplanettracks.ralroraConnection.BaseConnection;
import ralrora.android.bigplanettracks.tracks.db.TrackDBAdapter;
import ralrora.android.bigplanettracks.util.Preferences;
import ralrora.server.RalroraServer;

/** Share tab against the server stand-in: alice's friends bob and carol. */
@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {
	/**
	 * Labels that must read the same whether a track is shown from the server or from its
	 * downloaded local copy; total distance is checked on its own with a pattern.
	 */
	private static final int[] FIGURES = { R.id.share_track_subject, R.id.share_track_username, R.id.share_track_date,
			R.id.share_duration_label, R.id.share_track_average_speed_label, R.id.share_track_highest_speed_label,
			R.id.share_track_highest_label };
	private RalroraServer server;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		server = RalroraServer.start();
		// updateTitleBarHandler is static, so it is cleared to keep one set during an earlier test
		// out of this one.
		TudingerBaseActivity.updateTitleBarHandler = null;
		BigPlanet.DBAdapter = new TrackDBAdapter().open();
		BigPlanet.currentTrackID = 0;
		BigPlanet.titleBarIndex = 0;
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Without this the tab stops at the NEED_LOGIN toast, as the last test shows.
		login();
	}

	@After
	public void tearDown() {
		server.stop();
	}


	/** Posts a three-point track eastwards along the equator, with one photo, as user. */
	private void upload(String user, String name, long start) throws Exception {
		File gpx = File.createTempFile("track", ".gpx"), photo = File.createTempFile("photo", ".jpg");
		StringBuilder s = new StringBuilder("<gpx><trk><trkseg>");
		// Points i = 0, 1, 2 lie at longitude 0, 0.01 and 0.02. Their elevations are 10, 30 and
		// 20, since i * 20 % 30 groups as (i * 20) % 30, giving 0, 20 and 10. Their times are
		// start, start + 100 and start + 400 seconds.
		for (int i = 0; i < 3; i++)
			s.append("<trkpt lat=\"0\" lon=\"" + 0.01 * i + "\"><ele>" + (10 + i * 20 % 30) + "</ele><time>"
					+ Instant.ofEpochSecond(start + i * i * 100) + "</time></trkpt>");
		Files.write(gpx.toPath(), (s + "</trkseg></trk></gpx>").getBytes("UTF-8"));
		// The photo holds the four ASCII bytes jpeg, so its downloaded copy can be checked by
		// reading it back as text.
		Files.write(photo.toPath(), "jpeg".getBytes("UTF-8"));
		Map<String, String> p = new HashMap<String, String>();
		p.put("do", "loadgpx");
		p.put("username", user);
		p.put("password", user + "-pw");
		p.put("tname", name);
		p.put("tdesc", "");
		p.put("priv", "0");
		Map<String, File> files = new HashMap<String, File>();
		files.put("gpxfile", gpx);
		files.put("p1.jpg", photo);
		// Fails the test unless the reply begins with GpxSuccess.
		assertTrue(BaseConnection.postToRalrora("https://www.tracks.example/android_upload.php", p, files).startsWith("GpxSuccess"));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Cursor row(ShareViewActivity a) {
		// The tests read the newest track from the first row, which after the refresh is carol's.
		Cursor c = a.mAdapter.getCursor();
		c.moveToFirst();
		return c;
	}

	private static void touch(PullToRefreshListView list, int action, float y) {
		// Down time and event time are both now, x stays at 10 and only y changes, so a series of
		// these calls makes a vertical drag.
		list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void friendListFillsFromTheServerAndPullToRefreshReloadsIt() throws Exception {
		upload("bob", "lake walk", 1700000000);
		final ShareViewActivity a = Robolectric.buildActivity(ShareViewActivity.class).setup().visible().get();
		// Waits for both the row and the overview text, which can be filled at different moments.
		waitFor(() -> a.mAdapter.getCount() == 1 && text(a, R.id.share_overview_info_id).length() > 0);
		// Two friends are counted although only bob has uploaded so far.
		assertEquals("You follow 2 friends with 1 tracks and 1 photos", text(a, R.id.share_overview_info_id));
		assertEquals("bob", row(a).getString(row(a).getColumnIndexOrThrow("t_friend_name")));
		assertEquals("lake walk", row(a).getString(row(a).getColumnIndexOrThrow("t_trace_subject")));

		upload("carol", "hill run", 1700100000);
		// a friend's track without a subject is still listed
		server.tracks.get(1).name = null;
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.share_list_view);
		// A 400-pixel drag down the list followed by release starts a refresh, and the header
		// shows ptr_refreshing at once.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		assertEquals(a.getString(R.string.ptr_refreshing), text(a, R.id.ptr_id_text));
		// The refresh is over when two rows are listed and the header reads ptr_pull_to_refresh
		// again.
		waitFor(() -> a.mAdapter.getCount() == 2 && text(a, R.id.ptr_id_text).equals(a.getString(R.string.ptr_pull_to_refresh)));
		assertEquals("carol", row(a).getString(row(a).getColumnIndexOrThrow("t_friend_name")));
		// The missing subject reaches the row as null, not as an empty string.
		assertEquals(null, row(a).getString(row(a).getColumnIndexOrThrow("t_trace_subject")));
		assertTrue(text(a, R.id.ptr_id_last_updated).startsWith("Last updated: 20"));
		assertEquals("You follow 2 friends with 2 tracks and 2 photos", text(a, R.id.share_overview_info_id));
	}

	@Test
	public void trackFromTheServerIsStoredMarkedDownloadedAndOpensLocallyWithTheSameFigures() throws Exception {
		upload("bob", "lake walk", 1700000000);
		final ShareViewActivity a = Robolectric.buildActivity(ShareViewActivity.class).setup().visible().get();
		waitFor(() -> a.mAdapter.getCount() == 1);
		// a track the server does not know: the failure toast
		Robolectric.buildActivity(ShareTrackInfoView.class, new Intent().putExtra("track_id", 99L)).setup();
		waitFor(() -> a.getString(R.string.go_to_track_fail).equals(ShadowToast.getTextOfLatestToast()));
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.share_list_view);
		// The click, with a null view at position 1, starts ShareTrackInfoView for bob's track,
		// captured below as the next started activity.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		final ShareTrackInfoView online = Robolectric.buildActivity(ShareTrackInfoView.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		final ImageView photo = (ImageView) ((LinearLayout) online.findViewById(R.id.share_notes_images_section_id))
				.getChildAt(0).findViewById(R.id.picsection);
		// Opening the track online also stores it: the wait ends once the row is marked downloaded
		// and both the photo and the map preview show images.
		waitFor(() -> row(a).getInt(row(a).getColumnIndexOrThrow("t_trace_downloaded")) == 1 && photo.getDrawable() != null
				&& ((ImageView) online.findViewById(R.id.share_map_preview_id)).getDrawable() != null);
		long localID = row(a).getLong(row(a).getColumnIndexOrThrow("t_trace_local_id"));
		Cursor track = BigPlanet.DBAdapter.getTrack(localID);
		assertEquals("lake walk", track.getString(track.getColumnIndexOrThrow("name")));
		// The local copy keeps the name, all 3 points and tid 1, and the photo file is saved as
		// 1-bob-0 under localImageDir with its bytes unchanged.
		assertEquals(3, BigPlanet.DBAdapter.getTrackPoints(localID).getCount());
		assertEquals(1, BigPlanet.DBAdapter.getTrackTid(localID));
		assertEquals("jpeg", new String(Files.readAllBytes(new File(ShareTrackInfoView.localImageDir + "1-bob-0").toPath()), "UTF-8"));

		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent again = shadowOf(a).getNextStartedActivity();
		// The second click on the now downloaded row passes downloaded=true, and the view is built
		// from that intent.
		assertTrue(again.getBooleanExtra("downloaded", false));
		ShareTrackInfoView local = Robolectric.buildActivity(ShareTrackInfoView.class, again).setup().get();
		for (int id : FIGURES)
			assertEquals(text(online, id), text(local, id));
		// The points span 0.02 degrees of longitude on the equator, about 2.224 km, so the pattern
		// accepts any last digit left by rounding or the distance formula.
		assertTrue(text(local, R.id.share_total_distance_label).matches("2\\.22\\d"));
		assertEquals(1, ((LinearLayout) local.findViewById(R.id.share_notes_images_section_id)).getChildCount());
		assertNotNull(((ImageView) local.findViewById(R.id.share_map_preview_id)).getDrawable());

		// The map preview closes the detail view and opens BigPlanet on the local track, setting
		// currentTrackID and titleBarIndex to 1.
		local.findViewById(R.id.share_map_preview_id).performClick();
		waitFor(() -> local.isFinishing() && BigPlanet.titleBarIndex == 1);
		assertEquals(1, BigPlanet.currentTrackID);
		assertEquals(BigPlanet.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openingTheTabResetsARowWhoseLocalTrackWasDeleted() {
		// Two local tracks; the second is deleted after a share row points at it.
		long kept = BigPlanet.DBAdapter.insertTrack("kept", "", 1, 0, "S");
		long deleted = BigPlanet.DBAdapter.insertTrack("gone", "", 1, 0, "S");
		Uri[] rows = new Uri[2];
		for (int i = 0; i < 2; i++) {
			ContentValues v = new ContentValues();
			// Both rows are for user 33, with two photos each, marked downloaded and linked to a
			// local track.
			v.put("t_user_id", 33);
			v.put("t_last_trace_time", 1);
			v.put("t_trace_measure_time", 1);
			v.put("t_trace_distance", "1");
			v.put("t_trace_num_photos", 2);
			v.put("t_trace_downloaded", 1);
			v.put("t_trace_local_id", i == 0 ? kept : deleted);
			rows[i] = resolver.insert(ShareDatabaseContentProvider.CONTENT_URI, v);
		}
		BigPlanet.DBAdapter.deleteTrack(deleted);
		ShareViewActivity a = Robolectric.buildActivity(ShareViewActivity.class).setup().get();
		// 2 tracks and 4 photos are the two inserted rows with 2 photos each.
		assertEquals("You follow 2 friends with 2 tracks and 4 photos", text(a, R.id.share_overview_info_id));
		// Row 0 keeps its link. Row 1, whose local track is gone, is reset to downloaded 0 and
		// local id -1 when the tab opens.
		long[][] expected = { { 1, kept }, { 0, -1 } };
		for (int i = 0; i < 2; i++) {
			Cursor c = resolver.query(rows[i], ShareViewActivity.PROJECTION, null, null, null);
			assertTrue(c.moveToFirst());
			assertEquals(expected[i][0], c.getLong(c.getColumnIndexOrThrow("t_trace_downloaded")));
			assertEquals(expected[i][1], c.getLong(c.getColumnIndexOrThrow("t_trace_local_id")));
			c.close();
		}
	}

	@Test
	public void notLoggedInOrOfflineShowsTheToast() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, and still logged in from setUp, the tab shows NEED_NETWORK.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ShareViewActivity.class).setup();
		assertEquals(app.getString(R.string.NEED_NETWORK), ShadowToast.getTextOfLatestToast());
		// The network is still missing, yet the toast is now NEED_LOGIN, so login is checked
		// before the network.
		Preferences.setLogined(false);
		Robolectric.buildActivity(ShareViewActivity.class).setup();
		assertEquals(app.getString(R.string.NEED_LOGIN), ShadowToast.getTextOfLatestToast());
	}
}
