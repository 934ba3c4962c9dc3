/*
 * Supplies a view with one thumbnail image per photo recorded for a track. The constructor fetches
 * the track's photo rows through ActionNotes, decodes each row's thumbnail file into a Bitmap
 * array and then closes the cursor. getCount, getItem and getView only read that array, so all
 * file decoding happens once, when the adapter is built.
 */
package ralrora.android.bigplanettracks.tracks;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.maps.ralrora.ActionNotes;
import ralrora.android.bigplanettracks.maps.ralrora.InfoWindow;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private Bitmap[] mThumbnails;	

    public ImageAdapter(Context c, long trackid) {
        mContext = c;
        
        // get the photo cursor of this track
		ActionNotes actionNotesController = new ActionNotes();
		// The cursor may be null, in which case the else branch falls back to an empty array.
		Cursor photo = actionNotesController.getActionPhotoCursorByTrackID(trackid);
		
		if(photo != null)
		{
			Log.d(T, "photo num is " + photo.getCount());
			mThumbnails = new Bitmap[photo.getCount()];		
			// Each pass reads the "uri" column of the current row as a file name; a name such as
			// a.jpg becomes TRACK_PATH + "photo/thumbnail/thumbnaila.jpg".
			for(int i = 0; i<photo.getCount(); i++)
			{
				// get fname
				String pfname = photo.getString(photo.getColumnIndexOrThrow("uri"));
				
				// put fname into path
				Bitmap smallphoto= InfoWindow.getBitmapFromLocalPath(
						SQLLocalStorage.TRACK_PATH + "photo/thumbnail/" + "thumbnail" + pfname, 1);

				Log.i(T, "smallphoto");
				mThumbnails[i] = smallphoto;
				
				photo.moveToNext();
			}
		}
		else
		{
			// An empty array keeps getCount at zero, so the view shows no items instead of failing
			// on a null field.
			mThumbnails = new Bitmap[0];
		}
		
		Log.d(T, "ImageAdapter, mThumbnails length is " + mThumbnails.length);
		// Closing only after the loop is complete is possible because the bitmaps no longer depend
		// on the cursor.
		if(photo != null)
			photo.close();
		Log.d(T, "ImageAdapter, 2mThumbnails length is " + mThumbnails.length);
    }

    @Override
	public int getCount() {
    	Log.d(T, "ImageAdapter, getCount length is " + mThumbnails.length);
        return mThumbnails.length;
    }

    @Override
	public Object getItem(int position) {
    	Log.d(T, "ImageAdapter, getItem position is " + position);
        return mThumbnails[position];
    }

    @Override
	public long getItemId(int position) {
    	Log.d(T, "ImageAdapter, getItem position is " + position);
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ImageView imageview;
        // A recycled view keeps the size, crop and padding it was given when first created, so
        // only its bitmap is replaced.
        if (convertView == null) {  // if it's not recycled, initialize some attributes
    		imageview = new ImageView(mContext);
    		// Each cell is 120 by 120 pixels; CENTER_CROP fills it and cuts off the overflowing
    		// edges.
    		imageview.setLayoutParams(new AbsListView.LayoutParams(120, 120));
    		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		imageview.setPadding(8, 8, 8, 8);
        } else {
            imageview = (ImageView) convertView;
        }
        Log.d(T, "position is " + position);
        imageview.setImageBitmap(mThumbnails[position]);

        return imageview;
    }
    
    /**
     * Tag shared by every log call in this adapter.
     */
    static private final String T = "SHARE";
}
