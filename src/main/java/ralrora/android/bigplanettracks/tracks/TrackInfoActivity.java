/*
 * Shows the stored statistics, a small map preview and speed and altitude charts for the track
 * whose id is in TrackTabViewActivity.trackID. onCreate settles that id, falling back to or saving
 * it in Preferences, and inflates a general view and a chart view that setContentView later swaps
 * between. onResume fills the text from the track's database row, loads the track's locations on a
 * background thread into a MapControlLite preview and lists the track's photos; onStop recycles
 * the photos and drops the map and location lists, so the next onResume loads them again. A menu
 * offers upload, edit, delete and upload-then-share; upload results arrive in
 * trackListViewHandler, which can go on to the share dialog and the ACTION_SEND intent built in
 * callShareApps.
 */
package ralrora.android.bigplanettracks.tracks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.TudingerBaseActivity;
import ralrora.android.bigplanettracks.maps.AbstractCommand;
import ralrora.android.bigplanettracks.maps.Marker;
import ralrora.android.bigplanettracks.maps.MarkerManager;
import ralrora.android.bigplanettracks.maps.PhysicMap;
import ralrora.android.bigplanettracks.maps.Place;
import ralrora.android.bigplanettracks.maps.geoutils.GeoUtils;
import ralrora.android.bigplanettracks.maps.storage.SQLLocalStorage;
import ralrora.android.bigplanettracks.maps.ralrora.ActionNotes;
import ralrora.android.bigplanettracks.maps.ralrora.InfoWindow;
import ralrora.android.bigplanettracks.maps.ralrora.LocationEx;
import ralrora.android.bigplanettracks.maps.ui.MapControlLite;
import ralrora.android.bigplanettracks.share.ShareTrackInfoView;
import ralrora.android.bigplanettracks.tracks.db.TrackDBAdapter;
import ralrora.android.bigplanettracks.tracks.listview.IconAdapter;
import ralrora.android.bigplanettracks.tracks.writer.GpxTrackWriterEx;
import ralrora.android.bigplanettracks.util.Preferences;

/**
 * Shows the global statistic information of a recorded track.
 */
