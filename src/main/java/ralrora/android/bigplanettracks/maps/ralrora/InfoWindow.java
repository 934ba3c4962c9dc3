/*
 * Builds the pop-up panels shown over the map: a bookmark card, a note or photo card with edit and
 * delete actions, a live GPS statistics panel and a read-only recording status panel. Each
 * constructor inflates its layout straight into the parent view group. The edit and delete
 * listeners first call clearInfoWin on the parent, so the parent must be a MapControl. A delete
 * removes the database row, the stored action marker and the in-memory marker, and for photos also
 * the image and thumbnail files. The static STATS_ counters are shared by every instance and by
 * the statistics methods, and zero in any of them is displayed as unknown.
 */
package ralrora.android.bigplanettracks.maps.ralrora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.maps.MarkerManager;
import ralrora.android.bigplanettracks.maps.db.DAO;
import ralrora.android.bigplanettracks.maps.db.GeoBookmark;
import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.maps.ui.AddBookmarkDialog;
import ralrora.android.bigplanettracks.maps.ui.AddNotesDialog;
import ralrora.android.bigplanettracks.maps.ui.MapControl;
import ralrora.android.bigplanettracks.maps.ui.OnDialogClickListener;
import ralrora.android.bigplanettracks.tracks.MyTimeUtils;
import ralrora.android.bigplanettracks.tracks.listview.IconAdapter;

