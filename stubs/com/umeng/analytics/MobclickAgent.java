// Stand-in for the outside Umeng analytics SDK (not available here): the members the app calls, as no-ops.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * No-op; Umeng times page views.
	 */
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
