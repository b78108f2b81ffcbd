package com.renvevan.qfgj.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CipherUtil;

/** A fresh account per test, logged in from the account centre's guest header as the user does. */
public abstract class SettingsTestBase extends AppTestBase {

	/**
	 * The "138" prefix keeps these numbers apart from the "137" ones the stock tests register on
	 * the same server.
	 */
	private static long seq = System.nanoTime() % 10000000L;

	protected static String newMobile() {
		return String.format("138%08d", ++seq);
	}

	/** Creates an account, opens the account centre as a guest and logs in through its prompt. */
	protected static AccountCenterActivity loginFromCentre(String mobile, String pwd) {
		// The nickname "n" plus the mobile is what the last wait looks for.
		server.addUser(mobile, CipherUtil.encrypt(pwd), "n" + mobile);
		ActivityController<AccountCenterActivity> c = Robolectric.buildActivity(AccountCenterActivity.class).setup();
		AccountCenterActivity centre = c.get();
		centre.findViewById(R.id.top_bg).performClick();
		// Lets the delayed start of the login screen happen before it is read.
		advance(2000);
		Intent loginIntent = nextForResult(centre);
		// Pausing, delivering the result and resuming matches how a real return from login reaches
		// the centre.
		c.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		// Holding the user-info call lets the test see the logged-in table before the info
		// arrives.
		server.hold("/user/getuserinfo");
		login.findViewById(R.id.rl_confirm).performClick();
		waitFor(() -> login.isFinishing());
		// Hands the centre the OK result the finished login screen would return.
		shadowOf(centre).receiveResult(loginIntent, Activity.RESULT_OK, null);
		c.resume();
		// the user's table shows at once, before the user info comes in
		assertEquals(View.VISIBLE, centre.findViewById(R.id.login_table).getVisibility());
		// Must come before the wait below, which needs the held user info.
		server.release();
		waitFor(() -> texts(centre).contains("n" + mobile));
		return centre;
	}

	protected static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** The texts of the dialog shown last. */
	protected static String dialogText() {
		StringBuilder sb = new StringBuilder();
		// Expects a dialog to be showing; callers wait for one first.
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			// Each text is bracketed and followed by a space, which the tests' expected strings
			// rely on.
			sb.append('[').append(((TextView) v).getText()).append("] ");
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
