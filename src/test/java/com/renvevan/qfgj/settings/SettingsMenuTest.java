/*
 * Walks the settings menu of a logged-in user. It checks the menu entries and opens the password
 * and login-record screens. It then checks the About screen's version line and its entries. The
 * mark and guide entries are checked only by the intent they start, not by a running screen.
 */
package com.renvevan.qfgj.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.instruction.LoadingUPdateActivity;

import org.junit.Test;

import unnamed.ResourceUtils;

/** Job 5: the settings menu, the login records and About with its version, mark, guide and help entries. */
public class SettingsMenuTest extends SettingsTestBase {

	@Test
	public void menuOpensLoginRecordsAndAbout() {
		AccountCenterActivity centre = loginFromCentre(newMobile(), "abc123");
		centre.findViewById(R.id.bar_customer_setup).performClick();
		Activity settings = next(centre);
		assertTrue(texts(settings), texts(settings).contains("[修改登录密码] [手势密码] [登录记录] [关于我们] [退出登录]"));
		settings.findViewById(R.id.bar_pwd).performClick();
		assertEquals(ResetPwdActiviy.class, next(settings).getClass());
		settings.findViewById(R.id.bar_login_records).performClick();
		Activity records = next(settings);
		// The records come from the server, so the test waits for the login-method text before
		// checking for a yyyy-MM-dd HH:mm timestamp.
		waitFor(() -> texts(records).contains("上次登录方式：手机客户端"));
		assertTrue(texts(records), texts(records).matches(".*\\[20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d\\].*"));
		settings.findViewById(R.id.bar_about).performClick();
		Activity about = next(settings);
		// The version line is the app name followed directly by the version name.
		assertTrue(texts(about), texts(about).contains("[" + ResourceUtils.getString(R.string.app_name) + App.getVersionName(about) + "] [赞一个] [新手指引] [帮助与反馈]"));
		about.findViewById(R.id.bar_mark).performClick();
		// Taken without starting it; only the market URI for the app's package is checked.
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals("market://details?id=com.renvevan.qfgj", market.getDataString());
		about.findViewById(R.id.bar_guide).performClick();
		Intent guide = shadowOf(about).getNextStartedActivity();
		assertEquals(LoadingUPdateActivity.class.getName(), guide.getComponent().getClassName());
		// isNeedBack is expected to be true when the guide is opened from About.
		assertTrue(guide.getBooleanExtra("isNeedBack", false));
		about.findViewById(R.id.bar_help).performClick();
		Activity help = next(about);
		assertEquals(WebActivity.class, help.getClass());
		// The help entry loads the same help-list path as the account centre's FAQ entry, with the
		// current session id.
		assertEquals("http://127.0.0.1:18080/h5/futures/getHelpList?session_id=" + App.userPrefs.getSessionId(),
				shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
