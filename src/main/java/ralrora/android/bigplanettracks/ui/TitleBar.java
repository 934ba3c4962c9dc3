/*
 * A title bar with a double-width home button followed by map, stat and share buttons. Each tap is
 * sent as a Message to TudingerBaseActivity.updateTitleBarHandler. As in LauncherBar, each
 * button's drawable resource ID becomes its view ID, and onClick maps it back to a code from 0 to
 * 3. onClick also accepts the pressed-variant IDs and maps them to the same codes as the plain
 * ones. The constructors cast the context to Activity, and multi-choice dialog clicks are only
 * recorded in m_tempButtonState.
 */
package ralrora.android.bigplanettracks.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Vector;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;
import ralrora.android.bigplanettracks.TudingerBaseActivity;

public class TitleBar extends LinearLayout implements View.OnClickListener,
		DialogInterface.OnMultiChoiceClickListener {

	public static final String TitleBar_KEY = "TitleBar_ICONS";

	private ILauncherBarCallback	m_callback;
	private Vector<int[]>		m_tempButtonState	= new Vector<int[]>();
	/**
	 * Given in dp and converted to pixels in __init; the home button takes twice this width.
	 */
	private int					m_btnWidth			= 64;
	private int					m_btnHeight			= 38;
	/**
	 * Hosting activity; the constructors cast the context, so a context that is not an Activity
	 * throws ClassCastException.
	 */
	private Activity			m_app;
	/* Define the icons: */
	int[] idsStatic = {
			R.drawable.title_home, R.drawable.title_map, R.drawable.title_stat, R.drawable.title_share
	};

	/**
	 * Not read in this class; its pressed IDs appear directly as cases in onClick, while home has
	 * no pressed variant and repeats title_home.
	 */
	int[] idsStatic_pressed = {
			R.drawable.title_home, // For the homepage, there is no pressed
									// default image ...
			R.drawable.title_map_pressed, R.drawable.title_stat_pressed, R.drawable.title_share_pressed
	};

	/*
	 * ========================================================================
	 * LifeCycle functions
	 * ========================================================================
	 */

	public TitleBar(Context context) {
		super(context);
		__init();
		// Assigned after __init returns, so __init cannot rely on m_app.
		m_app=(Activity)context;
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		__init();
		m_app=(Activity)context;
	}

	/**
	 * Set the UI callback
	 * 
	 * @param callback
	 */
	public void setCallback(ILauncherBarCallback callback) {
		this.m_callback = callback;
	}

	/**
	 * Get the UI callback
	 */
	public ILauncherBarCallback getCallback() {
		return this.m_callback;
	}

	/**
	 * Initialize the titlebar
	 */
	private void __init() {
		m_btnWidth = convertDensityPixel(m_btnWidth, this.getContext());
		m_btnHeight = convertDensityPixel(m_btnHeight, this.getContext());
		Log.d("VIEW", "wid: " + m_btnWidth);

		// Home gets twice the button width with weight 1, e.g. 64 dp at density 1.0 gives 128 px.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				m_btnWidth * 2, m_btnHeight, 1);
		this.addView(__createButton(idsStatic[0], idsStatic[0], true), llParams);

		this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		/* Omit the home button */
		for (int i = 1; i < idsStatic.length; i++) {
			// The loop starts at 1 because index 0, home, was added above with the titlebar layout
			// and double width.
			LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(
					m_btnWidth, m_btnHeight, 1);
			this.addView(__createButton(idsStatic[i], idsStatic[i]), llParams1);
		}
	}

	/**
	 * Create button
	 * 
	 * @param buttonId
	 * @param imageId
	 * @param bTitlebar
	 */
	private LinearLayout __createButton(int buttonId, int imageId,
			boolean bTitlebar) {
		LayoutInflater inf = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout) inf.inflate(
				R.layout.launchbar_button, null);
		// Replaces the launchbar_button inflation with titlebar_button; both layouts must contain
		// launchbar_button_item, or the cast below fails.
		if (bTitlebar) {
			ll = (LinearLayout) inf.inflate(R.layout.titlebar_button, null);
		}

		Button btn = (Button) ll.findViewById(R.id.launchbar_button_item);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, imageId, 0, 0);
		ll.setBackgroundResource(R.drawable.launcherbar_selector);
		ll.setId(buttonId);
		ll.setOnClickListener(this);

		return ll;
	}

	/**
	 * Behaves like the three-argument form with bTitlebar false.
	 */
	private LinearLayout __createButton(int buttonId, int imageId) {
		LinearLayout ll = (LinearLayout) ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.launchbar_button, null);

		Button btn = (Button) ll.findViewById(R.id.launchbar_button_item);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, imageId, 0, 0);
		ll.setBackgroundResource(R.drawable.launcherbar_selector);
		ll.setId(buttonId);
		ll.setOnClickListener(this);

		return ll;
	}

	/*
	 * ========================================================================
	 * Event handling functions
	 * ========================================================================
	 */

	@Override
	public void onClick(View v) {
		Log.d("TITLEBAR", "send out message to homeactivity");
		if (v != null) {
			int id = v.getId();
			Log.d("TITLEBAR", "id is " + id);
			// A Message is sent for every non-null view, and an unmatched ID keeps the default
			// what of 0, the same code as home.
			Message msg = new Message();
			switch (id) {
			case R.drawable.title_home:
				msg.what = 0;
				break;
			case R.drawable.title_map:
			case R.drawable.title_map_pressed:
				msg.what = 1;
				break;
			case R.drawable.title_stat:
			case R.drawable.title_stat_pressed:
				msg.what = 2;
				break;
			case R.drawable.title_share:
			case R.drawable.title_share_pressed:
				msg.what = 3;
				break;
			default:
				break;
			}
			// Only logs BigPlanet.titleBarIndex; this method never changes it.
			Log.d("TITLEBAR", "index is " + BigPlanet.titleBarIndex);
			TudingerBaseActivity.updateTitleBarHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Same recording as in LauncherBar: the index and 1 or 0, appended without limit.
		int[] save = new int[2];
		save[0] = which;
		save[1] = (isChecked ? 1 : 0);
		m_tempButtonState.add(save);
	}

	/**
	 * Same dp-to-pixel truncation as in LauncherBar, e.g. 38 dp at density 1.5 gives 57 px.
	 */
	public static int convertDensityPixel(int dip, Context context) {

		// Get the screen's density scale
		final float scale = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		// Convert the dps to pixels, based on density scale
		return (int) (dip * scale);
	}

}
