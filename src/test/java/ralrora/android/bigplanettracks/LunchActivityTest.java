package ralrora.android.bigplanettracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LunchActivityTest {

	private Intent launch() {
		LunchActivity splash = Robolectric.buildActivity(LunchActivity.class).setup().get();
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
		assertEquals(" ver: " + TudingerApp.getApplication().getVersionName(), caption.getText().toString());
		assertTrue(caption.getText().length() > " ver: ".length());
	}
}
