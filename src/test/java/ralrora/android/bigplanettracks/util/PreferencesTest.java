/*
 * Checks the values Preferences returns for a fresh install, where each Robolectric test starts
 * with empty shared preferences: a new user who is not logged in, GPS interval index 0 worth 4000,
 * home bars 0 to 2 in order, a zero GPS offset and 0 for an unset long.
 */
package ralrora.android.bigplanettracks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void defaultsOfAFreshInstall() {
		assertTrue(Preferences.getIsNewUser());
		assertFalse(Preferences.isLogined());
		assertEquals(0, Preferences.getGPSIntervalIndex());
		assertEquals(4000, Preferences.getGPSIntervalValue());
		for (int bar = 0; bar < 3; bar++) {
			assertEquals(bar, Preferences.getHomeViewBar(bar));
		}
		assertEquals(0, Preferences.getGPSOffset().x);
		assertEquals(0, Preferences.getGPSOffset().y);
		assertEquals(0, Preferences.getLong("last_prompted"));
	}
}
