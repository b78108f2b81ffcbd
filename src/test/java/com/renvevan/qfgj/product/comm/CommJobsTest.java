/*
 * Checks the trade screens shared between products, with the stock product as host. It covers
 * agreements signed during the subscribe step and when a new version flags an order, the contract
 * article filled with order values, dissents on settled trades and their paging, paying a
 * correction, and the defer agreement. Orders and dissents are set up directly over HTTP through
 * call, which appends the logged-in user's session id. A user must therefore be logged in first,
 * and settled builds on held. rows, view, data and drag read or move the screens being checked.
 */
package com.renvevan.qfgj.product.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.mode.product.stock.StockDeferVerify;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.activity.DeferAgreeActivity;
import com.renvevan.qfgj.product.comm.activity.DissentCommitActivity;
import com.renvevan.qfgj.product.comm.activity.DissentCorrectionDetailActivity;
import com.renvevan.qfgj.product.comm.activity.DissentDetailMessageActivity;
import com.renvevan.qfgj.product.comm.activity.SignAgreementActivity;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.StockTestBase;
import com.renvevan.qfgj.product.stock.activity.DeferConfirmActivity;
import com.renvevan.qfgj.product.stock.activity.FeedbackDialog;
import com.renvevan.qfgj.product.stock.activity.TradeDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The shared trade screens: agreements, contract articles, dissents, corrections and the defer agreement (stock as host). */
public class CommJobsTest extends StockTestBase {

	@Test
	public void subscribeSignStepThenAFlaggedOrderOpensTheSigningScreen() {
		stockUser();
		Activity a = stock(R.id.tab_buy, PFYH);
		// The next-step button is used only after the quote has replaced its "--" placeholder and
		// the unsigned agreements have loaded.
		waitFor(() -> !"--".equals(text(a, R.id.stock_curr_price)));
		waitForAgreements(a, "unsignAgreements");
		a.findViewById(R.id.next_step).performClick();
		SuperActivity sub = (SuperActivity) next(a);
		ListView list = (ListView) sub.findViewById(R.id.unsign_aggrement_list);
		// A new user has exactly one unsigned stock agreement.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(sub), texts(sub).contains("[股票点买合作协议1.0]"));
		// reading it, and back to the list
		list.getAdapter().getView(0, null, list).performClick();
		WebView web = (WebView) view(sub).findViewById(R.id.agreement_content);
		waitFor(() -> data(web).contains("就点买交易服务达成如下协议"));
		assertTrue(texts(sub), texts(sub).contains("[协议详情] [股票点买合作协议]"));
		view(sub).findViewById(R.id.agreement_confirm_btn).performClick();
		// Confirming the text returns to the signing list rather than signing.
		waitFor(() -> texts(sub).contains("[协议签署] [股票点买合作协议1.0]"));
		// signing all: the subscribe step goes on, and the next order asks nothing
		sub.findViewById(R.id.agreement_confirm_btn).performClick();
		waitFor(() -> sub.findViewById(R.id.subscribe_commit) != null && sub.findViewById(R.id.subscribe_commit).isEnabled());
		// After signing, the server reports no unsigned agreements left for product type 1.
		assertTrue(call("/user/agreement/getuserunsignedagreement?product_type=1").contains("\"res_data\":[]"));
		// a new version published meanwhile: the order's reply is flagged and the signing screen opens
		server.publishAgreement(1);
		sub.findViewById(R.id.subscribe_commit).performClick();
		Activity sign = next(sub);
		assertEquals(SignAgreementActivity.class, sign.getClass());
		assertTrue(texts(sign).contains("[股票点买合作协议1.0]"));
		sign.findViewById(R.id.agreement_confirm_btn).performClick();
		// The signing screen closes itself once signed. Committing again then goes on to the risk
		// disclosure.
		waitFor(sign::isFinishing);
		sub.findViewById(R.id.subscribe_commit).performClick();
		Activity ins = next(sub);
		waitFor(() -> texts(ins).contains("股票风险揭示书"));
	}

