/*
 * Binds each track row to the track_icon_list layout and holds the static formatters that turn
 * stored units into display text. bindView reads name, start_time, total_time, total_distance and
 * uploaded_flag by column name, so the cursor must carry these and the _id column CursorAdapter
 * needs. Each formatter with a unit appends a localized unit string to its "woUnit" form.
 */
package ralrora.android.bigplanettracks.tracks.listview;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.tracks.MyTimeUtils;

/**
 * Formats stored values for display: time from ms, distance from m in km, speed from m/s in km/h,
 * altitude in m. The "woUnit" forms go next to a label that names the unit.
 * As an adapter it shows the rows of TrackDBAdapter.getTracks() in the track list.
 */
public class IconAdapter extends CursorAdapter {

	public IconAdapter(Context context, Cursor c) {
		// Flags 0 register no content observer, so the list changes only when its owner swaps the
		// cursor with changeCursor.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated only when no view can be recycled; CursorAdapter then fills it through
		// bindView.
		return View.inflate(context, R.layout.track_icon_list, null);
	}

	/** Name, start date, time and distance; the status bar shows whether the track is uploaded. */
	@Override
	public void bindView(View view, Context context, Cursor c) {
		((TextView) view.findViewById(R.id.track_name)).setText(c.getString(c.getColumnIndexOrThrow("name")));
		((TextView) view.findViewById(R.id.track_start_time)).setText(MyTimeUtils.getLocalTimeString(
				c.getString(c.getColumnIndexOrThrow("start_time"))));
		((TextView) view.findViewById(R.id.track_meaure_time)).setText(getTimeString(
				c.getLong(c.getColumnIndexOrThrow("total_time")), context));
		((TextView) view.findViewById(R.id.track_meaure_distance)).setText(generateDistanceString(
				c.getFloat(c.getColumnIndexOrThrow("total_distance")), context));
		// Any flag other than 1 shows the default background.
		view.findViewById(R.id.upload_status_bg).setBackgroundResource(
				c.getInt(c.getColumnIndexOrThrow("uploaded_flag")) == 1 ? R.drawable.trackitem_sync
						: R.drawable.trackitem_default);
	}

	public static String getTimeString(long millis, Context context) {
		return generateTimeString(millis, context);
	}

	/** For example 3723000 ms gives "1 h 2 min 3 s"; hours are left out below one hour. */
	public static String generateTimeString(long millis, Context context) {
		long s = millis / 1000;
		// Minutes and seconds always appear, so 59000 ms shows 0 minutes and 59 seconds; the hour
		// part starts at 3600 s.
		String text = s >= 3600 ? s / 3600 + " " + context.getString(R.string.hr) + " " : "";
		return text + s / 60 % 60 + " " + context.getString(R.string.minutes) + " " + s % 60 + " "
				+ context.getString(R.string.second);
	}

	public static String generateDistanceString(float meters, Context context) {
		return generateDistanceStringwoUnit(meters, context) + " " + context.getString(R.string.kilometer);
	}

	public static String generateDistanceStringwoUnit(float meters, Context context) {
		// DecimalFormat uses the default locale's symbols, so the separator may be a comma; 1234 m
		// gives "1.23" in an English locale.
		return new DecimalFormat("0.00").format(meters / 1000);
	}

	public static String generateSpeedString(float speed, Context context) {
		return generateSpeedStringwoUnit(speed, context) + " " + context.getString(R.string.kmph);
	}

	public static String generateSpeedStringwoUnit(float speed, Context context) {
		// The 3.6 factor converts m/s to km/h: 5 m/s gives "18.0".
		return new DecimalFormat("0.0").format(speed * 3.6);
	}

	public static String generateAltitudeString(double meters, Context context) {
		return generateAltitudeStringwoUnit(meters, context) + " " + context.getString(R.string.meter);
	}

	public static String generateAltitudeStringwoUnit(double meters, Context context) {
		// Rounds to whole metres; for example, 12.4 gives "12".
		return new DecimalFormat("0").format(meters);
	}
}
