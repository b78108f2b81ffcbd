/*
 * Robolectric tests that drive the stock screens against the test server, moving from screen to
 * screen by following each started intent with next() and reading screen text through texts, text
 * or dialog. Most tests call login() first, which makes a new user, so each buy, sell or defer
 * flow works on that user's own orders. Sell and defer flows begin with buyAtMarket, so each one
 * works on a freshly held order. Any test that changes a stock price on the server sets it back to
 * null in a finally block, so a timed-out wait cannot leave the changed price in place.
 */
package com.renvevan.qfgj.product.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.product.comm.activity.DeferAgreeActivity;
import com.renvevan.qfgj.product.stock.activity.DeferConfirmActivity;
import com.renvevan.qfgj.product.stock.activity.InstructModifyActivity;
import com.renvevan.qfgj.product.stock.activity.SellConfirmActivity;
import com.renvevan.qfgj.product.stock.activity.SellMainOtherActivity;
import com.renvevan.qfgj.product.stock.activity.TradeDetailActivity;
import com.renvevan.qfgj.product.stock.fragment.OwnChooseStockFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import unnamed.OwnChooseStockStore;
import unnamed.TickTimer;

/** Jobs 1, 5, 7-11 of the stock trading: the watchlist, pending buys, held orders, sell, defer, settlements. */
public class StockOrdersTest extends StockTestBase {

	@Test
	public void watchlistFromHotStocksWithLivePricesThenRemovedAndHistory() {
		// Opened with no stock extra and before any login, so the watchlist is seen as a guest.
		Activity a = stock(R.id.tab_own_choose, null);
		waitFor(() -> texts(a).contains("浦发银行"));
		// the history asks a guest to log in, which is done from this screen
		a.findViewById(R.id.titleBar_controller_menu3).performClick();
		// The history click's handling is delayed; nextForResult then takes the login intent it
		// started, and receiveResult hands RESULT_OK back once login() has made the user.
		advance(2000);
		Intent asked = nextForResult(a);
		login();
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
		// hot stocks: add the first to this user's watchlist
		a.findViewById(R.id.titleBar_controller_menu2).performClick();
		waitFor(() -> texts(a).contains("浦发银行"));
		a.findViewById(R.id.stock_not_free_selected).performClick();
		a.findViewById(R.id.titleBar_controller_menu1).performClick();
		// "--" is the placeholder before quotes arrive, so both the row's price and the index
		// price must be live.
		waitFor(() -> texts(a).contains("浦发银行") && !"--".equals(text(a, R.id.stock_price)) && !"--".equals(text(a, R.id.szzs_cur_price)));
		// a moving price flashes its change
		server.setPrice("600000", 10.77);
		try {
			// Passes only once polling has fetched the new price, so it also checks that the
			// screen keeps refreshing.
			waitFor(() -> "10.77".equals(text(a, R.id.stock_price)));
		} finally {
			server.setPrice("600000", null);
		}
		// row() climbs from the price view to its list row, which takes the long press.
		row(a.findViewById(R.id.stock_price)).performLongClick();
		assertTrue(dialog().contains("删除自选股"));
		confirm();
		// The deleted stock was this user's only watched one, so the empty view shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_empty).getVisibility());
		// a hot stock's row opens its buy page, whose title icon adds that stock
		a.findViewById(R.id.titleBar_controller_menu2).performClick();
		waitFor(() -> texts(a).contains("浦发银行"));
		row(a.findViewById(R.id.stock_not_free_selected)).performClick();
		a.findViewById(R.id.titleBar_right).performClick();
		assertEquals("添加自选成功", ShadowToast.getTextOfLatestToast());
		// A new StockActivity shows the stock only if the add from the buy page was stored.
		Activity b = stock(R.id.tab_own_choose, null);
		waitFor(() -> texts(b).contains("浦发银行"));
		// the stocks this user bought
		buyAtMarket(PFYH);
		a.findViewById(R.id.titleBar_controller_menu3).performClick();
		waitFor(() -> texts(a).contains("浦发银行"));
	}

