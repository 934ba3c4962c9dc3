/*
 * Looks up a stored pixel offset for a map tile in a local SQLite table in which each row holds
 * one 4x4 block of zoom-7 tile cells, keyed by the block's coordinates and carrying an x/y offset
 * pair for every cell. The constructor opens the shared database and creates the table if it is
 * absent. getOffsetByTileNum maps any tile to its zoom-7 cell, reads the row for that cell's
 * block, refills GMOffsetList.GMOffsets with the block's 16 cells and returns the cell's own
 * offset. close() drops the shared handle so the next instance reopens it.
 */
package ralrora.android.bigplanettracks.maps.ralrora;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.util.Log;

import ralrora.android.bigplanettracks.maps.RawTile;
import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;

public class GMOT {
	private static final String COLUMN_TX = "tilex";
	/**
	 * Column order matters: getOffsetByTileNum reads columns by position from select *, so tilex
	 * and tileY are columns 0 and 1, and cell (i, j) holds its x at 2 + 8i + 2j and its y in the
	 * column after.
	 */
	private static final String COLUMN_TY = "tileY";

	private static final String COLUMN_00X = "f00x";
	private static final String COLUMN_00Y = "f00y";
	private static final String COLUMN_01X = "f01x";
	private static final String COLUMN_01Y = "f01y";
	private static final String COLUMN_02X = "f02x";
	private static final String COLUMN_02Y = "f02y";
	private static final String COLUMN_03X = "f03x";
	private static final String COLUMN_03Y = "f03y";

	private static final String COLUMN_10X = "f10x";
	private static final String COLUMN_10Y = "f10y";
	private static final String COLUMN_11X = "f11x";
	private static final String COLUMN_11Y = "f11y";
	private static final String COLUMN_12X = "f12x";
	private static final String COLUMN_12Y = "f12y";
	private static final String COLUMN_13X = "f13x";
	private static final String COLUMN_13Y = "f13y";

	private static final String COLUMN_20X = "f20x";
	private static final String COLUMN_20Y = "f20y";
	private static final String COLUMN_21X = "f21x";
	private static final String COLUMN_21Y = "f21y";
	private static final String COLUMN_22X = "f22x";
	private static final String COLUMN_22Y = "f22y";
	private static final String COLUMN_23X = "f23x";
	private static final String COLUMN_23Y = "f23y";

	private static final String COLUMN_30X = "f30x";
	private static final String COLUMN_30Y = "f30y";
	private static final String COLUMN_31X = "f31x";
	private static final String COLUMN_31Y = "f31y";
	private static final String COLUMN_32X = "f32x";
	private static final String COLUMN_32Y = "f32y";
	private static final String COLUMN_33X = "f33x";
	private static final String COLUMN_33Y = "f33y";

	public static final String DATABASE_NAME = "gmot.db";
	public static final String TABLE_NAME = "gmot";
	public static final String TABLE_DDL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "("
			+

			COLUMN_TX
			+ " integer DEFAULT '0',"
			+ COLUMN_TY
			+ " integer DEFAULT '0',"
			+

			COLUMN_00X
			+ " integer DEFAULT '0',"
			+ COLUMN_00Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_01X
			+ " integer DEFAULT '0',"
			+ COLUMN_01Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_02X
			+ " integer DEFAULT '0',"
			+ COLUMN_02Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_03X
			+ " integer DEFAULT '0',"
			+ COLUMN_03Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_10X
			+ " integer DEFAULT '0',"
			+ COLUMN_10Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_11X
			+ " integer DEFAULT '0',"
			+ COLUMN_11Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_12X
			+ " integer DEFAULT '0',"
			+ COLUMN_12Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_13X
			+ " integer DEFAULT '0',"
			+ COLUMN_13Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_20X
			+ " integer DEFAULT '0',"
			+ COLUMN_20Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_21X
			+ " integer DEFAULT '0',"
			+ COLUMN_21Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_22X
			+ " integer DEFAULT '0',"
			+ COLUMN_22Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_23X
			+ " integer DEFAULT '0',"
			+ COLUMN_23Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_30X
			+ " integer DEFAULT '0',"
			+ COLUMN_30Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_31X
			+ " integer DEFAULT '0',"
			+ COLUMN_31Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_32X
			+ " integer DEFAULT '0',"
			+ COLUMN_32Y
			+ " integer DEFAULT '0',"
			+

			COLUMN_33X
			+ " integer DEFAULT '0',"
			+ COLUMN_33Y
			+ " integer DEFAULT '0');";

