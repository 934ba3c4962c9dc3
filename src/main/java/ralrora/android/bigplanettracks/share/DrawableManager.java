package ralrora.android.bigplanettracks.share;

import android.widget.ImageView;

public class DrawableManager {

	public void fetchDrawableOnThread(String url, ImageView view, String name) {
	}

	public void clear() {
	}
}
