package ralrora.android.bigplanettracks.tracks;

import android.app.ProgressDialog;

import java.util.ArrayList;

import ralrora.android.bigplanettracks.TudingerBaseActivity;
import ralrora.android.bigplanettracks.maps.ralrora.LocationEx;

public class TrackTabViewActivity extends TudingerBaseActivity {

	public static long trackID = 0;
	public static boolean NEEDUPDATEFLAG = false;
	public static ProgressDialog myTrackExportDialog;

	public static ArrayList<LocationEx> getLocationListFromDBEx(long trackID) {
		return new ArrayList<LocationEx>();
	}

	public static String fileterOutForFileNameRule(String name) {
		return name;
	}
}
