/*
 * Drives the home screen and the screens it opens against the local server: products and trade
 * times, quota bars, messages, binding the fund account and the callbacks of the web pages.
 * Several static helpers are used by other tests too: login makes a fresh account and signs it in,
 * alert waits for the app's own dialog, clickText taps the nearest clickable ancestor of a text,
 * and js or jsOnBridge call the page bridge as the H5 pages do. Each test builds its first
 * activity directly and follows every started intent with next, which brings the new screen up
 * through create and resume.
 */
package com.renvevan.qfgj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.login.LockLoginActivity;
import com.renvevan.qfgj.login.LoginActivity;
import com.renvevan.qfgj.mode.home.ShowProducts;
import com.renvevan.qfgj.product.auag.activity.AgActivity;
import com.renvevan.qfgj.product.auag.activity.AuActivity;
import com.renvevan.qfgj.product.future.activity.FutureActivity;
import com.renvevan.qfgj.product.sfundb.activity.SfundbActivity;
import com.renvevan.qfgj.product.sfundb.assist.ChooseSfundbActivity;
import com.renvevan.qfgj.product.stock.activity.StockActivity;
import com.renvevan.qfgj.product.stock.activity.TradeDetailActivity;
import com.renvevan.qfgj.settings.LimitProgressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import unnamed.AppConstants;
import unnamed.CipherUtil;

/** Home dashboard, products, messages, quota limits, fund account and web pages, against the stand-in. */
public class HomeJobsTest extends AppTestBase {

	/**
	 * Added to the clock-based number so two logins within the same microsecond still get
	 * different phones.
	 */
	private static int seq;

	/** A fresh account, logged in through LoginActivity as showLoginActivity starts it. */
	static String login() {
		LaunchRoutesTest.storeUser(0);
		// The phone is 137 plus eight digits, nanoTime in microseconds plus seq, taken modulo
		// 100000000 and zero-padded; for example 1234567 gives 13701234567.
		String phone = "137" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
		// The password is registered in the form the app sends it, encrypted when encryption is
		// on; the third argument is "h" followed by the last four digits of the phone.
		server.addUser(phone, AppConstants.encryptEnabled ? CipherUtil.encrypt("abc12345") : "abc12345", "h" + phone.substring(7));
		Intent intent = new Intent(App.getContext(), LoginActivity.class).putExtra("from_login", true);
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
		login.findViewById(R.id.rl_confirm).performClick();
		// Login counts as done once the user info reply is stored in prefs; waitFor runs the main
		// looper so that reply can land.
		waitFor(() -> App.userPrefs.getUserInfo() != null);
		return phone;
	}

	/** Taps the row or button that shows this text. */
	static void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		// Climbs from the matching text to the first ancestor with a click listener, such as the
		// row that holds it.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first in child order, so the first text that contains the string wins, even as a
		// partial match.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The page calls back through the app's jsListener.onFinish, as the H5 pages do. */
	static void js(Activity web, String type, String result, String json) throws Exception {
		// Robolectric's WebView shadow keeps the objects added under a name, so the app's
		// jsListener object is fetched and called by reflection.
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("jsListener");
		Method m = bridge.getClass().getMethod("onFinish", String.class, String.class, String.class);
		// Lets the call through even when the bridge class itself is not public.
		m.setAccessible(true);
		m.invoke(bridge, type, result, json);
	}

