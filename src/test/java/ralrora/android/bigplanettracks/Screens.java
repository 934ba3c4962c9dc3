/*
 * Renders an activity's decor view into an ARGB bitmap and writes it as a PNG under
 * target/screenshots, printing its path and size. The main looper is drained first so pending
 * layout and drawing are done.
 */
package ralrora.android.bigplanettracks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Saves a PNG of an activity's whole window (decor view with the custom title). Needs @GraphicsMode(NATIVE). */
public final class Screens {

	public static File save(Activity a, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = a.getWindow().getDecorView();
		int w = decor.getWidth(), h = decor.getHeight();
		// A decor view that was never laid out has zero size. It is then measured and laid out at
		// the display's full pixel size, because createBitmap rejects a zero width or height.
		if (w == 0 || h == 0) {
			DisplayMetrics dm = a.getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("SCREENSHOT " + f.getAbsolutePath() + " " + w + "x" + h);
		return f;
	}
}
