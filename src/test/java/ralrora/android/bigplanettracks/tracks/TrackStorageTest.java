/*
 * Runs Robolectric tests of how tracks are stored and read back. TrackAnalyzer computes a track's
 * figures and saves them through TrackDBAdapter, and the info and share screens then show them.
 * GpxTrackWriterEx exports a track and reports the result by a Message, a version-1 database is
 * upgraded when opened, and deleting a photo or a track cleans up rows and files. setUp puts one
 * open adapter into the static BigPlanet.DBAdapter, resets the static TrackTabViewActivity.trackID
 * and switches the JVM default time zone to UTC; tearDown restores the zone.
 */
package ralrora.android.bigplanettracks.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.maps.ralrora.ActionBase;
import ralrora.android.bigplanettracks.maps.ralrora.ActionNotes;
import ralrora.android.bigplanettracks.maps.ralrora.InfoWindow;
import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.maps.ui.MapControl;
import ralrora.android.bigplanettracks.share.ShareTrackInfoView;
import ralrora.android.bigplanettracks.tracks.db.TrackDBAdapter;
import ralrora.android.bigplanettracks.tracks.writer.GpxTrackWriterEx;

@RunWith(RobolectricTestRunner.class)
public class TrackStorageTest {
	private static final long START_MS = 1700000000000L; // 2023-11-14 22:13:20 UTC
	/**
	 * Holds the JVM-wide default zone so tearDown can put it back after setUp changes it.
	 */
	private TimeZone zone;
	private TrackDBAdapter db;
	private Context context;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// UTC makes the formatted start dates and the stored point time strings the same on every
		// machine that runs the tests.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		context = RuntimeEnvironment.getApplication();
		// The same adapter is kept here and in the static BigPlanet.DBAdapter, so the test reads
		// the rows that the code under test writes.
		db = BigPlanet.DBAdapter = new TrackDBAdapter().open();
		// trackID is static, so a value left by an earlier test would change which track the next
		// activity shows.
		TrackTabViewActivity.trackID = 0;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * No speed is set, so any speed the analyzer reports must come from distances and times;
	 * longitude stays 0 unless the caller sets it.
	 */
	private static Location point(double lat, long ms, double alt) {
		Location l = new Location("");
		l.setLatitude(lat);
		l.setTime(ms);
		l.setAltitude(alt);
		return l;
	}

	/** Three points north along the zero meridian, 0.01 degree (1105.74 m) apart. */
	private long analyze() {
		ArrayList<Location> list = new ArrayList<Location>();
		list.add(point(0, START_MS, 10));
		list.add(point(0.01, START_MS + 100000, 30));
		list.add(point(0.02, START_MS + 300000, 20));
		TrackAnalyzer a = new TrackAnalyzer("walk", "", String.valueOf(START_MS), list, 77, "S");
		// Returns the id of the new track row, which every later query uses.
		long id = a.analyzeAndSave();
		// The fastest leg is the first one: 1105.74 m in 100 s gives 11.057 m/s. The second leg
		// covers the same distance in 200 s, which gives 5.529 m/s.
		assertEquals(11.057, a.getMaximumSpeed(), 0.01);
		// The average is total distance over total time: 2 × 1105.74 ≈ 2211.5 m in 300 s, about
		// 7.37 m/s.
		assertEquals(2211.5 / 300, a.getAverageSpeed(), 0.01);
		assertEquals(30, a.getMaxAltitude(), 0);
		return id;
	}

