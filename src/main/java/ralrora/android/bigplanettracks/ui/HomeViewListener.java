/*
 * Toggles GPS tracking on the hosting BigPlanet activity, choosing stop or start from the static
 * BigPlanet.isGPSTracking flag; the context must be a BigPlanet or the cast throws.
 */
package ralrora.android.bigplanettracks.ui;

import android.content.Context;
import android.view.View;

import ralrora.android.bigplanettracks.BigPlanet;

public class HomeViewListener {

	public Context context;

	public HomeViewListener(Context c) {
		context = c;
	}

	public void onStartStopTrackListener(View view) {
		if (BigPlanet.isGPSTracking) {
			((BigPlanet) context).stopGPSTracking();
		} else {
			((BigPlanet) context).startGPSTracking();
		}
	}
}
