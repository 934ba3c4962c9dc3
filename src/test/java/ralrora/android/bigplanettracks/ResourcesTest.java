/*
 * Checks through reflection over every nested class of R that each field the runtime Resources can
 * resolve by name and type gets the same int that R holds, and maps back to the same full name.
 * Fields with no runtime resource (identifier 0) are skipped and not counted.
 */
package ralrora.android.bigplanettracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** Every resource that res/ defines carries the number that R.java gives it. */
	@Test
	public void definedResourcesKeepTheirRNumbers() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		int defined = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), pkg);
				if (id != 0) {
					defined++;
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					assertEquals(pkg + ":" + type.getSimpleName() + "/" + f.getName(), res.getResourceName(id));
				}
			}
		}
		// Keeps the test from passing vacuously if every lookup returned 0.
		assertTrue(defined > 100);
	}
}
