/*
 * Robolectric tests of the splash screen, the first-run guide and ACRA crash reporting. launch()
 * builds LunchActivity, advances the main looper one second so its delayed handoff runs, and
 * returns the activity it started. That is NewUserDirection until the guide's start button has
 * been pressed once, and BigPlanet afterwards, which the first test checks by launching twice.
 */
package ralrora.android.bigplanettracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.time.Duration;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LunchActivityTest {

	private Intent launch() {
		LunchActivity splash = Robolectric.buildActivity(LunchActivity.class).setup().get();
		// One second of looper time must cover the splash delay; if the handoff has not run, the
		// isFinishing assertion fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsGuideThenBigPlanetAndLaterLaunchesGoStraightThere() {
		Intent guide = launch();
		assertEquals(NewUserDirection.class.getName(), guide.getComponent().getClassName());

		NewUserDirection direction = Robolectric.buildActivity(NewUserDirection.class, guide).setup().get();
		ViewPager pager = (ViewPager) direction.findViewById(R.id.guidePagers);
		// Jumps to the last guide page without animation, where the start button is pressed.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		direction.findViewById(R.id.startButton).performClick();
		assertEquals(BigPlanet.class.getName(),
				shadowOf(direction).getNextStartedActivity().getComponent().getClassName());
		assertTrue(direction.isFinishing());

		assertEquals(BigPlanet.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void splashShowsVersionName() {
		LunchActivity splash = Robolectric.buildActivity(LunchActivity.class).setup().get();
		TextView caption = (TextView) splash.findViewById(R.id.caption);
		// The caption is " ver: " followed by the version name; the second assertion rules out an
		// empty name.
		assertEquals(" ver: " + TudingerApp.getApplication().getVersionName(), caption.getText().toString());
		assertTrue(caption.getText().length() > " ver: ".length());
	}

	/** A new process: ACRA, still bound to an earlier test's application, starts over with this one. */
	private static void startProcess(TudingerApp app) {
		ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
		app.onCreate();
	}

	/** After a crash the next start shows ACRA's notification; its tap opens the dialog that mails the report. */
	@Test
	public void crashNotificationOpensTheDialogThatMailsTheReport() throws Exception {
		TudingerApp app = TudingerApp.getApplication();
		startProcess(app);
		// The first start records the exception, and the second start finds the stored report and
		// posts ACRA's notification.
		ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
		startProcess(app);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The notification's PendingIntent must resolve to an activity declared for this package.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertNotNull(app.getPackageManager().resolveActivity(tap, 0));
		Robolectric.buildActivity(CrashReportDialog.class, tap).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The report is sent asynchronously, so the test polls until an activity has been started.
		RalroraAccountTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail uses ACTION_SEND, has the configured recipient first, and carries the
		// exception's class and message in its body.
		assertEquals("crash-reports@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
	}
}
