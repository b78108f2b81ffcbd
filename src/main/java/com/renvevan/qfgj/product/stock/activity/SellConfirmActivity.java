/*
 * Shows a confirmation screen for selling the stock order passed in the launching Intent under
 * "order_struct", then submits the sell request. onCreate reads the order and fills the investor
 * note and the labelled rows. A 3000 ms timer, running only between onResume and onPause, polls
 * the handicap and the to-do order state. Their responses refresh priceMin/priceMax and the price
 * and profit rows. The commit button checks the trigger price against the latest range when the
 * deal way is 1, otherwise sells at the polled current price, and a "Y" result opens
 * FeedbackDialog.
 */
package com.renvevan.qfgj.product.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrderState;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.stock.StockHandicap;
import com.renvevan.qfgj.mode.product.stock.StockSellOrder;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.ui.PageViewContainer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.TickTimer;

public class SellConfirmActivity extends SuperActivity implements View.OnClickListener {

	private StockOrderStruct order;

	private PageViewContainer pageContainer;

	private TickTimer refreshTimer;

	/**
	 * currentPrice stays 0 until an order-state response arrives, and priceMax/priceMin stay 0
	 * until the first successful handicap response, so early checks and market sells use zeros.
	 */
	private float currentPrice, priceMax, priceMin;

	/**
	 * Row i gets title i of sell_confirm_text_array, so that array must not have more than six
	 * entries or initRows runs past this table.
	 */
	private static int[] rowIds = new int[] { R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, R.id.row_05,
			R.id.row_06, };

	private ArrayList<TextPairHolder> rowItems;

	/**
	 * Unhides the row layout and keeps its name and content TextViews so later updates need no
	 * further lookups.
	 */
	private TextPairHolder bindRow(View r) {
		r.setVisibility(View.VISIBLE);
		TextPairHolder holder = new TextPairHolder();
		holder.titleView = (TextView) r.findViewById(R.id.item_name);
		holder.subtitleView = (TextView) r.findViewById(R.id.item_content);
		return holder;
	}

