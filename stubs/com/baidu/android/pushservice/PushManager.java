// Stand-in for the outside Baidu push SDK (not available here): the members the app calls; it only keeps what
// the app registered (api key, notification builders), as the push service would.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

	/** The api key of the last startWork, or null. */
	public static String apiKey;

	/** The notification builders by id. */
	public static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	/**
	 * Only stores the key; Baidu's starts push binding.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}
}