	@Test
	public void contractArticleShowsTheOrdersValues() {
		stockUser();
		SuperActivity ins = (SuperActivity) toCommitScreen(PFYH);
		waitFor(() -> texts(ins).contains("股票风险揭示书"));
		ins.findViewById(R.id.article_item).performClick();
		WebView web = (WebView) view(ins).findViewById(R.id.agreement_content);
		waitFor(() -> data(web).contains("股票点买合作协议"));
		// The article's HTML carries the order's stock name and code and its share count in table
		// cells.
		assertTrue(data(web), data(web).contains("<td>浦发银行 600000</td>") && data(web).contains("<td>900股</td>"));
		view(ins).findViewById(R.id.agreement_confirm_btn).performClick();
		// Confirming the article returns to the order screen with its submit button showing.
		assertEquals(View.VISIBLE, ins.findViewById(R.id.instruct_commit).getVisibility());
	}

	@Test
	public void dissentOnAClosedTradeFromItsDetail() {
		stockUser();
		int id = settled();
		Activity detail = start(new Intent(App.getContext(), TradeDetailActivity.class).putExtra("p_id", (long) id));
		waitFor(() -> texts(detail).contains("浦发银行"));
		detail.findViewById(R.id.trade_detail_dissent_commit).performClick();
		Activity d = next(detail);
		assertEquals(DissentCommitActivity.class, d.getClass());
		// A new dissent shows the current value and a counter of 150 characters left.
		assertTrue(texts(d), texts(d).contains("[当前值：") && texts(d).contains("[还可输入150字]"));
		d.findViewById(R.id.titleBar_right).performClick();
		assertTrue(dialog().contains("请填写异议内容"));
		// the sell average: the reason starts with the sell time
		EditText reason = (EditText) d.findViewById(R.id.dissent_input);
		// Clicks the buy average and then the sell average on every check, until the reason field
		// holds the sell-average prefill that starts after the dashed separator.
		waitFor(() -> {
			d.findViewById(R.id.dissent_buy_avg).performClick();
			d.findViewById(R.id.dissent_sell_avg).performClick();
			return reason.getText().toString().contains("--------------\n卖出时间：2");
		});
		// Replacing the prefill with a five-character reason drops the counter from 150 to 145.
		reason.setText("成交价不对");
		assertTrue(texts(d).contains("[还可输入145字]"));
		((EditText) d.findViewById(R.id.dissent_new_value)).setText("1.00");
		d.findViewById(R.id.titleBar_right).performClick();
		waitFor(() -> dialog().contains("异议已提交，请等待处理"));
		confirm();
		assertTrue(d.isFinishing());
		// The server now lists the dissent under the sell-average point with state 2.
		assertTrue(call("/platform/public/user_dissent_orders?p_type=stock").contains("\"point_name\":\"卖出均价\",\"state\":2"));
		// one dissent per trade: the server's message
		Activity again = start(d.getIntent());
		((EditText) again.findViewById(R.id.dissent_input)).setText("再次申报");
		again.findViewById(R.id.titleBar_right).performClick();
		// A second dissent on the same trade is refused by the server, and its message appears in
		// the dialog.
		waitFor(() -> dialog().contains("该交易单已申报过异议"));
	}

	@Test
	public void dissentWithANewValueThatIsNoNumberIsNotSent() {
		stockUser();
		int id = settled();
		Activity detail = start(new Intent(App.getContext(), TradeDetailActivity.class).putExtra("p_id", (long) id));
		waitFor(() -> texts(detail).contains("浦发银行"));
		detail.findViewById(R.id.trade_detail_dissent_commit).performClick();
		Activity d = next(detail);
		((EditText) d.findViewById(R.id.dissent_input)).setText("成交价不对");
		((EditText) d.findViewById(R.id.dissent_new_value)).setText(".");
		d.findViewById(R.id.titleBar_right).performClick();
		assertTrue(dialog().contains("请输入正确的数值"));
		assertTrue(call("/platform/public/user_dissent_orders?p_type=stock").contains("\"records\":[]"));
	}

	@Test
	public void myDissentsPagedAndOneInDetail() {
		Activity a = pagedDissents();
		ListView list = (ListView) a.findViewById(R.id.dissent_list);
		// Row 0 is expected to be the last dissent filed, so the message screen shows reason r15.
		rows(list).getView(0, null, list).performClick();
		Activity msg = next(a);
		assertEquals(DissentDetailMessageActivity.class, msg.getClass());
		assertTrue(texts(msg), texts(msg).contains("[其他]") && texts(msg).contains("[已处理]") && texts(msg).contains("[未更正]")
				&& texts(msg).contains("[r15]") && texts(msg).contains("[经核实成交数据无误]"));
	}

