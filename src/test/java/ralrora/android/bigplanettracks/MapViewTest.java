/*
 * Robolectric tests of BigPlanet's map screen. They cover notes and photos added while recording,
 * ImageUploaderActivity's camera and gallery flows, bookmarks, the GMOT offset table, drawing a
 * saved track from its preview, map source and offline mode, and dragging. setUp mounts external
 * storage at TRACK_PATH's parent and clears the static marker lists and flags that persist between
 * tests. It then finds the MapControl through a launcher button. Taps centre the main PhysicMap on
 * a coordinate at zoom 2 and touch the view's centre, so whichever marker lies there receives the
 * tap.
 */
package ralrora.android.bigplanettracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralrora.android.bigplanettracks.RalroraAccountTest.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import ralrora.android.bigplanettracks.imageupload.ImageUploaderActivity;
import ralrora.android.bigplanettracks.maps.Marker;
import ralrora.android.bigplanettracks.maps.MarkerManager;
import ralrora.android.bigplanettracks.maps.PhysicMap;
import ralrora.android.bigplanettracks.maps.Place;
import ralrora.android.bigplanettracks.maps.db.DAO;
import ralrora.android.bigplanettracks.maps.db.GeoBookmark;
import ralrora.android.bigplanettracks.maps.geoutils.GeoUtils;
import ralrora.android.bigplanettracks.maps.geoutils.Point;
import ralrora.android.bigplanettracks.maps.ralrora.ActionNotes;
import ralrora.android.bigplanettracks.maps.ralrora.GMOT;
import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.maps.ui.MapControl;
import ralrora.android.bigplanettracks.maps.ui.MapControlLite;
import ralrora.android.bigplanettracks.tracks.TrackInfoActivity;
import ralrora.android.bigplanettracks.tracks.TrackTabViewActivity;
import ralrora.android.bigplanettracks.util.Preferences;

