package ralrora.android.bigplanettracks.maps;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ralrora.android.bigplanettracks.maps.geoutils.GeoUtils;
import ralrora.android.bigplanettracks.maps.ralrora.GMOT;
import ralrora.android.bigplanettracks.maps.ralrora.GMOffsetList;

/**
 * The main map's markers: bookmarks, the track being recorded (markersG), a drawn track
 * (markersDB) and the last recorded one (savedTrackG). Image types: 0 to 2 are track points (of
 * the preview, the recording, a drawn track), then the kinds with an icon.
 */
public class MarkerManager {

	public static final int LOCATION = 6, BOOKMARK = 7, NOTE = 8, PHOTO = 9;

	public static List<Marker> markers = new ArrayList<Marker>();
	public static List<Marker> markersG = new ArrayList<Marker>();
	public static List<Marker> markersDB = new ArrayList<Marker>();
	public static List<Marker> savedTrackG = new ArrayList<Marker>();

	public static boolean removeMarker(List<Marker> list, int actionType, long id) {
		synchronized (list) {
			for (Iterator<Marker> i = list.iterator(); i.hasNext();) {
				Place place = i.next().place;
				if (place.getActionType() == actionType && place.getActionID() == id) {
					i.remove();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Places the marker for zoom, moved by the gmot offset of its tile. The offsets are pixels at
	 * the most detailed zoom, 0.
	 */
	public static synchronized void updateParams(Marker marker, int zoom) {
		double lat = marker.place.getLat(), lon = marker.place.getLon();
		ralrora.android.bigplanettracks.maps.geoutils.Point t = GeoUtils.toTileXY(lat, lon, zoom);
		ralrora.android.bigplanettracks.maps.geoutils.Point p = GeoUtils.getPixelOffsetInTile(lat, lon, zoom);
		RawTile tile = new RawTile((int) t.x, (int) t.y, zoom, 0);
		int i = GMOffsetList.indexOfTile(tile);
		Point offset = i < 0 ? new GMOT().getOffsetByTileNum(tile) : GMOffsetList.getOffset(i);
		marker.tile = tile;
		marker.offsetX = (int) p.x + (offset.x >> zoom);
		marker.offsetY = (int) p.y + (offset.y >> zoom);
	}
}