	/** The same call as a WebView makes it: on its own JavaBridge thread, not the main one. */
	static void jsOnBridge(Activity web, String type, String result, String json) throws Exception {
		Exception[] failed = new Exception[1];
		// A thread named JavaBridge gives the app a call from off the main thread, as a real
		// WebView does; join makes the call end before the test goes on, and a failure inside is
		// rethrown on the test thread.
		Thread bridge = new Thread(() -> {
			try {
				js(web, type, result, json);
			} catch (Exception e) {
				failed[0] = e;
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		if (failed[0] != null) {
			throw failed[0];
		}
	}

	/** The url the WebView loaded, fetched as the WebView would. */
	static String load(Activity web) throws Exception {
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// The \A delimiter makes Scanner return the whole body as a single token.
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.next();
		}
	}

	static CAlertDialog alert() {
		// Both checks are needed: the newest dialog may be a loading dialog or an alert that was
		// already dismissed.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (CAlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String started(Activity a, int id) {
		a.findViewById(id).performClick();
		// Null when the click started nothing, so a tap that opens no screen can be compared with
		// null.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void homeShowsServerProductsTradeTimesQuotasProfitsAndUnreadMark() {
		LaunchRoutesTest.storeUser(0);
		ProductHome guest = Robolectric.buildActivity(ProductHome.class).setup().get();
		// A guest sees the sign-in layout and not the row of buttons a logged-in user gets.
		assertEquals(View.VISIBLE, guest.findViewById(R.id.sign_layout).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.btn_Layout).getVisibility());

		login();
		// Gold is reported as out of trading time, so its icon should turn disabled; the finally
		// block reopens it so later tests find gold tradable.
		server.setTradeTime("au", false);
		try {
			ProductHome home = Robolectric.buildActivity(ProductHome.class).setup().get();
			// These four come from separate replies, so the wait covers all of them before any
			// assert.
			waitFor(() -> ((TextView) home.findViewById(R.id.tv_income)).getText().length() > 0
					&& home.findViewById(R.id.iv_msg_note).getVisibility() == View.VISIBLE
					&& !home.findViewById(R.id.gold_icon).isEnabled()
					&& ((TextView) home.findViewById(R.id.tv_tpo_number)).getText().length() > 0);
			assertEquals(View.GONE, home.findViewById(R.id.sign_layout).getVisibility());
			assertTrue(texts(home).contains("[收益笔数] [0]"));
			assertTrue(home.findViewById(R.id.stock_icon).isEnabled());
			assertEquals("0", ((TextView) home.findViewById(R.id.tv_income)).getText().toString());
			// the server lists stock, stf, spif, au, ag: the rows follow that order
			LinearLayout frame = (LinearLayout) home.findViewById(R.id.frame);
			int[] order = { R.id.rl_tpo, R.id.rl_stf, R.id.rl_futures, R.id.rl_gold, R.id.rl_silver };
			for (int i = 0; i < order.length; i++) {
				// Product rows are every second child of the frame, indexes 0, 2, 4, 6 and 8, with
				// another view between each pair.
				assertEquals(order[i], frame.getChildAt(2 * i).getId());
				assertTrue(frame.getChildAt(2 * i).isEnabled());
			}
			// quotas: stock in units of 10 000
			String stock = ((TextView) home.findViewById(R.id.tv_tpo_number)).getText().toString();
			assertTrue(stock, stock.startsWith("/") && stock.endsWith(home.getString(R.string.product_home_unit_TenThousand)));
			assertEquals(View.VISIBLE, home.findViewById(R.id.tv_gold_layout).getVisibility());
		} finally {
			server.setTradeTime("au", true);
		}
	}

	@Test
	public void eachProductOpensFromHome() {
		LaunchRoutesTest.storeUser(0);
		// With no saved fund B and no last pick, the fund B row leads to the chooser; after a last
		// pick of 150023 is saved below, it opens that fund directly.
		App.userPrefs.setSfundbInfo(null);
		App.userPrefs.setLastSfundb("");
		App.userPrefs.commit();
		ProductHome home = Robolectric.buildActivity(ProductHome.class).setup().get();
		waitFor(() -> home.findViewById(R.id.rl_stf) != null); // fund B's row comes with the server's product list
		assertEquals(StockActivity.class.getName(), started(home, R.id.rl_tpo));
		assertEquals(ChooseSfundbActivity.class.getName(), started(home, R.id.rl_stf));
		assertEquals(AuActivity.class.getName(), started(home, R.id.rl_gold));
		assertEquals(AgActivity.class.getName(), started(home, R.id.rl_silver));
		// a guest goes to futures without a check
		assertEquals(FutureActivity.class.getName(), started(home, R.id.rl_futures));
		App.userPrefs.setLastSfundb("150023");
		App.userPrefs.commit();
		assertEquals(SfundbActivity.class.getName(), started(home, R.id.rl_stf));

		// logged in, not yet qualified: the server check decides
		login();
		// Qualification N makes the futures row ask the server; the answer is saved as Y and
		// FutureActivity opens after it.
		App.userPrefs.setQualificationFutures("N");
		App.userPrefs.commit();
		ProductHome home2 = Robolectric.buildActivity(ProductHome.class).setup().get();
		home2.findViewById(R.id.rl_futures).performClick();
		// next waits for the start because it follows the server reply, not the click itself.
		assertEquals(FutureActivity.class, next(home2).getClass());
		assertEquals("Y", App.userPrefs.getQualificationFutures());
	}

	@Test
	public void messagesPageRefreshAndOpenTheirPage() throws Exception {
		String phone = login();
		// Sixteen messages, one more than a page of 15; getCount() - 2 is taken below as the
		// number of message rows.
		for (int i = 1; i <= 16; i++) {
			server.addMessage(phone, "提醒" + i);
		}
		MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
		waitFor(() -> texts(msgs).contains("提醒16"));
		// both first loads (create and resume) are in before the user scrolls
		long t = System.currentTimeMillis() + 600;
		// A late first load arriving after the pull-up would bring the list back to one page, so
		// the wait comes before any paging.
		waitFor(() -> System.currentTimeMillis() > t);
		assertTrue(texts(msgs).contains("[提醒]") || texts(msgs).contains("[公告]"));
		com.renvevan.qfgj.customview.CListView list = (com.renvevan.qfgj.customview.CListView) msgs.findViewById(R.id.msg_list);
		// 15 a page; pulling up loads the rest
		assertEquals(15, list.getAdapter().getCount() - 2);
		// scrolled to the bottom, the user pulls up
		list.onScroll(list, 14, 3, 17);
		// The onScroll before marks the list as at its bottom (first visible 14, 3 visible, 17 in
		// all), so this upward drag counts as a pull-up.
		drag(list, -400);
		// The second page brings the count from 15 to 19.
		waitFor(() -> list.getAdapter().getCount() - 2 == 19);
		// a new message arrives; pulling down shows it first
		server.addMessage(phone, "最新活动");
		// First visible 0 of 21 puts the list at its top, so the downward drag reloads from the
		// first page and the count drops back to 15.
		list.onScroll(list, 0, 3, 21);
		drag(list, 400);
		waitFor(() -> texts(msgs).contains("最新活动"));
		assertEquals(15, list.getAdapter().getCount() - 2);

		clickText(msgs, "最新活动");
		Activity web = next(msgs);
		// The message's page URL carries the current session id and the message id, read back
		// below as msgId.
		String url = web.getIntent().getStringExtra("url");
		assertTrue(url, url.contains("session_id=" + App.userPrefs.getSessionId()));
		assertTrue(load(web).contains("最新活动"));

		// the detail screen, started as a host would, shows the content
		Intent detail = new Intent(App.getContext(), MsgDetailActiviy.class).putExtra("id",
				Long.parseLong(Uri.parse(url).getQueryParameter("msgId"))).putExtra("name", "最新活动");
		// The id extra is a long, parsed from the msgId parameter of that URL.
		Activity d = Robolectric.buildActivity(MsgDetailActiviy.class, detail).setup().get();
		waitFor(() -> ((TextView) d.findViewById(R.id.tv_content)).getText().toString().contains("最新活动"));
	}

	private static void drag(View list, float dy) {
		// Sends down, two moves and up 50 ms apart at x 50; a positive dy starts at y 10 and drags
		// down, a negative one starts at y 500 and drags up, so -400 goes 500, 300, 100.
		long t = SystemClock.uptimeMillis();
		float y0 = dy > 0 ? 10 : 500;
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y0 + dy / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y0 + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y0 + dy, 0));
	}

	@Test
	public void quotaBarsOpenTheProductLimit() {
		login();
		ProductHome home = Robolectric.buildActivity(ProductHome.class).setup().get();
		// The bars screen reads the saved product list, as the next test shows by setting that
		// list by hand, so the wait is for its reply.
		waitFor(() -> App.userPrefs.getLastShowProducts() != null);
		home.findViewById(R.id.btnLimit).performClick();
		Activity bars = next(home);
		assertEquals(LimitProgressActivity.class, bars.getClass());
		waitFor(() -> ((TextView) bars.findViewById(R.id.tv_gold_limit)).getText().length() > 0);
		bars.findViewById(R.id.bar_gold).performClick();
		Activity detail = next(bars);
		// The gold bar opens the limit detail with p_type au; this fresh account's ratio reads
		// 1.0.
		assertEquals("au", detail.getIntent().getStringExtra("p_type"));
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_limit_ratio_value)).getText().length() > 0);
		assertEquals("1.0", ((TextView) detail.findViewById(R.id.tv_limit_ratio_value)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.tv_limit_base_value)).getText().length() > 0);

		// the older list screen, started as a host would
		Activity list = Robolectric.buildActivity(LimitListActivity.class).setup().get();
		// The older list screen opens the same detail, here for futures with p_type spif.
		list.findViewById(R.id.bar_futures).performClick();
		Activity spif = next(list);
		waitFor(() -> ((TextView) spif.findViewById(R.id.tv_limit_today_value)).getText().length() > 0);
		assertEquals("spif", spif.getIntent().getStringExtra("p_type"));
	}

	@Test
	public void quotaBarsLeaveOutAProductNotOffered() {
		login();
		List<ShowProducts.ProductState> states = new ArrayList<ShowProducts.ProductState>();
		String[] types = { "stock", "stf", "spif", "au", "ag" };
		for (int i = 0; i < types.length; i++) {
			ShowProducts.ProductState state = new ShowProducts.ProductState();
			state.index = i;
			state.p_type = types[i];
			state.visible = "1";
			// All five products are visible but only au has available 0, so the gold bar stays
			// empty while silver fills.
			state.available = types[i].equals("au") ? "0" : "1";
			states.add(state);
		}
		App.userPrefs.setLastShowProductsList(states);
		App.userPrefs.commit();
		Activity bars = Robolectric.buildActivity(LimitProgressActivity.class).setup().get();
		waitFor(() -> ((TextView) bars.findViewById(R.id.tv_silver_limit)).getText().length() > 0);
		assertEquals(0, ((TextView) bars.findViewById(R.id.tv_gold_limit)).getText().length());
	}

	@Test
	public void fundAccountIsBoundThroughItsPageThenShowsBalanceAndPages() throws Exception {
		server.unbindFundAccount(login());
		// The account is unbound on the server first, and isNeedUpdateUserInfo makes home fetch
		// the user info again, so bind_cpb_tblid reads 0.
		Intent i = new Intent(App.getContext(), ProductHome.class).putExtra("isNeedUpdateUserInfo", true);
		ProductHome home = Robolectric.buildActivity(ProductHome.class, i).setup().get();
		waitFor(() -> App.userPrefs.getUserInfo().bind_cpb_tblid == 0);
		// With no bound account the product button opens the binding web page, titled as asserted.
		home.findViewById(R.id.btnProd).performClick();
		Activity bind = next(home);
		assertEquals("绑定操盘宝", bind.getIntent().getStringExtra("title"));
		assertTrue(load(bind).contains("已绑定操盘宝"));
		// A success reported by the page shows the success alert; its OK opens home asking for
		// fresh user info, which then has a positive bind id.
		js(bind, "bind", "Y", "{}");
		CAlertDialog ok = alert();
		assertEquals(bind.getString(R.string.register_bind_success), ((TextView) ok.findViewById(R.id.message)).getText().toString());
		ok.findViewById(R.id.button1).performClick();
		Activity home2 = next(bind);
		assertTrue(home2.getIntent().getBooleanExtra("isNeedUpdateUserInfo", false));
		waitFor(() -> App.userPrefs.getUserInfo().bind_cpb_tblid > 0);
		// Bound now, the same button opens ProdActivity with the account balance, 0.00 for a new
		// account.
		home2.findViewById(R.id.btnProd).performClick();
		Activity prod = next(home2);
		assertEquals(ProdActivity.class, prod.getClass());
		waitFor(() -> texts(prod).contains("0.00"));
		clickText(prod, "充值");
		Activity deposit = next(prod);
		// The deposit page is type=1 of the account page URL, with the session id attached.
		assertTrue(deposit.getIntent().getStringExtra("url").contains("type=1&session_id=" + App.userPrefs.getSessionId()));
		assertTrue(load(deposit).contains("操盘宝余额"));
		// A cpb callback with Y closes the deposit page.
		js(deposit, "cpb", "Y", "{}");
		assertTrue(deposit.isFinishing());
	}

	@Test
	public void bindFailureShowsTheServerMessage() throws Exception {
		login();
		Intent i = new Intent(App.getContext(), WebActivity.class).putExtra("title", "绑定操盘宝")
				.putExtra("url", RequestInfo.BIND_PROD.getOperationType() + "?session_id=" + App.userPrefs.getSessionId());
		Activity bind = Robolectric.buildActivity(WebActivity.class, i).setup().get();
		// A failed bind passes its error JSON; the alert shows error_msg as it stands, and its OK
		// closes the page.
		jsOnBridge(bind, "bind", "N", "{\"error_code\":20001,\"error_msg\":\"证件号已绑定\"}");
		CAlertDialog fail = alert();
		assertEquals("证件号已绑定", ((TextView) fail.findViewById(R.id.message)).getText().toString());
		fail.findViewById(R.id.button1).performClick();
		assertTrue(bind.isFinishing());
	}

	@Test
	public void bindAndSimulationPagesOpenedByTheirBareAddressStillAnswerThePage() throws Exception {
		login();
		// Opened by the path alone, with no session query, the page still loads and its callbacks
		// still act.
		Activity bind = web("绑定操盘宝", RequestInfo.BIND_PROD.getOperationType());
		assertTrue(load(bind).contains("已绑定操盘宝"));
		jsOnBridge(bind, "bind", "Y", "{}");
		CAlertDialog ok = alert();
		assertEquals(bind.getString(R.string.register_bind_success), ((TextView) ok.findViewById(R.id.message)).getText().toString());
		ok.findViewById(R.id.button1).performClick();
		assertEquals(ProductHome.class, next(bind).getClass());

		Activity sim = web("期指模拟", RequestInfo.FUTURES_SIMULATION.getOperationType());
		js(sim, "applySPIFQualification", "Y", "{}");
		assertEquals(FutureActivity.class, next(sim).getClass());
	}

	@Test
	public void webPageCallbacksGoHomeOpenFuturesTradeDetailAndFinish() throws Exception {
		login();
		String sim = RequestInfo.FUTURES_SIMULATION.getOperationType() + "?session_id=" + App.userPrefs.getSessionId();
		Activity page = web("期指模拟", sim);
		// The simulation URL is loaded exactly as given, session id included.
		assertEquals(sim, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		js(page, "applySPIFQualification", "Y", "{}");
		assertEquals(FutureActivity.class, next(page).getClass());

		// The trade log page sits under the bind service host; its accountDetail callback opens
		// TradeDetailActivity with p_id read from the JSON as a long.
		page = web("交易流水", getString(R.string.service_bind) + RequestInfo.PROD_URL.getOperationType() + "?type=3&session_id=s");
		js(page, "accountDetail", "Y", "{\"p_type\":\"stock\",\"p_id\":77}");
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(TradeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(77L, detail.getLongExtra("p_id", 0));

		page = web("注册", RequestInfo.SIGNUP.getOperationType());
		// finish acts only on a result of Y.
		js(page, "finish", "N", "{}");
		assertFalse(page.isFinishing());
		js(page, "finish", "Y", "{}");
		assertTrue(page.isFinishing());

		page = web("确权通道", RequestInfo.QQTD_URL.getOperationType());
		// goHome from this page starts the lock login screen with FLAG_ACTIVITY_CLEAR_TASK,
		// dropping the screens beneath it.
		js(page, "goHome", "Y", "{}");
		Intent lock = shadowOf(page).getNextStartedActivity();
		assertEquals(LockLoginActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	private static String getString(int id) {
		return App.getContext().getString(id);
	}

	/**
	 * Starts WebActivity with the title and url extras it reads; setup runs it through create and
	 * resume, by which point the url has been loaded.
	 */
	private static Activity web(String title, String url) {
		Intent i = new Intent(App.getContext(), WebActivity.class).putExtra("title", title).putExtra("url", url);
		return Robolectric.buildActivity(WebActivity.class, i).setup().get();
	}
}