/** The map view, its launcher bar, info windows, bookmarks and track photos. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	private ActivityController<BigPlanet> controller;
	private BigPlanet bp;
	private MapControl map;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Making TRACK_PATH's parent the external storage directory puts photos and track files
		// under the path the assertions build.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SQLLocalStorage.TRACK_PATH).getParent());
		BigPlanet.isGPSTracking = BigPlanet.isAutoRecording = BigPlanet.isOpenStatsWin = false;
		BigPlanet.currentLocation = null;
		BigPlanet.titleBarIndex = 1;
		TudingerBaseActivity.updateTitleBarHandler = null;
		// MarkerManager's lists are static, so they are emptied to keep markers from an earlier
		// test from being drawn or tapped here.
		for (List<Marker> list : new List[] { MarkerManager.markers, MarkerManager.markersG,
				MarkerManager.markersDB, MarkerManager.savedTrackG })
			list.clear();
		controller = Robolectric.buildActivity(BigPlanet.class).setup();
		bp = controller.get();
		// The map is the first child of the blogs button's grandparent; a layout change there
		// breaks the cast.
		map = (MapControl) ((ViewGroup) bp.findViewById(R.drawable.blogs32).getParent().getParent()).getChildAt(0);
		idle();
	}

	@After
	public void tearDown() {
		BigPlanet.autoPause.AP_disable();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * As in the recording tests, 5 s of looper time separate deliveries so each location is newer
	 * than the last.
	 */
	private Location fix(double lat, double lon) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(BigPlanet.locationManager).simulateLocation(l);
		idle();
		return l;
	}

	private void launcher(int button) {
		bp.findViewById(button).performClick();
		idle();
	}

	/** Centres the main map on lat, lon at zoom 2 and taps the map's centre. */
	private void tapAt(double lat, double lon) {
		// toTileXY gives the tile and getPixelOffsetInTile the pixel inside it; goTo centres the
		// view on that pixel, so a touch at the view's centre lands on the coordinate.
		Point t = GeoUtils.toTileXY(lat, lon, 2), o = GeoUtils.getPixelOffsetInTile(lat, lon, 2);
		PhysicMap.getMain().goTo((int) t.x, (int) t.y, 2, (int) o.x, (int) o.y);
		touch(MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2);
		touch(MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2);
	}

	private void touch(int action, float x, float y) {
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Shared by notes and bookmarks: it fills the name field of the latest dialog and confirms
	 * with addBtn.
	 */
	private static void editDialog(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.nameValue)).setText(name);
		d.findViewById(R.id.addBtn).performClick();
		idle();
	}

	/**
	 * Delete in the open info window asks for confirmation, and OK is pressed.
	 */
	private void delete() {
		map.findViewById(R.id.DelBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private String mapText(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private static Marker last(List<Marker> list) {
		return list.get(list.size() - 1);
	}


	/** Notes and photos of the recording: refused without a track or fix, stored, shown, edited, deleted. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as RunApp draws: the photo is decoded for real
	public void noteAndPhotoOfTheRecordingAreStoredShownEditedAndDeleted() throws Exception {
		// Without a recording a note is refused with a toast and no dialog opens. During a
		// recording but before any location, a photo is refused with the location toast instead.
		launcher(R.drawable.blogs32);
		assertEquals(bp.getString(R.string.FUNCTION_UNAVAILABLE_WO_TRACKING), ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		bp.findViewById(R.id.start_stop_id).performClick();
		launcher(R.drawable.images32);
		assertEquals(bp.getString(R.string.msg_unable_to_get_current_location), ShadowToast.getTextOfLatestToast());

		fix(48.0, 11.0);
		// The location's time is set to 15:00 today so the info window's timestamp can be checked
		// in a known format.
		Calendar afternoon = Calendar.getInstance();
		afternoon.set(Calendar.HOUR_OF_DAY, 15);
		BigPlanet.currentLocation.setTime(afternoon.getTimeInMillis());
		launcher(R.drawable.blogs32);
		editDialog("lake");
		Marker note = last(MarkerManager.markersG);
		long noteID = note.place.getActionID();
		assertEquals(MarkerManager.NOTE, note.imageType);
		assertEquals("lake", new ActionNotes().getActionNotesByID(noteID).getName());
		Cursor c = BigPlanet.DBAdapter.getTrackPoints(BigPlanet.currentTrackID);
		c.moveToLast();
		// The newest track point carries the note as action type 1 with the note's id.
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("action_type")));
		assertEquals(noteID, c.getLong(c.getColumnIndexOrThrow("action_id")));

		// a photo from the camera: the test writes the file the uploader names
		fix(48.01, 11.0);
		launcher(R.drawable.images32);
		Intent pick = shadowOf(bp).getNextStartedActivityForResult().intent;
		ImageUploaderActivity up = Robolectric.buildActivity(ImageUploaderActivity.class, pick).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.launch_camera).performClick();
		Intent camera = shadowOf(up).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera closed without a picture leaves its output file empty: the chooser shows again
		new File(out.getPath()).createNewFile();
		shadowOf(up).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(up.findViewById(R.id.rotate_btn));
		ShadowDialog.getLatestDialog().findViewById(R.id.launch_camera).performClick();
		camera = shadowOf(up).getNextStartedActivityForResult().intent;
		out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
				new FileOutputStream(out.getPath()));
		shadowOf(up).receiveResult(camera, Activity.RESULT_OK, null);
		up.findViewById(R.id.rotate_btn).performClick();
		((EditText) up.findViewById(R.id.img_upload_comment)).setText("summit");
		up.findViewById(R.id.imgupload_submit).performClick();
		assertTrue(up.isFinishing());
		// Submitting removes the camera's output file; the stored copy under the photo folder is
		// checked further down.
		assertFalse(new File(out.getPath()).exists());
		// The uploader's result goes back to BigPlanet, which adds the PHOTO marker and stores the
		// photo action.
		shadowOf(bp).receiveResult(pick, Activity.RESULT_OK, shadowOf(up).getResultIntent());
		Marker photo = last(MarkerManager.markersG);
		assertEquals(MarkerManager.PHOTO, photo.imageType);
		String name = new ActionNotes().getActionPhotoByID(photo.place.getActionID()).getUri();
		File file = new File(SQLLocalStorage.TRACK_PATH + "photo/" + name);
		File thumb = new File(SQLLocalStorage.TRACK_PATH + "photo/thumbnail/thumbnail" + name);
		assertTrue(file.exists() && thumb.exists());

		// Moves the current position to 48.02, so the tap at 48.0 hits the note and not the
		// position marker.
		fix(48.02, 11.0);
		tapAt(48.0, 11.0);
		assertEquals("lake", mapText(R.id.actionNotesText));
		assertTrue(mapText(R.id.actionTimeLocText).contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(afternoon.getTime())));
		map.findViewById(R.id.EditBtn).performClick();
		// Edit closes the info window before the name dialog opens.
		assertEquals(0, map.getChildCount());
		editDialog("lake shore");
		assertEquals("lake shore", new ActionNotes().getActionNotesByID(noteID).getName());
		tapAt(48.0, 11.0);
		delete();
		assertEquals(null, new ActionNotes().getActionNotesByID(noteID));
		assertFalse(MarkerManager.markersG.contains(note));
		c = BigPlanet.DBAdapter.getTrackPoints(BigPlanet.currentTrackID);
		// No track point may still link to the deleted note as action type 1.
		for (; !c.isAfterLast(); c.moveToNext())
			assertFalse(c.getLong(c.getColumnIndexOrThrow("action_id")) == noteID && c.getInt(c.getColumnIndexOrThrow("action_type")) == 1);

		tapAt(48.01, 11.0);
		assertEquals("summit", mapText(R.id.actionPhotoText).trim());
		// The info window shows the comment and a decoded bitmap, which is why this test runs in
		// native graphics mode.
		assertNotNull(((BitmapDrawable) ((ImageView) map.findViewById(R.id.actionPhoto)).getDrawable()).getBitmap());
		delete();
		// Deleting a photo removes the file, its thumbnail and its marker.
		assertFalse(file.exists() || thumb.exists() || MarkerManager.markersG.contains(photo));

		// the current position: live stats while recording, updated by each fix; a tap elsewhere closes them
		tapAt(48.02, 11.0);
		// Tapping the current position while recording opens the live statistics, and each new
		// location refreshes them; latitude is shown with four decimals.
		assertTrue(BigPlanet.isOpenStatsWin);
		fix(48.03, 11.0);
		assertEquals("48.0300", mapText(R.id.STATS_Latitude));
		tapAt(48.0, 11.0);
		assertEquals(0, map.getChildCount());
		assertFalse(BigPlanet.isOpenStatsWin);
		// stopping the recording closes them
		tapAt(48.03, 11.0);
		bp.findViewById(R.id.start_stop_id).performClick();
		assertEquals(0, map.getChildCount());
		// With auto-recording on, the same tap shows the last upload time in its label.
		BigPlanet.isAutoRecording = true;
		tapAt(48.03, 11.0);
		assertTrue(mapText(R.id.A_Label).startsWith(bp.getString(R.string.LASTUPLOADTIME)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked item is decoded for real
	public void aPhotoPickedFromTheGalleryIsSavedWithItsThumbnail() throws Exception {
		// Two content URIs: one supplies a real JPEG, the other plain text that cannot be decoded
		// as a picture.
		Uri picked = Uri.parse("content://media/external/images/media/7"), text = Uri.parse("content://media/external/file/8");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(bp.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(bp.getContentResolver()).registerInputStreamSupplier(text, () -> new ByteArrayInputStream("notes".getBytes()));
		ImageUploaderActivity up = Robolectric.buildActivity(ImageUploaderActivity.class).setup().get();
		// an item that is no picture: the chooser shows again
		ShadowDialog.getLatestDialog().findViewById(R.id.launch_photo_gallery).performClick();
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(text));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		up.findViewById(R.id.rotate_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.launch_photo_gallery).performClick();
		Intent gallery = shadowOf(up).getNextStartedActivityForResult().intent;
		shadowOf(up).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// the photo folder gone before the upload: nothing is saved, so no picture is returned
		File photos = new File(SQLLocalStorage.TRACK_PATH + "photo/");
		// Deletes the photo tree deepest path first, since a directory can only be removed once it
		// is empty.
		Files.walk(photos.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		up.findViewById(R.id.imgupload_submit).performClick();
		// With no folder to save into, submitting ends with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(up).getResultCode());

		up = Robolectric.buildActivity(ImageUploaderActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.launch_photo_gallery).performClick();
		gallery = shadowOf(up).getNextStartedActivityForResult().intent;
		shadowOf(up).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		up.findViewById(R.id.imgupload_submit).performClick();
		// The returned name is the stored file's name; its thumbnail is the same name prefixed
		// with "thumbnail".
		String name = shadowOf(up).getResultIntent().getStringExtra(ImageUploaderActivity.IMAGE_NAME);
		assertTrue(new File(SQLLocalStorage.TRACK_PATH + "photo/thumbnail/thumbnail" + name).exists());
	}

	@Test
	public void bookmarkAddedAtTheMapCentreIsShownEditedAndDeleted() {
		tapAt(40.0, -3.7);
		shadowOf(bp).clickMenuItem(R.string.BOOKMARK_ADD_MENU);
		editDialog("plaza");
		GeoBookmark b = new DAO(bp).getBookmarks().get(0);
		assertEquals(40.0, b.getLat(), 1e-4);
		assertEquals(-3.7, b.getLon(), 1e-4);
		// Building a second BigPlanet loads the saved bookmark from the database into
		// MarkerManager.markers under its id.
		Robolectric.buildActivity(BigPlanet.class).setup();
		assertEquals(b.getId(), MarkerManager.markers.get(0).place.getActionID());

		tapAt(40.0, -3.7);
		assertEquals("plaza", mapText(R.id.actionNotesText));
		map.findViewById(R.id.EditBtn).performClick();
		editDialog("plaza mayor");
		assertEquals("plaza mayor", new DAO(bp).getBookmarkByID(b.getId()).getName());
		tapAt(40.0, -3.7);
		delete();
		assertTrue(new DAO(bp).getBookmarks().isEmpty() && MarkerManager.markers.isEmpty());

		// of two bookmarks 12 px apart, a tap opens the one drawn on top (the later one)
		shadowOf(bp).clickMenuItem(R.string.BOOKMARK_ADD_MENU);
		editDialog("plaza");
		// Here zoom 2 treats the world as 256 << 15 = 8388608 px wide, so 12 px is 12 * 360 /
		// 8388608, about 0.000515 degrees east.
		double east = -3.7 + 12 * 360.0 / (256 << 15); // 12 px at zoom 2
		tapAt(40.0, east);
		shadowOf(bp).clickMenuItem(R.string.BOOKMARK_ADD_MENU);
		editDialog("fountain");
		tapAt(40.0, east);
		assertEquals("fountain", mapText(R.id.actionNotesText));
	}

	@Test
	public void gmotOffsetMovesAMarkerInsideTheCoveredRangeOnly() {
		// Constructing and closing GMOT first puts its offset database in place before the test
		// opens it directly.
		new GMOT().close();
		Point t = GeoUtils.toTileXY(30.0, 120.0, 7);
		SQLiteDatabase d = SQLiteDatabase.openDatabase(SQLLocalStorage.OFFSET_PATH + GMOT.DATABASE_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
		d.execSQL("DELETE FROM gmot");
		// Each row covers a 4x4 block of zoom-7 tiles. The key is the tile number divided by 4,
		// and the column pair is named "f" plus x % 4 and y % 4, with x and y suffixes.
		String column = "f" + (int) t.x % 4 + (int) t.y % 4;
		d.execSQL("INSERT INTO gmot (tilex, tileY, " + column + "x, " + column + "y) VALUES (?, ?, 40, -24)",
				new Object[] { (int) t.x / 4, (int) t.y / 4 });
		d.close();
		// Each row lists the latitude, longitude and expected base offset; the second point lies
		// outside every stored row and expects 0, 0.
		for (double[] ll : new double[][] { { 30.0, 120.0, 40, -24 }, { 48.0, 11.0, 0, 0 } }) {
			Place place = new Place();
			place.setLat(ll[0]);
			place.setLon(ll[1]);
			Marker m = new Marker(place, 0);
			for (int zoom : new int[] { 0, 3 }) {
				MarkerManager.updateParams(m, zoom);
				Point p = GeoUtils.getPixelOffsetInTile(ll[0], ll[1], zoom);
				// The stored offset is shifted right by the zoom: at zoom 3, 40 >> 3 is 5 and -24
				// >> 3 is -3; at zoom 0 it applies whole.
				assertEquals(p.x + ((int) ll[2] >> zoom), m.offsetX, 0);
				assertEquals(p.y + ((int) ll[3] >> zoom), m.offsetY, 0);
			}
		}
	}

	@Test
	public void previewTapDrawsTheTrackOnTheMainMapFittingItsBox() throws Exception {
		BigPlanet.titleBarIndex = 0;
		long id = BigPlanet.DBAdapter.insertTrack("walk", "", 1700000000, 0, "G");
		// The third value is the point's type: the middle point's 1 shows as a NOTE marker on the
		// main map.
		double[][] points = { { 40.0, -3.7, 0 }, { 40.01, -3.68, 1 }, { 40.02, -3.66, 0 } };
		for (double[] p : points) {
			Location l = new Location("");
			l.setLatitude(p[0]);
			l.setLongitude(p[1]);
			BigPlanet.DBAdapter.insertPoint(id, l, (int) p[2], 5);
		}
		TrackTabViewActivity.trackID = id;
		TrackInfoActivity info = Robolectric.buildActivity(TrackInfoActivity.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The track loads behind a progress dialog; the preview is read only after the dialog
		// closes.
		waitFor(() -> !loading.isShowing());
		MapControlLite preview = (MapControlLite) ((ViewGroup) info.findViewById(R.id.map_preview_id)).getChildAt(0);
		assertEquals(3, preview.markersDB.size());
		preview.performClick();
		// Tapping the preview finishes TrackInfoActivity and switches the title bar to the map tab
		// (index 1), both asynchronously.
		waitFor(() -> info.isFinishing() && BigPlanet.titleBarIndex == 1);
		controller.newIntent(shadowOf(bp).getNextStartedActivity());
		assertTrue(map.isShown());
		assertEquals(3, MarkerManager.markersDB.size());
		assertEquals(MarkerManager.NOTE, MarkerManager.markersDB.get(1).imageType);
		// 0.04 degrees of longitude are 233 pixels at zoom 4 and 466 at zoom 3: zoom 4 fits a 320-pixel screen
		assertEquals(320, TudingerBaseActivity.screenwidth);
		assertEquals(4, PhysicMap.getZoomLevel());
		// The map is centred on the middle of the track's box, 40.01, -3.68, within 2e-4 degrees.
		Point centre = PhysicMap.getMain().getCenter();
		assertEquals(40.01, centre.y, 2e-4);
		assertEquals(-3.68, centre.x, 2e-4);
	}

	@Test
	public void mapSourceAndOfflineModeAreStoredAndShownAndDraggingPans() {
		launcher(R.drawable.map_type);
		// Item 1 selects tile source 1, which the map labels "Satellite".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, Preferences.getTile().s);
		launcher(R.drawable.download);
		assertEquals(bp.getString(R.string.OFFLINE_MODE_LABEL), ShadowToast.getTextOfLatestToast());
		assertTrue(Preferences.getBoolean(MapControl.OFFLINE_MODE, false));
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		// The last text drawn on the canvas is the source name joined with the offline label.
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		assertEquals("Satellite - " + bp.getString(R.string.OFFLINE_MODE_LABEL),
				drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text);
		launcher(R.drawable.download);
		assertFalse(Preferences.getBoolean(MapControl.OFFLINE_MODE, false));

		// Dragging right by 100 px moves the map's centre west of the starting longitude.
		tapAt(40.0, -3.7);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 200, 100);
		touch(MotionEvent.ACTION_UP, 200, 100);
		assertTrue(PhysicMap.getMain().getCenter().x < -3.7);
	}
}
