/*
 * Holds SQL statements that rebuild and extend the tracks table during a database upgrade. Steps
 * 1_1 to 1_3 copy tracks into tracks_2 and drop the original. Step 1_5 refills tracks from the
 * copy, 1_6 resets measure_version to 0, and 1_7 drops the copy. The table must be recreated
 * between 1_3 and 1_5. Steps 1_8 to 1_10 and HRID each add one column defaulting to 0.
 */
package ralrora.android.bigplanettracks.tracks.db;

public class SQLConstants
{
	
		/**
		 * Every statement quotes this name, so changing it also renames the tracks_2 copy.
		 */
		private static String table = "tracks";
	
		public static final String SQL_UPDATE_1_1 =
                "DROP TABLE IF EXISTS '" + table + "_2';";

		public static final String SQL_UPDATE_1_2 =
                "CREATE TABLE '" + table + "_2' AS SELECT * FROM '" + table + "';";

		public static final String SQL_UPDATE_1_3 =
                "DROP TABLE '" + table + "';";
		
		/**
		 * Only the listed columns are carried over from the copy.
		 */
		public static final String SQL_UPDATE_1_5 =
                "INSERT INTO '"+ table +"' (trackid, name, description, start_time, total_time, total_distance ,"
                + " average_speed, maximum_speed, points, source, measure_version) SELECT "
                + "trackid, name, description, start_time, total_time, total_distance ,"
                + " average_speed, maximum_speed, points, source, measure_version FROM '"
                + table + "_2"
                + "';";		
		
		public static final String SQL_UPDATE_1_6 =
                "UPDATE '"+ table + "' SET measure_version=0;";
		
		public static final String SQL_UPDATE_1_7 =
                "DROP TABLE '" + table + "_2';";

		public static final String SQL_UPDATE_1_8 =
                "ALTER TABLE '" + table + "' ADD "
                + "first_latitude DOUBLE DEFAULT 0;";

		public static final String SQL_UPDATE_1_9 =
                "ALTER TABLE '" + table + "' ADD "
                + "first_longitude DOUBLE DEFAULT 0;";

		public static final String SQL_UPDATE_1_10 =
                "ALTER TABLE '" + table + "' ADD "
                + "action_mode INTEGER DEFAULT 0;";

		public static final String SQL_UPDATE_HRID =
                "ALTER TABLE '" + table + "' ADD "
                + "hrid INTEGER DEFAULT 0;";
		

}
