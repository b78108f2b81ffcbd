package com.renvevan.qfgj.product.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.Schemes2;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CFutureKLineChart;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.login.LoginActivity;
import com.renvevan.qfgj.product.future.activity.FutureActivity;
import com.renvevan.qfgj.product.future.activity.FutureFeedbackDialog;
import com.renvevan.qfgj.product.future.activity.FutureInstructCommitActivity;
import com.renvevan.qfgj.product.future.activity.FutureInstructModifyActivity;
import com.renvevan.qfgj.product.future.activity.FutureSellConfirmActivity;
import com.renvevan.qfgj.product.future.activity.FutureSellMainActivity;
import com.renvevan.qfgj.product.future.activity.FutureSubscribeActivity;
import com.renvevan.qfgj.product.future.activity.TradeDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CipherUtil;

/** Index futures point-buy jobs, from FutureActivity against the stand-in server. */
public class FutureJobsTest extends AppTestBase {

	private static int seq = (int) (System.nanoTime() / 1000 % 10000);

	@After
	public void unpin() {
		server.setPrice(contract(), null);
	}

	@Test
	public void quoteChartsAndOrderBookOfThePoolContract() {
		Activity future = Robolectric.buildActivity(FutureActivity.class).setup().get();
		TextView price = (TextView) future.findViewById(R.id.future_curr_price);
		TextView sell1 = (TextView) future.findViewById(R.id.future_sell_price);
		List<CFutureKLineChart> klines = find(future.findViewById(R.id.stock_chart), CFutureKLineChart.class, new ArrayList<>());
		// klines.get(1) is the day K-line chart (the first holds the single-day bar)
		waitFor(() -> !price.getText().toString().startsWith("-") && !sell1.getText().toString().startsWith("-") && !klines.get(1).isEmpty());
		String shown = texts(future);
		assertTrue(shown, shown.contains("[期货" + contract().substring(2) + "] [" + contract() + "]") && shown.matches(".*\\[[+-]\\d+\\.\\d\\d%\\].*"));
		// the order book in full: its previous close is the price less the change
		future.findViewById(R.id.future_handicap_info).performClick();
		View book = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(String.format("%.2f", yClose(future)), ((TextView) book.findViewById(R.id.handicap_data2)).getText().toString());
	}

