package com.renvevan.qfgj.product.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CipherUtil;

/** Index futures point-buy jobs, from FutureActivity against the stand-in server. */
public class FutureJobsTest extends AppTestBase {

	private static int seq;

	private static String newUser() {
		String mobile = "1361010" + String.format("%04d", (System.nanoTime() / 1000 + seq++) % 10000);
		server.addUser(mobile, CipherUtil.encrypt("abc12345"), "fut" + mobile.substring(7));
		return mobile;
	}

	/** Logs in through LoginActivity, as showLoginActivity starts it. */
	private static Activity login(String mobile) {
		Intent intent = new Intent(App.getContext(), LoginActivity.class).putExtra("from_login", true);
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
		login.findViewById(R.id.rl_confirm).performClick();
		waitFor(() -> login.isFinishing() && App.isLogin());
		return login;
	}

	private static Activity openFuture() {
		Activity future = Robolectric.buildActivity(FutureActivity.class).setup().get();
		advance(3000);
		waitFor(() -> future.findViewById(R.id.btn_bullish).isEnabled());
		return future;
	}

	private static Activity toSubscribe(Activity future, boolean bullish) {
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

	/** The trigger-price page of a PageViewContainer, shown once the page has slid in (the frames drawn on the way). */
	private static EditText triggerPage(Activity a) {
		a.findViewById(R.id.snap_right).performClick();
		advance(1000);
		a.findViewById(R.id.page_view).computeScroll();
		a.findViewById(R.id.page_view).computeScroll();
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

	/** A market (trigger null) or trigger buy of 1 lot; returns the screen the app lands on. */
	private static Activity buy(boolean bullish, String trigger) {
		Activity commit = toCommit(openFuture(), bullish);
		if (trigger != null) {
			triggerPage(commit).setText(trigger);
		}
		commit.findViewById(R.id.instruct_commit).performClick();
		return after(feedback(commit, commit), trigger == null ? "止损" : "触发价" + trigger);
	}

	/** The first row's view of the list a screen shows. */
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

	private static String alert() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		String text = ((TextView) d.findViewById(R.id.message)).getText().toString();
		d.findViewById(R.id.button1).performClick();
		return text;
	}

	/** The views of a class under v. */
	private static <T extends View> java.util.List<T> find(View v, Class<T> cls, java.util.List<T> found) {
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

	@Test
	public void quoteChartsAndOrderBookOfThePoolContract() {
		Activity future = Robolectric.buildActivity(FutureActivity.class).setup().get();
		TextView price = (TextView) future.findViewById(R.id.future_curr_price);
		TextView sell1 = (TextView) future.findViewById(R.id.future_sell_price);
		java.util.List<CFutureKLineChart> klines = find(future.findViewById(R.id.stock_chart), CFutureKLineChart.class, new java.util.ArrayList<>());
		// the day K-line chart (the other one holds the single-day bar)
		waitFor(() -> !price.getText().toString().startsWith("-") && !sell1.getText().toString().startsWith("-") && !klines.get(1).isEmpty());
		String shown = texts(future);
		assertTrue(shown, shown.contains("[" + contract() + "]"));
		assertTrue(shown, shown.matches(".*\\[[+-]\\d+\\.\\d\\d%\\].*"));
	}

	@Test
	public void buyLongAtMarketIsHeldAndStaleSchemesAreDropped() throws Exception {
		login(newUser());
		// schemes cached on an earlier day (a stop loss the server no longer offers) are fetched anew
		com.renvevan.qfgj.comm.Schemes2 old = new com.google.gson.Gson().fromJson("{schemes:[{scheme_num:201,zs:-999,zy:3000,oper_type:1,"
				+ "amount:1,earnest:999}],save_time:'20200101-0900'}", com.renvevan.qfgj.comm.Schemes2.class);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new java.io.ObjectOutputStream(bytes).writeObject(old);
		App.userPrefs.setPref("future_scheme_v2", android.util.Base64.encodeToString(bytes.toByteArray(), 0));
		App.userPrefs.commit();
		Activity sub = toSubscribe(openFuture(), true);
		String form = texts(sub);
		assertTrue(form, form.contains("[看多]") && form.contains("[-1000.00]") && !form.contains("999"));
		sub.findViewById(R.id.subscribe_commit).performClick();
		Activity commit = next(sub);
		assertTrue(texts(commit).contains("[" + contract() + "]") || texts(commit).contains(contract()));
		commit.findViewById(R.id.instruct_commit).performClick();
		Activity feedback = feedback(commit, commit);
		assertTrue(texts(feedback).contains("[买入成功]"));
		Activity held = after(feedback, "止损1000");
		assertTrue(texts(held).contains("[1手]"));
	}

	@Test
	public void buyShortByTriggerChecksThePrice() {
		login(newUser());
		Activity commit = toCommit(openFuture(), false);
		TextView counter = (TextView) commit.findViewById(R.id.row_05).findViewById(R.id.item_content);
		advance(3000);
		waitFor(() -> !counter.getText().toString().startsWith("-"));
		double price = Math.round(Double.parseDouble(counter.getText().toString()) * 5) / 5.0;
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
		trigger.setText(String.format("%.1f", price + 0.1));
		pause();
		submit.performClick();
		assertEquals("输入格式有误，需为0.2的倍数!", alert());
		trigger.setText(String.format("%.1f", price * 1.2));
		pause();
		submit.performClick();
		assertTrue(alert().startsWith("触发价不在有效范围"));
		assertEquals("", trigger.getText().toString());
		String valid = String.format("%.1f", price + 10);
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
		// an order placed when the balance no longer covers it fails
		Activity commit2 = toCommit(openFuture(), false);
		server.setCash(mobile, 0);
		commit2.findViewById(R.id.instruct_commit).performClick();
		Activity feedback = feedback(commit2, commit2);
		assertTrue(texts(feedback).contains("[买入失败]"));
		Activity failed = after(feedback, "资金不足");
		assertTrue(texts(failed).contains("[点买失败]"));
	}

	@Test
	public void changePendingBuyAndSellTriggers() {
		server.setPrice(contract(), 4000.0);
		login(newUser());
		Activity undeal = buy(true, "4010.0");
		row(undeal, R.id.list).findViewById(R.id.operation_btn).performClick();
		Activity modify = next(undeal);
		assertEquals(FutureInstructModifyActivity.class, modify.getClass());
		TextView last = (TextView) modify.findViewById(R.id.row_05).findViewById(R.id.item_content);
		advance(3000);
		waitFor(() -> !last.getText().toString().startsWith("-"));
		EditText trigger = (EditText) modify.findViewById(R.id.trigger_price_edit);
		View submit = modify.findViewById(R.id.instruct_commit);
		submit.performClick();
		assertEquals("请输入触发价", alert());
		trigger.setText("4020.3");
		submit.performClick();
		assertEquals("输入格式有误，需为0.2的倍数!", alert());
		trigger.setText("1000");
		submit.performClick();
		assertTrue(alert().startsWith("触发价不在有效范围"));
		trigger.setText("4020.4");
		submit.performClick();
		assertEquals("买入触发价已修改为4020.4", alert());
		Activity list = next(modify);
		advance(100);
		waitFor(() -> texts(list).contains("触发价4020.40"));

		// a held order's pending trigger sell
		Activity held = toSellConfirm(buy(true, null));
		triggerPage(held).setText("4100");
		held.findViewById(R.id.sell_commit).performClick();
		held = after(feedback(held), "4100.00");
		row(held, R.id.list).findViewById(R.id.sell_operation_btn).performClick();
		Activity sellMain = next(held);
		Button change = (Button) sellMain.findViewById(R.id.btn_sell);
		assertEquals("修改触发价", change.getText().toString());
		change.performClick();
		Activity modifySell = next(sellMain);
		advance(3000);
		((EditText) modifySell.findViewById(R.id.trigger_price_edit)).setText("4150.0");
		modifySell.findViewById(R.id.instruct_commit).performClick();
		assertEquals("卖出触发价已修改为4150.0", alert());
		assertEquals(FutureSellMainActivity.class.getName(), shadowOf(modifySell).getNextStartedActivity().getComponent().getClassName());
		Activity future = Robolectric.buildActivity(FutureActivity.class, new Intent().putExtra("which_fragment", R.id.tab_sell)).setup().get();
		advance(100);
		waitFor(() -> texts(future).contains("[4150.00]"));
		server.setPrice(contract(), null);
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
		advance(1000);
		confirm.findViewById(R.id.page_view).computeScroll();
		confirm.findViewById(R.id.page_view).computeScroll();
		submit.performClick();
		Activity feedback = feedback(confirm);
		assertTrue(texts(feedback).contains("[卖出成功]"));
		Activity sell = after(feedback, "点卖");
		waitFor(() -> sell.findViewById(R.id.list_empty_container).getVisibility() == View.VISIBLE);
	}

	@Test
	public void settlementsAndTradeDetails() {
		server.setPrice(contract(), 4000.0);
		login(newUser());
		buy(true, null);
		// the price falls past the stop loss (1000 at 10 per point): the order is closed
		server.setPrice(contract(), 3880.0);
		Activity future = Robolectric.buildActivity(FutureActivity.class, new Intent().putExtra("which_fragment", R.id.tab_settlement)).setup().get();
		server.setPrice(contract(), null);
		advance(100);
		waitFor(() -> texts(future).contains("[1手]"));
		String shown = texts(future);
		assertTrue(shown, shown.contains("[-1,200.00]") && shown.contains("[-1,000.00]"));
		row(future, R.id.sell_todo_list).performClick();
		Activity detail = next(future);
		assertEquals(TradeDetailActivity.class, detail.getClass());
		waitFor(() -> texts(detail).contains("止损平仓"));
		shown = texts(detail);
		assertTrue(shown, shown.contains("4,000.00") && shown.contains("3,880.00") && shown.contains("市价点买"));
	}
}
