/*
 * Fills three on-screen stat bars, each showing one of nine statistics with an icon, label, value
 * and unit. buildview inflates an item into each bar container, labels it from the per-bar choice
 * stored in Preferences and attaches a click listener. A click records the bar in the static
 * GLB_bar_index and opens a single-choice dialog; the pick is saved and applied by
 * updateHomeViewShowItems. updateHomeViewStat is the refresh step that writes current values from
 * InfoWindow and BigPlanet into each bar. It finds each value view by the id that setResources
 * gave it, so a bar must be built before it is refreshed.
 */
package ralrora.android.bigplanettracks.home.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.maps.StatsUtilities;
import ralrora.android.bigplanettracks.maps.ralrora.InfoWindow;
import ralrora.android.bigplanettracks.util.Preferences;

public class HomeViewStatBar {
	/**
	 * These three arrays are indexed by statistic index 0..8, the ID_ constants below, so each
	 * must keep NUMBER_STATISTICS entries in the same order.
	 */
	private int[] arrayImageRes = {R.drawable.distance, R.drawable.clock, R.drawable.speed, R.drawable.speed, R.drawable.up, R.drawable.up, R.drawable.right_rise, R.drawable.right_fall, R.drawable.accuracy};
	private int[] arrayLabelRes = {R.string.TOTALDISTANCE, R.string.CURRENTSPEED, R.string.AVERAGESPEED, R.string.max_speed_label, R.string.elevation_label, R.string.max_elevation_label, R.string.elevation_gain_label, R.string.elevation_lost_label, R.string.accuracy_label};
	private int[] arrayUnitRes = {R.string.meter, R.string.kmph, R.string.kmph, R.string.kmph, R.string.meter, R.string.meter, R.string.meter, R.string.meter, R.string.meter};
	/**
	 * Indexed by bar index 0..2; entry i of arrayHomeViewBarRes becomes the id of bar i's value
	 * TextView once setResources runs.
	 */
	private int[] arrayHomeViewStatBarRes = {R.id.homeview_stat_bar1, R.id.homeview_stat_bar2, R.id.homeview_stat_bar3};
	private int[] arrayHomeViewBarRes = {R.id.homeview_bar1, R.id.homeview_bar2, R.id.homeview_bar3};
    public final static int NUMBER_BARS_SHOWABLE = 3;
    public final static int NUMBER_STATISTICS = 9;
    public final static int ID_TOTOL_DISTANCE = 0;
    public final static int ID_CURRECT_SPEED = 1;
    public final static int ID_AVERAGE_SPEED = 2;
    public final static int ID_MAX_SPEED = 3;
    public final static int ID_CURRENT_ALTITUDE = 4;
    public final static int ID_MAX_ALTITUDE = 5;
    public final static int ID_ACCUMULATED_RISE = 6;
    public final static int ID_ACCUMULATED_FALL = 7;
    public final static int ID_ACCURACY = 8;
    /**
     * Static, so shared by every instance: it remembers which bar opened the selector dialog until
     * a choice is made.
     */
    public static int GLB_bar_index = 0;
	private StatsUtilities utils;
	private Activity activity;
	
	public HomeViewStatBar(Context context)
	{
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		utils = new StatsUtilities(activity);
	}
	
