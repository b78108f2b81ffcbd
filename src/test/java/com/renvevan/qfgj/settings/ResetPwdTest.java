/*
 * Exercises the change-password screen reached from settings. One test changes the password, then
 * proves it by logging in twice through LoginActivity, once with the old password and once with
 * the new. The other checks that the submit button stays disabled for each bad entry. It also
 * checks that the server rejects a well-formed but wrong old password and that the screen stays
 * open.
 */
package com.renvevan.qfgj.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: changing the login password, its pattern checks, and logging in with the new one. */
public class ResetPwdTest extends SettingsTestBase {

	@Test
	public void changedPasswordLogsIn() {
		String mobile = newMobile();
		AccountCenterActivity centre = loginFromCentre(mobile, "abc123");
		centre.findViewById(R.id.bar_customer_setup).performClick();
		Activity settings = next(centre);
		settings.findViewById(R.id.bar_pwd).performClick();
		Activity reset = next(settings);
		// Old, new and repeat, in the order fill takes them.
		fill(reset, "abc123", "New456", "New456");
		reset.findViewById(R.id.pay_commit).performClick();
		waitFor(() -> dialogText().contains("密码修改成功"));
		((CAlertDialog) ShadowDialog.getLatestDialog()).getmButtonPositive().performClick();
		assertTrue(reset.isFinishing());
		// The old password must now fail with the server's message, and the new one must log in
		// with no dialog.
		assertTrue(login(mobile, "abc123").contains("登录密码错误"));
		assertTrue(login(mobile, "New456").isEmpty());
	}

	@Test
	public void submitStaysOffUntilAllThreeMatchThePatternAndAWrongOldOneShowsTheServersMessage() {
		loginFromCentre(newMobile(), "abc123");
		Activity reset = Robolectric.buildActivity(ResetPwdActiviy.class).setup().get();
		// Each row breaks one rule of an otherwise valid set: a five-letter old password, an
		// underscore in the new one, a repeat that differs, and a nineteen-digit new password.
		String[][] bad = { { "abc12", "New456", "New456" }, { "abc123", "New_456", "New_456" }, { "abc123", "New456", "New457" },
				{ "abc123", "1234567890123456789", "1234567890123456789" } };
		for (String[] b : bad) {
			fill(reset, b[0], b[1], b[2]);
			assertFalse(b[1], reset.findViewById(R.id.pay_commit).isEnabled());
		}
		// abc124 passes every pattern check but is not the account's password, so only the server
		// can reject it.
		fill(reset, "abc124", "New456", "New456");
		assertTrue(reset.findViewById(R.id.pay_commit).isEnabled());
		reset.findViewById(R.id.pay_commit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("原密码错误"));
		assertFalse(reset.isFinishing());
	}

	/**
	 * Sets all three fields on every call, so no value from an earlier row carries over.
	 */
	private static void fill(Activity reset, String old, String neu, String repeat) {
		type(reset, R.id.clearEditTextMobile, old);
		type(reset, R.id.clearEditTextNew, neu);
		type(reset, R.id.clearEditTextRepeat, repeat);
	}

	/** Logs in on the login screen; returns the error dialog's text, or "" when the screen closed logged in. */
	private static String login(String mobile, String pwd) {
		Intent intent = new Intent(App.getInstance(), LoginActivity.class).putExtra("from_login", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.rl_confirm).performClick();
		// Either outcome ends the wait: a finishing screen means the login went through, while a
		// CAlertDialog carries the error.
		waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof CAlertDialog);
		return login.isFinishing() ? "" : dialogText();
	}
}
