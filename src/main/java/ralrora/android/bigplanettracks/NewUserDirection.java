package ralrora.android.bigplanettracks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The first-launch guide: pages to swipe through, the last one with the button that opens
 * BigPlanet.
 */
public class NewUserDirection extends Activity {

	private static final int[] PAGES = { R.layout.userguide_1, R.layout.userguide_2,
			R.layout.userguide_3, R.layout.userguide_4, R.layout.userguide_5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userguide_viewpager);
		ViewPager pager = (ViewPager) findViewById(R.id.guidePagers);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(PAGES[position], container, false);
				View start = page.findViewById(R.id.startButton);
				if (start != null) {
					start.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(NewUserDirection.this, BigPlanet.class));
							finish();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
