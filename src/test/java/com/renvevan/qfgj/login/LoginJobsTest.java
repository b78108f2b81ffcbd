package com.renvevan.qfgj.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.ProductHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CipherUtil;

/** Log in, lock-login, register, recover a password, nickname, log out and session timeout. */
public class LoginJobsTest extends AppTestBase {

	private static int users = 0;

	/** A fresh account on the stand-in; returns its mobile. */
	static String newUser(String nick) {
		String mobile = "1370000" + String.format("%04d", (int) (System.nanoTime() / 1000 % 9000) + users++);
		server.addUser(mobile, CipherUtil.encrypt("abc12345"), nick);
		return mobile;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The message of the dialog shown last, after waiting for it. */
	static String dialogText() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	static void confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button1).performClick();
	}

	@Test
	public void loginWithPhoneAndPasswordReachesHome() {
		String mobile = newUser("登录甲");
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_number, mobile);
		type(a, R.id.et_pwd, "abc12345");
		a.findViewById(R.id.rl_confirm).performClick();
		Activity home = next(a);
		assertEquals(ProductHome.class, home.getClass());
		assertTrue(home.getIntent().getBooleanExtra("isNeedUpdateUserInfo", false));
		assertEquals(server.sessionOf(mobile), App.userPrefs.getSessionId());
		assertEquals(mobile, App.userPrefs.getPhone());
		waitFor(() -> App.isLogin());
		assertEquals("登录甲", App.userPrefs.getUserInfo().nick_name);
	}
}
