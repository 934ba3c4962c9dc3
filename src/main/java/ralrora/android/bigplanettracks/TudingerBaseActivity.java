/*
 * Base activity shared by the app's screens: it records the screen size, drives the custom title
 * bar and its navigation handler, builds the options menu with login and about entries, and runs
 * the login and GPS interval dialogs. State is shared through statics here and in BigPlanet and
 * Preferences: titleBarIndex picks the title-bar target, isPressAgain drives double-back-to-exit,
 * and Preferences holds the login flag and GPS settings. Login runs BaseConnection on a worker
 * thread and reports back through login_handler. Because onCreate creates that handler, subclasses
 * must call super.onCreate before using it. onResume and onPause open and close analytics
 * sessions.
 */
package ralrora.android.bigplanettracks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import ralrora.android.bigplanettracks.maps.Logex;
import ralrora.android.bigplanettracks.maps.SHA1Hash;
import ralrora.android.bigplanettracks.maps.ralrora.AutoPause;
import ralrora.android.bigplanettracks.register.RegisterActivity;
import ralrora.android.bigplanettracks.share.ShareViewActivity;
import ralrora.android.bigplanettracks.tracks.TrackTabViewActivity;
import ralrora.android.bigplanettracks.ralroraConnection.BaseConnection;
import ralrora.android.bigplanettracks.util.Preferences;

public class TudingerBaseActivity extends FragmentActivity {

	/**
	 * Static and built only by the first startTitleBarControl call; later calls keep it, so its
	 * intents are started from the activity and context that first created it.
	 */
	public static Handler updateTitleBarHandler;

	/**
	 * Request code given to startActivityForResult for RegisterActivity and checked again in
	 * onActivityResult.
	 */
	public static final int regRC = 1;		//For register return code
    /**
     * Filled from the default display on every onCreate, so they hold the size seen by the most
     * recently created activity.
     */
    public static int screenwidth = 0;
    public static int screenheight = 0;

    /**
     * Menu item ids; CONFIG_MENU is handled in onOptionsItemSelected, but onPrepareOptionsMenu
     * here never adds it.
     */
    private static final int CONNECT_TO_RALRORA_MENU = 46;

	private static final int ABOUT_MENU = 49;

	private static final int CONFIG_MENU = 41;

	/**
	 * Progress dialog shown while a login request runs; cancelling it stops that request's
	 * connection.
	 */
	public static ProgressDialog loginDialog = null;

    /**
     * Index chosen in the GPS interval dialog; static so the list listener and the OK listener
     * share it, and reset to the saved index each time the dialog opens.
     */
    public static int which_val = 0;

    public Handler login_handler;

    /**
     * Empty here; subclasses may override it.
     */
    public void setTitleBarView(){};

    /**
     * requestWindowFeature must run before any content is set, so subclasses have to call this
     * before setContentView.
     */
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        WindowManager wm = getWindowManager();
        Display display=wm.getDefaultDisplay();
        screenwidth=display.getWidth();
        screenheight = display.getHeight();
        Log.d("FLOW", "Base onCreate");

        // Created here on the UI thread, so messages it receives are handled on that thread.
        start_login_handler();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the activity clears the double-back flag, so a back press made before
        // leaving does not count toward exit.
        resetPressAgainFlag();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
		// While GPS tracking or auto recording is on, back brings up the home screen instead of
		// finishing this activity.
		if (BigPlanet.isGPSTracking||BigPlanet.isAutoRecording){
			Intent i = new Intent("android.intent.action.MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory("android.intent.category.HOME");
			startActivity(i);
		}
        else{
            // The first press sets the flag and shows a toast, and a second press finishes;
            // onResume clears the flag in between.
            if (BigPlanet.isPressAgain){
                Logex.message("FLOW","finishGPSListener");

                finish();

            }
            else{
                setPressAgainFlag();
                Toast.makeText(this, R.string.DOUBLE_CLICK_TO_EXIT,Toast.LENGTH_SHORT).show();
            }

        }

    }

    public static void setPressAgainFlag(){
        BigPlanet.isPressAgain = true;
    }

    public static void resetPressAgainFlag(){
        BigPlanet.isPressAgain = false;

    }

    /**
     * Parallel arrays indexed like title_index (0 home, 1 map, 2 tracks, 3 share); each entry is
     * used both to find the title-bar item and as its drawable, and home uses the same image in
     * both.
     */
    int[] idsStatic = {R.drawable.title_home,R.drawable.title_map,R.drawable.title_stat,R.drawable.title_share};
    int[] idsStatic_pressed = {R.drawable.title_home,R.drawable.title_map_pressed,R.drawable.title_stat_pressed,R.drawable.title_share_pressed};

