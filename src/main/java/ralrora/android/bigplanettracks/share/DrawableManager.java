/*
 * Loads images from URLs into ImageViews. A cached drawable is set at once; otherwise a new thread
 * downloads the bytes, writes them to a file, decodes them and posts the drawable to the view on
 * the main thread. drawableMap is shared between the caller and these threads, so it is a
 * synchronized map.
 */
package ralrora.android.bigplanettracks.share;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ralrora.android.bigplanettracks.ralroraConnection.BaseConnection;

/**
 * Fetches images on a thread, keeps a copy under ShareTrackInfoView.localImageDir for the
 * downloaded-track view, and caches the drawables by url.
 */
public class DrawableManager {
	private final Map<String, Drawable> drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());

	public void fetchDrawableOnThread(final String url, final ImageView view, final String name) {
		// On a cache hit, the view is set on the calling thread.
		if (drawableMap.containsKey(url)) {
			view.setImageDrawable(drawableMap.get(url));
			return;
		}
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					BaseConnection.copy(conn.getInputStream(), bytes);
					File file = new File(ShareTrackInfoView.localImageDir + name);
					// Creates the image folder on first use.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					bytes.writeTo(out);
					out.close();
					final Drawable drawable = new BitmapDrawable(view.getResources(),
							BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size()));
					// Cached only after a successful download and save.
					drawableMap.put(url, drawable);
					// Views may only be changed on the main thread, so the drawable is posted
					// there.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							view.setImageDrawable(drawable);
						}
					});
				} catch (Exception e) {
					// On any failure, the view keeps its current image and nothing is cached.
					Log.w("DrawableManager", "Could not fetch " + url, e);
				}
			}
		}.start();
	}

	public void clear() {
		// Empties the cache only; files already saved stay on disk.
		drawableMap.clear();
	}
}
