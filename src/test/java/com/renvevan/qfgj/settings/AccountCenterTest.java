package com.renvevan.qfgj.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.MsgActivity;
import com.renvevan.qfgj.home.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import unnamed.ResourceUtils;

/** Job 1: the account centre, from a guest's login prompt to the entries it opens. */
public class AccountCenterTest extends SettingsTestBase {

	@Test
	public void guestLogsInThenEntriesOpenTheirScreens() {
		String mobile = newMobile();
		AccountCenterActivity centre = loginFromCentre(mobile, "abc123");
		// The header shows the product id label followed by the uid that the login stored in the
		// user prefs. The whole screen text is the assertion message, so a failure shows what was
		// there.
		assertTrue(texts(centre), texts(centre).contains(ResourceUtils.getString(R.string.product_home_id) + App.userPrefs.getUid()));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.login_table).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.unlogin_table).getVisibility());
		assertTrue(texts(centre), texts(centre).contains("[个人信息] [我的账户] [操盘宝] [我的协议] [我的额度] [消息中心] [我的客服] [意见反馈] [设置] [确权通道]"));
		// bars and screens are parallel arrays: the entry at index i must open the activity at
		// index i, so reorder both together.
		int[] bars = { R.id.bar_myinfo, R.id.bar_myaccount, R.id.bar_protocol, R.id.bar_message, R.id.bar_customer_setup };
		Class<?>[] screens = { UserInfoActivity.class, UserAccountActivity.class, ProtocolListActiviy.class, MsgActivity.class,
				SettingsActivity.class };
		for (int i = 0; i < bars.length; i++) {
			centre.findViewById(bars[i]).performClick();
			Activity screen = next(centre);
			assertEquals(screens[i], screen.getClass());
		}
	}

	/** Job 7: customer service, feedback, the rights channel and the FAQ open their pages, for a guest and a user. */
	@Test
	public void webEntriesOpenTheirPages() {
		// Built with no intent and without logging in, so it is expected to show the guest layout.
		AccountCenterActivity guest = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
		assertTrue(texts(guest), texts(guest).contains(ResourceUtils.getString(R.string.setting_unlogin)));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.unlogin_table).getVisibility());
		assertTrue(texts(guest), texts(guest).contains("[我的客服] [意见反馈] [常见问题]"));
		page(guest, R.id.bar_customer_service_unlogin, "/h5/callcenter/callService?type=1", "callcenter");
		page(guest, R.id.bar_faq_unlogin, "/h5/futures/getHelpList?session_id=" + App.userPrefs.getSessionId(), "gethelplist");
		AccountCenterActivity centre = loginFromCentre(newMobile(), "abc123");
		// Read after the login, because the user links below must carry the new session.
		String session = App.userPrefs.getSessionId();
		page(centre, R.id.bar_customer_service, "/h5/callcenter/callService?type=1&session_id=" + session, "callcenter");
		page(centre, R.id.bar_customer_feedback, "/h5/feedback?s=" + session, "意见反馈");
		page(centre, R.id.bar_qqtd, "/h5/qqtd", "确权通道");
	}

	/**
	 * Clicks one entry and checks that a WebActivity opened on exactly that server path. It then
	 * fetches the URL itself and checks that the body contains the marker text, so both the link
	 * and the page behind it are covered.
	 */
	private static void page(Activity centre, int bar, String url, String shows) {
		centre.findViewById(bar).performClick();
		Activity web = next(centre);
		assertEquals(WebActivity.class, web.getClass());
		String loaded = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18080" + url, loaded);
		try (Scanner in = new Scanner(new URL(loaded).openStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole stream as one token.
			assertTrue(in.useDelimiter("\\A").next().contains(shows));
		} catch (IOException e) {
			// Wrapped so that a network failure fails the test without the helper needing a throws
			// clause.
			throw new AssertionError(e);
		}
	}
}