	@Test
	public void watchlistLeftForABuyPageStopsPolling() throws Exception {
		// Writes the stock straight into the local store, so the watchlist has a row without a
		// login.
		new OwnChooseStockStore(App.getContext()).addStock(PFYH);
		Activity a = stock(R.id.tab_own_choose, null);
		waitFor(() -> texts(a).contains("浦发银行") && !"--".equals(text(a, R.id.stock_price)));
		// Kept before navigating, since the index click swaps which fragment in super_content is
		// visible.
		Fragment own = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.super_content);
		a.findViewById(R.id.szzs_container).performClick();
		settle();
		assertTrue(own.isHidden());
		// The private refreshTimer is read by reflection; a hidden fragment whose timer still ran
		// would keep polling.
		Field timer = OwnChooseStockFragment.class.getDeclaredField("refreshTimer");
		timer.setAccessible(true);
		assertFalse(((TickTimer) timer.get(own)).isRunning());
	}

	@Test
	public void pendingBuysUnresponsiveAndFailed() {
		login();
		Activity ins = toCommitScreen(PFYH);
		ins.findViewById(R.id.instruct_commit).performClick();
		// The commit starts the next screen before the order is answered, which is the window the
		// unresponsive tab is checked in.
		waitFor(() -> shadowOf(ins).getNextStartedActivity() != null);
		// before the market order is answered it waits among the unresponsive ones
		Activity un = stock(R.id.tab_buy_unresponse, null);
		waitFor(() -> texts(un).contains("浦发银行"));
		// an order the cash no longer covers fails, and the feedback opens the failed list
		Activity ins2 = toCommitScreen(PFYH);
		// Cash is zeroed only after the commit screen is reached, so the earlier screens still
		// pass and only the submit fails.
		server.setCash(phone, 0);
		ins2.findViewById(R.id.instruct_commit).performClick();
		Activity failed = feedback(next(ins2));
		waitFor(() -> texts(failed).contains("资金不足，点买失败"));
	}

	@Test
	public void aFailedBuyAsksNoMoreAndOnceClosedOpensNothing() throws Exception {
		login();
		Activity ins = toCommitScreen(PFYH);
		server.setCash(phone, 0);
		server.hold("/stock/buy_status"); // its answer comes once the close icon is up
		ins.findViewById(R.id.instruct_commit).performClick();
		failedBuyClosed(next(ins), "/stock/buy_status");
	}

	@Test
	public void heldOrderShowsLiveProfitAndOpensItsDetail() {
		login();
		Activity held = buyAtMarket(PFYH);
		// The stop-loss text shows that the held row carries the order's settings, not just its
		// name.
		waitFor(() -> texts(held).contains("浦发银行") && texts(held).contains("止损500"));
		row(held.findViewById(R.id.sell_operation_btn)).performClick();
		Activity detail = next(held);
		assertEquals(TradeDetailActivity.class, detail.getClass());
		waitFor(() -> texts(detail).contains("浦发银行(600000)") && texts(detail).contains("市价点买"));
	}

	@Test
	public void sellAtMarketEndsInTheSettlementsWithItsDetail() {
		login();
		Activity confirm = sellConfirm();
		confirm.findViewById(R.id.sell_commit).performClick();
		Activity after = feedback(next(confirm));
		// The sold order was the user's only holding, so the held tab shows its empty text.
		waitFor(() -> texts(after).contains("暂无持仓"));
		after.findViewById(R.id.tab_settlement).performClick();
		waitFor(() -> texts(after).contains("浦发银行"));
		row(after.findViewById(R.id.order_stock_name)).performClick();
		Activity detail = next(after);
		waitFor(() -> texts(detail).contains("市价点卖") && texts(detail).contains("[该交易已清算]"));
	}

	@Test
	public void triggerSellChecksItsRangeThenItsTriggerChanges() {
		login();
		server.setPrice("600000", 10.5); // the trigger prices below stay above it
		try {
			// Run inside try so the finally block resets the price even when a step fails.
			triggerSell();
		} finally {
			server.setPrice("600000", null);
		}
	}

	private void triggerSell() {
		Activity confirm = sellConfirm();
		// priceMax is filled from the order book asynchronously, and the accepted price below is
		// built from it.
		waitForSet(confirm, "priceMax");
		triggerPage(confirm);
		confirm.findViewById(R.id.sell_commit).performClick();
		// An empty trigger price is refused before any range check.
		assertTrue(dialog().contains("请输入触发价"));
		((EditText) confirm.findViewById(R.id.buy_price_edit)).setText("1.00");
		confirm.findViewById(R.id.sell_commit).performClick();
		// 1.00 lies below the range, so the range message shows.
		assertTrue(dialog().contains("触发价不在有效范围("));
		// the day's upper limit, as the order book gives it, is taken
		String max = String.format("%.2f", field(confirm, "priceMax"));
		((EditText) confirm.findViewById(R.id.buy_price_edit)).setText(max);
		// The max formatted with "%.2f" (11.549 gives "11.55") is accepted, so the upper bound is
		// inclusive.
		confirm.findViewById(R.id.sell_commit).performClick();
		Activity fb = next(confirm);
		waitFor(() -> texts(fb).contains("触发指令已生效"));
		// the dialog waits on the trigger; its close icon comes after 15 s
		advance(15000);
		fb.findViewById(R.id.feedback_title_image).performClick();
		assertTrue(fb.isFinishing());
		// the pending sell is held with the state 18 button that changes its trigger
		Activity held = stock(R.id.tab_sell, null);
		// The held row shows the pending trigger price it was sold with.
		waitFor(() -> texts(held).contains(max));
		held.findViewById(R.id.sell_operation_btn).performClick();
		Activity main = next(held);
		waitFor(() -> texts(main).contains("修改触发价"));
		main.findViewById(R.id.btn_sell).performClick();
		// State 18 turns the sell button into the trigger change, which starts
		// InstructModifyActivity.
		assertEquals(InstructModifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// and waits in the pending sells list, whose button opens the same change in the sell direction
		Activity undeal = stock(R.id.tab_sell_undeal, null);
		waitFor(() -> texts(undeal).contains("浦发银行") && texts(undeal).contains("触发卖出"));
		undeal.findViewById(R.id.operation_btn).performClick();
		Activity modify = next(undeal);
		// The extra defaults to true when absent, so false here means it was set explicitly to the
		// sell direction.
		assertFalse(modify.getIntent().getBooleanExtra("operation_direction", true));
		// The price was set to 10.5, so a current price starting with "1" means the quote has
		// loaded.
		waitFor(() -> texts(modify).contains("[当前价] [1"));
		((EditText) modify.findViewById(R.id.trigger_price_edit)).setText("10.90");
		modify.findViewById(R.id.instruct_commit).performClick();
		waitFor(() -> dialog().contains("卖出触发价已修改为10.90"));
		confirm();
		// then to the order's sell screen
		Activity sell = next(modify);
		// After the change is confirmed, the order's sell screen opens, not the pending list.
		assertEquals(SellMainOtherActivity.class, sell.getClass());
		waitFor(() -> texts(sell).contains("浦发银行"));
		Activity again = stock(R.id.tab_sell, null);
		// A new held tab shows the changed trigger price.
		waitFor(() -> texts(again).contains("10.90"));
	}

	@Test
	public void triggerSellOfALoneDotIsRefused() {
		login();
		Activity confirm = sellConfirm();
		waitForSet(confirm, "priceMax");
		triggerPage(confirm);
		((EditText) confirm.findViewById(R.id.buy_price_edit)).setText(".");
		confirm.findViewById(R.id.sell_commit).performClick();
		// The message argument shows the dialog's actual text when the check fails.
		assertTrue(dialog(), dialog().contains("触发价不在有效范围("));
	}

	@Test
	public void deferShowsItsRuleSignsItsAgreementThenDefers() {
		login();
		// The deferrable (T+1|D) kind is needed for the defer button to be checked.
		Activity main = sellScreen(buyAtMarket(PFYH, true));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_defer).getVisibility());
		main.findViewById(R.id.btn_defer).performClick();
		Activity defer = next(main);
		assertEquals(DeferConfirmActivity.class, defer.getClass());
		// A first defer and its 18.00元 fee are shown before anything is applied.
		waitFor(() -> texts(defer).contains("本次为第1次递延") && texts(defer).contains("18.00元"));
		((DeferConfirmActivity) defer).onRightClick(defer.findViewById(R.id.defer_apply));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& textsOf(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("递延"));
		// the first apply asks for the defer agreement
		defer.findViewById(R.id.defer_apply).performClick();
		Activity agree = next(defer);
		assertEquals(DeferAgreeActivity.class, agree.getClass());
		agree.findViewById(R.id.agreement_confirm_btn).performClick();
		waitFor(agree::isFinishing);
		// With the agreement signed, the same apply now submits and opens the feedback screen.
		defer.findViewById(R.id.defer_apply).performClick();
		Activity fb = next(defer);
		waitFor(() -> dialog().contains("递延成功"));
		confirm();
		// The success dialog has to be confirmed before the feedback screen moves on to the held
		// list.
		Activity after = feedback(fb);
		waitFor(() -> texts(after).contains("浦发银行"));
		row(after.findViewById(R.id.sell_operation_btn)).performClick();
		Activity detail = next(after);
		// The order detail now counts one defer.
		waitFor(() -> texts(detail).contains("[1次]"));
	}

	@Test
	public void deferIsRefusedWhenTheLossIsLarge() {
		login();
		// A second stock keeps this price change away from PFYH.
		StockInfo wk = new StockInfo("000002", "万科A", "sz000002", "WKA");
		server.setPrice("000002", 8.0);
		try {
			Activity main = sellScreen(buyAtMarket(wk, true));
			// A fall from 8.0 to 7.65 is a floating loss of 0.35 per share, about 4.4%, which the
			// defer check refuses.
			server.setPrice("000002", 7.65);
			main.findViewById(R.id.btn_defer).performClick();
			Activity defer = next(main);
			waitFor(() -> texts(defer).contains("当前浮亏过大, 投资人不接受递延, 请稍后重试或及时点卖"));
		} finally {
			server.setPrice("000002", null);
		}
	}

	/** Held order -> 卖出 -> 点卖操作. */
	private static Activity sellScreen(Activity held) {
		// The held list loads asynchronously, so its row button may not exist yet.
		waitFor(() -> held.findViewById(R.id.sell_operation_btn) != null);
		held.findViewById(R.id.sell_operation_btn).performClick();
		Activity main = next(held);
		assertEquals(SellMainOtherActivity.class, main.getClass());
		// The reference profit label shows that SellMainOtherActivity has loaded the order.
		waitFor(() -> texts(main).contains("参考盈亏"));
		return main;
	}

	/** Held order -> 卖出 -> 点卖操作 -> 卖出 -> 点卖确认. */
	private static Activity sellConfirm() {
		// Each call buys a new PFYH order, so every sell test has its own holding to sell.
		Activity main = sellScreen(buyAtMarket(PFYH));
		main.findViewById(R.id.btn_sell).performClick();
		Activity confirm = next(main);
		assertEquals(SellConfirmActivity.class, confirm.getClass());
		// The current-price text starting with "1" shows that the quote has loaded before the
		// screen is returned.
		waitFor(() -> texts(confirm).contains("[当前价] [1"));
		return confirm;
	}
}
