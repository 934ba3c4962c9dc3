/*
 * Shows the signed-in user's friends' shared tracks from a local share content provider and syncs
 * that data from the Ralrora server. onCreate wires a CursorLoader to ShareViewCursorAdapter, and
 * it sets up static Handlers that other threads and screens post to. A pull-to-refresh, or a first
 * launch with an empty database, starts a ConnectionThread. That thread fetches the friend list as
 * JSON, and StoreToDatabase upserts one row per track. The loader then refreshes the list from the
 * provider. Overview counts and refresh completion travel back to the UI thread as Handler
 * messages, because the thread must not touch views.
 */
package ralrora.android.bigplanettracks.share;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.TudingerBaseActivity;
import ralrora.android.bigplanettracks.maps.Logex;
import ralrora.android.bigplanettracks.ralroraConnection.BaseConnection;
import ralrora.android.bigplanettracks.util.Preferences;

public class ShareViewActivity extends TudingerBaseActivity  implements LoaderManager.LoaderCallbacks<Cursor>
{
    /*
     * (non-Javadoc)
     * Define public vars.
     */
    static public Handler shareOverviewHandler = null;
    /**
     * Created in onCreate; any message makes it end the pull-to-refresh animation and hide the
     * progress bar. ConnectionThread posts to it on every exit path.
     */
    static public Handler refreshCompleteHandler = null;
    /**
     * Expects what == 1 with a ShareTrackInfoView.ToShareView in obj; it marks every row with that
     * track id as downloaded and records the local track id.
     */
    static public Handler trackDownloadedHandler = null;
    static public Handler updateTitleBarHandler = null;
    
    
    /*
     * (non-Javadoc)
     * Define static vars.
     */
    // These are the share database columns that we will retrieve.
    static final String[] PROJECTION = new String[] { 
        BaseColumns._ID,
        "t_user_id",
        "t_friend_id",
        "t_friend_name",
        "t_last_trace_time", 
        "t_friend_portal", 
        "t_trace_measure_time", 
        "t_trace_distance",
        "t_trace_num_photos",
        "t_trace_subject",
        "t_trace_id", 
        "t_trace_snapshot",
        "t_trace_downloaded", 
        "t_trace_local_id"
    };
    
    /**
     * Carries the three overview counts from ConnectionThread to shareOverviewHandler as msg.obj.
     */
    static class OverviewInfo
    {
        int numFriends;
        int numTracks;
        int numPhotos;
    };
    
    // This is the select criteria
    static final String SELECTION = "((t_user_id NOTNULL) AND (t_user_id > 0 ))";
    
    /*
     * (non-Javadoc)
     * Define class members.
     */
    private ConnectionThread connectionThread = null;
    private PullToRefreshListView listView = null;
    private ProgressBar progressBar = null;
    /**
     * Stays null when the login check fails in onCreate; initLoader runs only after it is created,
     * so the loader callbacks can use it.
     */
    ShareViewCursorAdapter mAdapter;
    