public class TrackInfoActivity extends TudingerBaseActivity {
	/**
	 * Shown when the upload dialog's confirm button starts an upload, and dismissed at the top of
	 * trackListViewHandler whatever result code arrives; being static, it is shared across
	 * instances of this activity.
	 */
	private static ProgressDialog myTrackExportDialog;
	/**
	 * Set by UploadAndShare and read by trackListViewHandler to decide whether a successful upload
	 * continues into the share dialog; the handler clears it after every message it handles.
	 */
	private static boolean UPLOAD_AND_SHARE = false;
	/**
	 * Upper bound on points per chart; a track with fewer locations gets one bucket per location
	 * in prepareXYList.
	 */
	private static int NUMBEROFX = 80;
	/**
	 * True while chart_view is the content view; onClick_Detail_Info toggles it and onCreate
	 * resets it because it is static and would otherwise survive from an earlier instance.
	 */
	private static boolean inChartView = false;
	/**
	 * Computed once when the class is initialised, from the screen width known at that moment;
	 * with a 480 px screen the map is 456 px wide and (int)(456 * 0.75) = 342 px high.
	 */
	private static int MAPWIDTH = BigPlanet.screenwidth - 24;
	private static int MAPHEIGHT = (int) (MAPWIDTH * 0.75);
	/**
	 * Both views are inflated once in onCreate and kept, so general_view.findViewById still works
	 * while the chart view is on screen.
	 */
	private View chart_view;
	private View general_view;
	private View editTrackDialogLayout;
	private EditText trackNameEditText, trackDescEditText;
	/**
	 * Built on the first switch to the chart view and reused afterwards with only a repaint.
	 */
	private GraphicalView mChartView_spd, mChartView_alt;
	private String trackName, trackDescription;
	private Handler trackListViewHandler;
	/**
	 * Created by setCanvas and released in onStop; while it exists its markers match locationList
	 * and placeList.
	 */
	private MapControlLite mapLite;
	/**
	 * A null list means the track has not been loaded for the current map; onResume starts the
	 * load unless both lists are set.
	 */
	private ArrayList<Place> placeList = null;
	private ArrayList<LocationEx> locationList = null;
	/**
	 * Series are added once, when the charts are first built; later chart switches reuse what is
	 * already in these datasets and renderers.
	 */
	private XYMultipleSeriesDataset mDataset_spd = new XYMultipleSeriesDataset();
	private XYMultipleSeriesDataset mDataset_alt = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer_spd = new XYMultipleSeriesRenderer(), mRenderer_alt = new XYMultipleSeriesRenderer();
	/**
	 * Written by updateTextInfo from the track row; onResume calls updateTextInfo before setCanvas
	 * so a newly built MapControlLite receives these values.
	 */
	private float maxSpeed = 0;
	private float averageSpeed = 0;
	/**
	 * Holds every bitmap that addPhotos decodes so onStop can recycle them all.
	 */
	private ArrayList<Bitmap> photolist = null;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("FLOW", "TrackInfoActivity onCreate");
		photolist = new ArrayList<Bitmap>();
		// Opens the shared database adapter when no other screen has done so yet; every query
		// below goes through it.
		if (BigPlanet.DBAdapter == null) {
			BigPlanet.DBAdapter = new TrackDBAdapter();
			BigPlanet.DBAdapter.open();
		}
		// A trackID of 0 means no track was chosen, so the last id kept in Preferences is
		// restored; any other id is saved so a later start without an id reopens this track.
		if (0 == TrackTabViewActivity.trackID){
			TrackTabViewActivity.trackID = Preferences.getCurrentTrackId();
		}else{
			Preferences.putCurrentTrackId(TrackTabViewActivity.trackID);
		}
		LayoutInflater flater = getLayoutInflater();
		// Both layouts are inflated with no parent; the chart layout stays detached until
		// onClick_Detail_Info shows it.
		general_view = flater.inflate(R.layout.track_info, null);
		chart_view = flater.inflate(R.layout.track_info_chart, null);
        setContentView(general_view);
		inChartView = false;
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.track_info_title);
		// The handler must exist before any upload can start, because the confirm button passes it
		// to GpxTrackWriterEx.
		initHandlers();
	}

    @Override
	public void onResume(){
		super.onResume();
		Log.d("FLOW", "TrackInfoActivity onResume");
		// Runs before setCanvas so maxSpeed and averageSpeed are current when the map is
		// constructed; the returned photo count feeds addPhotos.
		int numofphotos = updateTextInfo();
		setCanvas();
		// A progress dialog opens on every resume; it closes at once when the lists are already
		// loaded, otherwise in the worker thread's finally block.
		final ProgressDialog myProgressDialog = ProgressDialog.show(this,
				getString(R.string.drawing_track_progressdialog_title),
				getString(R.string.drawing_track_progressdialog_body), true);
		Log.d("InformationD", "trackID is " + TrackTabViewActivity.trackID);
		// onStop clears both lists whenever it releases the map, so after a stop this branch is
		// skipped and the track is loaded again for the new map.
		if (locationList != null && placeList != null){
			myProgressDialog.dismiss();
		}
		else{
			// Loading and marker placement run off the UI thread; the lists are assigned from this
			// thread, and addMarkersForDrawing locks mapLite.markersDB while it adds markers.
			Thread thread = new Thread(){
				public void run() {
					try {
						locationList = TrackTabViewActivity.getLocationListFromDBEx(TrackTabViewActivity.trackID);
						placeList = ShareTrackInfoView.convertToPlaceListEx(locationList);
						addMarkersForDrawing(TrackInfoActivity.this, placeList);
					} catch (Exception e) {
						e.printStackTrace();
						// Nothing was drawn (onStop took the map away first): the next resume loads again.
						locationList = null;
						placeList = null;
					} finally {
						myProgressDialog.dismiss();
					}
				};
			};
			thread.start();
		}
		
		// The wrapper is 16 px wider than the map itself (screen width minus 8 against minus 24)
		// and the same height; on a 480 px screen that is 472 by 342 around a 456 by 342 map.
		LinearLayout rw = (LinearLayout) general_view.findViewById(R.id.map_wrap_id);
        rw.setBackgroundResource(R.drawable.track_map_bg);
        LinearLayout.LayoutParams rwlp = new LinearLayout.LayoutParams(
                BigPlanet.screenwidth - 8, MAPHEIGHT);
        rw.setLayoutParams(rwlp);
        Log.d("InformationD", "numberfophotos is "+numofphotos);
        // Any failure while adding photos is printed and ignored so the rest of the screen stays
        // usable.
        try{
        	addPhotos(numofphotos);
        }catch(Exception e){
        	e.printStackTrace();
        	
        }
	}

    @Override
	public void onPause(){
		super.onPause();
		
	}
	
	/**
	 * Bitmaps loaded by addPhotos are recycled here. The list and the photo views are then cleared
	 * so onResume can fill them again.
	 */
	public void onStop(){
		super.onStop();
		if (photolist != null)
		{
			for (Bitmap bm: photolist)
			{
				if (bm != null)
					bm.recycle();
			}
			photolist.clear();
			((ViewGroup) general_view.findViewById(R.id.notes_images_section_id)).removeAllViews();
		}
		// Dropping the map also clears both lists, since their markers belonged to the old map;
		// the next onResume builds a new map and reloads the track into it.
		if (mapLite != null){
			mapLite.cleanView();
			mapLite = null;
			locationList = null;
			placeList = null;
		}
		Log.d("FLOW", "TrackInfoActivity stop!");
	}
	
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Builds the preview map once per start cycle or resizes the one that exists, then puts it in
	 * the map_preview_id container; the command given to MapControlLite calls draw_track_onmap
	 * when MapControlLite runs it.
	 */
	public void setCanvas(){
		if(mapLite == null){
			mapLite = new MapControlLite(this,
					MAPWIDTH, MAPHEIGHT, Preferences.getTile(), averageSpeed,
					maxSpeed,new AbstractCommand() {
						public void execute() {
							TrackInfoActivity.this
									.draw_track_onmap();
						}
					});
			Log.d("FLOW", " setCanvas, maplite is null");
		}
		else {
			mapLite.setSize(MAPWIDTH, MAPHEIGHT);
			Log.d("FLOW", " setCanvas, maplite is not null");
		}
		RelativeLayout rl = (RelativeLayout) general_view.findViewById(R.id.map_preview_id);
		if (rl != null) {
			// Removing all children first detaches the map if it was added on an earlier resume;
			// Android refuses to add a view that still has a parent.
			rl.removeAllViews();
			rl.addView(mapLite);
		}
	}
	

	/**
	 * Toggles between the general view and the charts and swaps the title button's icon; the
	 * charts are built only on the first switch, from locationList, and later switches just
	 * repaint them.
	 */
	public void onClick_Detail_Info(View v) {
		if (!inChartView) {
			inChartView = true;
			if (chart_view != null) {
				if (mChartView_spd != null && mChartView_alt != null) {
					mChartView_spd.repaint();
					mChartView_alt.repaint();
					setContentView(chart_view);
				} else {
					// With no locations there is nothing to plot, so the general view stays on
					// screen.
					if (locationList.size() == 0)
						return;
					List<List<Integer>> xValues = new ArrayList<List<Integer>>();
					List<List<Double>> yValues = new ArrayList<List<Double>>();
					List<String> title = new ArrayList<String>();
					// After this call index 0 of each list holds elevation and index 1 holds
					// speed, and both x lists are the same time-axis list.
					prepareXYList(xValues, yValues, title);
					LinearLayout speedlayout = (LinearLayout) chart_view
							.findViewById(R.id.speed_chart_id);
					mRenderer_spd.setApplyBackgroundColor(true);
					mRenderer_spd.setBackgroundColor(Color.GRAY);
					mRenderer_spd.setAxisTitleTextSize(16);
					mRenderer_spd.setChartTitleTextSize(20);
					mRenderer_spd.setLabelsTextSize(15);
					mRenderer_spd.setLegendTextSize(15);
					// Margins follow the library's top, left, bottom, right order; the speed chart
					// keeps zoom and pan off while the altitude chart enables zoom.
					mRenderer_spd.setMargins(new int[] { 20, 50, 10, 40 });
					mRenderer_spd.setMarginsColor(Color.GRAY);
					mRenderer_spd.setShowGrid(true);
					mRenderer_spd
							.setChartTitle(getString(R.string.speed_chart_title));
					mRenderer_spd
							.setXTitle(getString(R.string.time_axis_title));
					mRenderer_spd
							.setYTitle(getString(R.string.speed_axis_title));
					mRenderer_spd.setZoomEnabled(false);
					mRenderer_spd.setPanEnabled(false);
					XYSeriesRenderer r_spd = new XYSeriesRenderer();
					r_spd.setColor(Color.RED);
					r_spd.setPointStyle(PointStyle.DIAMOND);
					r_spd.setLineWidth(2);
					mRenderer_spd.addSeriesRenderer(r_spd);
					// The speed series goes into the speed dataset with renderer index 0, matching
					// the single series renderer added just above.
					addXYSeries(mDataset_spd, title.get(1), xValues.get(1),
							yValues.get(1), 0);
					mChartView_spd = ChartFactory.getLineChartView(this,
							mDataset_spd, mRenderer_spd);
					LinearLayout altitudelayout = (LinearLayout) chart_view
							.findViewById(R.id.altitude_chart_id);
					mRenderer_alt.setApplyBackgroundColor(true);
					mRenderer_alt.setBackgroundColor(Color.GRAY);
					mRenderer_alt.setAxisTitleTextSize(16);
					mRenderer_alt.setChartTitleTextSize(20);
					mRenderer_alt.setLabelsTextSize(15);
					mRenderer_alt.setLegendTextSize(15);
					mRenderer_alt.setMargins(new int[] { 50, 50, 20, 40 });
					mRenderer_alt.setMarginsColor(Color.GRAY);
					mRenderer_alt.setShowGrid(true);
					mRenderer_alt
							.setChartTitle(getString(R.string.altitude_chart_title));
					mRenderer_alt
							.setXTitle(getString(R.string.time_axis_title));
					mRenderer_alt
							.setYTitle(getString(R.string.altitude_axis_title));
					mRenderer_alt.setZoomEnabled(true);
					XYSeriesRenderer r_alt = new XYSeriesRenderer();
					r_alt.setColor(Color.BLUE);
					r_alt.setPointStyle(PointStyle.CIRCLE);
					r_alt.setLineWidth(3);
					mRenderer_alt.addSeriesRenderer(r_alt);
					// Elevation values are the index 0 entries produced by prepareXYList.
					addXYSeries(mDataset_alt, title.get(0), xValues.get(0),
							yValues.get(0), 0);
					mChartView_alt = ChartFactory.getLineChartView(this,
							mDataset_alt, mRenderer_alt);

					// The chart views are attached to chart_view's containers only here, once;
					// later switches only call setContentView.
					speedlayout.addView(mChartView_spd, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

					altitudelayout.addView(mChartView_alt, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					setContentView(chart_view);
				}
	            ((ImageButton)findViewById(R.id.title_track_stat_icon_id)).
				setImageResource(R.drawable.curve_btn_sel);  
			}

		} else {
			// Returning to the general view keeps the built charts for the next switch.
			inChartView = false;
			if (general_view != null) {
				setContentView(general_view);
				Log.d("InformationD", "onClick_General_Info and view is not null");
	            ((ImageButton)findViewById(R.id.title_track_stat_icon_id)).
				setImageResource(R.drawable.curve_btn_xml);  
			}
		}
	}
	
	/**
	 * Resamples locationList onto numberofX time buckets of equal width and fills one x list
	 * (seconds since the first location) with two y lists, elevation and speed. Index i walks
	 * locations and j walks buckets. A location inside bucket j emits a point carrying the running
	 * average built so far, then starts a new average from itself. A location before bucket j is
	 * folded into that average, and a location beyond bucket j + 1 makes bucket j repeat the
	 * previous value. The loop stops when either locations or buckets run out.
	 */
	public void prepareXYList(List<List<Integer>> xValue, List<List<Double>> yValue, List<String> title){
			title.add(getString(R.string.elevation_label));
			title.add(getString(R.string.speed));
			// Needs at least one location; onClick_Detail_Info returns early on an empty list
			// before calling this.
			long starttime = locationList.get(0).getTime();
			long totaltime = locationList.get(locationList.size() - 1).getTime() - starttime;
			int numberofX = NUMBEROFX;
			// Only one point per location is possible, so a short track caps the bucket count at
			// its size; 25 locations give 25 buckets.
			if (locationList.size() <= NUMBEROFX){
				numberofX = locationList.size();
			}
			mRenderer_spd.setXLabels(10);
			mRenderer_alt.setXLabels(10);
			Log.d("InformationD", "start time is " + starttime + " end time is " + locationList.get(locationList.size() - 1).getTime() + " total time is " + totaltime);
			Log.d("InformationD", "numberofX " + numberofX);
			int cnt = 1;
			// totaltime / numberofX is a long division widened afterwards, so the bucket width is
			// whole milliseconds: 600000 ms over 80 buckets gives 7500 ms, 1000 ms over 3 gives
			// 333; at least 1, or points all at one time (a single fix with a note) never end the loop.
			double timescale = Math.max(totaltime/numberofX, 1);
			Log.d("InformationD", "timescale " + timescale + " ");
			List<Integer> x = new ArrayList<Integer>();
			List<Double> alt = new ArrayList<Double>();
			List<Double> spd = new ArrayList<Double>();
			// The first emitted point repeats the first location's values, because the averages
			// are seeded with it before the loop starts.
			Double prev_alt = new Double(locationList.get(0).getAltitude());
			Double prev_spd = new Double(locationList.get(0).getSpeed());
			int i = 0;
			int j = 0;
			// Trace with locations at 0, 5 and 12 s: totaltime is 12000, numberofX is 3 and
			// timescale 4000. i = 0 emits x = 0 with location 0; i = 1 has delta 1.25, inside
			// bucket 1, and emits x = 4 with location 0's values; i = 2 has delta 3.0, inside
			// bucket 2, and emits x = 8 with location 1's values; j then reaches 3 and the loop
			// ends.
			while(i < locationList.size() && j < numberofX){
				if (i == 0 || ((locationList.get(i).getTime() - starttime)/timescale >= j && (locationList.get(i).getTime() - starttime)/timescale <= j + 1))
				{
					x.add(new Integer((int) (j * timescale/1000)));
					alt.add(prev_alt);
					// Multiplying by 3.6 turns metres per second into kilometres per hour for the
					// chart.
					spd.add(prev_spd * 3.6);
					cnt = 1;
					prev_alt = new Double(locationList.get(i).getAltitude());
					prev_spd = new Double(locationList.get(i).getSpeed());
					Log.d("InformationD", "type 1: i: " + i + " j: " +j + " Delta is" + (locationList.get(i).getTime() - starttime)/timescale);
					i++;
					j++;
				}
				else if((locationList.get(i).getTime() - starttime)/timescale < j){    //average into the previous sample
					// Keeps an incremental mean over the cnt values averaged so far: prev 10 with
					// cnt 1 and a new 20 gives (10 + 20) / 2 = 15 with cnt 2, and a further 30
					// gives (15 * 2 + 30) / 3 = 20.
					prev_alt = prev_alt * cnt + locationList.get(i).getAltitude();
					prev_spd = prev_spd * cnt + locationList.get(i).getSpeed();
					Log.d("InformationD", "type 2: i: " + i + " j: " +j + " Delta is" + (locationList.get(i).getTime() - starttime)/timescale);
					cnt++;
					prev_alt = prev_alt/cnt;
					prev_spd = prev_spd/cnt;
					i++;
				}
				else if ((locationList.get(i).getTime() - starttime)/timescale > j + 1){   //repeat
					Log.d("InformationD", "type 3: i: " + i + " j: " +j + " Delta is" + (locationList.get(i).getTime() - starttime)/timescale);
					// An empty bucket copies the previous value, so the x axis keeps a point for
					// every bucket passed over.
					x.add(new Integer((int) (j * timescale/1000)));
					alt.add(prev_alt);
					spd.add(prev_spd * 3.6);
					j++;
				}
			}
			// The same x list object is added for both series, so the elevation and speed charts
			// share one time axis.
			xValue.add(x);
			xValue.add(x);
			yValue.add(alt);
			yValue.add(spd);
		}
	
    /**
     * Adds a single XY series to the dataset.
     */
    public void addXYSeries(XYMultipleSeriesDataset dataset, String titles, List<Integer> xValues, List<Double> yValues, int scale) {
            XYSeries series = new XYSeries(titles, scale);
            int seriesLength = xValues.size();
            // Points are paired by index, so yValues needs at least as many entries as xValues.
            for (int k = 0; k < seriesLength; k++) {
                    series.add(xValues.get(k), yValues.get(k));
            }
            dataset.addSeries(series);
    }

    /**
     * titles, xValues and yValues are parallel lists: series i takes titles.get(i) and pairs
     * xValues.get(i) with yValues.get(i) point by point, all on renderer index scale.
     */
    public void addXYSeries(XYMultipleSeriesDataset dataset, List<String> titles, List<List<Double>> xValues, List<List<Double>> yValues
                    , int scale) {
            int length = titles.size();
            Log.d("InformationD", "length is "+length);
            for (int i = 0; i < length; i++){
            	XYSeries series = new XYSeries(titles.get(i), scale);
                    List<Double> xV = xValues.get(i);
                    List<Double> yV = yValues.get(i);
                    int seriesLength = xV.size();
                    for (int k = 0; k < seriesLength; k++) {
                            series.add(xV.get(k), yV.get(k));
                    }
                    dataset.addSeries(series);
            }
    }
	
	
	/**
	 * Hands the track to BigPlanet's map unless GPS tracking is on, in which case only a toast
	 * appears. The locations are read on the calling thread; conversion, marker drawing, the
	 * current-track id and a title-bar update message follow on a worker thread, and the activity
	 * finishes once that work ends, even after an exception.
	 */
	public void draw_track_onmap() {
		if (!BigPlanet.isGPSTracking){
		final ProgressDialog myProgressDialog = ProgressDialog.show(this,
				getString(R.string.drawing_track_progressdialog_title),
				getString(R.string.drawing_track_progressdialog_body), true);
		locationList = TrackTabViewActivity.getLocationListFromDBEx(TrackTabViewActivity.trackID);
		Thread thread = new Thread() {
			public void run() {
				try {
					placeList = ShareTrackInfoView.convertToPlaceListEx(locationList);
					BigPlanet.addMarkersForDrawing(TrackInfoActivity.this, placeList, 2);
					MarkerManager.savedTrackG.clear();

					// Marks the drawn track as BigPlanet's current one so other screens see which
					// track is on the map.
					BigPlanet.OMIT_MARKERS_FLAG = false;
					BigPlanet.currentTrackID = TrackTabViewActivity.trackID;

					// update the titlebar of the TrackTabViewActivity
					Message msg = new Message();
					msg.what = 1;
					TrackTabViewActivity.updateTitleBarHandler
							.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myProgressDialog.dismiss();
					finish();
				}
			};
		};
		thread.start();
		}
		else 
		{
			Toast.makeText(this, R.string.go_to_track_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	/**
	 * add the photos in the list
	 * @param numofphotos
	 */
	private void addPhotos(int numofphotos){
		// A zero photo count from the track row skips the query, and the label keeps its layout
		// visibility.
		if (numofphotos != 0){
        	TextView photolable = (TextView) general_view.findViewById(R.id.notes_image_title_id);
        	photolable.setVisibility(View.VISIBLE);
	        ActionNotes aN = new ActionNotes();
	        // The loop reads the current row before moveToNext, so the cursor must already be on
	        // its first row when returned.
	        Cursor c = aN.getActionPhotoCursorByTrackID(
				TrackTabViewActivity.trackID);
	        LinearLayout pll = (LinearLayout)general_view.findViewById(R.id.notes_images_section_id);
	        for (int i = 0; i < c.getCount(); i++){
	        	String photopath = c.getString(c.getColumnIndex("uri"));
	        	Bitmap biggerphoto = InfoWindow.getBitmapFromLocalPath(SQLLocalStorage.TRACK_PATH + "photo/"+ photopath, 2);
	        	// Every decoded bitmap, null or not, is kept in photolist for onStop to recycle.
	        	photolist.add(biggerphoto);

	        	Log.d("InformationD", "number " + i + " photo : " + photopath);
				LinearLayout picview = (LinearLayout)View.inflate(this, R.layout.track_info_picview, null);
				ImageView piv = (ImageView)picview.findViewById(R.id.picsection);
				ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(
						       LinearLayout.LayoutParams.FILL_PARENT,
					           LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(1, 4, 1, 4);
				piv.setImageBitmap(biggerphoto);
				pll.addView(picview,lp);
				TextView photoindex = (TextView)picview.findViewById(R.id.photo_index_id);
				// The shown index is 1-based: the first row displays 1.
				photoindex.setText("" + (i+1));
				TextView photodesc = (TextView)picview.findViewById(R.id.photo_desc_id);
				photodesc.setText(c.getString(c.getColumnIndex("name")));
				Log.d("InformationD", "desc is "+ c.getString(c.getColumnIndex("name")));
				c.moveToNext();
	        }
	    	c.close();
		}
	}
	
	/**
	 * This function will update all the text shown on this information page.
	 */
	private int updateTextInfo(){
		// Defaults stay in place when the query fails, so the views show empty text and zeros, and
		// 0 photos is returned.
		int numofphotos = 0;
		// These locals hide the trackName and trackDescription fields, which onPrepareDialog fills
		// separately; only maxSpeed and averageSpeed are stored in fields here.
		String trackName = "";
	    String trackDescription = "";
	    String startTime = "";
		long totalTime = 0;
		float totalDistance = 0;
		double maxAltitude = 0;
		short uploaded = 0;
		int trackmode = 0;
		/*
		 * Get the contents of the track from the database (if the trackID exists in the database)
		 */
		Cursor myCursor = null;
		// Any failure, such as a missing row or column, is printed; values read before the failure
		// are kept and the cursor is still closed.
		try {
			myCursor = BigPlanet.DBAdapter.getTrack(TrackTabViewActivity.trackID);
            myCursor.moveToFirst();
            	numofphotos = myCursor.getInt(myCursor.getColumnIndexOrThrow("photo"));
            	trackName = myCursor.getString(myCursor.getColumnIndexOrThrow("name"));
            	trackDescription = myCursor.getString(myCursor.getColumnIndexOrThrow("description"));
            	totalTime = myCursor.getLong(myCursor.getColumnIndexOrThrow("total_time"));
                totalDistance = myCursor.getFloat(myCursor.getColumnIndexOrThrow("total_distance"));
            	maxSpeed = myCursor.getFloat(myCursor.getColumnIndexOrThrow("maximum_speed"));
                maxAltitude = myCursor.getDouble(myCursor.getColumnIndexOrThrow("max_altitude"));
            	startTime = myCursor.getString(myCursor.getColumnIndexOrThrow("start_time"));
            	averageSpeed = myCursor.getFloat(myCursor.getColumnIndexOrThrow("average_speed"));
            	uploaded = myCursor.getShort(myCursor.getColumnIndexOrThrow("uploaded_flag"));
            	Log.d("InformationD", "updateled is "+uploaded);
				trackmode = myCursor.getInt(myCursor.getColumnIndexOrThrow("action_mode")); 
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SHARE", "numofphotos is "+ numofphotos);
		} finally {
			if (myCursor != null) myCursor.close();
		}
		
		//Then we need to fill each of TextView of this activity:
		TextView tvname = (TextView) findViewById(R.id.track_name_id);
		TextView tvdesc = (TextView)findViewById(R.id.track_name_desc);
		TextView tvdate = (TextView) findViewById(R.id.track_name_date);
	    TextView tvdist = (TextView) findViewById(R.id.total_distance_label);
		TextView tvdura = (TextView) findViewById(R.id.duration_label);
		TextView tvavsp = (TextView) findViewById(R.id.average_speed_label);
		TextView tvfast = (TextView) findViewById(R.id.highest_speed_label);
		TextView tvhigh = (TextView) findViewById(R.id.highest_label);
		TextView tvupload = (TextView) findViewById(R.id.sync_or_not_id);
		ImageView ivMode = (ImageView) findViewById(R.id.track_mode_img_id);
		if (tvname != null)	tvname.setText(trackName);
		// An empty description falls back to the track name; when both are empty the description
		// view keeps its earlier text.
		if (trackDescription.length() > 0 && tvdesc != null)	tvdesc.setText(trackDescription);
		else if (trackName.length() > 0 && tvdesc != null) tvdesc.setText(trackName);
		
		if (tvdate != null)   tvdate.setText(MyTimeUtils.getLocalTimeString(startTime));
		if(tvdist != null)  tvdist.setText(Html.fromHtml(IconAdapter
					.generateDistanceStringwoUnit(totalDistance, this)));
		if (tvdura != null) tvdura.setText(IconAdapter.generateTimeString(totalTime,this));
		if(tvavsp != null)  tvavsp.setText(IconAdapter
				.generateSpeedStringwoUnit(averageSpeed, this));
		if(tvfast != null)  tvfast.setText(IconAdapter
				.generateSpeedStringwoUnit(maxSpeed,this));
		if(tvhigh != null)  tvhigh.setText(IconAdapter
				.generateAltitudeStringwoUnit(maxAltitude, this));
		// Only the values 1 change the sync label and the mode icon; any other value leaves the
		// layout's defaults.
		if (uploaded == 1 && tvupload != null) tvupload.setText(getString(R.string.synced));
		if (trackmode == 1 && ivMode!=null) ivMode.setImageResource(R.drawable.sport_mode);
		return numofphotos;
	}
	/**
	 * Adds a marker for each place to the preview map, then fits the map to the bounding box of
	 * all places. The lock on markersDB is held for the whole method, so other code that locks the
	 * same list does not see it half-filled or mid-update. The starting bounds lie just inside the
	 * valid ranges so the first place replaces them; with an empty list they stay inverted and the
	 * centre works out to latitude 0, longitude 0.
	 */
	private void addMarkersForDrawing(Context context, List<Place> placeList) {
		synchronized (mapLite.markersDB) {
			double latMax = -89.9999, latMin = 89.9999, lonMax = -179.9999, lonMin = 179.9999, lat, lon;
			// The current zoom level is only logged; the map moves to the fitted zoom computed
			// below.
			int zoom = PhysicMap.getZoomLevel();
			for (int i = 0; i < placeList.size(); i++) {
				Place place = placeList.get(i);
				lat = place.getLat();
				lon = place.getLon();
				if (latMax < lat)
					latMax = lat;
				if (latMin > lat)
					latMin = lat;
				if (lonMax < lon)
					lonMax = lon;
				if (lonMin > lon)
					lonMin = lon;
				place.setLat(lat);
				place.setLon(lon);
				// Action types 1 and 2 get the note and photo images; every other place gets 0.
				int imageType = 0;
				if (place.getActionType() == 1) {
					imageType = MarkerManager.NOTE;
				} else if (place.getActionType() == 2) {
					imageType = MarkerManager.PHOTO;
				}
				mapLite.addMarker(place, imageType, place.getActionType(), place.getActionID());
			}

			Log.d("InformationD", "latMax: " + latMax + " latMin: " + latMin
					+ " lonMax: " + lonMax + " lonMin: " + lonMin);
			// The fitted zoom goes one step higher when the box spans more degrees of latitude
			// than longitude: a span of 0.02 by 0.01 degrees adds 1.
			int fittingZoom = BigPlanet.getZoomLevelByLL(latMax, latMin, lonMax, lonMin);
			if (latMax - latMin > lonMax - lonMin) {
				fittingZoom += 1;
			}
			// Each marker's parameters are recomputed for the fitted zoom.
			for (Marker marker_DB : mapLite.markersDB) {
				MarkerManager.updateParams(marker_DB,fittingZoom);

			}

			Log.d("InformationD", "current zoom is " + zoom + " fit zoom is "
					+ fittingZoom);
			double autoDisplayDB_Lat = (latMax + latMin) / 2, autoDisplayDB_Lon = (lonMax + lonMin) / 2;

			// The stored GPS offset counts units of 0.00001 degrees: an offset y of 30 moves the
			// centre latitude by 0.0003.
			Point myGPSOffset = Preferences.getGPSOffset();
			double latFix = autoDisplayDB_Lat
					+ myGPSOffset.y * Math.pow(10, -5);
			double lonFix = autoDisplayDB_Lon
					+ myGPSOffset.x * Math.pow(10, -5);
			// The centre becomes a tile and a pixel offset inside it at the fitted zoom, both
			// truncated to int for goTo.
			ralrora.android.bigplanettracks.maps.geoutils.Point p1 = GeoUtils.toTileXY(latFix, lonFix, fittingZoom);
			ralrora.android.bigplanettracks.maps.geoutils.Point off = GeoUtils.getPixelOffsetInTile(latFix, lonFix,
					fittingZoom);

			Log.d("LL", "TIA goto tile " + p1.x + " " + p1.y + " off in tile "
					+ (int) off.x + " " + (int) off.y);
			mapLite.goTo((int) p1.x, (int) p1.y, fittingZoom, (int) off.x,
					(int) off.y);
		}
	}
	
	public void onActionBtnPressed(View v){
		Log.d("InformationD", "share btn is pressed");
		// Opens the track menu; upload, edit, delete and share all start from there.
		alert_dialog_selection();
	}
	public void onBackBtnPressed(View v){
		finish();
	}
	
    //check if it is successfully logined
	private boolean check_logined() {
		// Needs both stored credentials and the logged-in flag; otherwise a toast asks for login
		// and false is returned.
		if (Preferences.getUsername() == null
				|| Preferences.getPassword() == null
				|| !Preferences.isLogined()) {
			Toast.makeText(this, getString(R.string.NEED_LOGIN), Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Uploads the current track, optionally sharing it afterwards.
	 */
	private void UploadAndShare(boolean bOnlyUpload){
		if (check_logined()) {
		    // Read by the result handler: after UPLOAD_SUCCESS or UPLOAD_FAIL_DUE_TO_TIMESTAMP_ERROR it
		    // starts the share step.
		    UPLOAD_AND_SHARE = !bOnlyUpload;
			final Dialog dl = new Dialog(this);
			View v;
			// The plain upload layout carries a privacy spinner; the share layout is inflated
			// without one, and no spinner is looked up for it.
			if (bOnlyUpload)
                v = View.inflate(this, R.layout.uploadtrack, null);
			else 
				v = View.inflate(this, R.layout.sharetrack, null);
			final TextView tname = (TextView) v.findViewById(R.id.uploadtrack_name);
			final TextView tdesc = (TextView) v.findViewById(R.id.uploadtrack_desc);
			// Fills the name and description boxes from the track row; on failure a toast appears
			// and the boxes keep their layout text.
			try {
				Cursor myCursor = BigPlanet.DBAdapter.getTrack(
						TrackTabViewActivity.trackID);
				myCursor.moveToFirst();
					String trackName = myCursor.getString(myCursor.getColumnIndexOrThrow("name"));
					String trackDescription = myCursor.getString(myCursor.getColumnIndexOrThrow("description"));
				myCursor.close();
				tname.setText(trackName);
				tdesc.setText(trackDescription);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_LONG).show();
			}
			if (bOnlyUpload){
				final Spinner spinner = (Spinner) v.findViewById(R.id.uploadtrack_spinner);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					this, R.array.location_privacy, android.R.layout.simple_spinner_item);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
				// The spinner starts at the privacy stored for this track; choosing positions 0 to
				// 2 copies the choice into Preferences, from where the result handler writes it
				// back to the track after upload.
				spinner.setSelection(BigPlanet.DBAdapter.getTrackTprivacy(TrackTabViewActivity.trackID));

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					int ralroraUploadPrivacy = spinner.getSelectedItemPosition();
					if (ralroraUploadPrivacy >= 0 && ralroraUploadPrivacy <= 2) {
						Preferences.setRalroraUploadPrivacy(ralroraUploadPrivacy);
						Log.d("UPLOAD", "pref.privacy is "+ralroraUploadPrivacy);

					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}

			});
			}

			Button confirmBtn = (Button) v.findViewById(R.id.confirmRalroraBtn);
			confirmBtn.setEnabled(true);
			confirmBtn.setClickable(false);
			// On confirm the edited name and description are saved first and the track list is
			// flagged for refresh; then the upload starts with trackListViewHandler attached
			// before saveToFile, so its result code reaches this activity.
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Log.i("UPLOAD", "updateTrack:"
									+ TrackTabViewActivity.trackID + " "
									+ tname.getText().toString() + " "
									+ tdesc.getText().toString());
					// An empty name only shows a toast and leaves the dialog open.
					if (tname.getText().length() != 0) {
					BigPlanet.DBAdapter.updateTrack(
							TrackTabViewActivity.trackID, tname.getText().toString(),
							tdesc.getText().toString());
					TrackTabViewActivity.NEEDUPDATEFLAG = true;
						dl.dismiss();
						CharSequence strRalroraTitle = getString(R.string.str_upload_to_ralrora_title);
						CharSequence strRalroraBody = getString(R.string.str_upload_to_ralrora_body);
						myTrackExportDialog = ProgressDialog.show(TrackInfoActivity.this,
								strRalroraTitle, strRalroraBody, true);
						if (!bOnlyUpload){
							// The share path always uploads with privacy 0, since its dialog has
							// no spinner.
							Preferences.setRalroraUploadPrivacy(0);
						}
						GpxTrackWriterEx gpxToRalrora = new GpxTrackWriterEx();
						gpxToRalrora.setTrackID(TrackTabViewActivity.trackID);
						gpxToRalrora.setHandler(trackListViewHandler);
						gpxToRalrora.setUpLoadtoRalrora();
						gpxToRalrora.saveToFile();
					} else {
				     Toast.makeText(TrackInfoActivity.this, R.string.EMPTY_NAME_ERROR, Toast.LENGTH_SHORT).show();
					}
				}
			});
			Button cancelBtn = (Button) v.findViewById(R.id.cancelRalroraBtn);
			cancelBtn.setEnabled(true);
			cancelBtn.setClickable(false);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dl.dismiss();
				}
			});
			if (bOnlyUpload){
				dl.setTitle(R.string.UPLOADTRACK);
			}
			else{
				dl.setTitle(R.string.UPLOADTRACK_STEP1);
			}
            // Touches outside the dialog are ignored, while the back key still cancels it.
            dl.setCanceledOnTouchOutside(false);
		dl.setCancelable(true);
		dl.setContentView(v);
		dl.show();
		}
		Log.i("Message", "Upload trail to ralrora " + TrackTabViewActivity.trackID);
	}
	
	private void callShareApps(ArrayList<Uri> uris, int position)
	{
		long TUDINGTID = BigPlanet.DBAdapter.getTrackTid(
				TrackTabViewActivity.trackID);
		int numofphotos = 0;
		String trackName = "";
	    String trackDescription = "";
	    String startTime = "";
		long totalTime = 0;
		float totalDistance = 0;
		// These locals hide the maxSpeed and averageSpeed fields, so sharing leaves the displayed
		// values untouched.
		float maxSpeed = 0;
		double maxAltitude = 0;
		float averageSpeed = 0;
		/*
		 * Get the contents of the track from the database (if the trackID exists in the database)
		 */
		Cursor myCursor = null;
		try {
			myCursor = BigPlanet.DBAdapter.getTrack(TrackTabViewActivity.trackID);
            myCursor.moveToFirst();
            	numofphotos = myCursor.getInt(myCursor.getColumnIndexOrThrow("photo"));
            	trackName = myCursor.getString(myCursor.getColumnIndexOrThrow("name"));
            	trackDescription = myCursor.getString(myCursor.getColumnIndexOrThrow("description"));
            	totalTime = myCursor.getLong(myCursor.getColumnIndexOrThrow("total_time"));
                totalDistance = myCursor.getFloat(myCursor.getColumnIndexOrThrow("total_distance"));
            	maxSpeed = myCursor.getFloat(myCursor.getColumnIndexOrThrow("maximum_speed"));
                maxAltitude = myCursor.getDouble(myCursor.getColumnIndexOrThrow("max_altitude"));
            	startTime = myCursor.getString(myCursor.getColumnIndexOrThrow("start_time"));
            	averageSpeed = myCursor.getFloat(myCursor.getColumnIndexOrThrow("average_speed"));
 		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SHARE", "numofphotos is "+ numofphotos);
		} finally {
			if (myCursor != null) myCursor.close();
		}
        //send intent for share
        Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
        shareintent.setType("image/*");
        if (!uris.isEmpty())
           shareintent.putExtra(Intent.EXTRA_STREAM, uris.get(position));
        shareintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.SHARETRACK));
        // A non-empty name gets a separator appended: Hike becomes Hike: , while an empty name
        // adds nothing.
        trackName = (trackName.isEmpty())?(trackName):(trackName + ": ");
        String stat_info = "";
        // Each statistic line is added only when its value is non-empty or non-zero, so a track
        // with no recorded distance has no distance line.
        if (!"".equals(startTime)){
          stat_info += getString(R.string.track_start_time_string) +": " + MyTimeUtils.getLocalTimeString(startTime) + "\n";
        }
		if (totalTime != 0){
          stat_info += getString(R.string.total_time_label)+": " + IconAdapter.getTimeString(totalTime, this) + "\n";	
		}
		if (totalDistance != 0){
          stat_info += getString(R.string.total_distance_label)+": " + IconAdapter.generateDistanceString(totalDistance, this) + "\n";	
		}
		if (maxSpeed != 0){
          stat_info += getString(R.string.max_speed_label)+ ": " +IconAdapter.generateSpeedString(maxSpeed,this) + "\n";	
		}
		if (averageSpeed != 0){
          stat_info += getString(R.string.average_speed_label)+ ": " +IconAdapter.generateSpeedString(averageSpeed,this) + "\n";	
		}
		if (maxAltitude != 0){
          stat_info += getString(R.string.max_elevation_label) + ": " + IconAdapter.generateAltitudeString(maxAltitude, this) + "\n";	
		}
        shareintent.putExtra(Intent.EXTRA_TEXT,
            getString(R.string.SHARETRACK) + ", " + trackName + trackDescription + " " +
        		"http://www.trackshare.example/"+ "gmap_trace.php?do=viewmap&traceid=" + TUDINGTID +
        		" \n" +
        		stat_info +" \n" +
        		getString(R.string.SHAREDFROMTUDING)
        		);
        this.startActivity(shareintent);
	}
	
    /**
     * With more than one photo the user picks one from a grid; with one the photo is shared
     * directly, and with none the share goes out as text only.
     */
    private void startShareDialog()
    {
        ActionNotes AN = new ActionNotes();
  	    ArrayList<Uri> uris = AN.getActionPhotoByTrackID(
  				TrackTabViewActivity.trackID);
  	    if (uris.size() > 1)
  	    {
      	    openSelectPhotoDialog(TrackTabViewActivity.trackID, uris);
        }
  	    else
  	    	callShareApps(uris, 0);
    }
    
    /**
     * Shows the track's photos in a grid; the clicked position indexes uris directly, so the
     * grid's ImageAdapter must list photos in the same order as getActionPhotoByTrackID. The
     * negative button shares with an empty list, meaning no attachment.
     */
    private void openSelectPhotoDialog(long trackid, final ArrayList<Uri>uris)
	{
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		View layout = inflater.inflate(R.layout.photo_grid_view,(ViewGroup)findViewById(R.id.layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle(getString(R.string.add_photo_title));
		builder.setNegativeButton(getString(R.string.no_attach_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callShareApps(new ArrayList<Uri>(), 0);
            }
        });
		final Dialog dialog = builder.create();
		dialog.show();
		GridView gridview = (GridView) layout.findViewById(R.id.gridview);
	    gridview.setAdapter(new ImageAdapter(this, trackid));

	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	      	  Log.d("SHARE", "TTVA imge is selected: "+position);
	      	  dialog.dismiss();
	      	  callShareApps(uris, position);
	        }
	    });
	}
	
	/**
	 * Upload results use GpxTrackWriterEx's codes; any other code shows the generic upload failure.
	 */
	private void initHandlers(){
		trackListViewHandler = new Handler() {
			@Override
			public void handleMessage(Message currentMessage) {
				// Every result code closes the upload progress dialog before its own handling.
				myTrackExportDialog.dismiss();
				switch (currentMessage.what) {
				case GpxTrackWriterEx.EXPORT_FAIL:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.save_fail), Toast.LENGTH_LONG)
							.show();
					break;

				case GpxTrackWriterEx.EXPORT_SUCCESS:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.save_successfully),
							Toast.LENGTH_LONG).show();
					break;

				case GpxTrackWriterEx.UPLOAD_FAIL_UNKNOWN_ERROR:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.upload_fail_unknown_error),
							Toast.LENGTH_LONG).show();
					break;

				case GpxTrackWriterEx.UPLOAD_SUCCESS:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.upload_successfully),
							Toast.LENGTH_LONG).show();
					Log.d("UPLOAD",
							"1privacy for trackid of "
									+ TrackTabViewActivity.trackID
									+ " is "
									+ Preferences.getRalroraUploadPrivacy());
					// On success the privacy held in Preferences is written to the track row, and
					// the text is refreshed so the sync label can change.
					BigPlanet.DBAdapter
							.updateTrackTprivacy(TrackTabViewActivity.trackID, Preferences
									.getRalroraUploadPrivacy());
					updateTextInfo();
					if (UPLOAD_AND_SHARE)
					    startShareDialog();
					
					break;

				// Like UPLOAD_SUCCESS, stores the privacy and moves on to sharing, but reports a different
				// message.
				case GpxTrackWriterEx.UPLOAD_FAIL_DUE_TO_TIMESTAMP_ERROR:
						BigPlanet.DBAdapter
								.updateTrackTprivacy(
										TrackTabViewActivity.trackID,
										Preferences.getRalroraUploadPrivacy());
						Log.d("UPLOAD", "privacy for trackid of "
								+ TrackTabViewActivity.trackID + " is "
								+ Preferences.getRalroraUploadPrivacy());
						Toast
						.makeText(
								TrackInfoActivity.this,
								getString(R.string.gpx_is_exist_privacy_desc_updated),
								Toast.LENGTH_LONG).show();
					// Here the share dialog opens before the text refresh; both steps still run
					// before the flag is cleared below.
					if (UPLOAD_AND_SHARE)
					    startShareDialog();
					    
					updateTextInfo();
					break;

				case GpxTrackWriterEx.UPLOAD_CONNECT_TIMEOUT:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.connect_ralrora_timeout),
							Toast.LENGTH_LONG).show();
					break;

				case GpxTrackWriterEx.UPLOAD_DATA_TIMEOUT:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.upload_data_timeout),
							Toast.LENGTH_LONG).show();
					break;

				case GpxTrackWriterEx.ILLEGAL_TRACKID:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.illegal_trackid),
							Toast.LENGTH_LONG).show();
					break;

				case GpxTrackWriterEx.LOGIN_FAIL:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.ERROR_LOGIN_INFO),
							Toast.LENGTH_LONG).show();
					break;

				case GpxTrackWriterEx.NEEDLOGIN:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.NEED_LOGIN),
							Toast.LENGTH_LONG).show();
					break;

				case GpxTrackWriterEx.EXCEPTION_UNKNOWN:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.unknown_exception),
							Toast.LENGTH_LONG).show();
					break;

				case GpxTrackWriterEx.UPLOAD_FAIL_CONNECTION_ERROR:
					Toast.makeText(
							TrackInfoActivity.this,
							getString(R.string.upload_fail_with_rc)
									+ ": " + currentMessage.obj,
							Toast.LENGTH_LONG).show();
					break;

				case GpxTrackWriterEx.SOCKETEXCEPTION:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.socket_exception),
							Toast.LENGTH_LONG).show();
					break;

				default:
					Toast.makeText(TrackInfoActivity.this,
							getString(R.string.upload_fail_unknown_error),
							Toast.LENGTH_LONG).show();
					break;
				}
				// Clearing the flag after every message ties the share step to the single upload
				// that set it.
				UPLOAD_AND_SHARE = false;
				// Drops any further queued messages with the same code so a repeated result is not
				// reported twice.
				trackListViewHandler.removeMessages(currentMessage.what);
			}
		};
	}
	
    /**
	 * Shows the menu of actions for this track: upload, edit, delete, share.
	 */
	private void alert_dialog_selection() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.track_menu_title))
                .setItems(R.array.items_track_what_to_do_dialog2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Menu positions map to actions by index: 0 uploads, 1 edits, 2
								// asks before deleting and 3 uploads then shares; reordering the
								// items array changes which action runs.
								switch (which) {

								case 0:
									UploadAndShare(true);

									break;
								case 1:

									// Dialog id 0 is built once in onCreateDialog and refilled by
									// onPrepareDialog each time it is shown.
									showDialog(0);
									break;
								case 2:
									new AlertDialog.Builder(TrackInfoActivity.this)
											.setMessage(
													getString(R.string.sure_to_delete_track))
											.setPositiveButton(
													getString(R.string.OK),
													new DialogInterface
															.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															deleteSelectedTrackFromDB();
														}
													})
											.setNegativeButton(
													getString(R.string.cancel),
													new DialogInterface
															.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
									break;
								case 3:
									UploadAndShare(false);
									break;
								default:
									break;
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
								
							}
						}).show();
	}
	
	private void deleteSelectedTrackFromDB(){
		// Ids of zero or less are only logged; a track still being recorded cannot be deleted.
		if (TrackTabViewActivity.trackID > 0) {
			if (TrackTabViewActivity.trackID == BigPlanet.currentTrackID && BigPlanet.isGPSTracking){
			    Toast.makeText(this, getString(R.string.cannot_edit_current_recording_track), Toast.LENGTH_SHORT).show();
			}
			else{
			try {
				// After a successful delete the list is flagged for refresh and this screen
				// closes, since its track no longer exists; exceptions are printed and the screen
				// stays.
				if (BigPlanet.DBAdapter.deleteTrack(TrackTabViewActivity.trackID)) {
					Toast.makeText(
							this,
							getString(R.string.delete_track_successfully),
							Toast.LENGTH_SHORT).show();
					TrackTabViewActivity.NEEDUPDATEFLAG = true;
					finish();
				} else {
					Toast.makeText(this,
							getString(R.string.delete_track_fail),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			
		} else {
			Log.e("Error", "TrackTabViewActivity.trackID <= 0");
		}
	}
	
	
	/**
	 * @param id
	 * @return the dialog for editing the track name and description
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		switch (id) {
		case 0:// edit track name/desc
			// The EditText references are kept in fields because onPrepareDialog refills them each
			// time the dialog reopens.
			editTrackDialogLayout = inflater
					.inflate(R.layout.track_edit_layout, (ViewGroup) this
							.findViewById(R.id.layout_root));

			trackNameEditText = (EditText) editTrackDialogLayout
					.findViewById(R.id.name_edit_text);
			trackDescEditText = (EditText) editTrackDialogLayout
					.findViewById(R.id.desc_edit_text);

			builder.setView(editTrackDialogLayout);
			builder.setTitle(getString(R.string.edit_track_dialog_tile));
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The name is trimmed and, unless empty, passed through
							// fileterOutForFileNameRule; an empty name is stored as it is, and the
							// description is stored untrimmed.
							String changed_track_name = trackNameEditText
									.getText().toString().trim();
							if (!changed_track_name.equals("")) {
								changed_track_name = TrackTabViewActivity
										.fileterOutForFileNameRule(
												changed_track_name);
							}
							String changed_track_des = trackDescEditText
									.getText().toString();
							BigPlanet.DBAdapter.updateTrack(TrackTabViewActivity.trackID,
									changed_track_name, changed_track_des);
							TrackTabViewActivity.NEEDUPDATEFLAG = true;
							// Refreshes the text at once so the new name and description appear
							// without leaving the screen.
							updateTextInfo();

							Toast
									.makeText(
											TrackInfoActivity.this,
											getString(R.string.edit_successfully),
											Toast.LENGTH_SHORT).show();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;
		default:
			break;
		}

		// Ids other than 0 still get a dialog, with no title, view or buttons.
		AlertDialog alertDialog = builder.create();
		return alertDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			// Reloads the name and description on every show, so changes saved from the upload
			// dialog appear in the edit boxes.
			getNameDescriptionFromDB();
			((AlertDialog) dialog).setTitle(getString(R.string.edit_track_dialog_tile));
			((AlertDialog) dialog).setInverseBackgroundForced(true);

			trackNameEditText.setText(trackName);

			EditText des_text = (EditText) editTrackDialogLayout.findViewById(R.id.desc_edit_text);
			des_text.setText(trackDescription);

			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}


	/**
	 * Unlike updateTextInfo, this fills the trackName and trackDescription fields; it reads
	 * without moving the cursor, so getTrack must return it already on a row.
	 */
	private void getNameDescriptionFromDB() {
		Cursor myCursor = BigPlanet.DBAdapter.getTrack(TrackTabViewActivity.trackID);
		trackName = myCursor.getString(myCursor.getColumnIndexOrThrow("name"));
		trackDescription = myCursor.getString(
				myCursor.getColumnIndexOrThrow("description"));
		myCursor.close();
	}
}