	@Test
	public void myDissentsShownAgainAfterPagingStartFromTheirFirstPage() {
		Activity a = pagedDissents();
		ListView list = (ListView) a.findViewById(R.id.dissent_list);
		// to the settlements and back: the list is loaded afresh from its first page
		a.findViewById(R.id.tab_settlement).performClick();
		a.findViewById(R.id.tab_dissent).performClick();
		// Returning to the tab reloads from the first page, so only 15 rows show again instead of
		// the 16 loaded before.
		waitFor(() -> rows(list).getCount() == 15);
	}

	@Test
	public void correctionsListedAndOnePaid() {
		stockUser();
		int id = settled();
		JsonObject o = json(call("/platform/stock/details?p_id=" + id));
		double buy = o.get("buy_deal_price_avg").getAsDouble();
		// a claimed buy price slightly above the recorded one: the user owes the difference
		call("/platform/public/dissent_order?p_type=stock&point=1&reason=r&price=" + (buy * 1.005) + "&p_id=" + id);
		// on another trade, one slightly below: the platform pays the user
		int id2 = settled();
		double buy2 = json(call("/platform/stock/details?p_id=" + id2)).get("buy_deal_price_avg").getAsDouble();
		call("/platform/public/dissent_order?p_type=stock&point=1&reason=r&price=" + (buy2 * 0.995) + "&p_id=" + id2);
		Activity a = stock(R.id.tab_dissent_correction, null);
		ListView list = (ListView) a.findViewById(R.id.dissent_correction_list);
		waitFor(() -> rows(list).getCount() == 2);
		View[] owedAndPaid = new View[2];
		for (int i = 0; i < 2; i++) {
			View r = rows(list).getView(i, null, list);
			// Rows whose pay label shows are owed by the user and go to slot 0; the others, paid
			// by the platform, go to slot 1.
			owedAndPaid[r.findViewById(R.id.tv_dissent_pay).getVisibility() == View.VISIBLE ? 0 : 1] = r;
		}
		View row = owedAndPaid[0];
		assertTrue(textsOf(row), textsOf(row).contains("用户 平台"));
		owedAndPaid[1].performClick();
		Activity income = next(a);
		assertTrue(texts(income), texts(income).contains("[补偿明细]") && texts(income).contains("[收入]"));
		row.performClick();
		Activity fix = next(a);
		assertEquals(DissentCorrectionDetailActivity.class, fix.getClass());
		assertTrue(texts(fix), texts(fix).contains("[异议支付]") && texts(fix).contains("[支出]"));
		server.setCash(phone, 0);
		fix.findViewById(R.id.pay_commit).performClick();
		// With no cash the payment fails with an insufficient-balance message, and the screen
		// stays open for a retry.
		waitFor(() -> dialog().contains("操盘宝余额不足，支付失败"));
		server.setCash(phone, 1000);
		fix.findViewById(R.id.pay_commit).performClick();
		waitFor(() -> dialog().contains("支付成功"));
		confirm();
		assertTrue(fix.isFinishing());
		// After paying, the correction reads as paid and the dissent's state becomes 3.
		assertTrue(call("/platform/public/amendments?p_type=stock").contains("\"state\":1,\"state_name\":\"已支付\""));
		assertTrue(call("/platform/public/user_dissent_orders?p_type=stock").contains("\"state\":3"));
	}

	@Test
	public void deferAsksForTheDeferAgreementFirst() {
		stockUser();
		int id = held();
		StockOrderStruct order = new StockOrderStruct();
		order.id = id;
		order.stock_name = "浦发银行";
		order.code = "600000";
		order.fund = 10000;
		order.amount = 900;
		// The defer check is fetched from the server and parsed into the extra that the confirm
		// screen expects.
		StockDeferVerify verify = new Gson().fromJson(call("/platform/stock/pre_defer_order?p_id=" + id), StockDeferVerify.class);
		Activity defer = Robolectric.buildActivity(DeferConfirmActivity.class, new Intent(App.getContext(), DeferConfirmActivity.class)
				.putExtra("order_struct", order).putExtra("defer_verify", verify)).setup().get();
		defer.findViewById(R.id.defer_apply).performClick();
		Activity agree = next(defer);
		assertEquals(DeferAgreeActivity.class, agree.getClass());
		assertTrue(texts(agree), texts(agree).contains("[递延服务协议1.0]"));
		agree.findViewById(R.id.agreement_confirm_btn).performClick();
		waitFor(agree::isFinishing);
		// Signing clears every unsigned agreement of product type 8, so the second apply goes
		// straight to the feedback screen.
		assertTrue(call("/user/agreement/getuserunsignedagreement?product_type=8").contains("\"res_data\":[]"));
		defer.findViewById(R.id.defer_apply).performClick();
		assertEquals(FeedbackDialog.class, next(defer).getClass());
	}

