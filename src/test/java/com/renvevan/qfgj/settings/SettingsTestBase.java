package com.renvevan.qfgj.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.CipherUtil;

/** A fresh account per test, logged in from the account centre's guest header as the user does. */
public abstract class SettingsTestBase extends AppTestBase {

	private static long seq = System.nanoTime() % 10000000L;

	protected static String newMobile() {
		return String.format("138%08d", ++seq);
	}

	/** Creates an account, opens the account centre as a guest and logs in through its prompt. */
	protected static AccountCenterActivity loginFromCentre(String mobile, String pwd) {
		server.addUser(mobile, CipherUtil.encrypt(pwd), "n" + mobile);
		ActivityController<AccountCenterActivity> c = Robolectric.buildActivity(AccountCenterActivity.class).setup();
		AccountCenterActivity centre = c.get();
		centre.findViewById(R.id.top_bg).performClick();
		advance(2000);
		Intent loginIntent = shadowOf(centre).getNextStartedActivityForResult().intent;
		c.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.rl_confirm).performClick();
		// the login screen closes once it has stored the session and reloaded the user info
		waitFor(() -> login.isFinishing() && App.userPrefs.getUserInfo() != null);
		shadowOf(centre).receiveResult(loginIntent, Activity.RESULT_OK, null);
		c.resume();
		waitFor(() -> texts(centre).contains("n" + mobile));
		return centre;
	}
}
