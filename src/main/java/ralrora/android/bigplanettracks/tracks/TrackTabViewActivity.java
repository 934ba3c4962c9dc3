/*
 * Lists the stored tracks through an IconAdapter over TrackDBAdapter.getTracks(). A tapped track
 * is handed to TrackInfoActivity through the static trackID field. Other code asks for a reload by
 * setting NEEDUPDATEFLAG, which onResume clears before swapping in a fresh cursor. The static
 * helpers read a track's points back as LocationEx objects and strip characters from text used as
 * a file name.
 */
package ralrora.android.bigplanettracks.tracks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.TudingerBaseActivity;
import ralrora.android.bigplanettracks.maps.ralrora.LocationEx;
import ralrora.android.bigplanettracks.tracks.db.TrackDBAdapter;
import ralrora.android.bigplanettracks.tracks.listview.IconAdapter;

/**
 * The title bar's stat tab: the stored tracks, newest first. A tap opens TrackInfoActivity for
 * the track; NEEDUPDATEFLAG makes the next resume reload the list.
 */
public class TrackTabViewActivity extends TudingerBaseActivity {

	/**
	 * The id of the last tapped track, set just before TrackInfoActivity is started.
	 */
	public static long trackID = 0;
	public static boolean NEEDUPDATEFLAG = false;
	public static ProgressDialog myTrackExportDialog;
	private IconAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		// The shared adapter is created here only if no other code has set it yet; everything
		// below uses BigPlanet.DBAdapter.
		if (BigPlanet.DBAdapter == null) {
			BigPlanet.DBAdapter = new TrackDBAdapter();
			BigPlanet.DBAdapter.open();
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.browse_empty));
		adapter = new IconAdapter(this, BigPlanet.DBAdapter.getTracks());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is the _id column, which getTracks aliases to trackid, so id is the
				// local track id.
				trackID = id;
				startActivity(new Intent(TrackTabViewActivity.this, TrackInfoActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTitleBarControl(this);
		setTitleBarHighlight(2);
		if (NEEDUPDATEFLAG) {
			// Cleared first, so one request causes exactly one reload; changeCursor closes the
			// previous cursor.
			NEEDUPDATEFLAG = false;
			adapter.changeCursor(BigPlanet.DBAdapter.getTracks());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null closes the adapter's current cursor.
		adapter.changeCursor(null);
	}

	/** The track's points in recorded order, with their time and note/photo marks. */
	public static ArrayList<LocationEx> getLocationListFromDBEx(long trackID) {
		ArrayList<LocationEx> list = new ArrayList<LocationEx>();
		Cursor c = BigPlanet.DBAdapter.getTrackPoints(trackID);
		// getTrackPoints returns the cursor already on its first row, so the loop tests before
		// reading; a track with no points gives an empty list.
		for (; !c.isAfterLast(); c.moveToNext()) {
			LocationEx location = new LocationEx("");
			location.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
			location.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
			location.setAltitude(c.getDouble(c.getColumnIndexOrThrow("altitude")));
			location.setSpeed(c.getFloat(c.getColumnIndexOrThrow("speed")));
			location.setActionType(c.getInt(c.getColumnIndexOrThrow("action_type")));
			location.setActionID(c.getLong(c.getColumnIndexOrThrow("action_id")));
			// A time string that does not parse leaves the point at time 0.
			TrackDBAdapter.setGMTTimeString(location, c.getString(c.getColumnIndexOrThrow("time")));
			list.add(location);
		}
		c.close();
		return list;
	}

	/** Drops the characters a file name cannot hold: \ / : * ? " < > | and control characters. */
	public static String fileterOutForFileNameRule(String name) {
		// For example, "a/b:c?" becomes "abc". The backslash is written four times because both
		// Java and the regex consume one level of escaping.
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "");
	}
}
