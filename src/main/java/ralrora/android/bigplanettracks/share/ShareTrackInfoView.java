/*
 * Shows the details of one shared track, loaded by one of two paths chosen in onCreate. The first
 * downloads it on a worker thread, parses the JSON reply, saves the points locally through
 * TrackAnalyzer, tells ShareViewActivity the new local ID, and passes the result to a UI-thread
 * Handler that fills the views and fetches images. The second path, used when the intent marks the
 * track as downloaded, reads the track row and points from BigPlanet.DBAdapter and looks up images
 * in localImageDir by the same trackID-username-suffix names. Both paths set the shared trackInfo
 * field, which drawTrackOnMap and the photo naming depend on. Tapping the snapshot turns the
 * points into Places, hands them to BigPlanet for drawing and closes this screen.
 */
package ralrora.android.bigplanettracks.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.TudingerBaseActivity;
import ralrora.android.bigplanettracks.maps.MarkerManager;
import ralrora.android.bigplanettracks.maps.Place;
import ralrora.android.bigplanettracks.maps.ralrora.LocationEx;
import ralrora.android.bigplanettracks.tracks.MyTimeUtils;
import ralrora.android.bigplanettracks.tracks.TrackAnalyzer;
import ralrora.android.bigplanettracks.tracks.TrackTabViewActivity;
import ralrora.android.bigplanettracks.tracks.listview.IconAdapter;
import ralrora.android.bigplanettracks.ralroraConnection.BaseConnection;

/**
 * trackInfo stays null until one of the two load paths fills it, so the snapshot button only
 * toasts a failure before that.
 */
public class ShareTrackInfoView extends TudingerBaseActivity{
	private View generalView;
    /**
     * Image files here are named trackID, sanitized username and a suffix, joined by dashes, for
     * example "42-user-snapshot" or "42-user-0".
     */
    public static final String localImageDir = Environment.getExternalStorageDirectory().toString() +  "/yunyou/share_image/";
    /**
     * Holds only the bitmaps this class decodes itself, so that onDestroy can recycle them; images
     * fetched by DrawableManager are not added here.
     */
    private ArrayList<Bitmap> photolist = null;
    private ArrayList<Place> placeList = null;
    private TrackInfo trackInfo = null;
    /**
     * Static, so every instance shares one manager, and each onDestroy clears it for all of them.
     */
    private static DrawableManager drawableManager = new DrawableManager();
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Shown before either load path starts; the worker thread dismisses it when it finishes,
        // or onCreate does so right after the local load.
        final ProgressDialog myProgressDialog = ProgressDialog.show(ShareTrackInfoView.this, getString(R.string.drawing_track_progressdialog_title),
                getString(R.string.drawing_track_progressdialog_body), true);
        
