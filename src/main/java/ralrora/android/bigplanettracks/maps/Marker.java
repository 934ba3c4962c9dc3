package ralrora.android.bigplanettracks.maps;

/**
 * A place on the map with its kind (MarkerManager's image types); tile and offset are where
 * MarkerManager.updateParams put it for tile.z.
 */
public class Marker {

	public Place place;
	public int imageType;
	public RawTile tile;
	public int offsetX, offsetY;

	public Marker(Place place, int imageType) {
		this.place = place;
		this.imageType = imageType;
	}
}