	@Test
	public void analyzerStoresTrackAndPointsAndEveryScreenShowsTheSameStartDate() {
		long id = analyze();
		Cursor c = db.getTrack(id);
		assertEquals(1700000000L, c.getLong(c.getColumnIndexOrThrow("start_time")));
		// total_time is in milliseconds: the last point is 300 000 ms after the first.
		assertEquals(300000, c.getLong(c.getColumnIndexOrThrow("total_time")));
		assertEquals(2211.5, c.getDouble(c.getColumnIndexOrThrow("total_distance")), 1);
		assertEquals(3, c.getInt(c.getColumnIndexOrThrow("points")));
		assertEquals(77, db.getTrackTid(id));
		c.close();
		c = db.getTrackPoints(id);
		assertEquals(3, c.getCount());
		c.moveToLast();
		// Point times are stored as ISO-8601 UTC text; the last point is START_MS plus 300 s.
		assertEquals("2023-11-14T22:18:20Z", c.getString(c.getColumnIndexOrThrow("time")));
		// A point's stored speed is that of the leg ending at it: 1105.74 m / 200 s = 5.529.
		assertEquals(5.529, c.getFloat(c.getColumnIndexOrThrow("speed")), 0.01);
		c.close();

		TrackTabViewActivity.trackID = id;
		TrackInfoActivity info = Robolectric.buildActivity(TrackInfoActivity.class).setup().get();
		// The info screen shows the start only to the minute, so the 20 s are dropped.
		assertEquals("2023-11-14 22:13", ((TextView) info.findViewById(R.id.track_name_date)).getText().toString());
		// 2211.5 m is shown in kilometres with two decimals, giving 2.21.
		assertEquals("2.21", ((TextView) info.findViewById(R.id.total_distance_label)).getText().toString());
		// The info screen converts to km/h with one decimal: 11.057 × 3.6 ≈ 39.8.
		assertEquals("39.8", ((TextView) info.findViewById(R.id.highest_speed_label)).getText().toString());
		Intent local = new Intent().putExtra("downloaded", true).putExtra("local_track_id", id)
				.putExtra("track_id", 77L);
		ShareTrackInfoView share = Robolectric.buildActivity(ShareTrackInfoView.class, local).setup().get();
		assertEquals("2023-11-14 22:13", ((TextView) share.findViewById(R.id.share_track_date)).getText().toString());
		// The share view shows the unconverted maximum, 11.057 rounded to two decimals, not the
		// km/h figure of the info screen.
		assertEquals("11.06", ((TextView) share.findViewById(R.id.share_track_highest_speed_label)).getText().toString());
	}

