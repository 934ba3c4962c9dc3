package ralrora.android.bigplanettracks.maps;

import ralrora.android.bigplanettracks.maps.geoutils.GeoUtils;
import ralrora.android.bigplanettracks.maps.geoutils.Point;
import ralrora.android.bigplanettracks.util.Preferences;

/**
 * A map's zoom and position: the tile at the view's centre (its s is the map source) and the
 * centre's pixel in that tile.
 */
public class PhysicMap {

	private static PhysicMap main;

	public RawTile tile;
	public int offsetX = GeoUtils.TILE_SIZE / 2, offsetY = GeoUtils.TILE_SIZE / 2;

	public PhysicMap(RawTile tile) {
		this.tile = tile;
	}

	/** The main map; it starts at Preferences' tile and outlives the map view. */
	public static synchronized PhysicMap getMain() {
		if (main == null) {
			main = new PhysicMap(Preferences.getTile());
		}
		return main;
	}

	public static int getZoomLevel() {
		return getMain().tile.z;
	}

	/** Centres the view on pixel offsetX, offsetY of tile x, y at zoom z. */
	public void goTo(int x, int y, int z, int offsetX, int offsetY) {
		tile.z = z;
		tile.x = x + Math.floorDiv(offsetX, GeoUtils.TILE_SIZE);
		tile.y = y + Math.floorDiv(offsetY, GeoUtils.TILE_SIZE);
		this.offsetX = Math.floorMod(offsetX, GeoUtils.TILE_SIZE);
		this.offsetY = Math.floorMod(offsetY, GeoUtils.TILE_SIZE);
	}

	public void move(int dx, int dy) {
		goTo(tile.x, tile.y, tile.z, offsetX + dx, offsetY + dy);
	}

	/** Longitude (x) and latitude (y) of the view's centre. */
	public Point getCenter() {
		return GeoUtils.fromPixelXY(tile.x * GeoUtils.TILE_SIZE + offsetX, tile.y * GeoUtils.TILE_SIZE + offsetY, tile.z);
	}
}
