/*
 * Binds rows of the share database cursor to list items for ShareViewActivity. newView inflates a
 * row and caches its child views in a ViewHolder tag, and bindView reuses those views to show the
 * friend name, times, distance, photo count and download state.
 */
package ralrora.android.bigplanettracks.share;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.tracks.MyTimeUtils;
import ralrora.android.bigplanettracks.tracks.listview.IconAdapter;

public class ShareViewCursorAdapter extends CursorAdapter
{
    public ShareViewCursorAdapter(Context context, Cursor c)
    {
        super(context, c);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor,
     *      android.view.ViewGroup)
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root means the item layout's own layout params are not applied
        // from a parent.
        View rowView = inflater.inflate(R.layout.share_view_item, null, true);

        ViewHolder holder = new ViewHolder();
        holder.friendNameTextView = (TextView) rowView.findViewById(R.id.share_friend_name);
        holder.lastTraceStartTimeTextView = (TextView) rowView
            .findViewById(R.id.share_track_start_time);
        holder.measureTimeTextView = (TextView) rowView.findViewById(R.id.share_track_measure_time);
        holder.distanceTextView = (TextView) rowView.findViewById(R.id.share_track_measure_distance);
        holder.subjectTextView = (TextView) rowView.findViewById(R.id.share_track_subject);
        holder.numPhotosTextView = (TextView) rowView.findViewById(R.id.share_track_num_photos);
        holder.downloadStatusLayout = (LinearLayout) rowView
            .findViewById(R.id.share_download_status_bg);

        // bindView reads this tag back, so every recycled view must come from newView.
        rowView.setTag(holder);

        return rowView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context,
     *      android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The holder saves a findViewById lookup for each field on every bind.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Set friend name
        String friendName = cursor.getString(cursor
            .getColumnIndex("t_friend_name"));
        holder.friendNameTextView.setText(friendName);

        // Set last trace start time

        String start_time = MyTimeUtils.getLocalTimeStringSimple(Long.parseLong(cursor
            .getString(cursor.getColumnIndex("t_last_trace_time")), 10) * 1000L);

        holder.lastTraceStartTimeTextView.setText(start_time);

        // Set track subject
        String subject = cursor
            .getString(cursor.getColumnIndex("t_trace_subject"));
        holder.subjectTextView.setText(subject);

        // Set measure time
        String measure_time = IconAdapter.getTimeString(Long.parseLong(cursor.getString(cursor
            .getColumnIndex("t_trace_measure_time")), 10) * 1000L,
            context);
        holder.measureTimeTextView.setText(Html.fromHtml(context
            .getString(R.string.total_time_label) + " " + measure_time));

        // Set measure distance

        String distanceKm = cursor.getString(cursor
            .getColumnIndex("t_trace_distance"));
        // The stored distance is in kilometres and is scaled to metres; for example "2.5" becomes
        // 2500. The kilometre label is appended after the formatted value.
        String distance = IconAdapter.generateDistanceStringwoUnit(Float.parseFloat(distanceKm) * 1000,
            context);
        holder.distanceTextView.setText(Html.fromHtml(context
            .getString(R.string.total_distance_label)
            + " "
            + distance
            + context.getString(R.string.kilometer)));

        // Set number of photos
        String numPhotos = cursor.getString(cursor
            .getColumnIndex("t_trace_num_photos"));
        holder.numPhotosTextView.setText(Html.fromHtml(numPhotos + " "
            + context.getString(R.string.photo)));

        // Set download status
        int is_downloaded = cursor.getInt(cursor
            .getColumnIndex("t_trace_downloaded"));
        // Any positive flag counts as downloaded; the trackDownloadedHandler in ShareViewActivity
        // sets it to 1, and new rows start at 0.
        if (is_downloaded > 0)
        {
            holder.downloadStatusLayout.setBackgroundResource(R.drawable.trackitem_sync);
        }
        else
            holder.downloadStatusLayout.setBackgroundResource(R.drawable.trackitem_default);

    }

    static class ViewHolder
    {
        public TextView friendNameTextView;
        public TextView lastTraceStartTimeTextView;
        public TextView measureTimeTextView;
        public TextView distanceTextView;
        public TextView subjectTextView;
        public TextView numPhotosTextView;
        public LinearLayout downloadStatusLayout;
    }

}
