/*
 * Launches the app as a user would, outside the normal test run: it starts RalroraServer, resolves
 * the launcher intent and follows at most five activity hops, building each started activity
 * itself, then saves a screenshot of the last one through Screens. The server is stopped in a
 * finally block, so a failing hop does not leave it running.
 */
package ralrora.android.bigplanettracks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ralrora.server.RalroraServer;

/** Starts the Ralrora server stand-in, then the app from its launcher intent: mvn -B -q test -Dtest=RunApp (not a *Test, so mvn test skips it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void launch() throws Exception {
		RalroraServer server = RalroraServer.start();
		System.out.println("Ralrora server stand-in on port " + server.port());
		try {
			run();
		} finally {
			server.stop();
		}
	}

	private void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launcher intent: " + intent);
		Activity current = null;
		// A hop continues while the current activity finished itself or started another one; the
		// limit of five ends a chain of activities that keep starting each other.
		for (int hop = 0; intent != null && hop < 5; hop++) {
			Class<? extends Activity> cls =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(cls, intent).setup().visible().get();
			// The splash screen moves on after one second.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println("started " + cls.getName() + (current.isFinishing() ? " (finished itself)" : ""));
			intent = shadowOf(current).getNextStartedActivity();
			// Stops at the first activity that stays open and starts nothing. If the fifth hop
			// still started another activity, current stays that hop's activity.
			if (!current.isFinishing() && intent == null) {
				break;
			}
		}
		System.out.println("SHOWING: " + current.getClass().getName());
		Screens.save(current, "run-app");
	}
}
