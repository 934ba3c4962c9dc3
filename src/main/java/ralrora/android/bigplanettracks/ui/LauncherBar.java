/*
 * A horizontal bar of five equally weighted icon-and-label buttons that forward taps to
 * BigPlanet.footerHandler as numeric message codes. Each button is inflated from launchbar_button
 * and takes its drawable resource ID as its view ID, so onClick recovers the tapped button from
 * getId(). Button sizes are given in dp and scaled to pixels once, at construction. The
 * multi-choice dialog listener only records (which, checked) pairs in m_tempButtonState, which
 * this class never reads.
 */
package ralrora.android.bigplanettracks.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Vector;

import ralrora.android.bigplanettracks.BigPlanet;
import ralrora.android.bigplanettracks.R;

public class LauncherBar extends LinearLayout implements View.OnClickListener,
		DialogInterface.OnMultiChoiceClickListener {

	public static final String LAUNCHERBAR_KEY = "LAUNCHERBAR_ICONS";

	private ILauncherBarCallback	m_callback;
	private Vector<int[]>		m_tempButtonState	= new Vector<int[]>();
	/**
	 * Starts in dp; __init overwrites it with the pixel value, e.g. 48 dp at density 1.5 becomes
	 * 72 px.
	 */
	private int					m_btnWidth			= 48;
	private int					m_btnHeight			= 48;
	
	/* Define the icons: */
	int[] idsStatic = {
			R.drawable.person, R.drawable.blogs32, R.drawable.images32, R.drawable.map_type, R.drawable.download
	};
	/**
	 * Labels parallel to idsStatic: index i of both arrays builds one button, so the two arrays
	 * must keep the same length and order.
	 */
	int[] textsStatic = {
			R.string.currentLoc, R.string.ACTION_TEXT, R.string.ACTION_PHOTO, R.string.MAP_SOURCE_MENU, R.string.OFFLINEMAP
	};


	/*
	 * ========================================================================
	 * LifeCycle functions
	 * ========================================================================
	 */

	public LauncherBar(Context context) {
		super(context);
		__init();
	}

	public LauncherBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		__init();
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
	 * Initialize the launchbar
	 */
	private void __init() {
		setGravity(Gravity.CENTER_VERTICAL);
		
		m_btnWidth = convertDensityPixel(m_btnWidth, this.getContext());
		m_btnHeight = convertDensityPixel(m_btnHeight, this.getContext());

		for (int i = 0; i < idsStatic.length; i++) {
			// Weight 1 on every button makes the five share the bar's width equally.
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams( m_btnWidth,	m_btnHeight, 1);
			// The drawable ID doubles as the view ID, which onClick switches on.
			this.addView(__createButton(idsStatic[i], idsStatic[i], textsStatic[i]), llParams);
		}
	}

	/**
	 * Create button
	 * 
	 * @param buttonId
	 * @param imageId
	 * @param textId
	 */
	private LinearLayout __createButton(int buttonId, int imageId, int textId) {
		LayoutInflater inf = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so its layout params come from addView in __init.
		LinearLayout ll = (LinearLayout) inf.inflate(R.layout.launchbar_button, null);

		Button btn = (Button) ll.findViewById(R.id.launchbar_button_item);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, imageId, 0, 0);
		btn.setText(textId);
		// setTextSize with a plain number uses scaled pixels.
		btn.setTextSize(8);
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
		// Codes sent: person 2, blogs32 4, images32 5, map_type 8, download 9; any other ID sends
		// nothing.
		if (v != null) {
			int id = v.getId();
			Message msg;
			switch (id) {
			case R.drawable.blogs32:
				msg = new Message();
				msg.what = 4;
				BigPlanet.footerHandler.sendMessage(msg);
				break;
			case R.drawable.images32:
				msg = new Message();
				msg.what = 5;
				BigPlanet.footerHandler.sendMessage(msg);
				break;
			case R.drawable.person:
				msg = new Message();
				msg.what = 2;
				BigPlanet.footerHandler.sendMessage(msg);
				break;
			case R.drawable.map_type:
				msg = new Message();
				msg.what = 8;
				BigPlanet.footerHandler.sendMessage(msg);
				break;
			case R.drawable.download:
				msg = new Message();
				msg.what = 9;
				BigPlanet.footerHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Stores the item index and 1 or 0 for its checked state; entries are only appended, never
		// removed.
		int[] save = new int[2];
		save[0] = which;
		save[1] = (isChecked ? 1 : 0);
		m_tempButtonState.add(save);
	}

	/**
	 * Uses the application context's density and truncates toward zero, e.g. 48 dp at density 1.33
	 * gives 63.84, which becomes 63 px.
	 */
	public static int convertDensityPixel(int dip, Context context) {

		// Get the screen's density scale
		final float scale = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		// Convert the dps to pixels, based on density scale
		return (int) (dip * scale);
	}

}