	/**
	 * Static, so every instance shares one handle, and it is opened only while null.
	 */
	private static SQLiteDatabase db;

	/**
	 * Opens the database only when no handle is held; OPEN_READWRITE is passed without
	 * CREATE_IF_NECESSARY, so the file at OFFSET_PATH must already exist, while the table itself
	 * is created here if missing.
	 */
	public GMOT() {
		if (null == db) {
			// Open the database.
			db = SQLiteDatabase.openDatabase(
					SQLLocalStorage.OFFSET_PATH + DATABASE_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
			// now create the db if it's not already there.
			db.execSQL(TABLE_DDL);
		}
	}

	public Point getOffsetByTileNum(RawTile rt) {
		// real_index
		int vindex_x = rt.x;
		int vindex_y = rt.y;
		// Scales the tile index to zoom 7 by one bit per zoom level: at z = 5, x = 200 becomes 50,
		// and at z = 9 it becomes 800.
		if (7 >= rt.z) {
			vindex_x = vindex_x >> (7 - rt.z);
			vindex_y = vindex_y >> (7 - rt.z);
		} else {
			vindex_x = vindex_x << (rt.z - 7);
			vindex_y = vindex_y << (rt.z - 7);
		}
		// vm_index

		int rindex_x = vindex_x >> 2;
		int rindex_y = vindex_y >> 2;

		// rindex is the 4x4 block, vindex_*_q is the block's first cell and the remainder is the
		// cell inside the block: vindex_x = 810 gives block 202, first cell 808 and remainder 2.
		int vindex_x_q = rindex_x << 2;
		int vindex_y_q = rindex_y << 2;

		int rindex_x_rem = vindex_x % 4;
		int rindex_y_rem = vindex_y % 4;

		Log.i("LL", "real index: " + rindex_x + " " + rindex_y + " "
				+ rindex_x_rem + " " + rindex_y_rem);

		// only indexes inside the covered range have offsets
		if (qulifyXY(vindex_x, vindex_y)) {
			try {
				Point pf = new Point(0, 0);
				// Get a new cursor using a simple query.
				Cursor c = db.rawQuery("select * from " + TABLE_NAME
						+ " where " + COLUMN_TX + "=" + rindex_x + " and "
						+ COLUMN_TY + "=" + rindex_y, null);
				// The list is first filled with the block's 16 cells at zero offset, so it holds
				// all of them even when no row matches.
				GMOffsetList.GMOffsets.clear();
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 4; j++) {
						GMOffsetBase tmpGMOB = new GMOffsetBase(vindex_x_q + i,
								vindex_y_q + j, 0, 0);
						GMOffsetList.GMOffsets.add(tmpGMOB);
					}

				}
				// Offsets are taken only when exactly one row matches; otherwise pf stays (0, 0).
				if (c != null && c.getCount() == 1) {
					c.moveToFirst();// no index and id attribute
					GMOffsetList.GMOffsets.clear();
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 4; j++) {
							GMOffsetBase tmpGMOB = new GMOffsetBase(vindex_x_q
									+ i, vindex_y_q + j, c
									.getInt(1 + 1 + i * 4 * 2 + j * 2), c
									.getInt(1 + 2 + i * 4 * 2 + j * 2));
							GMOffsetList.GMOffsets.add(tmpGMOB);
						}
					}

					// The requested tile's own offset uses the same column formula with its
					// remainders, so remainders 1 and 2 read columns 14 and 15 (f12x and f12y).
					pf.x = c.getInt(1 + 1 + rindex_x_rem * 4 * 2 + rindex_y_rem
							* 2);
					pf.y = c.getInt(1 + 2 + rindex_x_rem * 4 * 2 + rindex_y_rem
							* 2);
				} else {
					Log.e("OFFSET", "c is null or count is more than 1: "
							+ c.getCount());
				}
				c.close();
				return pf;
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e("OFFSET", e.toString());
			}
		}
		Log.i("OFFSET", "--->offset is null!");
		return new Point(0, 0);
	}

	/**
	 * Bounds are exclusive and in zoom-7 cell units, so x runs from 725 to 895 and y from 333 to
	 * 459.
	 */
	private boolean qulifyXY(int vindex_x, int vindex_y) {
		if (vindex_x > 724 && vindex_x < 896 && vindex_y > 332
				&& vindex_y < 460) {
			return true;
		}
		return false;
	}

	/**
	 * Setting the static handle to null lets the next GMOT constructor reopen the database.
	 */
	public void close() {
		// Close the database.
		if (db != null) {
			db.close();
			db = null;
		}
	}

}
