package ralrora.android.bigplanettracks.maps.ui;

import android.content.Context;
import android.widget.RelativeLayout;

public class MapControl extends RelativeLayout {

	public MapControl(Context context) {
		super(context);
	}

	public void clearInfoWin() {
	}
}
