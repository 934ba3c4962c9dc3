/*
 * Checks the splash activity's update flow against RalroraServer. Each launch asks the server for
 * its version, an answer with a higher version code sets the update_required preference, and the
 * next launch shows the server's update log in a dialog instead of moving on to BigPlanet. The
 * first launch sees the current version, so no flag is set; the test then raises versionCode by
 * one and launches twice more.
 */
package ralrora.android.bigplanettracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ralrora.android.bigplanettracks.util.Preferences;
import ralrora.server.RalroraServer;

/** LunchActivity's update check reads the version file from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private RalroraServer server;

	@Before
	public void setUp() throws Exception {
		server = RalroraServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private LunchActivity launch() {
		LunchActivity splash = Robolectric.buildActivity(LunchActivity.class).setup().get();
		// One second of looper time lets the splash delay pass, so the next activity has been
		// started by the time the splash is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return splash;
	}

	@Test
	public void onlyANewerVersionSetsTheFlagAndTheNextLaunchAsks() throws Exception {
		shadowOf(launch()).getNextStartedActivity();
		// Matching the update log shows the first version answer has arrived.
		RalroraAccountTest.waitFor(() -> server.versionLog.equals(TudingerApp.getApplication().getUpdateLog()));
		assertFalse(Preferences.getBoolean("update_required", false));

		server.versionCode = TudingerApp.getApplication().getVersionCode() + 1;
		synchronized (server) {
			// The server answers only after this launch's splash step: the prompt waits for the next launch.
			assertEquals(BigPlanet.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
		}
		RalroraAccountTest.waitFor(() -> Preferences.getBoolean("update_required", false));

		LunchActivity splash = launch();
		// Nothing is started: the launch stops at the prompt, and the flag is already cleared once
		// the prompt is shown.
		assertNull(shadowOf(splash).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server.versionLog, shadowOf(dialog).getMessage().toString());
		assertFalse(Preferences.getBoolean("update_required", false));
		// Declining the update lets the splash go on to BigPlanet after the looper runs.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BigPlanet.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
