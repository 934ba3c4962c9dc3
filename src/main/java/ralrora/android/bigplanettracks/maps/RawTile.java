package ralrora.android.bigplanettracks.maps;

/**
 * A map tile: x, y at zoom z, from map source s.
 */
public class RawTile {

	public int x, y, z, s;

	public RawTile(int x, int y, int z, int s) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.s = s;
	}
}
