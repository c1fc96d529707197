// Stand-in for the Umeng analytics service: the calls the app makes, doing nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