    /*
     *(non-Javadoc)
     *Override callback functions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_view);

        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar );

        listView = (PullToRefreshListView) findViewById(R.id.share_list_view);

        // In progress bar.
        progressBar = (ProgressBar) findViewById(R.id.share_progressbar);
        // Stays visible until refreshCompleteHandler hides it, or until onCreate decides no
        // initial sync is needed.
        progressBar.setVisibility(View.VISIBLE);
        
        // Make sure that we are currently logged in
        if (check_logined() == false)
        {
            // Returning here skips the adapter, loader and handler setup, so the screen keeps only
            // the login toast.
            progressBar.setVisibility(View.GONE);
            return;
        }
        
        TextView text_view = (TextView) findViewById(R.id.share_username);
        text_view.setText(Preferences.getUsername());

        // Create an empty adapter we will use to display the loaded data.
        // We pass null for the cursor, then update it in onLoadFinished()
        mAdapter = new ShareViewCursorAdapter(this, null);
        listView.setAdapter(mAdapter);

        // Initialize the loader
        getSupportLoaderManager().initLoader(0, null, this);

        // Update database
        updateDatabase();
        
        // Set up the item click listener
        listView.setOnItemClickListener(new ItemOnClickListener());
        // Set overview information info
        shareOverviewHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // In this code only StoreToDatabase sends what == 1, with an OverviewInfo; any
                // other value shows a generic error toast.
                if (msg.what == 1)
                {
                    OverviewInfo info = (OverviewInfo) msg.obj;
                    updateOverviewInfo(info.numFriends, info.numTracks, info.numPhotos);
                }
                else
                {
                    Toast.makeText(ShareViewActivity.this, R.string.some_error, Toast.LENGTH_SHORT)
                        .show();
                }
            }
        };

        // Add a listener to the PullToRefreshView.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            public void onRefresh()
            {
                // Do work to refresh the list here.
                // Check network accessibilty
                if (isOnline() == false)
                {
                    // When offline, the refresh animation must be ended here, because no
                    // ConnectionThread will run to post refreshCompleteHandler.
                    listView.onRefreshComplete();
                    return;
                }
                accessServer();
            }
        });
        // Initialize refresh complete handler
        refreshCompleteHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                listView.onRefreshComplete();
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        };

        // Initialize trackDownloaded Handler
        trackDownloadedHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {
                    ShareTrackInfoView.ToShareView info = (ShareTrackInfoView.ToShareView) msg.obj;
                    
                    // Get the appropriate row from the database
                    Cursor c = getContentResolver().query(ShareDatabaseContentProvider.CONTENT_URI,
                        PROJECTION, 
                        "((t_trace_id NOTNULL) AND (t_trace_id == " + String.valueOf(info.trackID) + "))", 
                        null, null);
                    // Update the appropriate column of the appropriate row

                    ContentValues v = new ContentValues();
                    v.put("t_trace_downloaded", 1);
                    v.put("t_trace_local_id", info.localTrackID);

                    // moveToFirst on an empty cursor leaves it after the end; the getCount check
                    // guards the do-while, whose body runs once before isAfterLast is tested.
                    c.moveToFirst();
                    if (c.getCount() > 0)
                    {
                        do
                        {
                            String col_id = c.getString(c.getColumnIndex(BaseColumns._ID));
                            Uri data_uri = Uri.parse(ShareDatabaseContentProvider.CONTENT_URI + "/"
                                + col_id);

                            // Each match is updated through its own _ID URI, so duplicate rows for
                            // one track id all get the downloaded flag.
                            getContentResolver().update(data_uri, v, null, null);

                            c.moveToNext();
                        } while (c.isAfterLast() == false);
                    }

                    c.close();
                }
            }
        };
        // Call updateOverview information, and sync from web.
        if ((isOnline() == true) && (isDatabaseEmpty() == true))
            accessServer();
        else
            progressBar.setVisibility(View.GONE);
    }

    /*(non-Javadoc)
     * @see ralrora.android.bigplanettracks.TudingerBaseActivity#onResume()
     */
    @Override
    protected void onResume() 
    {
        super.onResume();
        setTitleBarView();
        startTitleBarControl(this);
        setTitleBarHighlight(3);
        
        // Passing 0 for both animations makes switching to this screen appear instant.
        this.overridePendingTransition(0, 0);                
    }
    
    //  OnDestroy() handler for activity. Clean up anything after destruction here.
    public void onDestroy()
    {
        super.onDestroy();

        // A running thread reads stopped only before and after its network call, so a request in
        // flight still finishes; a stop that arrives after the second check still lets the result
        // be stored.
        if (connectionThread != null)
            connectionThread.stopped = true;
        connectionThread = null;
    }

    /*
     * Update the downloaded and local track id columns of the database.
     */
    private void updateDatabase()
    {
        ContentProviderClient client = getContentResolver()
            .acquireContentProviderClient(ShareDatabaseContentProvider.CONTENT_URI);
        // getLocalContentProvider returns null when the provider lives in another process, so this
        // cast assumes the share provider runs in this app's process.
        ShareDatabaseContentProvider provider = (ShareDatabaseContentProvider) client
            .getLocalContentProvider();

        provider.updateColumns("t_trace_downloaded");
        provider.updateColumns("t_trace_local_id");
        // The client must be released, or the provider connection stays held.
        client.release();
    }