	/**
	 * Null name or code becomes empty, and the tab between them stays uncoloured; e.g. name "ABC"
	 * and code "600000" colour 0..3 grey (666666), then 4..10 in ced6e2.
	 */
	private CharSequence buildSellInfoText(String name, String code) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(ResourceUtils.nullToEmpty(name));
		int p1 = 0 + ResourceUtils.nullToEmpty(name).length();
		ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)), 0, p1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ssb.append("\t");
		int start = ssb.length();
		int p2 = start + ResourceUtils.nullToEmpty(code).length();
		ssb.append(ResourceUtils.nullToEmpty(code));
		ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)), start, p2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	private void initViews() {

		pageContainer = (PageViewContainer) findViewById(R.id.page_container);

		((TextView) (pageContainer.findViewById(R.id.operation_immediate))).setText(R.string.sell_by_market_price_text);
		((TextView) (pageContainer.findViewById(R.id.operation_trigger))).setText(R.string.sell_by_trigger_price_text2);

		TextView investText = (TextView) findViewById(R.id.investor_note);

		String s = ResourceUtils.getString(R.string.investor_note);
		// Replaces the "[investor_info]" placeholder in the resource text with the name and the ID
		// in brackets.
		s = s.replace("[investor_info]", order.invester_name + "(ID:" + order.invester_id + ")");
		investText.setText(s);

		findViewById(R.id.sell_commit).setOnClickListener(this);

		initRows();
	}

	/**
	 * A null state resets currentPrice to 0 and shows "--" in both rows; otherwise row 4 shows
	 * cur_price coloured by the sign of cur_price - y_close, and row 5 shows the signed profit
	 * coloured by its own sign.
	 */
	private void updatePrices(SellToDoOrderState.OrderState state) {
		currentPrice = (state == null) ? 0 : state.cur_price;

		float f = (state == null) ? 0.0f : state.cur_price - state.y_close;
		int textColor2 = ResourceUtils.getSignColor(ResourceUtils.formatPrice(f));
		String idStr = (state == null) ? "--" : ResourceUtils.formatPrice(state.cur_price);
		SpannableString subtitle = new SpannableString(idStr);
		subtitle.setSpan(new ForegroundColorSpan(textColor2), 0, idStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rowItems.get(4).subtitleView.setText(subtitle);

		idStr = (state == null) ? "--" : ResourceUtils.withSign(ResourceUtils.formatPrice(state.profit));
		textColor2 = ResourceUtils.getSignColor(idStr);
		subtitle = new SpannableString(idStr);
		subtitle.setSpan(new ForegroundColorSpan(textColor2), 0, idStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rowItems.get(5).subtitleView.setText(subtitle);
	}

	/**
	 * A null handicap keeps the previous range instead of clearing it.
	 */
	private void updatePriceRange(StockHandicap h) {
		if (h != null) {
			priceMax = h.price_max;
			priceMin = h.price_min;
		}
	}

	/**
	 * Checks isRunning so repeated onResume/onPause calls never start or stop the timer twice.
	 */
	private void setAutoRefresh(boolean b) {
		if (refreshTimer != null) {
			if (b) {
				if (!refreshTimer.isRunning())
					refreshTimer.start();
			} else {
				if (refreshTimer.isRunning())
					refreshTimer.stop();
			}
		}
	}

	private void initRows() {
		rowItems = new ArrayList<TextPairHolder>();

		String[] array = ResourceUtils.getStringArray(R.array.sell_confirm_text_array);
		for (int i = 0; i < array.length; ++i) {
			TextPairHolder holder = bindRow(findViewById(rowIds[i]));
			holder.titleView.setText(array[i]);
			rowItems.add(holder);
		}

		rowItems.get(0).subtitleView.setText(buildSellInfoText(order.stock_name, order.code));
		rowItems.get(1).subtitleView.setText(ResourceUtils.formatPrice(order.fund));
		rowItems.get(2).subtitleView.setText(order.amount + "股");
		// sub_type 0 shows "T+1"; every other value shows "T+1|D".
		String td = (order.sub_type == 0) ? "T+1" : "T+1|D";
		rowItems.get(3).subtitleView.setText(td);

		// Fills the price and profit rows with "--" until the first poll answers.
		updatePrices((SellToDoOrderState.OrderState) null);
	}

	private void submitSellOrder() {
		StockSellOrder.Params params = new StockSellOrder.Params();
		params.p_id = order.id;
		// Deal way 0 sells at the last polled currentPrice (0 before any response); any other
		// value parses the typed trigger price, which confirmSell has already range-checked for
		// way 1.
		params.price = pageContainer.getDealWay() == 0 ? currentPrice : Float.valueOf(pageContainer
				.getTriggerPrice()).floatValue();
		params.sell_way = pageContainer.getDealWay();
		StockSellOrder.doRequest(params, this);
		// The wait dialog is dismissed in netFinishOk when the sell response arrives.
		showWaitDialog(null, RequestInfo.S_SELL_ORDER.getOperationType());
	}

	private void requestHandicap() {
		StockHandicap.doRequest(order.code, this);
	}

	private void requestTodoOrderState() {
		SellToDoOrderState.Params params = new SellToDoOrderState.Params();
		params.p_id_arr = String.valueOf(order.id);
		SellToDoOrderState.doRequest(params, this);
	}

	private void confirmSell() {
		if (pageContainer.getDealWay() == 1) {
			// trigger price must lie within the stock's allowed price range
			String floor = ResourceUtils.formatPrice(priceMin);
			// Bounds are formatted and parsed back, so the comparison uses the same rounded values
			// the error message shows.
			String ceil = ResourceUtils.formatPrice(priceMax);
			String to = pageContainer.getTriggerPrice();
			if (to.isEmpty()) {
                new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                        .setMessage("请输入触发价")
                        .setDrawableLeft(R.drawable.alert_warn)
                        .show();
				return;
			}
			double toValue;
			try {
				toValue = Double.valueOf(to);
			} catch (NumberFormatException e) {
				// NaN marks text that is not a number, so it fails the check below just like an
				// out-of-range price; e.g. "abc" or "12" with a ceiling of 11.6 are both rejected.
				toValue = Double.NaN;
			}
			if (Double.isNaN(toValue) || toValue < Double.valueOf(floor) || toValue > Double.valueOf(ceil)) {
				String vaildMsg = ResourceUtils.getString(R.string.tigger_price_invaild).replace("[price_range]",
						"(" + floor + "," + ceil + ")");

                new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                        .setMessage(vaildMsg)
                        .setDrawableLeft(R.drawable.alert_warn)
                        .setPositiveListener(new CAlertDialog.onPositiveListener() {
                            @Override
                            public void onPositive() {
                                // Clears the rejected trigger price once the user confirms the
                                // warning.
                                pageContainer.setTriggerPrice(null);
                            }
                        })
                        .show();
				return;
			}
			submitSellOrder();
		} else {
			submitSellOrder();
		}
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("点卖确认");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sell_commit:
			confirmSell();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell_confirm);

		order = (StockOrderStruct) getIntent().getSerializableExtra("order_struct");
		// The timer is only created here; onResume starts it, so the first poll happens once the
		// activity is visible.
		refreshTimer = new TickTimer(refreshListener, 3000);
		initViews();
	}

	@Override
	public void netFinishOk(String url, BaseRes result, String sid) {
		// Responses are told apart by operation type; a failed handicap leaves the last valid
		// range in place.
		if (RequestInfo.GET_HANDICAP.getOperationType().equals(url)) {
			StockHandicap hantip = (StockHandicap) result;
			if (hantip.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				updatePriceRange(hantip);
			}
		} else if (RequestInfo.S_SELL_ORDER.getOperationType().equals(url)) {
			// The wait dialog closes whatever the outcome, but the feedback screen opens only on
			// success with result "Y" (case-insensitive), with type 3 for a trigger sell and 2 for
			// a market sell.
			hideLoadingWait();
			StockSellOrder sell = (StockSellOrder) result;
			if (sell.error_code == NetworkResultInfo.SUCCESS.getValue() &&
					"Y".equalsIgnoreCase(sell.result)) {
				Intent intent = new Intent();
				intent.setClass(this, FeedbackDialog.class);
				intent.putExtra("order_id", order.id);
				intent.putExtra("feedback_type", pageContainer.getDealWay() == 1 ? 3 : 2);
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	public void netFinishOk(String url, String json, String sid) {
		// Only one order id is requested, so only the first record is used; an empty list or a
		// JSON error leaves the rows unchanged.
		if (RequestInfo.S_TODO_ORDER_STATE.getOperationType().equals(url)) {
			SellToDoOrderStateParse parser = new SellToDoOrderStateParse();
			try {
				SellToDoOrderState result = (SellToDoOrderState) parser.parse(new JSONObject(json));
				if (result.error_code == NetworkResultInfo.SUCCESS.getValue() && !result.records.isEmpty()) {
					updatePrices(result.records.get(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the screen is not in the foreground; onResume restarts it.
		setAutoRefresh(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setAutoRefresh(true);
	}

	// periodically refreshes the price range and the order state
	private TickTimer.Listener refreshListener = new TickTimer.Listener() {
		@Override
		public void onTick() {
			requestHandicap();
			requestTodoOrderState();
		}
	};
}
