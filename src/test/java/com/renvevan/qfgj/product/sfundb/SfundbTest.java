package com.renvevan.qfgj.product.sfundb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.instruction.LoadingUPdateActivity;
import com.renvevan.qfgj.product.comm.activity.DeferAgreeActivity;
import com.renvevan.qfgj.product.sfundb.activity.DeferConfirmActivity;
import com.renvevan.qfgj.product.sfundb.activity.FeedbackDialog;
import com.renvevan.qfgj.product.sfundb.activity.InstructCommitActivity;
import com.renvevan.qfgj.product.sfundb.activity.InstructModifyActivity;
import com.renvevan.qfgj.product.sfundb.activity.SellConfirmActivity;
import com.renvevan.qfgj.product.sfundb.activity.SellMainOtherActivity;
import com.renvevan.qfgj.product.sfundb.activity.SfundbActivity;
import com.renvevan.qfgj.product.sfundb.activity.SubscribeConfirmActivity;
import com.renvevan.qfgj.product.sfundb.activity.TradeDetailActivity;
import com.renvevan.qfgj.product.sfundb.assist.ChooseSfundbActivity;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.customview.CCheckBox;
import com.renvevan.qfgj.customview.CRadioGroup;
import com.renvevan.qfgj.login.LoginActivity;
import com.renvevan.qfgj.product.ui.chart.HandicapChartOther;
import com.renvevan.qfgj.product.ui.chart.MACandleStickChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CipherUtil;

/** Graded fund B point-buy trading, from the fund chooser and SfundbActivity. */
public class SfundbTest extends AppTestBase {

