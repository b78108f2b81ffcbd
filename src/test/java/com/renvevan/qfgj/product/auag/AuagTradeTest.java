/*
 * Drives the gold and silver buy and sell flows end to end through the app's own screens. login
 * registers and signs in a numbered user, and open sets the product type before it starts the gold
 * or silver screen. subscribe, commit and feedback each click one step and return the activity
 * that follows, so they must be chained in that order; hold chains all of them to buy one long lot
 * and then waits on the sell tab. list, row, dialogText, find and minuteAxis read the screen for
 * the assertions. A test that fixes the server clock resets it in finally, so a failed assertion
 * does not leave the clock fixed for later tests.
 */
package com.renvevan.qfgj.product.auag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.Schemes2;
import com.renvevan.qfgj.customview.CAuagKLineChart;
import com.renvevan.qfgj.login.LoginActivity;
import com.renvevan.qfgj.product.auag.activity.AgActivity;
import com.renvevan.qfgj.product.auag.activity.AuActivity;
import com.renvevan.qfgj.product.auag.activity.AuagInstructModifyActivity;
import com.renvevan.qfgj.product.auag.activity.AuagSellMainActivity;
import com.renvevan.qfgj.product.ui.chart.MinuteChart;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CipherUtil;

/** Gold and silver point-buy jobs, driven through AuActivity / AgActivity against the stand-in. */
public class AuagTradeTest extends AppTestBase {

	/**
	 * Counts logins in this run. Its value before the increment becomes the mobile's last four
	 * digits, and its value after becomes the display-name suffix, so two logins in the same
	 * second still get different numbers.
	 */
	private static int users = 0;

