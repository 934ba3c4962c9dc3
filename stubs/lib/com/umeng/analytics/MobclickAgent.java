/*
 * Stand-in for the analytics client (com.umeng.analytics.MobclickAgent). The real client
 * reports usage to its maker's servers from the first launch, which these machines may not reach,
 * so the app compiles against this plain version instead. It keeps only the two calls the app
 * makes (TudingerBaseActivity.onResume/onPause) and does nothing with them: no network, no files.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

	private MobclickAgent() {
	}

	/** Called from an activity's onResume. Does nothing. */
	public static void onResume(Context context) {
	}

	/** Called from an activity's onPause. Does nothing. */
	public static void onPause(Context context) {
	}
}