	@Test
	public void chooseFund() {
		Activity home = Robolectric.buildActivity(ProductHome.class).setup().get();
		// the row shows once the server's product list has come
		waitFor(() -> home.findViewById(R.id.rl_stf) != null);
		home.findViewById(R.id.rl_stf).performClick();
		final Activity choose = next(home);
		assertEquals(ChooseSfundbActivity.class, choose.getClass());
		waitFor(() -> texts(choose).contains("[分级B] [银华锐进 150019] [申万进取 150023] [创业板B 150153] [证券B 150172]"));
		// pull to refresh asks the server again and shows the fresh list
		ExpandableListView groups = (ExpandableListView) choose.findViewById(R.id.sfundb_expandablelist);
		Object before = groups.getExpandableListAdapter();
		pull(groups);
		waitFor(() -> groups.getExpandableListAdapter() != before && texts(choose).contains("[证券B 150172]"));
		// local search: several hits list them; a fund that can't be bought is shown but can't be chosen
		((EditText) choose.findViewById(R.id.search)).setText("B");
		advance(600);
		ListView hits = (ListView) choose.findViewById(R.id.sfundb_list);
		assertEquals(View.VISIBLE, hits.getVisibility());
		assertTrue(texts(choose), texts(choose).contains("[创业板B] [150153] [证券B] [150172]"));
		assertEquals(View.VISIBLE, hits.getChildAt(3).findViewById(R.id.no_buy).getVisibility());
		hits.getChildAt(3).performClick();
		assertFalse(choose.isFinishing());
		// no hit shows the empty note
		((EditText) choose.findViewById(R.id.search)).setText("XYZ");
		advance(600);
		assertEquals(View.VISIBLE, choose.findViewById(R.id.textrelativelayout).getVisibility());
		// one hit shows it with its similar funds; choosing it opens the fund's buy page
		((EditText) choose.findViewById(R.id.search)).setText("锐进");
		advance(600);
		assertTrue(texts(choose), texts(choose).contains("[银华锐进 150019] [近似品种] [申万进取 150023]"));
		ExpandableListView similar = (ExpandableListView) choose.findViewById(R.id.sfundb_search_expandablelist);
		similar.getChildAt(1).performClick();
		final Activity buy = next(choose);
		assertEquals(SfundbActivity.class, buy.getClass());
		waitFor(() -> texts(buy).contains("银华锐进") && !((TextView) buy.findViewById(R.id.stock_curr_price)).getText().toString().equals("--"));
		// the buy page's choose button picks another fund for the page
		buy.findViewById(R.id.choose_stock).performClick();
		Intent pick = nextForResult(buy);
		final Activity choose2 = start(pick);
		((EditText) choose2.findViewById(R.id.search)).setText("进取");
		advance(600);
		((ExpandableListView) choose2.findViewById(R.id.sfundb_search_expandablelist)).getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(choose2).getResultCode());
		shadowOf(buy).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose2).getResultIntent());
		waitFor(() -> texts(buy).contains("申万进取") && !texts(buy).contains("银华锐进"));
	}

	@Test
	public void quoteChartsAndBuyChecks() {
		final Activity buy = open(fund("150153", "创业板B", "富国创业板指数分级B"));
		final float yClose = steady(buy, "150153");
		Button next = (Button) buy.findViewById(R.id.next_step);
		assertTrue(next.isEnabled());
		assertEquals("点买", next.getText().toString());
		// the order book and the K line
		buy.findViewById(R.id.menu_chart_handicap).performClick();
		final ViewGroup charts = (ViewGroup) buy.findViewById(R.id.chart_container);
		waitFor(() -> chart(charts, HandicapChartOther.class) != null
				&& ((HandicapChartOther) chart(charts, HandicapChartOther.class)).getHandicapData() != null);
		buy.findViewById(R.id.menu_chart_k).performClick();
		waitFor(() -> chart(charts, MACandleStickChart.class) != null
				&& ((MACandleStickChart) chart(charts, MACandleStickChart.class)).getStickData() != null
				&& ((MACandleStickChart) chart(charts, MACandleStickChart.class)).getStickData().size() > 100);
		// tapping the name shows the fund's full name
		buy.findViewById(R.id.stock_name).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("富国创业板指数分级B"));
		// a move of 8% or more stops buying for now
		server.setPrice("150153", yClose * 1.09);
		waitFor(() -> !next.isEnabled() && next.getText().toString().equals("暂停配资"));
		server.setPrice("150153", null);
		// a fund on the disallow list, and one not on the allow list, can't be bought today
		for (SfundbInfo f : new SfundbInfo[] { fund("150172", "证券B", ""), fund("150999", "测试B", "") }) {
			final Button b = (Button) open(f).findViewById(R.id.next_step);
			waitFor(() -> !b.isEnabled() && b.getText().toString().equals("今日禁止配资"));
		}
	}

	@Test
	public void buyScheme() {
		String phone = login();
		// the 20,000 fund: its stop losses, fee and bond as shown
		Activity subscribe = subscribe("150019", "T+1", 1);
		Adapter losses = ((GridView) subscribe.findViewById(R.id.position_limitD_container)).getAdapter();
		assertEquals("-5%", losses.getItem(0));
		assertEquals("-8%", losses.getItem(1));
		assertTrue(texts(subscribe), texts(subscribe).contains("[46.00元] [1,000.00元]"));
		subscribe.findViewById(R.id.subscribe_commit).performClick();
		final Activity instruct = next(subscribe, InstructCommitActivity.class);
		waitFor(() -> texts(instruct).matches(".*\\[最新价\\] \\[[0-9.]+\\].*"));
		assertTrue(texts(instruct), texts(instruct).contains("[投资标的] [银华锐进	150019] [买入资金] [20,000.00] [买入数量]"));
		// the commit checks: agreement ticked, trigger price given and within yesterday's close +-8%
		CCheckBox agree = (CCheckBox) instruct.findViewById(R.id.agree_prompt_check);
		agree.setChecked(false);
		instruct.findViewById(R.id.instruct_commit).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("请签署协议"));
		agree.setChecked(true);
		snap(instruct, R.id.snap_right);
		instruct.findViewById(R.id.instruct_commit).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("请输入触发价"));
		EditText trigger = (EditText) instruct.findViewById(R.id.buy_price_edit);
		trigger.setText("9.99");
		instruct.findViewById(R.id.instruct_commit).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("触发价不在有效范围"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("", trigger.getText().toString());
		// at the market price
		snap(instruct, R.id.snap_left);
		instruct.findViewById(R.id.instruct_commit).performClick();
		final Activity feedback = next(instruct, FeedbackDialog.class);
		waitFor(() -> texts(feedback).contains("[买入成功]"));
		advance(3000);
		final Activity held = next(feedback, SfundbActivity.class);
		waitFor(() -> texts(held).matches(".*\\[银华锐进\\] \\[卖出\\] \\[\\d+份\\] \\[20000.00\\].*"));
		// the order holds what was shown: bond, fee, and a stop loss of 5% of the fund
		assertArrayEquals(new double[] { 1000, 46, -1000 }, server.lastOrder(phone), 0.001);
	}

	@Test
	public void pendingBuys() {
		login();
		// a trigger price buy waits among the not-dealt buys
		final SfundbActivity undeal = (SfundbActivity) order("150023", "T+1", 0.97f);
		waitFor(() -> texts(undeal).contains("[申万进取]") && texts(undeal).contains("[触发价"));
		assertTrue(texts(undeal), texts(undeal).contains("[未成交]"));
		// the other buy lists: no response yet, failed
		undeal.onSpinnerSelect(R.id.tab_buy_unresponse);
		waitFor(() -> texts(undeal).contains("[未响应]") && !texts(undeal).contains("[申万进取]"));
		undeal.onSpinnerSelect(R.id.tab_buy_fail);
		waitFor(() -> texts(undeal).contains("[点买失败]") && !texts(undeal).contains("[申万进取]"));
	}

	@Test
	public void aFailedBuyAsksNoMoreAndOnceClosedOpensNothing() throws Exception {
		String phone = login();
		Activity instruct = instruct("150019", "T+1");
		server.setCash(phone, 0);
		server.hold("/stf/buy_status"); // its answer comes once the close icon is up
		instruct.findViewById(R.id.instruct_commit).performClick();
		failedBuyClosed(next(instruct, FeedbackDialog.class), "/stf/buy_status");
	}

	@Test
	public void changeBuyTrigger() {
		login();
		final Activity undeal = order("150023", "T+1", 0.97f);
		waitFor(() -> texts(undeal).contains("[申万进取]"));
		final Activity modify = next(undeal.findViewById(R.id.operation_btn), undeal, InstructModifyActivity.class);
		waitFor(() -> !texts(modify).contains("[当前价] [--]"));
		EditText price = (EditText) modify.findViewById(R.id.trigger_price_edit);
		modify.findViewById(R.id.instruct_commit).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("请输入触发价"));
		price.setText("9.99");
		modify.findViewById(R.id.instruct_commit).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("触发价不在有效范围"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("", price.getText().toString());
		// a new trigger price
		String cur = ((TextView) undeal.findViewById(R.id.buy_new_price)).getText().toString();
		String p = String.format("%.2f", Float.parseFloat(cur) * 0.96f);
		price.setText(p);
		modify.findViewById(R.id.instruct_commit).performClick();
		waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("买入触发价已修改为" + p));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		final Activity list = next(modify, SfundbActivity.class);
		waitFor(() -> texts(list).contains("[触发价" + p + "]"));
		// or at the market price
		final Activity modify2 = next(list.findViewById(R.id.operation_btn), list, InstructModifyActivity.class);
		((CRadioGroup) modify2.findViewById(R.id.instruct_modify_radio_group)).check(R.id.style_market_price);
		modify2.findViewById(R.id.instruct_commit).performClick();
		final Activity feedback = next(modify2, FeedbackDialog.class);
		waitFor(() -> texts(feedback).contains("买入成功"));
		advance(3000);
		final Activity held = next(feedback, SfundbActivity.class);
		waitFor(() -> texts(held).contains("[申万进取] [卖出]"));
	}

	@Test
	public void sellHeldFund() {
		login();
		final Activity held = order("150019", "T+1", 0);
		waitFor(() -> texts(held).contains("[银华锐进] [卖出]"));
		final Activity other = next(held.findViewById(R.id.sell_operation_btn), held, SellMainOtherActivity.class);
		waitFor(() -> texts(other).contains("[银华锐进] [sz150019]") && !texts(other).contains("[--]"));
		assertEquals(View.GONE, other.findViewById(R.id.btn_defer).getVisibility());
		final Activity confirm = next(other.findViewById(R.id.btn_sell), other, SellConfirmActivity.class);
		waitFor(() -> !texts(confirm).contains("[当前价] [--]"));
		waitForSet(confirm, "priceMax");
		// a trigger price must be given and lie between the day's limits
		snap(confirm, R.id.snap_right);
		confirm.findViewById(R.id.sell_commit).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("请输入触发价"));
		EditText trigger = (EditText) confirm.findViewById(R.id.buy_price_edit);
		trigger.setText("9.99");
		confirm.findViewById(R.id.sell_commit).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("触发价不在有效范围"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		String cur = texts(confirm).replaceAll(".*\\[当前价\\] \\[([0-9.]+)\\].*", "$1");
		trigger.setText(String.format("%.3f", Float.parseFloat(cur) * 1.03f));
		confirm.findViewById(R.id.sell_commit).performClick();
		final Activity feedback = next(confirm, FeedbackDialog.class);
		waitFor(() -> texts(feedback).contains("[触发卖出] [触发指令已生效]"));
		advance(3000);
		final Activity pending = next(feedback, SfundbActivity.class);
		// the pending sell stays among the held funds with its trigger price
		final String price = trigger.getText().toString();
		waitFor(() -> texts(pending).contains("[银华锐进]") && texts(pending).contains("[" + price.substring(0, price.length() - 1)));
		// the pending sells list, where a failed change leads
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SfundbActivity.class);
		intent.putExtra("which_fragment", R.id.tab_sell_undeal);
		final Activity undeal = start(intent);
		waitFor(() -> texts(undeal).contains("[未成交]") && texts(undeal).contains("[银华锐进]") && texts(undeal).contains("[触发卖出]"));
		// its trigger can be changed there, which leads to the fund's sell screen
		final Activity modify0 = next(undeal.findViewById(R.id.operation_btn), undeal, InstructModifyActivity.class);
		waitFor(() -> !texts(modify0).contains("[当前价] [--]"));
		((EditText) modify0.findViewById(R.id.trigger_price_edit)).setText(String.format("%.3f", Float.parseFloat(cur) * 1.02f));
		modify0.findViewById(R.id.instruct_commit).performClick();
		waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("卖出触发价已修改为"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		final Activity sell = next(modify0, SellMainOtherActivity.class);
		waitFor(() -> texts(sell).contains("[银华锐进] [150019]"));
		// or it can be sold at the market price at once
		final Activity other2 = next(pending.findViewById(R.id.sell_operation_btn), pending, SellMainOtherActivity.class);
		Button modifyButton = (Button) other2.findViewById(R.id.btn_sell);
		assertEquals("修改触发价", modifyButton.getText().toString());
		final Activity modify = next(modifyButton, other2, InstructModifyActivity.class);
		waitFor(() -> !texts(modify).contains("[当前价] [--]"));
		((CRadioGroup) modify.findViewById(R.id.instruct_modify_radio_group)).check(R.id.style_market_price);
		modify.findViewById(R.id.instruct_commit).performClick();
		final Activity feedback2 = next(modify, FeedbackDialog.class);
		waitFor(() -> texts(feedback2).contains("[卖出成功]"));
		advance(3000);
		final Activity none = next(feedback2, SfundbActivity.class);
		waitFor(() -> texts(none).contains("[配资点卖]") && !texts(none).contains("[银华锐进]"));
	}

	@Test
	public void deferHeldFund() {
		login();
		final Activity held = order("150023", "T+1|D", 0);
		waitFor(() -> texts(held).contains("[申万进取] [卖出]"));
		final Activity other = next(held.findViewById(R.id.sell_operation_btn), held, SellMainOtherActivity.class);
		assertEquals(View.VISIBLE, other.findViewById(R.id.btn_defer).getVisibility());
		final Activity defer = next(other.findViewById(R.id.btn_defer), other, DeferConfirmActivity.class);
		// the defer service agreement is signed on the first deferral
		final Activity agree = next(defer.findViewById(R.id.defer_apply), defer, DeferAgreeActivity.class);
		agree.findViewById(R.id.agreement_confirm_btn).performClick();
		waitFor(() -> agree.isFinishing());
		defer.findViewById(R.id.defer_apply).performClick();
		final Activity feedback = next(defer, FeedbackDialog.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("递延成功"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		final Activity list = next(feedback, SfundbActivity.class);
		waitFor(() -> texts(list).contains("[申万进取]"));
		// deferred once today: the button says so and can't be used again
		final Activity other2 = next(list.findViewById(R.id.sell_operation_btn), list, SellMainOtherActivity.class);
		assertFalse(other2.findViewById(R.id.btn_defer).isEnabled());
	}

	@Test
	public void settlementAndDetails() {
		login();
		final Activity held = order("150153", "T+1", 0);
		waitFor(() -> texts(held).contains("[创业板B] [卖出]"));
		// sold at the market price
		final Activity other = next(held.findViewById(R.id.sell_operation_btn), held, SellMainOtherActivity.class);
		final Activity confirm = next(other.findViewById(R.id.btn_sell), other, SellConfirmActivity.class);
		waitFor(() -> !texts(confirm).contains("[当前价] [--]"));
		confirm.findViewById(R.id.sell_commit).performClick();
		final Activity feedback = next(confirm, FeedbackDialog.class);
		waitFor(() -> texts(feedback).contains("[即时卖出]") && texts(feedback).contains("[卖出成功]"));
		advance(3000);
		final SfundbActivity list = (SfundbActivity) next(feedback, SfundbActivity.class);
		waitFor(() -> texts(list).contains("[配资点卖]") && !texts(list).contains("[创业板B]"));
		// the settlement tab lists it; its row opens the trade details
		list.onTabClick(R.id.tab_settlement);
		waitFor(() -> texts(list).contains("[创业板B]"));
		ListView rows = (ListView) list.findViewById(R.id.sell_todo_list);
		final Activity detail = next(rows.getChildAt(rows.getHeaderViewsCount()), list, TradeDetailActivity.class);
		waitFor(() -> texts(detail).contains("[创业板B(150153)] ["));
		assertTrue(texts(detail), texts(detail).matches(".*\\[SF\\d+\\] \\[基金用户\\(ID:\\d+\\)\\].*\\[市价点买\\].*\\[市价点卖\\].*"));
	}

	/** Taps a view and brings up the screen of the given class it starts. */
	private static Activity next(View tap, Activity from, Class<?> cls) {
		tap.performClick();
		return next(from, cls);
	}

	/** Brings up the next started screen of the given class (the other screens it started are passed over). */
	private static Activity next(Activity from, Class<?> cls) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
				found[0] = i.getComponent().getClassName().equals(cls.getName()) ? i : null;
			}
			return found[0] != null;
		});
		return start(found[0]);
	}

	/** Buys a fund at the market (trigger 0) or at a trigger price (a share of the current price) and returns the list the app then shows. */
	private static Activity order(String code, String type, float trigger) {
		Activity instruct = instruct(code, type);
		if (trigger > 0) {
			snap(instruct, R.id.snap_right);
			String cur = texts(instruct).replaceAll(".*\\[最新价\\] \\[([0-9.]+)\\].*", "$1");
			((EditText) instruct.findViewById(R.id.buy_price_edit)).setText(String.format("%.3f", Float.parseFloat(cur) * trigger));
		}
		instruct.findViewById(R.id.instruct_commit).performClick();
		final Activity feedback = next(instruct, FeedbackDialog.class);
		waitFor(() -> texts(feedback).contains(trigger > 0 ? "[触发指令已生效]" : "[买入成功]"));
		advance(3000);
		Activity list = next(feedback, SfundbActivity.class);
		if (trigger > 0) {
			// the first visit from the feedback brings up the guide over the list
			next(list, LoadingUPdateActivity.class);
		}
		return list;
	}

	/** From the fund's buy page through the options (hold type given) to the order confirmation. */
	private static Activity instruct(String code, String type) {
		Activity subscribe = subscribe(code, type, 0);
		subscribe.findViewById(R.id.subscribe_commit).performClick();
		final Activity instruct = next(subscribe, InstructCommitActivity.class);
		// the trigger range rests on the quote: wait until the price row is filled
		waitFor(() -> texts(instruct).matches(".*\\[最新价\\] \\[[0-9.]+\\].*"));
		return instruct;
	}

	/** The buy options of the fund with the fund (by its place in the table) and hold type picked. */
	private static Activity subscribe(String code, String type, int fund) {
		final Activity buy = open(fund(code, code.equals("150019") ? "银华锐进" : code.equals("150023") ? "申万进取" : "创业板B", ""));
		steady(buy, code);
		waitForAgreements(buy, "unsignAgreements");
		buy.findViewById(R.id.next_step).performClick();
		final Activity subscribe = next(buy, SubscribeConfirmActivity.class);
		if (subscribe.findViewById(R.id.agreement_confirm_btn) != null) {
			// the fund B agreement is signed first
			subscribe.findViewById(R.id.agreement_confirm_btn).performClick();
		}
		waitFor(() -> subscribe.findViewById(R.id.subscribe_commit) != null && subscribe.findViewById(R.id.subscribe_commit).isEnabled());
		// the user picks the fund, then the hold type
		((ViewGroup) subscribe.findViewById(R.id.position_fund_table)).getChildAt(fund).performClick();
		advance(100);
		ViewGroup types = (ViewGroup) subscribe.findViewById(R.id.position_limit_container);
		for (int i = 0; i < types.getChildCount(); i++) {
			if (((TextView) types.getChildAt(i)).getText().toString().equals(type)) {
				types.getChildAt(i).performClick();
			}
		}
		return subscribe;
	}

	/** Taps an arrow of the market / trigger price pages and lets the page slide over. */
	private static void snap(Activity a, int arrow) {
		a.findViewById(arrow).performClick();
		View pages = a.findViewById(R.id.page_container);
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, pages.getWidth()), Math.max(1, pages.getHeight()), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			advance(50);
			pages.draw(canvas);
		}
	}

	/** Logs a fresh user in through the login screen, as the app's login prompt does. */
	private static String login() {
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		server.addUser(phone, CipherUtil.encrypt("abc123"), "基金用户");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("from_login", true);
		Activity login = start(intent);
		((EditText) login.findViewById(R.id.et_number)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
		login.findViewById(R.id.rl_confirm).performClick();
		waitFor(() -> App.userPrefs.getUserInfo() != null);
		return phone;
	}

	private static SfundbInfo fund(String code, String name, String fullName) {
		SfundbInfo f = new SfundbInfo();
		f.stock_code = code;
		f.stock_name = name;
		f.stock_code_shsz = "sz" + code;
		f.stock_full_name = fullName;
		f.stock_buy = "0";
		return f;
	}

	/** Opens the fund's buy page as the fund chooser does. */
	private static Activity open(SfundbInfo f) {
		App.setProductType("stf");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SfundbActivity.class);
		intent.putExtra("sfundb_info", f);
		final Activity a = start(intent);
		waitFor(() -> !((TextView) a.findViewById(R.id.stock_price_ratio)).getText().toString().equals("--"));
		return a;
	}

	/** Pins the fund's price to yesterday's close (as the page shows it) so the 8% rule stays out of the way. */
	private static float steady(Activity buy, String code) {
		float price = Float.parseFloat(((TextView) buy.findViewById(R.id.stock_curr_price)).getText().toString());
		float gain = Float.parseFloat(((TextView) buy.findViewById(R.id.stock_price_ratio)).getText().toString().split("\\s+")[0]);
		server.setPrice(code, (double) (price - gain));
		waitFor(() -> Math.abs(Float.parseFloat(((TextView) buy.findViewById(R.id.stock_price_ratio)).getText().toString().split("\\s+")[1].replace("%", ""))) < 1);
		return price - gain;
	}

	/** The shown chart of exactly this class (the volume chart subclasses the candle chart), nested or not. */
	private static View chart(ViewGroup container, Class<?> cls) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i), c = v instanceof ViewGroup ? chart((ViewGroup) v, cls) : null;
			if (v.getVisibility() == View.VISIBLE && (v.getClass() == cls || c != null)) {
				return c != null ? c : v;
			}
		}
		return null;
	}

	/** The texts a dialog shows. */
	private static String texts(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	private static String texts(View v) {
		String s = v.getVisibility() != View.VISIBLE ? "" : v instanceof TextView ? "[" + ((TextView) v).getText() + "] " : "";
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** Drags the list down from its top and lets go, as a user pulls it to refresh. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
	}
}
