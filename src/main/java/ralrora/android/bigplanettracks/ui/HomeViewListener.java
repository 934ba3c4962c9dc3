package ralrora.android.bigplanettracks.ui;

import android.content.Context;
import android.view.View;

public class HomeViewListener {

	public Context context;

	public HomeViewListener(Context c) {
		context = c;
	}

	public void onStartStopTrackListener(View view) {
	}
}