public class InfoWindow extends RelativeLayout {
	/**
	 * Four decimal places for coordinates, so 39.90421 becomes 39.9042; the grouping and decimal
	 * symbols follow the default locale.
	 */
	public static final NumberFormat LAT_LONG_FORMAT = new DecimalFormat("##,###.0000");
	/**
	 * Whole numbers with thousands grouping, used for altitude and accuracy in metres: 1234.6
	 * becomes 1,235.
	 */
	public static final NumberFormat ALTITUDE_FORMAT = new DecimalFormat("###,###");
	/**
	 * One decimal place, applied to speeds after they are converted to km/h.
	 */
	public static final NumberFormat SPEED_FORMAT = new DecimalFormat("###,###.0");
	/**
	 * Two decimal places, applied to distances after they are divided by 1000.
	 */
	public static final NumberFormat DISTANCE_FORMAT = new DecimalFormat("###,###.00");
	/**
	 * Running statistics shared across all instances. maxspeed is multiplied by 3.6 on display and
	 * maxalt is shown as is; resetSTATS sets them all back to zero, which every display path
	 * renders as the unknown string.
	 */
	public static float STATS_maxspeed = 0;
	public static float STATS_maxalt = 0;	
	public static int STATS_totalrise = 0;
	public static int STATS_totalfall = 0;
	public static int STATS_totaldistance = 0;
	public static long STATS_totaltime = 0;
	/**
	 * Layout returned by getInfoWindow; the inflated content is attached to parent, not to this
	 * layout.
	 */
	RelativeLayout infowin = null;
	
	
	/**
	 * Bookmark card: loads the bookmark by ID and closes the DAO before the view is built, so the
	 * edit and delete listeners each open their own DAO.
	 */
	public InfoWindow(Context context, DAO bookmarkDAO, long markerID, final ViewGroup parent) {
		super(context);
		infowin = new RelativeLayout(context);
	    final GeoBookmark bookmark = bookmarkDAO.getBookmarkByID(markerID);
	    bookmarkDAO.close();
	    try {
	        // inflate is the static View.inflate reached through an instance. With a non-null
	        // parent the layout is attached to parent and parent itself is returned, so
	        // v.findViewById searches the whole parent tree.
	        @SuppressWarnings("static-access")
			final View v = infowin.inflate(context, R.layout.infowindow, parent); 
	        
	        final TextView notesValue = (TextView)v.findViewById(R.id.actionNotesText);
	        final Button   editBtn    = (Button)v.findViewById(R.id.EditBtn);
	        final Button   delBtn    = (Button)v.findViewById(R.id.DelBtn);
	        final ImageView iconView = (ImageView)v.findViewById(R.id.actionTypeIcon);
		
	        iconView.setImageResource(R.drawable.bookmark);
	        
	        String tmp_text = bookmark.getName();
			// The description goes on a second line only when it is not the empty string; a name
			// Home with description Gate shows Home, then Gate below it.
			tmp_text += ("".equals(bookmark.getDescription()) ? "" : "\n" + bookmark.getDescription());
	        notesValue.setText(tmp_text);
	        
			editBtn.setOnClickListener(new View.OnClickListener() {
				// Closes the card before opening the edit dialog. On OK, the bookmark object
				// handed to the dialog is written back through a fresh DAO; Cancel does nothing.
				public void onClick(View v) {
					((MapControl)parent).clearInfoWin();
					AddBookmarkDialog.show(context, bookmark, new OnDialogClickListener() {
						public void onOkClick(Object linkname) {
							DAO d = new DAO(context);	
							d.updateGeoBookmark(bookmark);
						}
						public void onCancelClick() {
							
						}
					});
				};
			});
			
			delBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Deletion runs only from the Yes button; No dismisses the dialog without a
					// listener.
					new AlertDialog.Builder(context)
					.setTitle(R.string.REMOVE_BOOKMARK_TITLE)
					.setMessage(R.string.REMOVE_BOOKMARK_MESSAGE)
					.setPositiveButton(R.string.YES_LABEL, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							((MapControl)parent).clearInfoWin();
							// Removes the database row first, then the marker keyed by action type
							// 0 and the bookmark's ID from MarkerManager.markers.
							DAO d = new DAO(context);	
						    d.removeGeoBookmark(bookmark.getId());		
						    
							// also need to remove a marker
	                        MarkerManager.removeMarker(
	                        		MarkerManager.markers, 0, bookmark.getId());
						}
					})
					.setNegativeButton(R.string.NO_LABEL, null)
					.show();	
				}	
			 });
	    } catch (Exception e) {
	      e.printStackTrace();
	    }	
	 }
	
	   /**
	    * Note or photo card: actionType 1 loads a note and inflates infowindow, and actionType 2
	    * loads a photo and inflates infowindowphoto; any other value inflates nothing. The
	    * ActionNotes store is closed right after the record is read, and the handlers open new
	    * instances; width is only logged.
	    */
	   public InfoWindow(Context context, final ActionNotes actionN, final int actionType, 
			   final long actionID, int width, final ViewGroup parent) {
		super(context);
		infowin = new RelativeLayout(context);
		Log.i("TAP", "getInfoWindow: actionN:"+ actionN.toString()+ " actionType "+ actionType + 
				" actionID " + actionID + " width "+width );
	    try {
	      if (actionType == 1) {
		      final ActionBase actionB =  actionN.getActionNotesByID(actionID);
		      actionN.close();
		// Create an InfoWindowContent view
		      DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		      // getDate is treated as epoch milliseconds and shown as yyyy-MM-dd HH:mm:ss in the
		      // default time zone.
		      Date date=new Date(actionB.getDate());
		      
			@SuppressWarnings("static-access")
			final View v = infowin.inflate(context, R.layout.infowindow, parent); 
		        
		        final TextView datelocValue = (TextView)v.findViewById(R.id.actionTimeLocText);
		        final TextView notesValue = (TextView)v.findViewById(R.id.actionNotesText);
		        final TextView etcValues = (TextView)v.findViewById(R.id.actionEtcText);
		        final Button   editBtn    = (Button)v.findViewById(R.id.EditBtn);
		        final Button   delBtn    = (Button)v.findViewById(R.id.DelBtn);
		        final ImageView iconView = (ImageView)v.findViewById(R.id.actionTypeIcon);
			
		        iconView.setImageResource(R.drawable.notes36);
		        // Time label and formatted date, then the position label with the raw latitude and
		        // longitude separated by a space; LAT_LONG_FORMAT is not applied here.
		        String tmp_text = context.getString(R.string.ShiJian)+df.format(date)+" "+
		        		context.getString(R.string.WeiZhi)+actionB.getLat()+" "+actionB.getLon();
		        datelocValue.setText(tmp_text);
		        Log.i("TAP", "dateValue "+datelocValue.getText());
		        
		        tmp_text = actionB.getName();
				tmp_text += ("".equals(actionB.getDescription()) ? "" : "\n" + actionB.getDescription());
		        notesValue.setText(tmp_text);
		        Log.i("TAP", "notesValue "+tmp_text);
		        
		        // Speed is shown as stored with an m/s suffix, with no km/h conversion, and
		        // altitude with an m suffix on the next line.
		        tmp_text = context.getString(R.string.SuDu)+ actionB.getSpeed()+"m/s\n"+
		        		context.getString(R.string.GaoDu)+ actionB.getAltitude()+"m";    
		        etcValues.setText(tmp_text);
		        
				// Edit closes the card and reuses the notes dialog; OK writes the record back
				// through updateActionNotes on a new ActionNotes instance.
				editBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((MapControl)parent).clearInfoWin();
						AddNotesDialog.show(context, actionB, new OnDialogClickListener() {
							public void onOkClick(Object linkname) {
								ActionNotes d = new ActionNotes(context);	
								d.updateActionNotes(actionB);
							}
							public void onCancelClick() {
								
							}
						});
					};
				});
				
				delBtn.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						new AlertDialog.Builder(context)
						.setTitle(R.string.REMOVE_ACTIONNOTES_TITLE)
						.setMessage(R.string.REMOVE_BOOKMARK_MESSAGE)
						.setPositiveButton(R.string.YES_LABEL, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								((MapControl)parent).clearInfoWin();
								// Removes the note row, then the stored action marker through the
								// shared DBAdapter, which is opened first.
								ActionNotes d = new ActionNotes(context);	
							    d.removeActionNotes(actionB.getId());		
							    
							    BigPlanet.DBAdapter.open();
							    BigPlanet.DBAdapter.removeActionMarker(actionType, actionID);
							    
								// also need to remove a marker
							    int tmp_cnt = 0;
							    // Only one of the live GPS list or the database list is tried,
							    // depending on whether tracking is on, and then the saved-track
							    // list is always tried; each false result from removeMarker counts
							    // as one miss.
							    if (BigPlanet.isGPSTracking) {
							    	if( !MarkerManager.removeMarker( MarkerManager.markersG, actionType, actionID) ){
							    		tmp_cnt++;
							    	}
							    } else {
							    	if( !MarkerManager.removeMarker( MarkerManager.markersDB, actionType, actionID) ) {
							    		tmp_cnt++;
							    	}
							    }
							     
							    
							    if( !MarkerManager.removeMarker( MarkerManager.savedTrackG, actionType, actionID) ){
							       	tmp_cnt++;
							    }
							    
							    // Two misses means neither list that was tried gave up a matching
							    // marker, so the failure toast appears; a single miss shows
							    // nothing.
							    if( tmp_cnt == 2 ){
									Toast.makeText(context, context.getString(R.string.DEL_FAIL), 
                                            Toast.LENGTH_SHORT).show();
							    }
							}
						})
						.setNegativeButton(R.string.NO_LABEL, null)
						.show();	
					}	
				 });    		        
		        
		        	
	      } else if (actionType == 2) {
		      // Photo records store only a file name in getUri, and the thumbnail and full image
		      // are looked up under fixed folders of TRACK_PATH.
		      final ActionBase actionB =  actionN.getActionPhotoByID(actionID);
		      actionN.close();
		// Create an InfoWindow content view
		      DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		      Date date=new Date(actionB.getDate());
		      
			@SuppressWarnings("static-access")
			final View v = infowin.inflate(context, R.layout.infowindowphoto, parent); 
		        
		        final TextView datelocValue = (TextView)v.findViewById(R.id.actionTimeLocText);
		        final TextView notesValue = (TextView)v.findViewById(R.id.actionPhotoText);
		        final TextView etcValues = (TextView)v.findViewById(R.id.actionEtcText);
		        final Button   editBtn    = (Button)v.findViewById(R.id.EditBtn);
		        final Button   delBtn    = (Button)v.findViewById(R.id.DelBtn);
		        final ImageView photoView = (ImageView)v.findViewById(R.id.actionPhoto);
		        
		        // For a name a.jpg the thumbnail path is TRACK_PATH +
		        // photo/thumbnail/thumbnaila.jpg, decoded at full size (sample size 1). A missing
		        // or unreadable file gives a null bitmap and an empty image view.
		        final String photopath = actionB.getUri();
		        //Notice: the path is fixed here, as getUri just get the file name
		        Bitmap smallphoto = getBitmapFromLocalPath(    
		        		SQLLocalStorage.TRACK_PATH+"photo/thumbnail/thumbnail"+photopath, 1
		        );
		        Log.i("PHOTO", "smallphoto "+smallphoto);
		        photoView.setImageBitmap(smallphoto);
			        
			// Tapping the thumbnail opens a title-less dialog. It decodes the full image from
			// TRACK_PATH + photo/ + name and closes on Back or on a touch outside it.
			photoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Dialog photoviewd = new Dialog(context);
					photoviewd.setCanceledOnTouchOutside(true);
					photoviewd.setCancelable(true);
					photoviewd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					photoviewd.setContentView(R.layout.photoviewdialog);
					Bitmap biggerphoto = InfoWindow.getBitmapFromLocalPath(    
			        		SQLLocalStorage.TRACK_PATH+"photo/"+photopath, 1
			        );
					 Log.i("VIEWPHOTO", SQLLocalStorage.TRACK_PATH+"photo/"+photopath+" ");
					 ImageView biggerimage = (ImageView)photoviewd.findViewById(R.id.biggerimage);
					 biggerimage.setImageBitmap(biggerphoto);
					 photoviewd.show();
				}
			});
			        
		        // Unlike the note card, the position is placed on its own line below the time.
		        String tmp_text = context.getString(R.string.ShiJian)+df.format(date)
		        		+"\n"+context.getString(R.string.WeiZhi)+actionB.getLat()
		        		+" "+actionB.getLon();
		        datelocValue.setText(tmp_text);
		        Log.i("PHOTO", "dateValue "+datelocValue.getText());
		        
		        tmp_text = actionB.getName();
				// Here the description is skipped only when null and is joined with a space, so an
				// empty description leaves a trailing space.
				tmp_text += (actionB.getDescription()  == null ? "" : " " + actionB.getDescription());
		        notesValue.setText(tmp_text);
		        Log.i("PHOTO", "notesValue "+tmp_text);
		        
		        // Speed and altitude share one line, separated by two spaces.
		        tmp_text = context.getString(R.string.SuDu)+ actionB.getSpeed()+"m/s  "+
		        		context.getString(R.string.GaoDu)+ actionB.getAltitude()+"m";    
		        etcValues.setText(tmp_text);
		        
				editBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((MapControl)parent).clearInfoWin();
						AddNotesDialog.show(context, actionB, new OnDialogClickListener() {
							public void onOkClick(Object linkname) {
								ActionNotes d = new ActionNotes(context);	
								// Uses updateActionPhoto rather than updateActionNotes, so the
								// edit is saved to the photo record.
								d.updateActionPhoto(actionB);
							}
							public void onCancelClick() {
								
							}
						});
					};
				});
				
				delBtn.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						new AlertDialog.Builder(context)
						.setTitle(R.string.REMOVE_ACTIONNOTES_TITLE)
						.setMessage(R.string.REMOVE_BOOKMARK_MESSAGE)
						.setPositiveButton(R.string.YES_LABEL, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								((MapControl)parent).clearInfoWin();
								// Removes the photo row and the action marker, then deletes the
								// full image and the thumbnail. The results of both file deletions
								// are ignored, so missing files do not stop the marker cleanup.
								ActionNotes d = new ActionNotes(context);	
							    d.removeActionPhoto(actionB.getId());		
							    
							    BigPlanet.DBAdapter.open();
							    BigPlanet.DBAdapter.removeActionMarker(actionType, actionID);
							    
							    removePhoto(actionB.getUri());
							    removeThumbnail(actionB.getUri());
							    
								// also need to remove a marker
							    int tmp_cnt = 0;
							    // Uses the same miss counting as the note card: two misses show
							    // the failure toast.
							    if (BigPlanet.isGPSTracking) {
							    	if( !MarkerManager.removeMarker( MarkerManager.markersG, actionType, actionID) ){
							    		tmp_cnt++;
							    	}
							    } else {
							    	if( !MarkerManager.removeMarker( MarkerManager.markersDB, actionType, actionID) ) {
							    		tmp_cnt++;
							    	}
							    }
							    
							    
							    if( !MarkerManager.removeMarker( MarkerManager.savedTrackG, actionType, actionID) ){
							       	tmp_cnt++;
							    }
							    
							    if( tmp_cnt == 2 ){
									Toast.makeText(context, context.getString(R.string.DEL_FAIL), 
                                            Toast.LENGTH_SHORT).show();
							    }
							
							}
						})
						.setNegativeButton(R.string.NO_LABEL, null)
						.show();	
					}	
				 });    		        
	      }
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	   }
	
	
	
	/**
	 * Zeroes all six shared counters. Afterwards the statistics views show unknown for these
	 * values, while current speed, altitude, position and accuracy still come from the location.
	 */
	public static void resetSTATS(){
		STATS_maxspeed = 0;
		STATS_maxalt = 0;
		STATS_totalrise = 0;
		STATS_totalfall = 0;
		STATS_totaldistance = 0;
		STATS_totaltime = 0;
	}

	/**
	 * Refreshes only the accuracy field, and only while the statistics window is open and the
	 * activity has that view; accuracy is rounded to whole metres, so 8.6 shows as 9.
	 */
	public void UpdateStatsAccuracy(Activity activity) {
		if( BigPlanet.isOpenStatsWin ) {
		
		        TextView accv = (TextView)activity.findViewById(R.id.STATS_Accuracy);	

		        if( accv != null ) {
		        accv.setText(
		                ALTITUDE_FORMAT.format(
		                        BigPlanet.currentLocation.getAccuracy()));}
		}
	}
	
	/**
	 * Location speed is in m/s and is multiplied by 3.6 to give km/h, so 10 m/s shows as 36.0.
	 */
	public void UpdateStatsSpeed(Activity activity) {
		if( BigPlanet.isOpenStatsWin ) {
		
		        TextView rs = (TextView)activity.findViewById(R.id.STATS_realSpeed);	
		        if( rs != null ) {
		        rs.setText(SPEED_FORMAT.format(BigPlanet.currentLocation.getSpeed() * 3.6));}			
		}
	}
	
	/**
	 * Full refresh of the statistics window. Views are looked up in the activity without null
	 * checks, and any exception stops the remaining updates and is only printed.
	 */
	public void UpdateStats(Activity activity) {
		if( BigPlanet.isOpenStatsWin ) {
        
			try {
	        TextView rs = 
	        	(TextView)activity.findViewById(R.id.STATS_realSpeed);
	        rs.setText(SPEED_FORMAT.format(
	        		BigPlanet.currentLocation.getSpeed() * 3.6));
	        
	        TextView hs = 
	        	(TextView)activity.findViewById(R.id.STATS_maxSpeed);
	        // A maximum of exactly zero reads as unknown rather than 0.0, and the same holds for
	        // every counter below.
	        hs.setText(
	        		STATS_maxspeed==0?activity.getString(R.string.unknown):
		        		SPEED_FORMAT.format(STATS_maxspeed*3.6));
	        
	        TextView altv = 
	        	(TextView)activity.findViewById(R.id.STATS_realAltitude);
	        altv.setText(ALTITUDE_FORMAT.format(
	        		BigPlanet.currentLocation.getAltitude()));
	        
	        TextView halt = 
	        	(TextView)activity.findViewById(R.id.STATS_maxAltitude);
	        halt.setText(
	        		STATS_maxalt==0?activity.getString(R.string.unknown):
		        		ALTITUDE_FORMAT.format(STATS_maxalt));
	        
	        TextView latv = 
	        	(TextView)activity.findViewById(R.id.STATS_Latitude);
	        latv.setText(LAT_LONG_FORMAT.format(
	        		BigPlanet.currentLocation.getLatitude()));
	        
	        
	        TextView lonv = 
	        	(TextView)activity.findViewById(R.id.STATS_Longitude);
	        lonv.setText(LAT_LONG_FORMAT.format(
	        		BigPlanet.currentLocation.getLongitude()));
	        
	        TextView accv = 
	        	(TextView)activity.findViewById(R.id.STATS_Accuracy);	
	        accv.setText(
	        		ALTITUDE_FORMAT.format(
	        				BigPlanet.currentLocation.getAccuracy()));
	        
	        TextView totaldist = 
		        	(TextView)activity.findViewById(R.id.STATS_totalDistance);
	        // Divides by 1000 before formatting, so 1500 shows as 1.50.
	        totaldist.setText(STATS_totaldistance==0?activity.getString(R.string.unknown):
	        		DISTANCE_FORMAT.format(STATS_totaldistance/1000.f));
	        
	        TextView totalrise = 
		        	(TextView)activity.findViewById(R.id.STATS_totalRise);
	        totalrise.setText(STATS_totalrise==0?activity.getString(R.string.unknown):
	        		(""+STATS_totalrise) );
	        
	        TextView totalfall = 
		        	(TextView)activity.findViewById(R.id.STATS_totalFall);
	        totalfall.setText(STATS_totalfall==0?activity.getString(R.string.unknown):
	        		(""+STATS_totalfall) );
	        
	        TextView totaltime = 
		        	(TextView)activity.findViewById(R.id.STATS_totalTime);
	        totaltime.setText(STATS_totaltime==0?activity.getString(R.string.unknown):
	        		IconAdapter.getTimeString(STATS_totaltime, activity) );
			} catch (Exception e){
				e.printStackTrace();
			}
			}
	}
	
	/**
	 * Statistics panel inflated from infowindowsimple into parent and filled once from the current
	 * location and the shared counters. Each location field except accuracy falls back to unknown
	 * when currentLocation is null.
	 */
	public InfoWindow(final Context context, final ViewGroup parent) {
		super(context);
	    try {
			infowin = new RelativeLayout(context);
	    	@SuppressWarnings("static-access")
				final View v = View.inflate(context, R.layout.infowindowsimple, parent);
      	    final TextView realspeed = 
      	    		(TextView)v.findViewById(R.id.STATS_realSpeed);
      	    final TextView maxspeed = 
  	    		(TextView)v.findViewById(R.id.STATS_maxSpeed);
      	  realspeed.setText(BigPlanet.currentLocation==null?
      			  context.getString(R.string.unknown):
      			  SPEED_FORMAT.format(BigPlanet.currentLocation.getSpeed()*3.6));
      	maxspeed.setText( STATS_maxspeed==0?context.getString(R.string.unknown):
  	        		SPEED_FORMAT.format(STATS_maxspeed*3.6));
          
      	    final TextView realalt = 
      	    		(TextView)v.findViewById(R.id.STATS_realAltitude);
      	    final TextView maxalt = 
  	    		(TextView)v.findViewById(R.id.STATS_maxAltitude);
  	      realalt.setText(BigPlanet.currentLocation==null?
  			  context.getString(R.string.unknown):
  				  ALTITUDE_FORMAT.format(BigPlanet.currentLocation.getAltitude()));
  	      maxalt.setText( STATS_maxalt==0?context.getString(R.string.unknown):
		        		ALTITUDE_FORMAT.format(STATS_maxalt));
      	      
      	      
    	    final TextView lon = 
  	    		(TextView)v.findViewById(R.id.STATS_Longitude);
    	    final TextView lat = 
  	    		(TextView)v.findViewById(R.id.STATS_Latitude);
    		  lon.setText(BigPlanet.currentLocation==null?
				  context.getString(R.string.unknown):
					  LAT_LONG_FORMAT.format(BigPlanet.currentLocation.getLongitude()));  	    		
    		  lat.setText(BigPlanet.currentLocation==null?
  				  context.getString(R.string.unknown):
  					  LAT_LONG_FORMAT.format(BigPlanet.currentLocation.getLatitude()));
    		    
    		  final TextView totalrise = 
  	    		(TextView)v.findViewById(R.id.STATS_totalRise);
      	      final TextView totalfall = 
    	    		(TextView)v.findViewById(R.id.STATS_totalFall);
    		   totalrise.setText(STATS_totalrise==0?context.getString(R.string.unknown):(""+STATS_totalrise));
    		   totalfall.setText(STATS_totalfall==0?context.getString(R.string.unknown):(""+STATS_totalfall));
    		   final TextView totaldist = 
  		        	(TextView)v.findViewById(R.id.STATS_totalDistance);
    		   final TextView totaltime = 
  			        	(TextView)v.findViewById(R.id.STATS_totalTime);
    		   final TextView accuracy = 
  			        	(TextView)v.findViewById(R.id.STATS_Accuracy);
    		   totaldist.setText(STATS_totaldistance==0?context.getString(R.string.unknown):
              		DISTANCE_FORMAT.format(STATS_totaldistance/1000.f));
             totaltime.setText(STATS_totaltime==0?context.getString(R.string.unknown):
              		IconAdapter.getTimeString(STATS_totaltime, context) );  	
             
            // set the accuracy column
            int acc = (int)BigPlanet.currentLocation.getAccuracy();
          	accuracy.setText("" + ALTITUDE_FORMAT.format(acc));
    	}
	    catch (Exception e) {
	        e.printStackTrace();
	      }			
	}	
	
	/**
	 * Read-only status panel. Only status 0 sets the recording icon and the last upload time from
	 * BigPlanet.timeRecord; other values keep the layout's defaults.
	 */
	public InfoWindow(final Context context, final ViewGroup parent, 
			int status) {
		super(context);
	    try {
			infowin = new RelativeLayout(context);
	    	@SuppressWarnings("static-access")
				final View v = View.inflate(context, R.layout.infowindowreadonly, parent);
				if (status == 0) {
					ImageView icon = (ImageView)v.findViewById(R.id.Icon);
					icon.setImageResource(R.drawable.recording);
					TextView thetext = (TextView)v.findViewById(R.id.A_Label);
                  	thetext.setText(context.getString(R.string.LASTUPLOADTIME) +
                  			MyTimeUtils.getLocalTimeStringSimple(BigPlanet.timeRecord));
				}
	    } catch (Exception e) {
	        e.printStackTrace();
	      }			
	}	
	
	public RelativeLayout getInfoWindow() {
		Log.i("TAP", "getInfoWindow");
		return infowin;
	}
	
	public void show() {
		
	}
	
	
	/**
	 * Decodes an image file, shrinking each dimension by sampleSize as BitmapFactory does (1 keeps
	 * full size). Returns null when the file cannot be decoded or an exception is caught.
	 */
	public static Bitmap getBitmapFromLocalPath(String path, int sampleSize) 
	{  
	    Bitmap bitmap = null;  
	      
	    try {  
	        BitmapFactory.Options options = new BitmapFactory.Options();  
	          
	        options.inSampleSize = sampleSize;
	          
	        Log.i("UPLOAD", "decode the file of "+path);
	        bitmap = BitmapFactory.decodeFile(path, options); 
	    } catch (Exception e) {  
	    	e.printStackTrace();
	    	Log.i("UPLOAD", "decode the file has exception");
	    }  
	  
	    return bitmap;  
	}  
	
	/**
	 * removePhoto
	 * 
	 * It removes the photo by name
	 * 
	 * 
	 * @param name
	 *          - the name of photo
	 * @return true | false
	 */
	public static boolean removePhoto(String name) {
		// Returns true only when the file under TRACK_PATH/photo was actually deleted.
		File file = new File(SQLLocalStorage.TRACK_PATH + "photo/" + name);
		return file.delete();
	}
	
	/**
	 * removeThumbnail
	 * 
	 * It removes the thumbnail by name
	 * 
	 * 
	 * @param name
	 *          - the name of photo
	 * @return true | false
	 */
	public static boolean removeThumbnail(String name) {
		// Builds the same prefixed path as the display code, so name must be the bare file name
		// from getUri.
		File file = new File(SQLLocalStorage.TRACK_PATH + "photo/thumbnail/thumbnail" + name);
		return file.delete();
	}	
}
