package unnamed;

import android.content.Context;

/**
 * Tells whether the login session is still valid: a user is stored and the session has not timed
 * out.
 */
public class SessionChecker {
	private UserPrefs prefs;

	/**
	 * A new instance is made on each getInstance; the state lives in UserPrefs.
	 */
	private SessionChecker(Context context) {
		prefs = UserPrefs.getInstance(context);
	}

	public static SessionChecker getInstance(Context context) {
		return new SessionChecker(context);
	}

	public boolean check() {
		// A uid of 0 or below means no user is stored; a timed-out session fails even with a uid.
		return prefs.getUid() > 0 && !prefs.isSessionOut();
	}
}