	/**
	 * Rebuilds one bar for a newly chosen statistic; an out-of-range index is logged and the call
	 * does nothing.
	 */
	public void updateHomeViewShowItems(int bar_index, int stat_index) {
		if (bar_index < 0 || bar_index >= NUMBER_BARS_SHOWABLE) {
			android.util.Log.e("HomeViewStatBar", "bar_index out of range!");
			return;
		}
		if (stat_index < 0 || stat_index >= NUMBER_STATISTICS) {
			android.util.Log.e("HomeViewStatBar", "stat_index out of range!");
			return;
		}
		int resid = R.id.homeview_stat_bar1;
		// Same mapping as arrayHomeViewStatBarRes[bar_index]; the default branch can only be
		// reached for index 2 after the range checks above.
		switch(bar_index) {
		case 0:
			resid = R.id.homeview_stat_bar1;
			break;
		case 1:
			resid = R.id.homeview_stat_bar2;
			break;
		case 2:
		default:
			resid = R.id.homeview_stat_bar3;
			break;
		}
    	LinearLayout ll = (LinearLayout)activity.findViewById(resid);
    	if (ll != null) {
    		ll.removeAllViews();
            // A fresh item is inflated because setResources renamed the old value view's id, and
            // only a new item has homeview_item_data_id to be found again.
            ll.addView(activity.getLayoutInflater().inflate(R.layout.homeview_stat_item, null));
            Preferences.setHomeViewBar(bar_index, stat_index);
            // Reads the just-saved choice back, so the bar shows what Preferences now holds.
            updateViewItem(bar_index, Preferences.getHomeViewBar(bar_index));
    	} else {
    		android.util.Log.e("HomeViewStatBar", "ll is null in updateHomeViewShowItems!");
    	}
	}
	
