// Stand-in for the outside Umeng analytics SDK (not available here): the members the app calls, as no-ops.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean encrypt) {
	}
}