	/**
	 * Starts an export and waits for the writer's Message. It returns null if no Message arrives
	 * within the polling loop.
	 */
	private Message export(long trackID) throws Exception {
		final Message[] result = new Message[1];
		GpxTrackWriterEx writer = new GpxTrackWriterEx();
		writer.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				// The looper recycles a Message after dispatch, so a copy is kept for the caller
				// to read.
				result[0] = Message.obtain(m);
			}
		});
		writer.setTrackID(trackID);
		writer.saveToFile();
		// Polls up to 100 times, running queued main-looper work and then sleeping 50 ms each time
		// (about 5 s in all). This lets a result posted from another thread arrive.
		for (int i = 0; i < 100 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return result[0];
	}

	@Test
	public void gpxExportWritesPointsAndNotePhotoWaypoints() throws Exception {
		// insertTrack takes the start in seconds.
		long id = db.insertTrack("trip", "by bike", START_MS / 1000, 0, "G");
		ActionNotes notes = new ActionNotes();
		Location l = point(30, START_MS, 5);
		l.setLongitude(120);
		// The third argument is the action type: 0 for a plain fix, 1 with a note id and 2 with a
		// photo id, as the next inserts use them.
		db.insertPoint(id, l, 0, 0);
		ActionBase note = new ActionBase(l);
		note.setName("lunch");
		// The leading space and the ampersand check that name and description are joined into one
		// escaped desc, "lunch &amp; rest".
		note.setDescription(" & rest");
		db.insertPoint(id, l, 1, notes.insertActionNotes(id, note));
		ActionBase photo = new ActionBase(l);
		photo.setUri("p1.jpg");
		l.setTime(START_MS + 1000);
		db.insertPoint(id, l, 2, notes.insertActionPhoto(id, photo));

		assertEquals(GpxTrackWriterEx.EXPORT_SUCCESS, export(id).what);
		String gpx = new String(Files.readAllBytes(new File(SQLLocalStorage.TRACK_PATH + "export/trip.gpx").toPath()), "UTF-8");
		// The same lat/lon/ele prefix occurs three times, so split yields four pieces.
		assertEquals(4, gpx.split("<trkpt lat=\"30.0\" lon=\"120.0\"><ele>5.0</ele>").length);
		assertTrue(gpx.contains("<time>2023-11-14T22:13:21Z</time></trkpt>"));
		assertTrue(gpx.contains("<desc>lunch &amp; rest</desc></wpt>"));
		assertTrue(gpx.contains("<desc></desc><link href=\"p1.jpg\"/></wpt>"));
		// Waypoints must come before the trk element, and the file must end with the closing gpx
		// tag and a newline.
		assertTrue(gpx.indexOf("<wpt") < gpx.indexOf("<trk>") && gpx.endsWith("</gpx>\n"));

		// Track id 0 is refused with ILLEGAL_TRACKID instead of being written.
		assertEquals(GpxTrackWriterEx.ILLEGAL_TRACKID, export(0).what);
	}

	@Test
	public void olderDatabaseOpensUpgradedWithItsRows() {
		// Closes the adapter's static database so that its file can be deleted and rebuilt with
		// the old schema.
		TrackDBAdapter.getDatabase().close();
		File f = context.getDatabasePath(TrackDBAdapter.DATABASE_NAME);
		context.deleteDatabase(TrackDBAdapter.DATABASE_NAME);
		// Builds the version-1 tables by hand; they have no hrid and no photo columns.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
		old.execSQL("CREATE TABLE tracks (trackid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT,"
				+ " start_time INTEGER, total_time INTEGER, total_distance DOUBLE, average_speed FLOAT,"
				+ " maximum_speed FLOAT, points INTEGER, source TEXT, measure_version INTEGER)");
		old.execSQL("INSERT INTO tracks VALUES (5, 'old', 'd', 1600000000, 60000, 300, 5, 7, 1, 'G', 1)");
		old.execSQL("CREATE TABLE points (id INTEGER PRIMARY KEY AUTOINCREMENT, trackid INTEGER, latitude DOUBLE,"
				+ " longitude DOUBLE, altitude DOUBLE, speed FLOAT, time TEXT, action_type INTEGER, action_id INTEGER)");
		old.execSQL("INSERT INTO points VALUES (1, 5, 1, 2, 3, 4, '2020-09-13T12:26:40Z', 0, 0)");
		// Version 1 makes the next TrackDBAdapter.open run its upgrade over these rows.
		old.setVersion(1);
		old.close();

		Cursor c = new TrackDBAdapter().open().getTrack(5);
		assertEquals("old", c.getString(c.getColumnIndexOrThrow("name")));
		assertEquals(300, c.getDouble(c.getColumnIndexOrThrow("total_distance")), 0);
		// The old row held measure_version 1 and reads 0 after the upgrade.
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("measure_version")));
		// getColumnIndexOrThrow would throw if the upgrade had not added hrid and photo; both read
		// 0 for the old row.
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("hrid")) + c.getInt(c.getColumnIndexOrThrow("photo")));
		c.close();
		assertEquals(1, db.getTrackPoints(5).getCount());
		// A positive id shows that the notes table accepts rows after the upgrade.
		assertTrue(new ActionNotes().insertActionNotes(5, new ActionBase(new Location(""))) > 0);
	}

	@Test
	public void deletingTrackRemovesItsPointsAndRemovingPhotoDropsRowCountAndFiles() throws Exception {
		long id = db.insertTrack("t", "", 1, 0, "G");
		Location l = point(1, START_MS, 0);
		db.insertPoint(id, l, 0, 0);
		ActionBase photo = new ActionBase(l);
		photo.setUri("p2.jpg");
		long photoID = new ActionNotes().insertActionPhoto(id, photo);
		db.insertPoint(id, l, 2, photoID);
		Cursor c = db.getTrack(id);
		// The track's photo column counts its photos: one after one insert.
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("photo")));
		c.close();
		// Photo files sit under TRACK_PATH/photo, and thumbnails sit under photo/thumbnail with
		// the name "thumbnail" plus the uri.
		File file = new File(SQLLocalStorage.TRACK_PATH + "photo/p2.jpg");
		File thumb = new File(SQLLocalStorage.TRACK_PATH + "photo/thumbnail/thumbnailp2.jpg");
		thumb.getParentFile().mkdirs();
		assertTrue(file.createNewFile() && thumb.createNewFile());

		MapControl map = new MapControl(context);
		// Opens the info window for the photo action (type 2) on the map, and the map then carries
		// the delete button.
		new InfoWindow(context, new ActionNotes(), 2, photoID, 100, map);
		map.findViewById(R.id.DelBtn).performClick();
		// Confirms the deletion dialog; idling the looper runs the work it posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(new ActionNotes().getActionPhotoByID(photoID));
		c = db.getTrack(id);
		// The photo count drops back to 0, and the point stays in the track with its action_type
		// reset to 0.
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("photo")));
		c.close();
		c = db.getTrackPoints(id);
		c.moveToLast();
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("action_type")));
		c.close();
		assertFalse(file.exists() || thumb.exists());

		assertTrue(db.deleteTrack(id));
		assertEquals(0, db.getTrackPoints(id).getCount());
		// A second delete of the same id finds no row and returns false.
		assertFalse(db.deleteTrack(id));
	}
}