	/** A fresh user logged in, in the stock product as ProductHome opens it. */
	private void stockUser() {
		login();
		// The product type is set in both the user preferences and App.
		App.userPrefs.setProductType("stock");
		App.setProductType("stock");
	}

	/** A settled stock order of this user: bought and sold at market through the server. */
	private int settled() {
		int id = held();
		// Sells the held order at once through the server, before the dissent or detail steps use
		// it.
		call("/platform/stock/sell_order?sell_way=0&p_id=" + id);
		return id;
	}

	/** A held stock order of this user (the stock agreement signed). */
	private int held() {
		// The stock agreement must be signed before the server accepts a buy.
		call("/user/agreement/signagreement?id=1");
		String pre = call("/platform/stock/pre_buy_order?stock_code=600000&scheme_num=1&stock_fund=10000&stock_amount=900");
		// The pre-buy reply lists match ids, and the first one is used to place the buy.
		int match = json(pre).getAsJsonArray("pos_match_ids").get(0).getAsInt();
		int id = json(call("/platform/stock/buy_order?match_ids=" + match)).get("p_id").getAsInt();
		// Asks for the buy's status once after placing it, before the id is returned.
		call("/platform/stock/buy_status?p_id=" + id);
		return id;
	}

	/** The view of the fragment a screen shows now. */
	/** A new stock user's 16 dissents listed: the first page of 15, then the 16th after a pull-up. */
	private Activity pagedDissents() {
		stockUser();
		// Sixteen settled trades, each with one dissent at point 7 and reasons r0 to r15. One more
		// than a page ensures that a second page exists.
		for (int i = 0; i < 16; i++) {
			call("/platform/public/dissent_order?p_type=stock&point=7&reason=r" + i + "&p_id=" + settled());
		}
		Activity a = stock(R.id.tab_dissent, null);
		ListView list = (ListView) a.findViewById(R.id.dissent_list);
		waitFor(() -> rows(list).getCount() == 15);
		// Pulls up by 900 px at the end of the list to load the 16th row.
		drag(list, -900);
		waitFor(() -> rows(list).getCount() == 16);
		return a;
	}

	private static View view(SuperActivity a) {
		// A fragment's view exists only after it has been created, so callers wait before using
		// findViewById on it.
		waitFor(() -> a.getCurrFragment().getView() != null);
		return a.getCurrFragment().getView();
	}

	private static String call(String path) {
		// Adds session_id with "&" when the path already has a query and with "?" otherwise. The
		// \A delimiter reads the whole body in one token, and an empty body makes Scanner.next
		// throw NoSuchElementException.
		try (InputStream in = new URL("http://127.0.0.1:18080" + path + (path.contains("?") ? "&" : "?") + "session_id="
				+ App.userPrefs.getSessionId()).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			// Parsing and printing the JSON again gives Gson's compact form, so tests can match
			// substrings such as "\"state\":3".
			return JsonParser.parseString(s.next()).toString();
		} catch (java.io.IOException e) {
			// The IOException is rethrown unchecked, so tests and lambdas calling this need no
			// throws clause.
			throw new RuntimeException(e);
		}
	}

	private static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	private static String data(WebView web) {
		// Returns "" until the WebView has loaded data, so checks made while waiting never see
		// null.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps the header and footer adapter, so counts and positions cover only the real rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Scrolls to the end of the list and pulls it up. */
	private static void drag(ListView list, float dy) {
		// Thirty scrolls of 400 px move up to 12000 px, enough to reach the list's end.
		for (int i = 0; i < 30; i++) {
			list.scrollListBy(400);
		}
		long t = SystemClock.uptimeMillis();
		// A down, two moves and an up at x 50. With dy −900 the finger goes from y 1000 through
		// 550 to 100 within 150 ms.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 1000 + dy / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 1000 + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 1000 + dy, 0));
	}
}