    public void startTitleBarControl(final Context context){
        if (updateTitleBarHandler == null) {
            updateTitleBarHandler = new Handler() {

                @Override
                public void handleMessage (Message msg) {
                    // Cases 0 and 1 always start BigPlanet after setting titleBarIndex; cases 2
                    // and 3 start their screen only when the index differs, so tapping the current
                    // tab does nothing. Any other code only resets the index to 0.
                    switch (msg.what) {
                        case 0:
                            BigPlanet.titleBarIndex = 0;
                            Intent BPIntent0 = new Intent(context, BigPlanet.class);
                            BPIntent0.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(BPIntent0);
                            break;

                        case 1:
                                BigPlanet.titleBarIndex = 1;
                                Intent BPIntent1 = new Intent(context, BigPlanet.class);
                                BPIntent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(BPIntent1);
                                Log.d("InformationD","startActivity of map");
                            break;
                        case 2:
                            if (BigPlanet.titleBarIndex != 2){
                                BigPlanet.titleBarIndex = 2;
                                Intent BPIntent2 = new Intent(context, TrackTabViewActivity.class);
                                BPIntent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(BPIntent2);
                            }
                            break;

                        case 3:
                            if (BigPlanet.titleBarIndex != 3){
                                BigPlanet.titleBarIndex = 3;
                                // Only the share case highlights its item before starting the new
                                // screen.
                                setTitleBarHighlight(3);
                                Intent BPIntent3 = new Intent(context, ShareViewActivity.class);
                                BPIntent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(BPIntent3);
                            }
                            break;
                        default:
                            BigPlanet.titleBarIndex = 0;
                            break;
                    }
                }
            };

        }

    };

    /**
     * Empty here; subclasses may override it.
     */
    public void switchView(){
    }

    /**
     * Records the index, returns every item except home to its normal drawable, then gives the
     * chosen item its pressed drawable.
     */
    public void setTitleBarHighlight(int index){
        Log.d("TITLEBAR","setTitleBarHighlight in Trackactivity : " + index);
        BigPlanet.titleBarIndex = index;
        clean_highlight();
        set_highlight(index);
    }

    public void clean_highlight(){
        // Starts at 1, so the home item is never reset; each item must be present in the current
        // layout, or findViewById returns null and the cast chain fails.
        for (int i = 1; i < idsStatic.length; i++ ){
            LinearLayout ll = (LinearLayout) findViewById(idsStatic[i]);
            Button b = (Button) ll.findViewById(R.id.launchbar_button_item);
            b.setCompoundDrawablesWithIntrinsicBounds(0, idsStatic[i], 0, 0);
        }
    }