	/** Logs a fresh user in through LoginActivity; returns the mobile. */
	static String login() {
		// Builds 139, then the epoch seconds modulo 10000, then the counter, each padded to four
		// digits. For example, at second 1700001234 with users at 0 the mobile is 13912340000.
		String mobile = String.format("139%04d%04d", System.currentTimeMillis() / 1000 % 10000, users++);
		// The user must exist on the server before the login screen submits, and it is stored with
		// the password passed through CipherUtil.encrypt.
		server.addUser(mobile, CipherUtil.encrypt("abc123456"), "金银" + users);
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_number)).setText(mobile);
		((EditText) a.findViewById(R.id.et_pwd)).setText("abc123456");
		a.findViewById(R.id.rl_confirm).performClick();
		// The login counts as done only once user info has been saved in the preferences; the
		// click alone does not show this.
		waitFor(() -> App.userPrefs.getUserInfo() != null);
		// Each call removes one started intent from Robolectric's queue. Emptying the queue here
		// keeps the login's screens out of later checks on started activities.
		while (shadowOf(a).getNextStartedActivity() != null) {
			// drops the home screen the login opens
		}
		return mobile;
	}

	/** Opens the product screen as ProductHome's gold / silver entry does. */
	static Activity open(boolean ag) {
		// The global product type follows the flag: true selects silver ("ag") and false selects
		// gold ("au"). It is set before the screen starts, so that screen reads the matching type.
		App.setProductType(ag ? "ag" : "au");
		return start(new Intent(App.getContext(), ag ? AgActivity.class : AuActivity.class));
	}

	/** Taps bullish / bearish on the buy tab, signs the agreement, and returns the order-options screen. */
	static Activity subscribe(Activity host, boolean bullish) {
		int button = bullish ? R.id.btn_bullish : R.id.btn_bearish;
		// The buttons stay disabled until the quote has loaded, and the agreements must be loaded
		// before the click. Otherwise the tap could be ignored or go to the wrong step.
		waitFor(() -> host.findViewById(button).isEnabled());
		waitForAgreements(host, "agreements");
		host.findViewById(button).performClick();
		Activity sub = next(host);
		// Signing on the options screen is what brings up its order form. The commit button's
		// presence shows that the form is inflated.
		sub.findViewById(R.id.agreement_confirm_btn).performClick();
		waitFor(() -> sub.findViewById(R.id.subscribe_commit) != null);
		return sub;
	}

	static Activity commit(Activity sub) {
		// Returns only once the order confirmation screen shows the risk disclosure text
		// ("风险揭示书"), so callers can go on to submit the buy.
		sub.findViewById(R.id.subscribe_commit).performClick();
		Activity commit = next(sub);
		waitFor(() -> texts(commit).contains("风险揭示书"));
		return commit;
	}

	/** Submits the buy and waits for the feedback dialog's final line. */
	static Activity feedback(Activity commit) {
		commit.findViewById(R.id.instruct_commit).performClick();
		Activity fb = next(commit);
		waitFor(() -> fb.findViewById(R.id.feedback_final_result).getVisibility() == View.VISIBLE);
		return fb;
	}

	/** Buys one lot long and returns the sell tab the feedback dialog leads to. */
	static Activity hold(boolean ag) {
		Activity fb = feedback(commit(subscribe(open(ag), true)));
		advance(3000);
		Activity sell = next(fb);
		// The count includes the pull-to-refresh header and the footer, so more than 2 means at
		// least one held order is listed.
		waitFor(() -> list(sell).getCount() > 2);
		return sell;
	}

	/** The order list of the tab shown (ListBaseFragment's, or the settlement list). */
	static ListView list(Activity a) {
		View v = a.findViewById(R.id.sell_todo_list);
		// Uses the sell tab's list while it exists and is shown; otherwise it falls back to the
		// generic list id that the settlement tab uses.
		return (ListView) (v != null && v.isShown() ? v : a.findViewById(R.id.list));
	}

	/** Row i of a list (after the pull-to-refresh header). */
	static View row(Activity a, int i) {
		ListView lv = list(a);
		// getChildAt only returns views that have been laid out, so the list is given a fixed
		// 480×4000 frame first to make its rows exist.
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(lv.getHeaderViewsCount() + i);
	}

	/** The message of the alert dialog on screen, or "". */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		View m = d == null || !d.isShowing() ? null : d.findViewById(R.id.message);
		// Wraps the message in brackets, matching the "[…]" form the assertions use for screen
		// text. It returns "" when there is no dialog, when the dialog is hidden, or when it has
		// no message TextView.
		return m instanceof TextView ? "[" + ((TextView) m).getText() + "]" : "";
	}

	static int minuteAxis(Activity a) {
		// Reads the first MinuteChart found in the window's view tree. Its max display number is
		// the count of minute slots on the axis.
		return ((MinuteChart) find(a.getWindow().getDecorView(), MinuteChart.class)).getMaxDisplayNumber();
	}

	static View find(View v, Class<?> type) {
		// Depth-first search in child order. The view itself is checked first, a non-ViewGroup
		// skips the loop, and the result is null when nothing in the subtree matches.
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void quoteFollowsTheDayOrNightSession() {
		login();
		try {
			// at night (21:00 to 02:30) gold shows the night minute axis
			server.setServerTime("2026-12-14 22:10:00");
			Activity au = open(false);
			CAuagKLineChart k = (CAuagKLineChart) find(au.getWindow().getDecorView(), CAuagKLineChart.class);
			// Waits for both chart data and a real buy price, since a price still showing its "-"
			// placeholder would make the title check race the quote.
			waitFor(() -> !k.isEmpty() && !((TextView) au.findViewById(R.id.auag_buy_price)).getText().toString().startsWith("-"));
			assertTrue(texts(au), texts(au).startsWith("[黄金] [AUTD] [" + ((TextView) au.findViewById(R.id.auag_curr_price)).getText()));
			// 331 matches 21:00 to 02:30 counted with both ends included: 330 minutes plus one
			// slot. Likewise 61 is 60 minutes plus one.
			assertEquals(331, minuteAxis(au));
			// in the 10:30 to 11:30 session silver's axis holds 61 minutes
			server.setServerTime("2026-12-14 10:40:00");
			Activity ag = open(true);
			waitFor(() -> minuteAxis(ag) == 61);
			assertTrue(texts(ag), texts(ag).startsWith("[白银] [AGTD]"));
		} finally {
			// Resets the server time even when an assertion fails, so later tests are not left on
			// a fixed clock.
			server.setServerTime(null);
		}
	}

	@Test
	public void buyGoldLongInTwoLots() {
		login();
		Activity sub = subscribe(open(false), true);
		sub.findViewById(R.id.layout_amount).performClick();
		PopupWindow pop = shadowOf(App.getInstance()).getLatestPopupWindow();
		ListView lots = (ListView) pop.getContentView().findViewById(R.id.list);
		lots.performItemClick(null, 1, 1); // 2 lots
		pop.getContentView().findViewById(R.id.commit_popup_window).performClick();
		// After picking 2 lots the options screen shows amount 2.00 with a −300.00 stop loss next
		// to the commit button.
		assertTrue(texts(sub), texts(sub).contains("[2.00] [-300.00] [提交]"));
		Activity commit = commit(sub);
		assertTrue(texts(commit), texts(commit).contains("[买入数量] [2手] [方向] [看多]"));
		Activity fb = feedback(commit);
		assertTrue(texts(fb), texts(fb).contains("[成功2手，失败0手]"));
		advance(3000);
		Activity sell = next(fb);
		// Each of the two lots is listed as a separate order of one lot.
		waitFor(() -> list(sell).getCount() == 4 && texts(sell).contains("[黄金点卖] [下拉刷新] [黄金T+D] [卖出] [止损300] [AUTD] [1手]")); // header, two orders of one lot, footer
		assertTrue(texts(sell), texts(sell).contains("[黄金点卖] [下拉刷新] [黄金T+D] [卖出] [止损300] [AUTD] [1手]"));
	}

	@Test
	public void orderOptionsAreFetchedAnewOverCachedSchemes() throws Exception {
		login();
		// gold schemes cached this evening, whose first stop loss the server no longer offers
		List<String> items = new ArrayList<String>();
		int[] losses = { -250, -500, -800 };
		// Builds six schemes, 301 to 306. The first three have oper_type 1 and the last three
		// oper_type 2. Stop losses cycle through −250, −500 and −800, zy is twice the loss's size,
		// and earnest equals it. For example, i = 4 gives scheme 305, oper_type 2, zs −500, zy
		// 1000, earnest 500.
		for (int i = 0; i < 6; i++) {
			items.add(String.format("{scheme_num:%d,rule_type:201,oper_type:%d,zs:%d,zy:%d,earnest:%d,amount:1}", 301 + i, i / 3 + 1,
					losses[i % 3], -2 * losses[i % 3], -losses[i % 3]));
		}
		// save_time is today's date with "-2100" appended, so the cache carries this evening's
		// stamp.
		Schemes2 cached = new Gson().fromJson("{fund:[1,2,5,10],schemes:[" + String.join(",", items) + "],save_time:'"
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-2100'}", Schemes2.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Java serialization, which requires Schemes2 to be Serializable, then Base64 with default
		// flags, stored under the gold scheme key and committed before the screen opens.
		new ObjectOutputStream(bytes).writeObject(cached);
		App.userPrefs.setPref("au_scheme_v2", Base64.encodeToString(bytes.toByteArray(), 0));
		App.userPrefs.commit();
		Activity sub = subscribe(open(false), true);
		waitFor(() -> texts(sub).contains("[-300.00]"));
		// The screen shows the server's −300.00, and no 250 from the cached first scheme, so the
		// options were fetched rather than read from the cache.
		assertTrue(texts(sub), !texts(sub).contains("250"));
	}

	@Test
	public void buyChecksAgreementAndBalance() {
		String mobile = login();
		Activity sub = subscribe(open(true), false);
		assertTrue(texts(sub), texts(sub).contains("[白银T+D\t\tAGTD] [方向] [看空]"));
		Activity commit = commit(sub);
		// The click clears the agreement tick, so the submit that follows is refused with the
		// sign-agreement prompt ("请签署协议").
		commit.findViewById(R.id.agree_prompt_check).performClick();
		commit.findViewById(R.id.instruct_commit).performClick();
		assertTrue(dialogText(), dialogText().contains("[请签署协议]"));
		server.setCash(mobile, 10);
		// Back on the options screen, which is still alive, committing again with only 10 in cash
		// brings up the insufficient-balance dialog.
		sub.findViewById(R.id.subscribe_commit).performClick();
		waitFor(() -> dialogText().contains("[操盘宝余额不足,请先充值!]"));
	}

	@Test
	public void failedAndUnrespondedBuysAreListed() {
		String mobile = login();
		Activity au = open(false);
		Activity commit = commit(subscribe(au, true));
		server.setCash(mobile, 0);
		Activity fb = feedback(commit);
		assertTrue(texts(fb), texts(fb).contains("[成交失败] [买入失败]"));
		advance(3000);
		Activity fail = next(fb);
		// Three entries are the header, the one failed order and the footer.
		waitFor(() -> list(fail).getCount() == 3 && texts(fail).contains("[黄金T+D] [1手] [资金不足，点买失败]"));
		assertTrue(texts(fail), texts(fail).contains("[黄金T+D] [1手] [资金不足，点买失败]"));
		// a buy whose status was not polled yet waits in the unresponded list
		server.setCash(mobile, 50000);
		server.holdMarketBuys(mobile); // else the server fills it after 3 s, before the list may be loaded
		commit = commit(subscribe(au, false));
		commit.findViewById(R.id.instruct_commit).performClick();
		// Only the start of some activity is awaited; the test stays on the gold screen and does
		// not take the feedback screen.
		waitFor(() -> shadowOf(App.getInstance()).getNextStartedActivity() != null);
		au.findViewById(R.id.titleBar_right).performClick();
		PopupWindow menu = shadowOf(App.getInstance()).getLatestPopupWindow();
		// The menu's second entry is hidden here, and its first entry opens the list of buys not
		// yet answered.
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.pop_menu_2).getVisibility());
		menu.getContentView().findViewById(R.id.pop_menu_1).performClick();
		waitFor(() -> list(au).getCount() == 3 && texts(au).contains("[点买委托中]"));
		assertTrue(texts(au), texts(au).contains("[点买委托中]"));
	}

	@Test
	public void aClosedFeedbackOpensNothing() throws Exception {
		String mobile = login();
		Activity commit = commit(subscribe(open(false), true));
		// With no cash the buy fails.
		server.setCash(mobile, 0);
		server.hold("/au/buy_status"); // its answer comes once the close icon is up
		commit.findViewById(R.id.instruct_commit).performClick();
		failedBuyClosed(next(commit), "/au/buy_status");
	}

	@Test
	public void sellHeldOrderThenSeeSettlementAndDetail() {
		login();
		Activity sell = hold(false);
		row(sell, 0).findViewById(R.id.sell_operation_btn).performClick();
		Activity main = next(sell);
		// The sell button is enabled, and all "--" placeholders are replaced, only once the order
		// and quote have loaded.
		waitFor(() -> main.findViewById(R.id.btn_sell).isEnabled() && !texts(main).contains("[--]"));
		assertTrue(texts(main), texts(main).contains("[卖出]"));
		main.findViewById(R.id.btn_sell).performClick();
		Activity confirm = next(main);
		waitFor(() -> !texts(confirm).contains("[--]"));
		assertTrue(texts(confirm), texts(confirm).contains("[卖出数量] [1手] [方向] [看多]"));
		confirm.findViewById(R.id.sell_commit).performClick();
		Activity fb = next(confirm);
		waitFor(() -> fb.findViewById(R.id.feedback_final_result).getVisibility() == View.VISIBLE);
		assertTrue(texts(fb), texts(fb).contains("[卖出成功]"));
		advance(3000);
		Activity after = next(fb);
		// After the sale the sell tab shows no holdings ("暂无持仓") before the settlement tab is
		// opened.
		waitFor(() -> texts(after).contains("[暂无持仓]"));
		after.findViewById(R.id.tab_settlement).performClick();
		// Header, the one settled order and the footer make three.
		waitFor(() -> list(after).getCount() == 3 && texts(after).contains("[1手] [黄金T+D]"));
		assertTrue(texts(after), texts(after).contains("[1手] [黄金T+D]"));
		row(after, 0).performClick();
		Activity detail = next(after);
		waitFor(() -> texts(detail).contains("[黄金T+D(AUTD)] [1手]"));
		assertTrue(texts(detail), texts(detail).contains("[市价点卖]"));
	}

	@Test
	public void changeSellTriggerChecksRange() {
		login();
		Activity sell = hold(false);
		row(sell, 0).findViewById(R.id.sell_operation_btn).performClick();
		// Takes the intent that the sell button started, to reuse its serialized order when
		// opening the modify screen directly.
		Intent toMain = shadowOf(sell).getNextStartedActivity();
		// the modify screen as a held order waiting for its trigger (state 18) opens it
		Activity modify = start(new Intent(sell, AuagInstructModifyActivity.class).putExtra("operation_direction", false)
				.putExtra("order_struct", toMain.getSerializableExtra("order_struct")));
		waitFor(() -> !texts(modify).contains("[--]"));
		// Submitting with the trigger field empty only prompts for a price.
		modify.findViewById(R.id.instruct_commit).performClick();
		assertTrue(dialogText(), dialogText().contains("[请输入触发价]"));
		EditText price = (EditText) modify.findViewById(R.id.trigger_price_edit);
		// A trigger of 1 lies outside the allowed range shown in the dialog.
		price.setText("1");
		modify.findViewById(R.id.instruct_commit).performClick();
		assertTrue(dialogText(), dialogText().contains("[触发价不在有效范围("));
		// Pulls the number after "[对手价] [" out of the screen text. For example, "[对手价] [400.00]"
		// gives 400.0, and the trigger then becomes "420.00" (5% above, two decimals).
		float now = Float.parseFloat(texts(modify).replaceAll(".*\\[对手价\\] \\[([0-9.]+)\\].*", "$1"));
		String trigger = String.format("%.2f", now * 1.05);
		price.setText(trigger);
		modify.findViewById(R.id.instruct_commit).performClick();
		waitFor(() -> dialogText().contains("[卖出触发价已修改为" + trigger + "]"));
		// Confirming the dialog leads back to the sell main screen, as the next assertion checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals(AuagSellMainActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
		// the held order now waits for its trigger; its sell button leads to the modify screen again
		waitFor(() -> texts(sell).contains("[" + trigger + "]"));
		row(sell, 0).findViewById(R.id.sell_operation_btn).performClick();
		Activity main = next(sell);
		// With a trigger pending, the sell button's label changes to modifying the trigger
		// ("修改触发价") and it leads to the modify screen again.
		assertEquals("修改触发价", ((TextView) main.findViewById(R.id.btn_sell)).getText().toString());
		main.findViewById(R.id.btn_sell).performClick();
		Activity again = next(main);
		assertTrue(texts(again), texts(again).contains("[原触发价：" + trigger + "]"));
		// changed to the market price, the order is sold at once
		again.findViewById(R.id.style_market_price).performClick();
		again.findViewById(R.id.instruct_commit).performClick();
		Activity fb = next(again);
		waitFor(() -> fb.findViewById(R.id.feedback_final_result).getVisibility() == View.VISIBLE);
		assertTrue(texts(fb), texts(fb).contains("[卖出成功]"));
	}
}
