package ralrora.android.bigplanettracks.maps;

import java.util.ArrayList;
import java.util.List;

public class MarkerManager {

	public static List<Marker> markers = new ArrayList<Marker>();
	public static List<Marker> markersG = new ArrayList<Marker>();
	public static List<Marker> markersDB = new ArrayList<Marker>();
	public static List<Marker> savedTrackG = new ArrayList<Marker>();

	public static boolean removeMarker(List<Marker> list, int actionType, long id) {
		return false;
	}

	public static void updateParams(Marker marker, int zoom) {
	}
}
