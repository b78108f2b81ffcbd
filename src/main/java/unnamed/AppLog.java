/*
 * Static pass-throughs to android.util.Log, from error down to verbose; each forwards the tag and
 * message unchanged.
 */
package unnamed;

import android.util.Log;

/**
 * Log wrapper, one method per level.
 * 
 */
public class AppLog {

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}
}
