/*
 * Drives the account flows of ShareViewActivity's options menu against a RalroraServer started
 * fresh for each test: login, logout and registration. setUp starts the server and clears the
 * static TudingerBaseActivity.loginDialog before building the activity, so the assertions on
 * loginDialog refer to a dialog from this test. submit fills fields in either a dialog or an
 * activity, clicks a button, then polls with waitFor until a new toast appears or the owner
 * finishes. login and waitFor are static so ShareViewTest and UpdateCheckTest reuse them.
 */
package ralrora.android.bigplanettracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralrora.android.bigplanettracks.register.RegisterActivity;
import ralrora.android.bigplanettracks.share.ShareViewActivity;
import ralrora.android.bigplanettracks.util.Preferences;
import ralrora.server.RalroraServer;

/** Menu "Connect to Ralrora": login, logout and register against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RalroraAccountTest {

	private RalroraServer server;
	private ShareViewActivity activity;

	@Before
	public void setUp() throws Exception {
		server = RalroraServer.start();
		// loginDialog is static and would otherwise still hold the dialog an earlier test in the
		// same JVM left behind.
		TudingerBaseActivity.loginDialog = null;
		activity = Robolectric.buildActivity(ShareViewActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in as alice, as a successful connect leaves the settings. */
	public static void login() {
		// Sets only the stored preferences and sends nothing to the server; callers that then talk
		// to the server rely on it accepting alice with the password alice-pw, as the login test
		// shows it does.
		Preferences.putUsername("alice");
		Preferences.putPassword("alice-pw");
		Preferences.setLogined(true);
	}

	/**
	 * Polls up to 500 times, draining the main looper and then sleeping 20 ms each round, so
	 * background work gets about ten seconds; results posted to the main looper only run during
	 * idle(). The final assertTrue fails the test if done never turns true, and it calls done once
	 * more so a condition met during the last sleep still passes.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/**
	 * Builds a fresh menu and selects its first item, the connect entry; the result is whatever
	 * dialog was shown last, so it is only this item's dialog if selecting it really showed one.
	 */
	private Dialog openConnectDialog() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.getItem(0));
		return ShadowDialog.getLatestDialog();
	}

	/** Fills two or three fields, clicks the button and waits for the next toast; returns its text. */
	private String submit(Activity owner, Dialog d, int button, int[] fields, String... values) throws Exception {
		// Each value goes to the field with the same index, so fields may be longer than values.
		// When d is null the views are looked up in owner's own layout, as for RegisterActivity.
		for (int i = 0; i < values.length; i++) {
			((TextView) (d == null ? owner.findViewById(fields[i]) : d.findViewById(fields[i]))).setText(values[i]);
		}
		// Toast count before the click; the wait compares against it so a toast from an earlier
		// submit is not mistaken for this one's answer.
		final int toasts = ShadowToast.shownToastCount();
		(d == null ? owner.findViewById(button) : d.findViewById(button)).performClick();
		// isFinishing ends the wait for an owner that closes instead of toasting, as after a
		// successful registration; the returned text may then be an older toast.
		waitFor(() -> ShadowToast.shownToastCount() > toasts || owner.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** The package-name hash check keeps the About dialog closed for this package. */
	@Test
	public void aboutStaysClosedWhileThePackageHashCheckFails() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.getItem(1));
		// The title check proves the selected item was About, so the null dialog means it stayed
		// closed and not that a different item was clicked.
		assertEquals(activity.getString(R.string.ABOUT_MENU), menu.getItem(1).getTitle().toString());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginIsCheckedByTheServerAndLogoutForgetsTheUser() throws Exception {
		int[] fields = { R.id.usernameValue, R.id.passwordValue };
		// The first two submits reuse this dialog: an empty password and a wrong one both give
		// login_failed.
		Dialog d = openConnectDialog();
		assertEquals(activity.getString(R.string.login_failed), submit(activity, d, R.id.confirmRalroraBtn, fields, "alice", ""));
		assertEquals(activity.getString(R.string.login_failed), submit(activity, d, R.id.confirmRalroraBtn, fields, "alice", "wrong"));
		assertFalse(Preferences.isLogined());
		// A failed login leaves the dialog closed, so the correct password goes through a newly
		// opened one.
		assertFalse(TudingerBaseActivity.loginDialog.isShowing());

		assertEquals(activity.getString(R.string.login_success),
				submit(activity, openConnectDialog(), R.id.confirmRalroraBtn, fields, "alice", "alice-pw"));
		assertTrue(Preferences.isLogined());

		d = openConnectDialog();
		// While logged in, the dialog shows the stored username already filled in.
		assertEquals("alice", ((TextView) d.findViewById(R.id.usernameValue)).getText().toString());
		d.findViewById(R.id.logoutRalroraBtn).performClick();
		// Logout clears the flag, username and password at once, with no wait for the server.
		assertFalse(Preferences.isLogined());
		assertEquals("", Preferences.getUsername());
		assertEquals("", Preferences.getPassword());
	}

	@Test
	public void registerChecksTheFieldsAndTheServerRefusesATakenName() throws Exception {
		openConnectDialog().findViewById(R.id.RegisterBtn).performClick();
		// Robolectric only records the started activity; RegisterActivity is then built by hand
		// from the captured intent, and the request code must be regRC.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TudingerBaseActivity.regRC, started.requestCode);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		int[] fields = { R.id.editText1, R.id.editText2, R.id.editText3 };
		// Each case is username, password, email and the expected toast. The first four fail the
		// field checks: an empty name, a name with a space, the password pw and an email without
		// @. The last passes them, but the server refuses alice as taken.
		String[][] cases = {
				{ "", "dave-pw", "dave@mail.example", reg.getString(R.string.username_error_message) },
				{ "da ve", "dave-pw", "dave@mail.example", reg.getString(R.string.username_error_message) },
				{ "dave", "pw", "dave@mail.example", reg.getString(R.string.password_error_message) },
				{ "dave", "dave-pw", "dave.mail.example", reg.getString(R.string.email_error_message) },
				{ "alice", "dave-pw", "dave@mail.example", reg.getString(R.string.username_already_exist) } };
		for (String[] c : cases) {
			// c[0] is the assertion message, so a failure names the case's username.
			assertEquals(c[0], c[3], submit(reg, null, R.id.submit_btn_id, fields, c[0], c[1], c[2]));
		}
		// No refusal closes the registration screen.
		assertFalse(reg.isFinishing());

		submit(reg, null, R.id.submit_btn_id, fields, "dave", "dave-pw", "dave@mail.example");
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("dave@mail.example", server.users.get("dave").email);
		// receiveResult matches the original intent to deliver regRC with RESULT_OK to
		// ShareViewActivity, which answers with the register_success toast.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(activity.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
	}
}
