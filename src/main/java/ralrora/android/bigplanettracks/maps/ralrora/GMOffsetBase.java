/*
 * Holds one zoom-7 tile cell index together with the x/y offset stored for it.
 */
package ralrora.android.bigplanettracks.maps.ralrora;

public class GMOffsetBase {
	public int index_X;
	public int index_Y;
	public int offset_X;
	public int offset_Y;

	public GMOffsetBase(int x, int y, int ox, int oy) {
		index_X = x;
		index_Y = y;
		offset_X = ox;
		offset_Y = oy;
	}
}