	public void buildview() {
        for (int i=0; i<NUMBER_BARS_SHOWABLE; i++) {
        	int resid = arrayHomeViewStatBarRes[i];
        	LinearLayout ll = (LinearLayout)activity.findViewById(resid);
        	if (ll != null) {
        		ll.removeAllViews();
                ll.addView(activity.getLayoutInflater().inflate(R.layout.homeview_stat_item, null));
                // Icon, label and unit come from the saved choice for bar i.
                updateViewItem(i, Preferences.getHomeViewBar(i));
                // Each bar gets its own listener so the click handler knows which bar index to
                // record.
                if (i == 0) {
                    ll.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        			    	onClickEventBar1();
        				}
        			});
                } else if (i == 1) {
                	ll.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        			    	onClickEventBar2();
        				}
        			});
                } else {
                	ll.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        			    	onClickEventBar3();
        				}
        			});
                }
        	} else {
        		android.util.Log.e("HomeViewStatBar", "ll is null in buildview!");
        	}
        }
	}
	
	/**
	 * bar_index must be 0..2 and stat_index 0..8, or the array lookups throw; the container is
	 * looked up again, and a missing one is skipped silently.
	 */
	public void updateViewItem(int bar_index, int stat_index) {		
        int resid = arrayHomeViewStatBarRes[bar_index];
        int resid_tv = arrayHomeViewBarRes[bar_index];
        LinearLayout ll = (LinearLayout)activity.findViewById(resid);
        if (ll != null) {
        	setResources(R.id.homeview_item_img_id, arrayImageRes[stat_index], R.id.homeview_item_label_id, arrayLabelRes[stat_index], R.id.homeview_item_data_id, resid_tv, R.id.homeview_item_unit_id, arrayUnitRes[stat_index], ll);
        }
	}
	
	/**
	 * For each bar, switches on its saved statistic and writes the value through StatsUtilities
	 * into the TextView whose id is arrayHomeViewBarRes[i]; an unknown index leaves that bar
	 * unchanged.
	 */
	public void updateHomeViewStat() {
        for (int i=0; i<NUMBER_BARS_SHOWABLE; i++) {
        	int resid = arrayHomeViewStatBarRes[i];
        	int resid_tv = arrayHomeViewBarRes[i];
        	switch(Preferences.getHomeViewBar(i)) {
        	case ID_TOTOL_DISTANCE:
            	LinearLayout ll = (LinearLayout)activity.findViewById(resid);
        		// Picks the unit by size and overrides the unit text set at build time: 850 shows
        		// as 850 meter, 2500 as 2.5 kilometer.
        		if (InfoWindow.STATS_totaldistance < 1000) {
            		utils.setDistance(resid_tv, InfoWindow.STATS_totaldistance);
            		((TextView)ll.findViewById(R.id.homeview_item_unit_id)).setText(R.string.meter);
        		} else {
            		utils.setDistance(resid_tv, InfoWindow.STATS_totaldistance / 1000.0);
            		((TextView)ll.findViewById(R.id.homeview_item_unit_id)).setText(R.string.kilometer);        			
        		}
        		break;
        	case ID_CURRECT_SPEED:
        		if (BigPlanet.currentLocation != null) {
        			// Location speed is in metres per second; times 3.6 gives km/h, e.g. 5 m/s
        			// becomes 18 km/h.
        			utils.setSpeed(resid_tv, BigPlanet.currentLocation.getSpeed() * 3.6);
        		} else {
        			utils.setSpeed(resid_tv, 0);
        		}
        		break;
        	case ID_AVERAGE_SPEED:
        		// Metres times 3600 divided by elapsed milliseconds gives km/h: 3000 m over
        		// 1,800,000 ms (half an hour) gives 3000*3600/1800000 = 6 km/h.
        		utils.setSpeed(resid_tv, InfoWindow.STATS_totaldistance * 3600.0 / (System.currentTimeMillis() - BigPlanet.recordingTime));
        		break;
        	case ID_MAX_SPEED:
        		// Scaled by 3.6 as for the current speed.
        		utils.setSpeed(resid_tv, InfoWindow.STATS_maxspeed * 3.6);
        		break;
        	case ID_CURRENT_ALTITUDE:
        		// Without a current fix, 0 is shown instead.
        		if (BigPlanet.currentLocation != null) {
        			utils.setAltitude(resid_tv, BigPlanet.currentLocation.getAltitude());
        		} else {
        			utils.setAltitude(resid_tv, 0);
        		}
        		break;
        	case ID_MAX_ALTITUDE:
        		utils.setAltitude(resid_tv, InfoWindow.STATS_maxalt);
        		break;
        	case ID_ACCUMULATED_RISE:
        		utils.setAltitude(resid_tv, InfoWindow.STATS_totalrise);
        		break;
        	case ID_ACCUMULATED_FALL:
        		utils.setAltitude(resid_tv, InfoWindow.STATS_totalfall);
        		break;
        	case ID_ACCURACY:
        		if (BigPlanet.currentLocation != null && BigPlanet.currentLocation.hasAccuracy()) {
        			// Accuracy is formatted through setAltitude, matching its meter unit in
        			// arrayUnitRes; 0 is shown when there is no fix or no accuracy value.
        			utils.setAltitude(resid_tv, BigPlanet.currentLocation.getAccuracy());
        		} else {
        			utils.setAltitude(resid_tv, 0);
        		}
        		break;
        	default:
        		break;
        	}
        }
	}
	
	private void onClickEventBar1() {
		GLB_bar_index = 0;
		onClickEvent();
	}
	
	private void onClickEventBar2() {
		GLB_bar_index = 1;
		onClickEvent();
	}
	
	private void onClickEventBar3() {
		GLB_bar_index = 2;
		onClickEvent();
	}
	
	/**
	 * The dialog preselects the bar's current statistic; picking an item saves it, rebuilds that
	 * bar with a fresh item and closes the dialog.
	 */
	private void onClickEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.statistic_sel);
        builder.setSingleChoiceItems(R.array.homeview_selector, Preferences.getHomeViewBar(GLB_bar_index), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Preferences.setHomeViewBar(GLB_bar_index, which);
				updateHomeViewShowItems(GLB_bar_index, which);
				dialog.dismiss();
			}
		});
        AlertDialog dialog_select = builder.create();
		dialog_select.show();	
	}
	
	/**
	 * Takes pairs of a child view id and what to put there; val3 is not text but the new id for
	 * the value view.
	 */
	private void setResources(int res1, int val1, int res2, int val2, int res3, int val3, int res4, int val4, LinearLayout ll) {
		ImageView iv = (ImageView)ll.findViewById(res1);
		if (iv != null)
		iv.setImageResource(val1);
		
		TextView tv = (TextView)ll.findViewById(res2);
		if (tv != null)
		tv.setText(val2);
		
		TextView tv1 = (TextView)ll.findViewById(res3);
		if (tv1 != null) {
			tv1.setText("---");
			// All three bars inflate the same layout with identical child ids, so giving the value
			// view a per-bar id lets updateHomeViewStat find it; "---" stands until the first
			// refresh.
			tv1.setId(val3);
		}
		
		TextView tv2 = (TextView)ll.findViewById(res4);
		if (tv2 != null)
		tv2.setText(val4);
	}

}
