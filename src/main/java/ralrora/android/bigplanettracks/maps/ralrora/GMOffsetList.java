/*
 * Keeps the shared static list of cell offsets that GMOT fills, and looks up entries in it.
 * indexOfTile scales a tile to zoom 7 the same way GMOT does and returns the first matching
 * position, or -1. getOffset then reads the entry at that position.
 */
package ralrora.android.bigplanettracks.maps.ralrora;

import android.graphics.Point;

import java.util.ArrayList;

import ralrora.android.bigplanettracks.maps.RawTile;

public class GMOffsetList extends ArrayList<GMOffsetBase> {
	private static final long serialVersionUID = 8394150218887830912L;
	public static ArrayList<GMOffsetBase> GMOffsets = new ArrayList<GMOffsetBase>();

	public static int indexOfTile(RawTile raw_tile) {
		for (int i = 0; i < GMOffsets.size(); i++) {
			if (7 >= raw_tile.z) {
				if (GMOffsets.get(i).index_X == (raw_tile.x >> (7 - raw_tile.z))
						&& GMOffsets.get(i).index_Y == (raw_tile.y >> (7 - raw_tile.z))) {
					return i;
				}
			} else {
				if (GMOffsets.get(i).index_X == (raw_tile.x << (raw_tile.z - 7))
						&& GMOffsets.get(i).index_Y == (raw_tile.y << (raw_tile.z - 7))) {
					return i;
				}
			}
		}
		return -1;
	}

	// returns the offset stored at index i, or (0, 0) if there is none
	public static Point getOffset(int i) {
		// A negative or out-of-range index, such as -1 from indexOfTile, throws inside the try and
		// leaves the result at (0, 0).
		Point rc = new Point(0, 0);
		try {
			rc.x = GMOffsets.get(i).offset_X;
			rc.y = GMOffsets.get(i).offset_Y;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
}