	@Test
	public void buyLongAtMarketIsHeldAndStaleSchemesAreDropped() throws Exception {
		login(newUser());
		// schemes cached on an earlier day (a stop loss the server no longer offers) are fetched anew
		Schemes2 old = new Gson().fromJson("{schemes:[{scheme_num:201,zs:-999,zy:3000,oper_type:1,amount:1,earnest:999}],"
				+ "save_time:'20200101-0900'}", Schemes2.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(old);
		App.userPrefs.setPref("future_scheme_v2", Base64.encodeToString(bytes.toByteArray(), 0));
		App.userPrefs.commit();
		Activity sub = toSubscribe(openFuture(), true);
		String form = texts(sub);
		assertTrue(form, form.contains("[看多]") && form.contains("[-1000.00]") && !form.contains("999"));
		// the user picks the second stop loss
		sub.findViewById(R.id.layout_loss).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView choices = (ListView) picker.findViewById(R.id.list);
		choices.performItemClick(null, 1, 1);
		picker.findViewById(R.id.commit_popup_window).performClick();
		assertTrue(texts(sub).contains("[-2000.00]"));
		sub.findViewById(R.id.subscribe_commit).performClick();
		Activity commit = next(sub);
		assertTrue(texts(commit).contains(contract()));
		commit.findViewById(R.id.instruct_commit).performClick();
		Activity feedback = feedback(commit, commit);
		assertTrue(texts(feedback).contains("[买入成功]"));
		Activity held = after(feedback, "止损2000");
		assertTrue(texts(held).contains("[1手]"));
	}

	@Test
	public void buyShortByTriggerChecksThePrice() {
		login(newUser());
		Activity future = openFuture();
		double p = pin(future);
		Activity commit = toCommit(future, false);
		counterPrice(commit);
		EditText trigger = triggerPage(commit);
		View box = commit.findViewById(R.id.agree_prompt_check);
		View submit = commit.findViewById(R.id.instruct_commit);
		box.performClick();
		submit.performClick();
		assertEquals("请签署协议", alert());
		box.performClick();
		pause();
		submit.performClick();
		assertEquals("请输入触发价", alert());
		trigger.setText(String.format("%.1f", p + 0.1));
		pause();
		submit.performClick();
		assertEquals("输入格式有误，需为0.2的倍数!", alert());
		trigger.setText(String.format("%.1f", p + 1000));
		pause();
		submit.performClick();
		assertTrue(alert().startsWith("触发价不在有效范围"));
		assertEquals("", trigger.getText().toString());
		String valid = String.format("%.1f", p + 10);
		trigger.setText(valid);
		pause();
		submit.performClick();
		Activity feedback = feedback(commit, commit);
		assertTrue(texts(feedback).contains("[触发指令已生效]"));
		Activity undeal = after(feedback, "触发价" + valid);
		assertTrue(texts(undeal).contains("[未成交]"));
	}

	@Test
	public void withoutTheQualificationTheSimulationOpens() {
		String mobile = newUser();
		server.setFuturesQualified(mobile, false);
		Activity sub = toSubscribe(openFuture(), true);
		sub.findViewById(R.id.subscribe_commit).performClick();
		advance(2000);
		Intent toLogin = shadowOf(sub).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		login(mobile);
		shadowOf(sub).receiveResult(toLogin, Activity.RESULT_OK, new Intent());
		Activity home = next(sub);
		assertEquals(ProductHome.class, home.getClass());
		assertEquals("N", App.userPrefs.getQualificationFutures());
		Activity simulation = next(home);
		assertEquals(WebActivity.class, simulation.getClass());
		assertEquals("期指模拟", simulation.getIntent().getStringExtra("title"));
	}

	@Test
	public void pendingBuyListsFromTheMenu() {
		String mobile = newUser();
		login(mobile);
		server.holdMarketBuys(mobile); // else the server fills it after 3 s, before the list may be loaded
		// a market buy just sent waits for its fill (its progress dialog, which asks for it, not yet up)
		Activity commit = toCommit(openFuture(), true);
		commit.findViewById(R.id.instruct_commit).performClick();
		waitFor(() -> shadowOf(commit).getNextStartedActivity() != null);
		Activity future = openFuture();
		future.findViewById(R.id.titleBar_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_menu_1).performClick();
		advance(100);
		waitFor(() -> texts(future).contains("[点买委托中]"));
		assertTrue(texts(future).contains("[未响应]"));
		// an order placed when the balance no longer covers it fails; the next one asks for a top-up
		Activity commit2 = toCommit(openFuture(), false);
		server.setCash(mobile, 0);
		commit2.findViewById(R.id.instruct_commit).performClick();
		Activity feedback = feedback(commit2, commit2);
		assertTrue(texts(feedback).contains("[买入失败]"));
		Activity failed = after(feedback, "资金不足");
		assertTrue(texts(failed).contains("[点买失败]"));
		Activity sub = toSubscribe(openFuture(), true);
		sub.findViewById(R.id.subscribe_commit).performClick();
		assertEquals("操盘宝余额不足,请先充值!", alert());
	}

	@Test
	public void aFailedBuyAsksNoMoreAndOnceClosedOpensNothing() throws Exception {
		String mobile = newUser();
		login(mobile);
		Activity commit = toCommit(openFuture(), false);
		server.setCash(mobile, 0);
		server.hold("/spif/buy_status"); // its answer comes once the close icon is up
		commit.findViewById(R.id.instruct_commit).performClick();
		failedBuyClosed(next(commit), "/spif/buy_status");
	}

	@Test
	public void changePendingBuyAndSellTriggers() {
		login(newUser());
		double p = pin(openFuture());
		Activity modify = modifyPendingBuy(p);
		assertEquals(FutureInstructModifyActivity.class, modify.getClass());
		counterPrice(modify);
		EditText trigger = (EditText) modify.findViewById(R.id.trigger_price_edit);
		View submit = modify.findViewById(R.id.instruct_commit);
		submit.performClick();
		assertEquals("请输入触发价", alert());
		trigger.setText(String.format("%.1f", p + 20.1));
		submit.performClick();
		assertEquals("输入格式有误，需为0.2的倍数!", alert());
		trigger.setText(String.format("%.1f", p - 1000));
		submit.performClick();
		assertTrue(alert().startsWith("触发价不在有效范围"));
		String changed = String.format("%.1f", p + 20.4);
		trigger.setText(changed);
		submit.performClick();
		assertEquals("买入触发价已修改为" + changed, alert());
		Activity list = next(modify);
		advance(100);
		waitFor(() -> texts(list).contains("触发价" + String.format("%.2f", p + 20.4)));

		// a held order's pending trigger sell
		Activity confirm = toSellConfirm(buy(true, null));
		waitForSet(confirm, "maxPrice"); // the range from its handicap reply
		triggerPage(confirm).setText(String.format("%.1f", p + 100));
		confirm.findViewById(R.id.sell_commit).performClick();
		Activity held = after(feedback(confirm), String.format("[%.2f]", p + 100));
		row(held, R.id.list).findViewById(R.id.sell_operation_btn).performClick();
		Activity sellMain = next(held);
		Button change = (Button) sellMain.findViewById(R.id.btn_sell);
		assertEquals("修改触发价", change.getText().toString());
		change.performClick();
		Activity modifySell = next(sellMain);
		counterPrice(modifySell);
		changed = String.format("%.1f", p + 150);
		((EditText) modifySell.findViewById(R.id.trigger_price_edit)).setText(changed);
		modifySell.findViewById(R.id.instruct_commit).performClick();
		assertEquals("卖出触发价已修改为" + changed, alert());
		assertEquals(FutureSellMainActivity.class.getName(), shadowOf(modifySell).getNextStartedActivity().getComponent().getClassName());
		Activity future = Robolectric.buildActivity(FutureActivity.class, new Intent().putExtra("which_fragment", R.id.tab_sell)).setup().get();
		advance(100);
		waitFor(() -> texts(future).contains(String.format("[%.2f]", p + 150)));
	}

	@Test
	public void aPastedTriggerKeepsTwoDecimals() {
		login(newUser());
		double p = pin(openFuture());
		Activity modify = modifyPendingBuy(p);
		EditText trigger = (EditText) modify.findViewById(R.id.trigger_price_edit);
		trigger.getText().insert(trigger.getSelectionStart(), String.format("%.4f", p + 20.4));
		assertEquals(String.format("%.2f", p + 20.4), trigger.getText().toString());
	}

	@Test
	public void sellAHeldOrderChecksTheTrigger() {
		login(newUser());
		Activity confirm = toSellConfirm(buy(false, null));
		String shown = texts(confirm);
		assertTrue(shown, shown.contains("[看空]") && shown.contains("[1手]"));
		EditText trigger = triggerPage(confirm);
		View submit = confirm.findViewById(R.id.sell_commit);
		submit.performClick();
		assertEquals("请输入触发价", alert());
		trigger.setText("99999");
		submit.performClick();
		assertTrue(alert().startsWith("触发价不在有效范围"));
		confirm.findViewById(R.id.snap_left).performClick();
		slid(confirm);
		submit.performClick();
		Activity feedback = feedback(confirm);
		assertTrue(texts(feedback).contains("[卖出成功]"));
		Activity sell = after(feedback, "点卖");
		waitFor(() -> sell.findViewById(R.id.list_empty_container).getVisibility() == View.VISIBLE);
	}

	@Test
	public void settlementsAndTradeDetails() {
		login(newUser());
		double p = pin(openFuture());
		buy(true, null);
		// the price falls past the stop loss (1000 at 10 a point): the order is closed
		server.setPrice(contract(), p - 120);
		Activity future = Robolectric.buildActivity(FutureActivity.class, new Intent().putExtra("which_fragment", R.id.tab_settlement)).setup().get();
		advance(100);
		waitFor(() -> texts(future).contains("[1手]"));
		String shown = texts(future);
		assertTrue(shown, shown.contains("[-1,200.00]") && shown.contains("[-1,000.00]"));
		row(future, R.id.sell_todo_list).performClick();
		Activity detail = next(future);
		assertEquals(TradeDetailActivity.class, detail.getClass());
		waitFor(() -> texts(detail).contains("止损平仓"));
		shown = texts(detail);
		DecimalFormat money = new DecimalFormat("###,##0.00");
		assertTrue(shown, shown.contains(money.format(p)) && shown.contains(money.format(p - 120)) && shown.contains("市价点买"));
	}

	// ------------------------------------------------------------------ the user's steps

	private static String newUser() {
		String mobile = "1361010" + String.format("%04d", seq++ % 10000);
		server.addUser(mobile, CipherUtil.encrypt("abc12345"), "fut" + mobile.substring(7));
		return mobile;
	}

	/** Logs in through LoginActivity, as showLoginActivity starts it. */
	private static void login(String mobile) {
		Intent intent = new Intent(App.getContext(), LoginActivity.class).putExtra("from_login", true);
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
		login.findViewById(R.id.rl_confirm).performClick();
		waitFor(() -> login.isFinishing() && App.userPrefs.getUserInfo() != null);
	}

	private static Activity openFuture() {
		Activity future = Robolectric.buildActivity(FutureActivity.class).setup().get();
		advance(3000);
		waitFor(() -> future.findViewById(R.id.btn_bullish).isEnabled());
		settle(); // the contract is asked for twice and names the title: a late reply would set it over another tab's
		return future;
	}

	/** The previous close the buy tab shows: its price less its change. */
	private static double yClose(Activity future) {
		TextView price = (TextView) future.findViewById(R.id.future_curr_price);
		waitFor(() -> !price.getText().toString().startsWith("-"));
		String delta = ((TextView) future.findViewById(R.id.future_price_gain_lose)).getText().toString();
		return Double.parseDouble(price.getText().toString()) - Double.parseDouble(delta.replace("+", ""));
	}

	/** Holds the contract's price at its previous close, so trigger prices near it are in range and not met. */
	private static double pin(Activity future) {
		double p = Math.round(yClose(future) * 5) / 5.0;
		server.setPrice(contract(), p);
		return p;
	}

	private static Activity toSubscribe(Activity future, boolean bullish) {
		waitForAgreements(future, "agreements");
		future.findViewById(bullish ? R.id.btn_bullish : R.id.btn_bearish).performClick();
		Activity sub = next(future);
		assertEquals(FutureSubscribeActivity.class, sub.getClass());
		if (sub.findViewById(R.id.agreement_confirm_btn) != null) {
			sub.findViewById(R.id.agreement_confirm_btn).performClick();
			waitFor(() -> sub.findViewById(R.id.subscribe_commit) != null);
		}
		return sub;
	}

	/** From the buy tab through the schemes (signing the agreement on the way) to the order confirmation. */
	private static Activity toCommit(Activity future, boolean bullish) {
		Activity sub = toSubscribe(future, bullish);
		sub.findViewById(R.id.subscribe_commit).performClick();
		Activity commit = next(sub);
		assertEquals(FutureInstructCommitActivity.class, commit.getClass());
		return commit;
	}

	/** A market (trigger null) or trigger buy of 1 lot; returns the list the app lands on. */
	private static Activity buy(boolean bullish, String trigger) {
		Activity commit = toCommit(openFuture(), bullish);
		if (trigger != null) {
			counterPrice(commit);
			triggerPage(commit).setText(trigger);
		}
		commit.findViewById(R.id.instruct_commit).performClick();
		return after(feedback(commit, commit), trigger == null ? "止损" : "触发价" + trigger);
	}

	/** A bullish trigger buy 10 above the pinned price p, then its modify button on the pending list. */
	private static Activity modifyPendingBuy(double p) {
		Activity undeal = buy(true, String.format("%.1f", p + 10));
		row(undeal, R.id.list).findViewById(R.id.operation_btn).performClick();
		return next(undeal);
	}

	/** Waits for the order book's counter price, which the trigger range is taken from. */
	private static void counterPrice(Activity a) {
		TextView counter = (TextView) a.findViewById(R.id.row_05).findViewById(R.id.item_content);
		advance(3000);
		waitFor(() -> !counter.getText().toString().startsWith("-"));
	}

	/** From the held list through the sell button of its first row to the sell confirmation. */
	private static Activity toSellConfirm(Activity held) {
		row(held, R.id.list).findViewById(R.id.sell_operation_btn).performClick();
		Activity sellMain = next(held);
		assertEquals(FutureSellMainActivity.class, sellMain.getClass());
		waitFor(() -> sellMain.findViewById(R.id.btn_sell).isEnabled());
		sellMain.findViewById(R.id.btn_sell).performClick();
		Activity confirm = next(sellMain);
		assertEquals(FutureSellConfirmActivity.class, confirm.getClass());
		return confirm;
	}

	/** The frames drawn while a PageViewContainer's page slides in, up to the last. */
	private static void slid(Activity a) {
		advance(1000);
		a.findViewById(R.id.page_view).computeScroll();
		a.findViewById(R.id.page_view).computeScroll();
	}

	/** The trigger-price page of a PageViewContainer. */
	private static EditText triggerPage(Activity a) {
		a.findViewById(R.id.snap_right).performClick();
		slid(a);
		return (EditText) a.findViewById(R.id.buy_price_edit);
	}

	/** Waits for the order's progress dialog to end; as the host would, the screens it clears are finished. */
	private static Activity feedback(Activity from, Activity... cleared) {
		Activity feedback = next(from);
		assertEquals(FutureFeedbackDialog.class, feedback.getClass());
		TextView result = (TextView) feedback.findViewById(R.id.feedback_final_result);
		waitFor(() -> result.getVisibility() == View.VISIBLE && !result.getText().toString().contains("..."));
		for (Activity a : cleared) {
			a.finish();
		}
		return feedback;
	}

	/** The screen the progress dialog goes back to, 3 s after the result, with its list loaded. */
	private static Activity after(Activity feedback, String shows) {
		advance(3000);
		Activity to = next(feedback);
		advance(100);
		waitFor(() -> texts(to).contains(shows));
		shadowOf(to).clearNextStartedActivities(); // the app guide the undealt list shows once
		return to;
	}

	/** The first order row of the list a screen shows. */
	private static View row(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag(R.id.key_1) != null || list.getChildAt(i).getTag() != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row");
	}

	/** The user takes the two seconds the app wants between two submits. */
	private static void pause() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The message of the alert shown, which the user then confirms. */
	private static String alert() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		String text = ((TextView) d.findViewById(R.id.message)).getText().toString();
		d.findViewById(R.id.button1).performClick();
		return text;
	}

	private static <T extends View> List<T> find(View v, Class<T> cls, List<T> found) {
		if (cls.isInstance(v)) {
			found.add(cls.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), cls, found);
		}
		return found;
	}

	private static String contract() {
		SimpleDateFormat f = new SimpleDateFormat("yyMM");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return "IF" + f.format(new Date());
	}
}
