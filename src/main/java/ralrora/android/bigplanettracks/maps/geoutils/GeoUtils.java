package ralrora.android.bigplanettracks.maps.geoutils;

public class GeoUtils {

	public static Point toTileXY(double lat, double lon, int zoom) {
		return new Point(0, 0);
	}

	public static Point getPixelOffsetInTile(double lat, double lon, int zoom) {
		return new Point(0, 0);
	}
}
