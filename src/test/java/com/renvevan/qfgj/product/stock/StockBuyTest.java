/*
 * Robolectric tests drive the stock screens through the `server` field: each test logs in or seeds
 * a stock list, opens a stock tab, clicks views and polls the rendered texts with `waitFor` until
 * the asynchronous replies arrive. The flows chain screens by taking the next started activity, so
 * each step needs the previous one to have launched its screen. The price of 600000 is fixed on
 * `server` for one flow and cleared in a finally block.
 */
package com.renvevan.qfgj.product.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.customview.CStockKLineChart;
import com.renvevan.qfgj.instruction.LoadingUPdateActivity;
import com.renvevan.qfgj.product.stock.activity.ChooseStockActivity;
import com.renvevan.qfgj.product.stock.activity.FeedbackDialog;
import com.renvevan.qfgj.product.stock.activity.InstructModifyActivity;
import com.renvevan.qfgj.product.stock.activity.StockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2-6 of the stock trading: choose a stock, its quote, buy a scheme, the pending buys and their trigger. */
public class StockBuyTest extends StockTestBase {

	@Test
	public void searchChoosesAStockForTheBuyTab() throws Exception {
		stockList();
		Activity a = stock(R.id.tab_own_choose, null);
		a.findViewById(R.id.search_layout).performClick();
		// The search layout starts the chooser for a result; its intent is reused to build the
		// chooser, so `receiveResult` can hand the chosen stock back to this screen.
		Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
		ChooseStockActivity choose = Robolectric.buildActivity(ChooseStockActivity.class, search).setup().get();
		((EditText) choose.findViewById(R.id.search)).setText("浦发");
		ListView list = (ListView) choose.findViewById(R.id.stock_list);
		waitFor(() -> list.getAdapter().getCount() > 0 && texts(choose).contains("浦发银行"));
		// The first row is built through the adapter and clicked, which must pick the stock and
		// finish the chooser with a result intent.
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(choose.isFinishing());
		shadowOf(a).receiveResult(search, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		// "--" fills the price field until a quote arrives, so this wait ends only once both the
		// name and a real price are shown.
		waitFor(() -> texts(a).contains("浦发银行") && !"--".equals(text(a, R.id.stock_curr_price)));
		// the choice is kept among the recent searches
		ChooseStockActivity again = Robolectric.buildActivity(ChooseStockActivity.class, search).setup().get();
		// A fresh chooser built from the same intent lists recent searches, where the picked code
		// must now appear.
		assertTrue(texts(again).contains("600000"));
	}

	@Test
	public void quoteChartsOrderBookAndTheHighRiskMark() {
		login();
		Activity a = stock(R.id.tab_buy, PFYH);
		waitFor(() -> !"--".equals(text(a, R.id.stock_curr_price)) && !"--".equals(text(a, R.id.stock_open_price)));
		// The K-line chart is found by type from the decor view, as no id is used for it.
		CStockKLineChart k = find(a.getWindow().getDecorView(), CStockKLineChart.class);
		waitFor(() -> !k.isEmpty());
		a.findViewById(R.id.stock_handicap_info).performClick();
		// The order-book popup must show the same open price as the screen.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(textsOf(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.contains(text(a, R.id.stock_open_price)));
		// a stock the server forbids shows the mark, and 点买 only warns
		Activity st = stock(R.id.tab_buy, new StockInfo("000803", "*ST金宇", "sz000803", "STJY"));
		// the mark comes with its own reply, after the quote
		waitFor(() -> !"--".equals(text(st, R.id.stock_curr_price))
				&& st.findViewById(R.id.title_first_iv).getVisibility() == View.VISIBLE);
		st.findViewById(R.id.next_step).performClick();
		assertTrue(dialog().contains("该股票波动较大，风险较高，请谨慎操作"));
		assertNull(shadowOf(st).getNextStartedActivity());
	}

	@Test
	public void buyAtMarketEndsAmongHeldOrders() {
		login();
		Activity held = buyAtMarket(PFYH);
		assertEquals(StockActivity.class, held.getClass());
		// The held list must show the stock with a 900-share position.
		waitFor(() -> texts(held).contains("浦发银行") && texts(held).contains("900股"));
	}

	@Test
	public void commitChecksAgreementTriggerAndBalance() throws InterruptedException {
		login();
		Activity ins = toCommitScreen(PFYH);
		// "[最新价] [0.00]" means the price row is not filled yet, so taps wait for a real quote and
		// the risk agreement text.
		waitFor(() -> !texts(ins).contains("[最新价] [0.00]") && texts(ins).contains("股票风险揭示书"));
		// This click leaves the agreement unchecked, so commit asks for signing; the click at 86
		// checks it again.
		ins.findViewById(R.id.agree_prompt_check).performClick();
		ins.findViewById(R.id.instruct_commit).performClick();
		assertTrue(dialog().contains("请签署协议"));
		ins.findViewById(R.id.agree_prompt_check).performClick();
		triggerPage(ins);
		// Without this pause the next tap would fall inside the 2 s window and show no dialog.
		Thread.sleep(2000);
		ins.findViewById(R.id.instruct_commit).performClick();
		assertTrue(dialog().contains("请输入触发价"));
		((EditText) ins.findViewById(R.id.buy_price_edit)).setText("1.00");
		Thread.sleep(2000);
		ins.findViewById(R.id.instruct_commit).performClick();
		// 1.00 lies outside the valid range; the dialog text is also the failure message.
		assertTrue(dialog(), dialog().contains("触发价不在有效范围("));
		// a valid price tapped within 2 s of the last tap is ignored
		((EditText) ins.findViewById(R.id.buy_price_edit)).setText("10.20");
		ins.findViewById(R.id.instruct_commit).performClick();
		assertNull(shadowOf(ins).getNextStartedActivity());
		// leaving the screen cancels the pre-order
		assertTrue(server.reservations(phone) > 0);
		// Backing out is what must bring the reservation count down to zero.
		ins.onBackPressed();
		waitFor(() -> server.reservations(phone) == 0);
		// too little cash for the margin and fee: the pre-order asks to top up
		server.setCash(phone, 100);
		Activity a = stock(R.id.tab_buy, PFYH);
		waitFor(() -> !"--".equals(text(a, R.id.stock_curr_price)));
		a.findViewById(R.id.next_step).performClick();
		Activity sub = next(a);
		// The commit button stays disabled until the pre-order screen has loaded.
		waitFor(() -> sub.findViewById(R.id.subscribe_commit).isEnabled());
		sub.findViewById(R.id.subscribe_commit).performClick();
		waitFor(() -> dialog().contains("操盘宝余额不足,请先充值!"));
	}

	@Test
	public void pastedTriggerPriceIsCutToTwoDecimals() {
		login();
		Activity ins = toCommitScreen(PFYH);
		triggerPage(ins);
		EditText price = (EditText) ins.findViewById(R.id.buy_price_edit);
		// Inserting at the cursor passes through the field's input filtering, as a paste does,
		// unlike `setText`; 10.2345 keeps only 10.23.
		price.getText().insert(price.getSelectionStart(), "10.2345");
		assertEquals("10.23", price.getText().toString());
	}

	@Test
	public void triggerBuyWaitsUndealtAndItsTriggerChanges() {
		login();
		server.setPrice("600000", 10.5); // the trigger prices below stay under it
		try {
			triggerBuy();
		} finally {
			// Passing null resets the price even when `triggerBuy` fails, so it cannot leak into
			// other tests.
			server.setPrice("600000", null);
		}
	}

	private void triggerBuy() {
		Activity ins = toCommitScreen(PFYH);
		// the trigger range rests on the quote: wait until the price row is filled
		waitFor(() -> texts(ins).matches("(?s).*\\[最新价\\] \\[[1-9][0-9.]*\\].*"));
		triggerPage(ins);
		((EditText) ins.findViewById(R.id.buy_price_edit)).setText("10.00");
		ins.findViewById(R.id.instruct_commit).performClick();
		Activity fb = next(ins);
		assertEquals(FeedbackDialog.class, fb.getClass());
		Activity undeal = feedback(fb);
		// the first list reached from a feedback shows the app guide once
		assertEquals(LoadingUPdateActivity.class, next(undeal).getClass());
		waitFor(() -> texts(undeal).contains("浦发银行") && texts(undeal).contains("触发价10.00"));
		// a new trigger price, within the range of the previous close
		undeal.findViewById(R.id.operation_btn).performClick();
		Activity modify = next(undeal);
		assertEquals(InstructModifyActivity.class, modify.getClass());
		// "[当前价] [1" matches once a current price starting with 1, such as 10.5, is shown.
		waitFor(() -> texts(modify).contains("[当前价] [1"));
		modify.findViewById(R.id.instruct_commit).performClick();
		assertTrue(dialog().contains("请输入触发价"));
		((EditText) modify.findViewById(R.id.trigger_price_edit)).setText("1.00");
		modify.findViewById(R.id.instruct_commit).performClick();
		assertTrue(dialog().contains("触发价不在有效范围("));
		((EditText) modify.findViewById(R.id.trigger_price_edit)).setText("10.10");
		modify.findViewById(R.id.instruct_commit).performClick();
		// 10.10 lies in the range, so the change is confirmed and the list reopens with it.
		waitFor(() -> dialog().contains("买入触发价已修改为10.10"));
		confirm();
		Activity list = next(modify);
		waitFor(() -> texts(list).contains("触发价10.10"));
		// then at market: the order is bought and held
		list.findViewById(R.id.operation_btn).performClick();
		Activity modify2 = next(list);
		waitFor(() -> texts(modify2).contains("[当前价] [1"));
		// Choosing the market price makes the commit buy at once, so the order ends on the held
		// tab.
		modify2.findViewById(R.id.style_market_price).performClick();
		modify2.findViewById(R.id.instruct_commit).performClick();
		Activity held = feedback(next(modify2));
		waitFor(() -> texts(held).contains("股票点卖") && texts(held).contains("浦发银行"));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