        this.photolist = new ArrayList<Bitmap>();
        generalView = getLayoutInflater().inflate(R.layout.share_track_info_view,
				null);
		setContentView(generalView);
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.share_track_info_view_title);
		
		LinearLayout snapshot = (LinearLayout) findViewById(R.id.share_map_wrap_id);
		snapshot.setBackgroundResource(R.drawable.track_map_bg);
		// The map frame is 8 pixels narrower than the screen and three quarters as tall as the
		// screen width; a 480-pixel screen gives 472 by 360.
		snapshot.setLayoutParams(new LinearLayout.LayoutParams( BigPlanet.screenwidth - 8, 
				(int)(BigPlanet.screenwidth *0.75) ));
		
		Intent intent = getIntent();
		// A missing extra gives 0, which makes the worker thread send message 0 and show the
		// failure toast.
		final long track_id = intent.getLongExtra("track_id", 0);
		Log.d("InformationD", "trackID is " + String.valueOf(track_id));
		
		// Created on the UI thread, so handleMessage runs there even though the worker thread
		// sends the messages; what 0 means no track ID, and what 1 carries a TrackInfo or null.
		final Handler handler = new Handler () {  
			public void handleMessage(Message message) {  
				switch (message.what) { 
				case 0:
		            Toast.makeText(ShareTrackInfoView.this, R.string.go_to_track_fail, Toast.LENGTH_SHORT).show();
		            
					break;
				case 1:
			   		if (message.obj != null) {
                    	TrackInfo track_info = (TrackInfo) message.obj;
                    	// Set before addPhotos runs, so the photo file names use the real trackID
                    	// and username instead of the "invalid" fallback.
                    	trackInfo = track_info;
                        updateText(track_info, false);
                      //add the medias to display
                        addPhotos(track_info.photosUrlList);
                    }
                    else {
                        Toast.makeText(ShareTrackInfoView.this, R.string.go_to_track_fail, Toast.LENGTH_SHORT).show();
                    }

					break;
                }
			}
		};
		
		
        Thread thread = new Thread() {  
            public void run() {
            	TrackInfo track_info_class = null;
            	if (track_id != 0) {

	                // On a network error this returns an empty string, the JSONObject constructor
	                // then throws, and track_info_class stays null.
	                String response = getTrackInfo(track_id);

	                try {
	                	JSONObject json = new JSONObject(response);
	                    Log.i(getClass().getName(), "Json content :" + json.toString());
	                    
	                    track_info_class = StoreTrack(json);
	                    
	                    // ShareViewActivity learns the local ID of the saved track before this
	                    // screen renders it. A JSONException or a track not stored skips this
	                    // notification.
	                    if (track_info_class != null) {
	                    	ToShareView info = new ToShareView();
	                    	info.trackID = track_id;
	                    	info.localTrackID = track_info_class.localTrackID;
	                    	// ShareViewActivity receives what 1 with a ToShareView holding the
	                    	// server ID and the ID of the locally saved copy.
	                    	Message to_shareview = ShareViewActivity.trackDownloadedHandler.obtainMessage(1, info);
	                    	ShareViewActivity.trackDownloadedHandler.sendMessage(to_shareview);
	                    }
	                                                
	                } catch (JSONException e) {
	                    Log.i(getClass().getName(), "Json error");
	                    e.printStackTrace();
	                }
	                // Sent even after a parse failure; the null obj then leads the handler to show
	                // the failure toast.
	                Message message = handler.obtainMessage(1, track_info_class);
	                handler.sendMessage(message);
        			
            	}
            	else {
                    Message message = handler.obtainMessage(0, null);
                    handler.sendMessage(message);
        		}  
        		myProgressDialog.dismiss();
            }  
        };
        
        // Chooses the load path: a track already downloaded is read from the local database on the
        // UI thread, and any other track is fetched by the worker thread.
        boolean is_downloaded = intent.getBooleanExtra("downloaded", false);
        
        if(!is_downloaded) {
        	thread.start();
        }
        else {
        	String username = intent.getStringExtra("username");
        	// -1 is the default when the extra is absent; it is passed on unchanged as the
        	// database key.
        	long local_track_id = intent.getLongExtra("local_track_id", -1);
        	this.accessLocalDB(track_id, local_track_id, username);
        	myProgressDialog.dismiss();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Values differ by source: from the server, measureTime is a string scaled by 1000 in
	 * updateText; from the database, it is used unscaled and distance is already divided by 1000.
	 */
	private class TrackInfo {
	    public long trackID = 0;
	    public long localTrackID = 0;
	    public ArrayList<Location> locationList = null;
	    public String snapshotUrl = null;
	    public String username = null;
	    public String distance = null;
	    public String measureTime = null;
	    public long startTime = 0;
	    public String subject = null;
	    public ArrayList<String> photosUrlList = null;
	    public float averageSpeed = 0;
	    public float maxSpeed = 0;
	    public double maxAltitude = 0;
	}
	
	/**
	 * Payload for ShareViewActivity.trackDownloadedHandler, pairing the server track ID with the
	 * local one.
	 */
	public class ToShareView {
		long trackID;
		long localTrackID;
	}

	public void onDestroy() {
		super.onDestroy();
		if (this.photolist != null) {
			// Null entries are skipped, because decodeFile returns null for a file it cannot
			// decode.
			for (Bitmap bm : this.photolist){
				if (bm != null) bm.recycle();
			}
			// Clearing after recycling keeps the recycled bitmaps out of later use.
			this.photolist.clear();
		}
		drawableManager.clear();
	}
	


	public void onShareBackBtnPressed(View v) {
		finish();
	}

	public void onShareSnapshotPressed(View v) {
		drawTrackOnMap();
	}
	
	/**
	 * If the track row is missing, the statistic fields keep their defaults (0 or null), and
	 * updateText then leaves those views untouched.
	 */
	public void accessLocalDB(long track_id, long local_track_id, String username) {
		this.trackInfo = new TrackInfo();
		this.trackInfo.locationList = getLocationListFromDB(local_track_id);
		this.trackInfo.trackID = track_id;
		this.trackInfo.localTrackID = local_track_id;
		this.trackInfo.username = username;
		Cursor cursor = BigPlanet.DBAdapter.getTrack(local_track_id);
		if (cursor.moveToFirst()) {
			this.trackInfo.averageSpeed = cursor.getFloat(cursor
					.getColumnIndexOrThrow("average_speed"));
			this.trackInfo.distance = String.valueOf(cursor.getDouble(cursor
					.getColumnIndexOrThrow("total_distance")) / 1000); //km for distance
			this.trackInfo.maxAltitude = cursor.getDouble(cursor
					.getColumnIndexOrThrow("max_altitude"));
			this.trackInfo.maxSpeed = cursor.getFloat(cursor
					.getColumnIndexOrThrow("maximum_speed"));
			this.trackInfo.measureTime = String.valueOf(cursor.getLong(cursor
					.getColumnIndexOrThrow("total_time")));
			this.trackInfo.startTime = cursor.getLong(cursor
					.getColumnIndexOrThrow("start_time"));
			this.trackInfo.subject = cursor.getString(cursor
					.getColumnIndexOrThrow("name"));

		}
		cursor.close();
        // local is true here, so updateText reads the snapshot from disk instead of fetching it.
        updateText(this.trackInfo, true);
        addLocalPhotos();
	}
	
	/**
	 * The map can only be drawn after trackInfo is set; a null location list gets the same failure
	 * toast as a missing trackInfo.
	 */
	public void drawTrackOnMap() {
		if (this.trackInfo != null) {
            final ProgressDialog myProgressDialog = ProgressDialog.show(this, getString(R.string.drawing_track_progressdialog_title),
                    getString(R.string.drawing_track_progressdialog_body), true);
        	if (this.trackInfo.locationList == null) {
	            Toast.makeText(this, R.string.go_to_track_fail, Toast.LENGTH_SHORT).show();
	            myProgressDialog.dismiss();
        	}
        	else {
	        	Thread thread = new Thread() {
	        		public void run() {
	        			try {
	        				// Runs off the UI thread. placeList keeps the converted points in the
	        				// same order as trackInfo.locationList.
	        				placeList = convertToPlaceList(trackInfo.locationList);
                            BigPlanet.addMarkersForDrawing(ShareTrackInfoView.this, placeList, 2);
                            MarkerManager.savedTrackG.clear();
                            BigPlanet.OMIT_MARKERS_FLAG = false;
                            BigPlanet.currentTrackID = trackInfo.trackID;
                            
                            Message msg = new Message();
                            msg.what = 1;
                            // what 1 tells TrackTabViewActivity to refresh its title bar after the
                            // markers are added.
                            TrackTabViewActivity.updateTitleBarHandler.sendMessage(msg);
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        			} finally {
                           // Runs even when drawing throws, so the dialog always closes and this
                           // screen always finishes.
                           myProgressDialog.dismiss();  
                           ShareTrackInfoView.this.finish();
	        			}
	        		}
	        	};
	        	thread.start();
        	}
		}
		else {
            Toast.makeText(this, R.string.go_to_track_fail, Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	/**
	 * Writes each view only when its value is set; a zero speed, zero altitude or zero start time
	 * leaves that view as the layout defines it.
	 */
	private void updateText(TrackInfo track_info, boolean local) {
        if (track_info.username != null) {
            TextView username_view = (TextView)findViewById(R.id.share_track_username);
            username_view.setText(track_info.username);
        }
        
        if (track_info.subject != null) {
            TextView subject_view = (TextView)findViewById(R.id.share_track_subject);
            subject_view.setText(track_info.subject);
        }
        
        if (track_info.startTime != 0) {
            TextView subject_view = (TextView)findViewById(R.id.share_track_date);
            // startTime is stored in seconds and multiplied by 1000 for a millisecond value; 1000
            // becomes 1000000.
            String start_time = MyTimeUtils.getLocalTimeStringSimple(track_info.startTime * 1000);
            subject_view.setText(Html.fromHtml(start_time));
        }
        
        if (!local) {
            if (track_info.snapshotUrl != null) {
            	ImageView snapshot_view = (ImageView)findViewById(R.id.share_map_preview_id);
            	// The cache name joins the track ID, the username and "snapshot", for example
            	// "42-user-snapshot".
            	drawableManager.fetchDrawableOnThread(track_info.snapshotUrl, snapshot_view, String.valueOf(track_info.trackID) + '-' + fileNamePart(track_info.username) + '-' + "snapshot");
            }
        }
        else {
        	// Reads this.trackInfo rather than the parameter; in the local path accessLocalDB
        	// passes that same object.
        	String file_name = String.valueOf(this.trackInfo.trackID) + '-' + fileNamePart(this.trackInfo.username) + '-' + "snapshot";
        	File img_file = new File(localImageDir + file_name);
            //Retrieve the stored image
            if(img_file.exists()){ 
            	Bitmap myBitmap = BitmapFactory.decodeFile(img_file.getAbsolutePath());
            	// Added to photolist so that onDestroy recycles it.
            	this.photolist.add(myBitmap);
            	ImageView snapshot_view = (ImageView)findViewById(R.id.share_map_preview_id);
	            snapshot_view.setImageBitmap(myBitmap);
            }
        }
        
        if (track_info.distance != null) {
            TextView distance_view = (TextView)findViewById(R.id.share_total_distance_label);
            distance_view.setText(track_info.distance);
        }
        
        if (track_info.measureTime != null) {
            TextView measure_time_view = (TextView)findViewById(R.id.share_duration_label);
            String measure_time;
            if(!local) {
            	// The server value is multiplied by 1000 before formatting; "90" becomes 90000.
            	measure_time = IconAdapter.getTimeString(Long.parseLong(track_info.measureTime, 10) * 1000, this);
            }
            else {
            	// The stored total_time is passed without scaling.
            	measure_time = IconAdapter.getTimeString(Long.parseLong(track_info.measureTime, 10), this);
            }
            measure_time_view.setText(Html.fromHtml(measure_time));
        }
        
        if (track_info.averageSpeed != 0) {
            TextView average_speed_view = (TextView)findViewById(R.id.share_track_average_speed_label);
            // "#.##" keeps at most two decimals and drops trailing zeros: 3.14159 shows "3.14" and
            // 5.0 shows "5".
            average_speed_view.setText(String.valueOf(new DecimalFormat("#.##").format(track_info.averageSpeed)));
        }
        
        if (track_info.maxSpeed != 0) {
            TextView max_speed_view = (TextView)findViewById(R.id.share_track_highest_speed_label);
            max_speed_view.setText(String.valueOf(new DecimalFormat("#.##").format(track_info.maxSpeed)));
        }
        
        if (track_info.maxAltitude != 0) {
            TextView max_speed_view = (TextView)findViewById(R.id.share_track_highest_label);
            max_speed_view.setText(String.valueOf(new DecimalFormat("#.##").format(track_info.maxAltitude)));
        }

	}
	
	/**
	 * Posts do=gettraceinfo with the track ID as trace_id and returns the response body, or an
	 * empty string when the post throws.
	 */
	private String getTrackInfo(long track_id) {
        String postUrl = "http://www.tracks.example/api.php";
        Map<String, String> params = new HashMap<String, String>();
        String ret_code = "";
        
        params.put("do", "gettraceinfo");
        String trace_id = String.valueOf(track_id);
        params.put("trace_id", trace_id);
        try {
        	ret_code = BaseConnection.postToRalrora(postUrl, params, null);
            Log.i("ShareViewActivity", "Return code : " + ret_code);
        } catch (Exception e) {
            e.printStackTrace();
            // called from a worker thread, so the toast has to be shown on the UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ShareTrackInfoView.this, R.string.update_privacy_failed, Toast.LENGTH_LONG).show();
                }
            });
        }
        return ret_code;
	}

    /**
     * Runs on the worker thread. Besides parsing, it saves the points through
     * TrackAnalyzer.analyzeAndSave, whose return value becomes localTrackID, and takes the speeds
     * and maximum altitude from that analysis rather than from the JSON.
     */
    private TrackInfo StoreTrack(JSONObject json_data) {
        ArrayList<Location> location_list = new ArrayList<Location>();
        ArrayList<String> photos_url_list = new ArrayList<String>();
        TrackInfo track_info_class = new TrackInfo();
        try {
            // Only code 1 with every field fills the object. Any other code, or a missing or
            // malformed field, returns null.
            if (  json_data.getInt("code") == 1) {
                JSONObject track_info = json_data.getJSONObject("trace");
                JSONArray track_data = track_info.getJSONArray("gpx");
            	JSONArray photos_url = track_info.getJSONArray("pics");
                
                track_info_class.trackID = track_info.getLong("trace_id");
                track_info_class.startTime = track_info.getLong("dateline");
                track_info_class.snapshotUrl = track_info.getString("snapshot_big");
                track_info_class.subject = track_info.getString("subject");
                track_info_class.measureTime = track_info.getString("statistic_time");
                track_info_class.username = track_info.getString("username");
                track_info_class.distance = track_info.getString("distance");
                for(int i = 0; i < track_data.length(); i++) {
                    JSONObject track_point = track_data.getJSONObject(i);
                    Location location = new LocationEx("");
                    location.setAltitude(track_point.getDouble("Y"));
                    location.setLatitude(track_point.getDouble("T"));
                    location.setLongitude(track_point.getDouble("G"));
                    // The value is multiplied by 1000 because Location.setTime expects
                    // milliseconds.
                    location.setTime(track_point.getLong("S") * 1000);
                    location_list.add(location);
                }
                track_info_class.locationList = location_list;
                
                for(int i = 0; i < photos_url.length(); i++) {
                    String photoUrl = photos_url.getString(i);
                    photos_url_list.add(photoUrl);
                }
                track_info_class.photosUrlList = photos_url_list;

                TrackAnalyzer analyzer = new TrackAnalyzer(track_info_class.subject, "",
                    String.valueOf(track_info_class.startTime * 1000), location_list, (int)(track_info_class.trackID), "S");
                track_info_class.localTrackID = analyzer.analyzeAndSave();
                track_info_class.averageSpeed = analyzer.getAverageSpeed();
                track_info_class.maxSpeed = analyzer.getMaximumSpeed();
                track_info_class.maxAltitude = analyzer.getMaxAltitude();
                return track_info_class;
            }
            
        } catch (JSONException e) {
            Log.w("ShareViewActivity", "Json data error");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the adapter, then builds one Location per point row in cursor order, with the time
     * text converted by MyTimeUtils.getGMTTime.
     */
    public static ArrayList<Location> getLocationListFromDB(long trackID) {
    	ArrayList<Location> locationList = new ArrayList<Location>();
    	BigPlanet.DBAdapter.open();
		android.database.Cursor myCursor = BigPlanet.DBAdapter.getTrackPoints(trackID);
		for (int i = 0; i < myCursor.getCount(); i++) {
			double latitude = myCursor.getDouble(myCursor
					.getColumnIndexOrThrow("latitude"));
			double longitude = myCursor.getDouble(myCursor
					.getColumnIndexOrThrow("longitude"));
			double altitude = myCursor.getDouble(myCursor
					.getColumnIndexOrThrow("altitude"));
			String strGMTTime = myCursor.getString(myCursor
					.getColumnIndexOrThrow("time"));
			
			Location location = new Location("");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAltitude(altitude);
			location.setTime(MyTimeUtils.getGMTTime(strGMTTime));
			locationList.add(location);
			myCursor.moveToNext();
		}
		myCursor.close();
        return locationList;
    }
    
    /**
     * Works like convertToPlaceList but also copies each point's action type and action ID onto
     * its Place.
     */
    public static ArrayList<Place> convertToPlaceListEx(ArrayList<LocationEx> locationList) {
    	ArrayList<Place> myPlaceList = new ArrayList<Place>();
    	for (int i = 0; i < locationList.size(); i++) {
    		Place place = new Place();
    		LocationEx location = locationList.get(i);
    		place.setLocation(location);
    		place.setLat(location.getLatitude());
    		place.setLon(location.getLongitude());
    		place.setActionType(location.getActionType());
    		place.setActionID(location.getActionID());
    		myPlaceList.add(place);
    	}
    	return myPlaceList;
    }
    
    /**
     * Builds one Place per Location in the same order; each Place keeps a reference to its
     * Location and copies its latitude and longitude.
     */
    public static ArrayList<Place> convertToPlaceList(ArrayList<Location> locationList) {
    	ArrayList<Place> myPlaceList = new ArrayList<Place>();
    	for (int i = 0; i < locationList.size(); i++) {
    		Place place = new Place();
    		Location location = locationList.get(i);
    		place.setLocation(location);
    		place.setLat(location.getLatitude());
    		place.setLon(location.getLongitude());
    		myPlaceList.add(place);
    	}
    	return myPlaceList;
    }
    
    /**
     * An empty list leaves the photo title hidden. Otherwise each URL gets its own inflated row,
     * and its image loads through DrawableManager under a per-index cache name.
     */
    private void addPhotos(ArrayList<String> photo_url_list) {
        if(photo_url_list.size() > 0) {

	        TextView notesTitle = (TextView)findViewById(R.id.share_notes_image_title_id);
	    	
	    	notesTitle.setVisibility(View.VISIBLE);
	    	LinearLayout picsLayout = (LinearLayout)findViewById(R.id.share_notes_images_section_id);
	        for (int i = 0; i < photo_url_list.size(); i++ ) {
	            String photo_url = photo_url_list.get(i);
	            Log.d("InformationShare", "number " + i + " photo_url : " + photo_url);
	            LinearLayout picview = (LinearLayout)View.inflate(this, R.layout.track_info_picview, null);
	            ImageView pictureView =  (ImageView)picview.findViewById(R.id.picsection);
	            LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            layoutParams.setMargins(1, 4, 1, 4);
	            String save_file_name;
	            if(this.trackInfo != null){
	            	save_file_name =  String.valueOf(this.trackInfo.trackID) + '-' + fileNamePart(this.trackInfo. username) + '-' + String.valueOf(i);
	            }
	            else {
	            	// Without trackInfo the names fall back to "invalid0", "invalid1" and so on,
	            	// which addLocalPhotos never looks up.
	            	save_file_name = "invalid" +  String.valueOf(i);
	            }
	            drawableManager.fetchDrawableOnThread(photo_url, pictureView, save_file_name);
	            picsLayout.addView(picview, layoutParams);
	            TextView photoindex = (TextView)picview.findViewById(R.id.photo_index_id);
	            // The label is 1-based, so the photo at index 0 is shown as "1".
	            photoindex.setText("" + (i+1));
	        }
        }
    }
    
    /**
     * Replaces both kinds of slash so the value cannot add directory levels: "a/b" becomes "a_b".
     * String.valueOf turns null into "null", so a missing username gives names such as
     * "42-null-0".
     */
    private static String fileNamePart(String value) {
        return String.valueOf(value).replace('/', '_').replace('\\', '_');
    }

    /**
     * Probes files indexed 0, 1, 2 and so on, and stops at the first missing one, so a gap in the
     * numbering hides every later photo.
     */
    private void addLocalPhotos() {
        if(this.trackInfo != null){
	        TextView notesTitle = (TextView)findViewById(R.id.share_notes_image_title_id);
	    	
	    	notesTitle.setVisibility(View.VISIBLE);
	    	LinearLayout picsLayout = (LinearLayout)findViewById(R.id.share_notes_images_section_id);
	        // The loop has no condition; only the break at the first missing file ends it.
	        for (int i = 0; ; i++ ) {
	            LinearLayout picview = (LinearLayout)View.inflate(this, R.layout.track_info_picview, null);
	            ImageView pictureView =  (ImageView)picview.findViewById(R.id.picsection);
	            LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            layoutParams.setMargins(1, 4, 1, 4);
	            
	            String file_name = String.valueOf(trackInfo.trackID) + '-' + fileNamePart(trackInfo.username) + '-' + String.valueOf(i);
	            Log.d("InformationShare", "Try file: " + file_name);
	            File img_file = new File( localImageDir, file_name);
	            if(img_file.exists()){ 
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			// A sample size of 2 halves each dimension, so a 2000 by 1500 image decodes as
	    			// 1000 by 750, a quarter of the pixels.
	    			options.inSampleSize = 2;
	            	Bitmap myBitmap = BitmapFactory.decodeFile(img_file.getAbsolutePath(), options);
	            	// Tracked in photolist so that onDestroy can recycle it.
	            	this.photolist.add(myBitmap);
		            pictureView.setImageBitmap(myBitmap);
		            picsLayout.addView(picview, layoutParams);
		            TextView photoindex = (TextView)picview.findViewById(R.id.photo_index_id);
		            photoindex.setText("" + (i+1));
	            }
				else {
					break;
				}
	        }
        }
        else {
        	Log.d("InformationShare", "trackInfo is null, return from addLocalPhotos");
        }
    }
}