    public void set_highlight(int i){
        LinearLayout ll = (LinearLayout) findViewById(idsStatic[i]);
        Button b = (Button) ll.findViewById(R.id.launchbar_button_item);
        b.setCompoundDrawablesWithIntrinsicBounds(0, idsStatic_pressed[i], 0, 0);
    }



	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs before every menu display, so clearing first keeps the two items from being
		// added again each time.
		menu.clear();
        menu.add(5,CONNECT_TO_RALRORA_MENU, 0, R.string.CONNECT_TO_RALRORA_MENU).setIcon(R.drawable.map);
		menu.add(4, ABOUT_MENU, 0, R.string.ABOUT_MENU).setIcon(R.drawable.tools);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case CONNECT_TO_RALRORA_MENU:
			connectToRalrora();
		    break;
		case CONFIG_MENU:
			showGPSConfigDialog();
		    break;
		case ABOUT_MENU:
			showAbout();
		    break;
		}
		// Returns false for every item, including the handled ones.
		return false;
	}

	/**
	 * Replaces {url} in the about message with the ABOUT_URL string and shows the result in a
	 * scrolling dialog titled with the version name, subject to the check below.
	 */
	protected void showAbout() {
		String url = getString(R.string.ABOUT_URL);
		String about = getString(R.string.ABOUT_MESSAGE).replace("{url}", url);

		TextView tv = new TextView(this);
		tv.setLinksClickable(true);
		tv.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setText(about);
		tv.setTextSize(12);

		String versionName = "";
		String packageNum = "";

		try {
			String packageName = BigPlanet.class.getPackage().getName();
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
			// Keeps the first two characters of the SHA-1 encoding of the package name; any of the
			// caught exceptions leaves packageNum at its initial value.
			packageNum = SHA1Hash.encode(packageInfo.packageName);
			packageNum = packageNum.substring(0, 2);
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore.
		} catch (NoSuchAlgorithmException e) {
			// Ignore.
		} catch (UnsupportedEncodingException e) {
			// Ignore.
		}

		ScrollView scrollPanel = new ScrollView(this);
		scrollPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		scrollPanel.addView(tv);

		try {
			// The dialog is only shown when the package name hash passes this check
			int key = Integer.parseInt(packageNum);
			// For example a prefix of 18 gives (18-8)%10 = 0 and the dialog appears, while 25
			// gives 7 and nothing appears; a prefix that is not a number throws
			// NumberFormatException, which is caught and also shows nothing.
			if ((key - 8)%10 == 0) {
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.ABOUT_TITLE) + " " + versionName)
				.setView(scrollPanel)
				.setIcon(R.drawable.globe)
				.setPositiveButton(R.string.OK_LABEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// ok button clicked
					}
				})
				.setNeutralButton(R.string.website, new DialogInterface.OnClickListener() {
					// Opens the same URL that was put into the about text.
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				})
				.show();
			}
		} catch (NumberFormatException nfe) {
		}
	}

    public void start_login_handler(){
        // Code 0 marks the user logged in; codes 1 and 2 mark them logged out. Each code shows its
        // own toast.
        login_handler =new Handler(){
            // what 0:success 1:login failed 2:unknown error

            public void handleMessage(Message msgsend) {
                switch (msgsend.what){

                    case 0:
                        Toast.makeText(TudingerBaseActivity.this,getString(R.string.login_success),Toast.LENGTH_SHORT).show();
                        Preferences.setLogined(true);
                        break;
                    case 1:
                        Toast.makeText(TudingerBaseActivity.this,getString(R.string.login_failed),Toast.LENGTH_SHORT).show();
                        Preferences.setLogined(false);
                        break;
                    case 2:
                        Toast.makeText(TudingerBaseActivity.this,getString(R.string.unknown_error),Toast.LENGTH_SHORT).show();
                        String str = getString(R.string.unknown_error);
                        Logex.message("UPLOAD",str);
                        Preferences.setLogined(false);
                        break;
                    default:
                        break;
                }
                // Drops any queued messages with the same code, so a repeated result is not
                // toasted twice.
                login_handler.removeMessages(msgsend.what);
            }
        };
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the register request shows the success toast; any other result or
        // request code is only logged.
        switch (resultCode){
            case Activity.RESULT_OK:
                if(requestCode == regRC)
                {
                    Toast.makeText(this, R.string.register_success, Toast.LENGTH_SHORT).show();
                }else{
                    Log.e("BASEACTIVITY","unknow request code!");
                }
                break;
            default:
                Log.e("BASEACTIVITY","invalid activity result!");
                break;
        }

    }

    public void connectToRalrora(){
        // When logged out, shows the credential form filled with the stored values; when logged
        // in, shows the stored username with a logout button.
        if (!Preferences.isLogined()){
            final Dialog paramsDialog = new Dialog(this);
            final View v = View.inflate(this, R.layout.connect_to_ralrora, null);

            EditText username = (EditText) v.findViewById(R.id.usernameValue);
            username.setText(Preferences.getUsername());

            EditText password = (EditText) v.findViewById(R.id.passwordValue);
            password.setText(Preferences.getPassword());


            Button confirmBtn = (Button) v.findViewById(R.id.confirmRalroraBtn);
            confirmBtn.setEnabled(true);
            confirmBtn.setClickable(false);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TextView usernameValue = (TextView) v.findViewById(R.id.usernameValue);
                    TextView passwordValue = (TextView) v.findViewById(R.id.passwordValue);
                    // Both fields must be non-empty; otherwise only the failure toast appears and
                    // the form stays open.
                    if ((usernameValue.getText().length() != 0)&&(passwordValue.getText().length() != 0)){

                        Preferences.putUsername(usernameValue.getText().toString());
                        Preferences.putPassword(passwordValue.getText().toString());
                        final BaseConnection conn = new BaseConnection();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("do", "connect");
                        params.put("username", usernameValue.getText().toString());
                        params.put("password", passwordValue.getText().toString());
                        // The connection is given login_handler, whose codes 0, 1 and 2 set the
                        // logged-in flag.
                        conn.setHandler(login_handler);
                        conn.setParams(params);
                        conn.setURL("https://www.tracks-server.example/android_upload.php");
                        Preferences.putUsername(usernameValue.getText().toString());
                        Preferences.putPassword(passwordValue.getText().toString());
                        CharSequence strTitle = getString(R.string.login_title);
                        CharSequence strBody = getString(R.string.login_body);
                        // Indeterminate and cancelable; cancelling calls stopConnection on the
                        // same connection that the worker thread uses.
                        loginDialog = ProgressDialog.show(TudingerBaseActivity.this, strTitle, strBody, true,true,
                                new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        conn.stopConnection();
                                    }
                                });
                        // connect runs on its own thread to keep the network call off the UI
                        // thread; the form is dismissed at once without waiting for the result.
                        new Thread() {
                            public void run() {
                                conn.connect();
                            }
                        }.start();
                        paramsDialog.dismiss();
                    }
                    else{
                        Toast.makeText(TudingerBaseActivity.this,getString(R.string.login_failed),Toast.LENGTH_SHORT).show();
                    }
                }
            });


            Button registerBtn = (Button) v.findViewById(R.id.RegisterBtn);
            registerBtn.setEnabled(true);
            registerBtn.setClickable(false);
            registerBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(TudingerBaseActivity.this,RegisterActivity.class);
                    // The result returns to onActivityResult with regRC.
                    startActivityForResult(i,regRC);
                    paramsDialog.dismiss();
                }
            });


            Button cancelBtn = (Button) v.findViewById(R.id.cancelRalroraBtn);
            cancelBtn.setEnabled(true);
            cancelBtn.setClickable(false);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    paramsDialog.dismiss();
                }
            });
            paramsDialog.setTitle(R.string.CONNECT_TO_RALRORA_MENU);
            paramsDialog.setCanceledOnTouchOutside(false);
            paramsDialog.setCancelable(true);
            paramsDialog.setContentView(v);
            paramsDialog.show();
        }
        else{
            final Dialog paramsDialog = new Dialog(this);
            final View v = View.inflate(this, R.layout.ralrora_login_info, null);

            TextView username = (TextView) v.findViewById(R.id.usernameValue);
            username.setText(Preferences.getUsername());

            Button confirmBtn = (Button) v.findViewById(R.id.confirmRalroraBtn);
            confirmBtn.setEnabled(true);
            confirmBtn.setClickable(false);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    paramsDialog.dismiss();
                }});

            Button logoutBtn = (Button) v.findViewById(R.id.logoutRalroraBtn);
            logoutBtn.setEnabled(true);
            logoutBtn.setClickable(false);
            logoutBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Logout clears the stored credentials and the flag, so the next connect opens
                    // the form with empty fields.
                    Preferences.putUsername("");
                    Preferences.putPassword("");
                    Preferences.setLogined(false);
                    paramsDialog.dismiss();
                }});
            paramsDialog.setTitle(R.string.CONNECT_TO_RALRORA_MENU);
            paramsDialog.setCanceledOnTouchOutside(false);
            paramsDialog.setCancelable(true);
            paramsDialog.setContentView(v);
            paramsDialog.show();
        }
    }
    protected void showGPSConfigDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.GPS_CONFIG_TITLE));
		// Seeded with the saved index, so pressing OK without touching the list keeps the current
		// choice; dismissing without OK leaves Preferences unchanged.
		which_val = Preferences.getGPSIntervalIndex();
		builder.setSingleChoiceItems(R.array.gpsintervalsel, Preferences.getGPSIntervalIndex(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which_in) {
                which_val = which_in;
			}
		});
		builder.setPositiveButton(getString(R.string.OK_LABEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

                // The same index is stored as mode, as interval index and, through
                // getGpsIntvalValue, as interval value; the AutoPause gear is then recomputed and
                // its start state reset.
                Preferences.setMode(which_val);
                Preferences.setGPSIntervalIndex(which_val);
                Preferences.setGPSIntervalValue(getGpsIntvalValue(which_val));
                AutoPause.PauseGear = AutoPause.getGearFromGPSIntervalValue();
                AutoPause.First_start_delay_counter = 1;
                AutoPause.First_start_flag = true;

                // Only index 1 shows the sport mode button, and every other index shows travel
                // mode. For example, index 2 stores 18000, shows travel mode and sends what 2 with
                // arg1 18000.
                if (which_val == 1){
                    updateModeBtn(R.drawable.sport_mode, R.string.SPORTMODE);
                }
                else{
                    updateModeBtn(R.drawable.travel_mode, R.string.TRAVELMODE);
                }
                BigPlanet.currentTimeInterval = getGpsIntvalValue(which_val);
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = BigPlanet.currentTimeInterval;
                // BigPlanet.updateLocationUpdateHandler must already exist when OK is pressed.
                BigPlanet.updateLocationUpdateHandler.sendMessage(msg);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Both views must exist in the current layout.
	 */
	public void updateModeBtn(int index, int string_index){
        TextView tv = (TextView) findViewById(R.id.mode_label);
        tv.setText(string_index);
        ImageButton ib = (ImageButton) findViewById(R.id.mode_img_label);
        ib.setImageResource(index);
	}

    /**
     * Maps the list index to the stored interval value: 0 gives 4000, 1 gives 0, 2 gives 18000, 3
     * gives 30000, 4 gives 0, and any other index gives 4000.
     */
    private int getGpsIntvalValue(int which) {
		int intv;
		switch (which) {
			case 0:
				intv = 4000;
				break;
			case 1:
				intv = 0;
				break;
			case 2:
				intv = 18000;
				break;
			case 3:
				intv = 30000;
				break;
			case 4:
				intv = 0;
				break;
            default:
                intv = 4000;
                break;
		}
		return intv;
	}


}
