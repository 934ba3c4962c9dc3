/*
 * Converts between latitude/longitude, world pixels and tile numbers. toTileXY and
 * getPixelOffsetInTile both go through toPixelXY, and fromPixelXY inverts it.
 */
package ralrora.android.bigplanettracks.maps.geoutils;

/**
 * Spherical Mercator maths for 256-pixel tiles. Zoom levels are the app's: zoom z is the standard
 * zoom 17 - z, so z 17 holds the whole world in one tile and smaller z is more detailed.
 */
public class GeoUtils {

	public static final int TILE_SIZE = 256;

	/** The world's width in pixels at zoom. */
	private static double worldSize(int zoom) {
		// Doubles for each zoom step down: z 17 gives 256, z 16 gives 512 and z 15 gives 1024.
		return TILE_SIZE * Math.pow(2, 17 - zoom);
	}

	/** The pixel of lat, lon in the whole world's picture at zoom. */
	public static Point toPixelXY(double lat, double lon, int zoom) {
		double size = worldSize(zoom), sin = Math.sin(Math.toRadians(lat));
		// Longitude maps linearly and latitude through the Mercator log, so lat 0, lon 0 lands at
		// size/2, size/2, the middle of the world.
		return new Point((lon + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size);
	}

	/** Longitude (x) and latitude (y) of the world pixel x, y at zoom. */
	public static Point fromPixelXY(double x, double y, int zoom) {
		double size = worldSize(zoom);
		return new Point(x / size * 360 - 180, Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))));
	}

	public static Point toTileXY(double lat, double lon, int zoom) {
		Point p = toPixelXY(lat, lon, zoom);
		return new Point(Math.floor(p.x / TILE_SIZE), Math.floor(p.y / TILE_SIZE));
	}

	public static Point getPixelOffsetInTile(double lat, double lon, int zoom) {
		Point p = toPixelXY(lat, lon, zoom);
		// Floors before taking the remainder, so pixel 300.6 gives offset 44, which matches
		// toTileXY's tile floor(300.6 / 256) = 1.
		return new Point(Math.floor(p.x) % TILE_SIZE, Math.floor(p.y) % TILE_SIZE);
	}
}