    /**
     * Check whether the share database is empty. If it is not, update the
     * overview information from its rows.
     */
    private boolean isDatabaseEmpty()
    {
        // Get cursor.
        int num_friends = 0;
        int num_tracks = 0;
        int num_photos = 0;
        // onCreate calls this only when isOnline is true, so when offline the overview is not
        // filled from cached rows.
        Cursor c = getContentResolver().query(ShareDatabaseContentProvider.CONTENT_URI,
            PROJECTION, null, 
            null, null);
        c.moveToFirst();
        if (c.getCount() == 0) 
        {
            c.close();
            return true;
        }
        else
        {
        do
        {
            // Each row counts as one friend and one track, and photos are summed; for example,
            // rows with 2, 0 and 5 photos give 3 friends, 3 tracks and 7 photos.
            num_friends++;
            num_tracks++;
            num_photos += c.getInt(c.getColumnIndex("t_trace_num_photos"));
            c.moveToNext();
        }while(c.isAfterLast() == false);
        // Update overview information.
        c.close();
        updateOverviewInfo(num_friends, num_tracks, num_photos);
        return false;
        }
    }
    /**
     * Check whether the user is logged in.
     */
    private boolean check_logined()
    {
        // All three must hold: a username, a password and the logged-in flag.
        if (Preferences.getUsername() == null || Preferences.getPassword() == null
            || Preferences.isLogined() == false)
        {
            Toast.makeText(this, getString(R.string.NEED_LOGIN), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Check is online.
     */
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no default network. Every caller that finds no connection
        // also gets the NEED_NETWORK toast.
        if (cm.getActiveNetworkInfo() == null
            || cm.getActiveNetworkInfo().isConnectedOrConnecting() == false)
        {
            Toast.makeText(this, getString(R.string.NEED_NETWORK), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		
		// This is called when a new Loader needs to be created.  There
        // is only one Loader, so we don't care about the ID.
        Log.i("ShareViewActivity", "Return a cursor loader");
        Log.i("ShareViewActivity", "Uri:" + ShareDatabaseContentProvider.CONTENT_URI.toString());
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        return new CursorLoader(this, ShareDatabaseContentProvider.CONTENT_URI, PROJECTION, SELECTION,
                null, "t_last_trace_time DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// Swap the new cursor in.
        mAdapter.changeCursor(cursor);		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        mAdapter.changeCursor(null);		
	}

    /**
     * Get user friends from server.
     * @param Username
     * @return
     */
    private String getUserFriendList(String Username)
    {
        String postUrl = "http://www.share-api.example/api.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("do", "getfriendlist");
        params.put("username", Preferences.getUsername());

        // On failure rc stays empty; ConnectionThread's new JSONObject("") then throws
        // JSONException, which is logged, so nothing is stored but refresh completion is still
        // sent.
        String rc = "";

        try
        {
            rc = BaseConnection.postToRalrora(postUrl, params, null);
            Log.i("ShareViewActivity", "Return code : " + rc);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Called from the connection thread, so show the toast on the UI thread.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(ShareViewActivity.this, R.string.update_privacy_failed, Toast.LENGTH_LONG).show();
                }
            });
        }

        return rc;
    }
    /*
     * Start the thread that fetches the friend list from the server.
     */
    private void accessServer()
    {

        Logex.message("ShareViewActivity", "Start connecting Ralrora");

        // A new thread is started on each call and replaces the field, so onDestroy can stop only
        // the most recent one.
        connectionThread = new ConnectionThread();
        connectionThread.stopped = false;
        connectionThread.setName("Connect Thread");
        connectionThread.start();

    }

    /*
     * update overview information.
     */
    public void updateOverviewInfo(int num_friends, int num_tracks, int num_photos)
    {
        TextView tv = (TextView) findViewById(R.id.share_overview_info_id);
        // Must run on the UI thread: onCreate calls it directly, and ConnectionThread reaches it
        // only through shareOverviewHandler. The counts are coloured with font tags parsed by
        // Html.fromHtml.
        tv.setText(Html.fromHtml(getString(R.string.share_overview_part1) + " " + 
            "<font color=\"#0199ff\">" + num_friends + "</font>" 
            + " " + getString(R.string.share_overview_part2) + "    "
            + "<font color=\"#0199ff\">" + num_tracks + "</font>"
            + " " + getString(R.string.share_overview_part3) + "  "
            + "<font color=\"#0199ff\">" + num_photos + "</font>"
            + " " + getString(R.string.share_overview_part4)));
    }
    /*
     * Store data returned from Ralrora server to android
     * phone.
     */
    private void StoreToDatabase(JSONObject json_data)
    {
        try
        {
        // Any code other than 1 returns without storing rows or sending overview counts.
        if (json_data.getInt("code") != 1)
        {
            return ;
        }
        JSONObject friend_data = json_data.getJSONObject("friend");

        Iterator<String> it = friend_data.keys(); 
        // Set up overview information.
        int num_friends = 0;
        int num_tracks = 0;
        int num_photos = 0;
        
        while (it.hasNext()) 
        {  
            JSONObject friend_row = friend_data.getJSONObject(it.next());
            ContentValues values = new ContentValues();
            values.put("t_last_trace_time",
                friend_row.getInt("lasttrace"));
            values.put("t_friend_name", 
                friend_row.getString("username"));
            values.put("t_friend_id", 
                friend_row.getInt("uid"));
            // A fixed value that satisfies SELECTION (t_user_id > 0), so stored rows appear in the
            // list.
            values.put("t_user_id", 
                33);
            values.put("t_friend_portal",
                friend_row.getString("avatar"));
            // A friend is counted before any track checks, so friends without usable tracks still
            // count.
            num_friends++;
            
            
            // Each continue skips the database write for this friend. A friend with no trace_id is
            // counted only as a friend.
            if(friend_row.has("trace_id")==false)
                continue;
            
            values.put("t_trace_id", 
                friend_row.getString("trace_id"));
            num_tracks++;
            
            if(friend_row.has("subject"))
                values.put("t_trace_subject",
                    friend_row.getString("subject"));
                
            // Missing distance or statistic_time also skips storage, yet the track was already
            // counted; a friend with trace_id but no distance adds one friend and one track and
            // writes no row.
            if(friend_row.has("distance")==false)
                continue;
                
            values.put("t_trace_distance",
                friend_row.getString("distance"));
                
            if(friend_row.has("statistic_time")==false)
                continue;
                
            values.put("t_trace_measure_time",
                friend_row.getString("statistic_time"));
                
            if(friend_row.has("num_pics"))
            {
                values.put("t_trace_num_photos",
                    friend_row.getString("num_pics"));
            
                // Photos are added only for tracks that passed every required-field check, so the
                // photo total covers only rows written to the database.
                num_photos += Integer.parseInt(friend_row.getString("num_pics"), 10);
            }
            
            if (friend_row.has("snapshot_small"))
                values.put("t_trace_snapshot",
                    friend_row.getString("snapshot_small"));
            
            Log.i(getClass().getName(), "Friend row : " + friend_row.toString());
            
            Cursor c = getContentResolver().query(ShareDatabaseContentProvider.CONTENT_URI,
                PROJECTION, 
                "((t_trace_id NOTNULL) AND (t_trace_id == "
                + DatabaseUtils.sqlEscapeString(friend_row.getString("trace_id")) + "))", 
                null, null);
            c.moveToFirst();
            // If the track information already exists, update its' information
            // rather than insert a new one.
            if (c.getCount() > 0)
            {
                do
                {
                    String col_id = c.getString(c.getColumnIndex(BaseColumns._ID));
                    Uri data_uri = Uri.parse(ShareDatabaseContentProvider.CONTENT_URI + "/" + col_id);               
                
                    getContentResolver().update(data_uri,
                        values, null, null);              
                    
                    c.moveToNext();
                } while (c.isAfterLast() == false);               
            }  
            // The track does not exist, add a new one. Also set its downloaded field to 0.
            else
            {
                // New rows start as not downloaded with local id -1, so the adapter shows the
                // default background.
                values.put("t_trace_downloaded", 0);
                values.put("t_trace_local_id", -1);
                getContentResolver().insert(ShareDatabaseContentProvider.CONTENT_URI, values);
            }
            c.close();
        }  
        // Set new overview information.
        OverviewInfo info = new OverviewInfo();
        info.numFriends = num_friends;
        info.numTracks = num_tracks;
        info.numPhotos = num_photos;
        // StoreToDatabase runs on ConnectionThread, so the counts go through the handler to be
        // drawn on the UI thread.
        Message msg = shareOverviewHandler.obtainMessage(1, info);
        shareOverviewHandler.sendMessage(msg);
        }
        catch(JSONException e)
        {
            Log.w("ShareViewActivity", "Json data error");
            e.printStackTrace();
        }
    }
    /*
    *Private class.
    */
    private class ItemOnClickListener implements AdapterView.OnItemClickListener
    {

        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            Log.i("ShareViewActivity", "Item clicked: " + id);
            Intent intent = new Intent();

            // Get track id from database
            Uri data_uri = Uri.parse(ShareDatabaseContentProvider.CONTENT_URI + "/" + id);
            Cursor cursor = getContentResolver().query(data_uri, PROJECTION, null, null, null);
            if (cursor == null)
            {
                Log.w(getClass().getName(), "Cursor is invalid for ID :" + id);
                return;
            }
            cursor.moveToFirst();
            int is_track_downloaded = cursor.getInt(cursor
                .getColumnIndexOrThrow("t_trace_downloaded"));
            // A downloaded track passes its local id and friend name, so the info screen can use
            // the stored copy.
            if (is_track_downloaded == 1)
            {
                Log.i(getClass().getName(), "Downloaded : " + is_track_downloaded);
                intent.putExtra("downloaded", true);
                intent.putExtra("username", cursor.getString(cursor
                    .getColumnIndexOrThrow("t_friend_name")));

                intent.putExtra("local_track_id", cursor.getLong(cursor
                    .getColumnIndexOrThrow("t_trace_local_id")));
            }
            else
            {
                intent.putExtra("downloaded", false);
                // A track that is not downloaded needs the network; when offline, isOnline has
                // already shown a toast and nothing opens.
                if (isOnline() == false)
                {
                    cursor.close();
                    return;
                }
            }
            // t_trace_id was stored from a JSON string and is read here with getInt, then widened
            // to long for the extra.
            long trackID = cursor.getInt(cursor
                .getColumnIndexOrThrow("t_trace_id"));
            Log.i(getClass().getName(), "Track id : " + trackID);
            cursor.close();

            intent.putExtra("track_id", trackID);
            intent.setClass(ShareViewActivity.this, ShareTrackInfoView.class);
            startActivity(intent);

        }

    }
    
    
    /*
     * Define the thread which will receive messages from server.
     * And store data into database.
     */
    class ConnectionThread extends Thread
    {
        /**
         * Starts true; accessServer sets it false before start, and onDestroy sets it true. It is
         * volatile so writes from the UI thread are seen by this thread.
         */
        public volatile boolean stopped = true;

        public void run()
        {
            // Every exit path posts to refreshCompleteHandler so the refresh animation and
            // progress bar always end.
            if (stopped)
            {
                Message msg = refreshCompleteHandler.obtainMessage(1);
                refreshCompleteHandler.sendMessage(msg);
                return;
            }
            String rc = getUserFriendList("sampleuser");
            
            if (stopped)
            {
                Message msg = refreshCompleteHandler.obtainMessage(1);
                refreshCompleteHandler.sendMessage(msg);
                return;
            }
            
            JSONObject json;
            try
            {
                json = new JSONObject(rc);
                Log.i("ShareViewActivityConnThread", "Json content :" + json.toString());
                StoreToDatabase(json);
            }
            catch (JSONException e)
            {
                Log.i("ShareViewActivityConnThread", "Json error");
                e.printStackTrace();
            }

            Log.i("ShareViewActivityConnThread", "Code from server : " + rc);
            // Marks the thread finished, so a later stop from onDestroy changes nothing.
            stopped = true;
            Message msg = refreshCompleteHandler.obtainMessage(1);
            refreshCompleteHandler.sendMessage(msg);
        }
    }
}
