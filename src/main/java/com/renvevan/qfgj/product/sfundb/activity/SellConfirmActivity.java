/*
 * Shows the sell confirmation screen for the single order passed in the "order_struct" intent
 * extra and submits its sell request. The order fills four fixed rows, and two more rows show the
 * current price and profit. While the screen is in the foreground, a timer polls the price range
 * and the order state. Those replies update priceMax, priceMin and currentPrice, which
 * validateAndSubmit and submitOrder read when the user commits. Deal way 0 sells at the last
 * polled price, and deal way 1 sells at a trigger price checked against the polled range. A sell
 * reply whose result is "Y" opens FeedbackDialog.
 */
package com.renvevan.qfgj.product.sfundb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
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
import com.renvevan.qfgj.mode.product.sfundb.SellToDoOrderState;
import com.renvevan.qfgj.mode.product.sfundb.SellToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.sfundb.SfundbHandicap;
import com.renvevan.qfgj.mode.product.sfundb.SfundbSellOrder;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;
import com.renvevan.qfgj.product.ui.PageViewContainer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TextPairHolder;
import unnamed.TickTimer;
import unnamed.ResourceUtils;

/**
 * 点卖确认界面
 * 
 */
public class SellConfirmActivity extends SuperActivity implements View.OnClickListener {
	
	/**
	 * Layout ids of the six rows, in order. initRows pairs entry i of the title string array with
	 * rowIds[i], so that array may hold at most six entries. The rest of the class writes rows 0
	 * to 5, so it needs all six.
	 */
	private static int[] rowIds = new int[] {R.id.row_01, R.id.row_02, R.id.row_03, 
		R.id.row_04, R.id.row_05, R.id.row_06 } ;
	
	private SfundbOrderStruct order;
	private PageViewContainer pageContainer;
	private ArrayList<TextPairHolder> rows;
	/**
	 * All three are written only by network replies: the range by the handicap reply and
	 * currentPrice by the order-state reply. They stay 0 until a reply arrives, and
	 * updatePrices(null) resets currentPrice to 0.
	 */
	private float priceMax, priceMin,currentPrice;
	private TickTimer refreshTimer;
	/**
	 * Each tick asks for both the price range and the order state. The replies come back through
	 * the two netFinishOk overloads.
	 */
	private TickTimer.Listener refreshCallback = new TickTimer.Listener() {
		@Override
		public void onTick() {
			requestHandicap();
			requestOrderState();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell_confirm);
		
		// The order must be present, because bindViews and initRows read its fields at once. It is
		// read before the timer and views are set up for that reason.
		order = (SfundbOrderStruct) getIntent().getSerializableExtra("order_struct");
		refreshTimer = new TickTimer(refreshCallback, 3000);
		bindViews();
	}

	/**
	 * Makes the row visible and wraps its name and content text views so initRows can fill them.
	 */
	private TextPairHolder createRow(View root) {
		root.setVisibility(View.VISIBLE);
		TextPairHolder item = new TextPairHolder();
		item.titleView = (TextView) root.findViewById(R.id.item_name);
		item.subtitleView = (TextView) root.findViewById(R.id.item_content);
		return item;
	}
	
	/**
	 * Builds "key<tab>value" with the key and the value in two different colours, and turns null
	 * parts into empty text. start moves to just after the tab so the second span covers only the
	 * value. For example, key "ABC" and value "123" give a key span of 0..3, the tab at 3, and a
	 * value span of 4..7.
	 */
	private CharSequence buildPairText(String key, String value) {
		int start = 0;
		SpannableStringBuilder builder = new SpannableStringBuilder(ResourceUtils.nullToEmpty(key));
		builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)),
				start, start + ResourceUtils.nullToEmpty(key).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append("\t");
		start = builder.length();
		builder.append(ResourceUtils.nullToEmpty(value));
		builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)),
				start, start + ResourceUtils.nullToEmpty(value).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	
	private void bindViews() {
		// pageContainer is assigned here, before any click can reach getDealWay or
		// getTriggerPrice.
		pageContainer = (PageViewContainer) findViewById(R.id.page_container);
		TextView immediate = (TextView) pageContainer.findViewById(R.id.operation_immediate);
		immediate.setText(R.string.sell_by_market_price_text);
		
		TextView trigger = (TextView) pageContainer.findViewById(R.id.operation_trigger);
		trigger.setText(R.string.sell_by_trigger_price_text2);
		
		TextView investor = (TextView) findViewById(R.id.investor_note);
		// Replaces the "[investor_info]" placeholder with "name(ID:id)" taken from the order.
		String investorNote = ResourceUtils.getString(R.string.investor_note).
				replace("[investor_info]", order.invester_name+"(ID:"+order.invester_id+")");
		investor.setText(investorNote);
		
		findViewById(R.id.sell_commit).setOnClickListener(this);
		
		initRows();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Polling runs only while the screen is visible. setAutoRefresh checks isRunning, so
		// repeated resume or pause calls do not start or stop the timer twice.
		setAutoRefresh(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		setAutoRefresh(false);
	}

	/**
	 * A null state shows "--" in the price and profit rows, resets currentPrice to 0 and uses a
	 * diff of 0. Otherwise the price colour follows the sign of cur_price minus y_close: with
	 * cur_price 1.05 and y_close 1.00, the diff is 0.05, which takes the positive colour.
	 */
	private void updatePrices(SellToDoOrderState.OrderState state) {
		currentPrice = state == null ? 0.00f : state.cur_price;
		float diff = state == null? 0.00f : state.cur_price - state.y_close;
		int color1 = ResourceUtils.getSignColor(ResourceUtils.formatPrice(diff));
		String price = state == null? "--" : ResourceUtils.formatPrice(state.cur_price);
		SpannableString curPrice = new SpannableString(price);
		curPrice.setSpan(
				new ForegroundColorSpan(color1), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rows.get(4).subtitleView.setText(curPrice);
		
		// The profit is formatted, given a sign by withSign, and coloured from that signed text.
		String profit = state == null? "--" : ResourceUtils.withSign(ResourceUtils.formatPrice(state.profit));
		int color2 = ResourceUtils.getSignColor(profit);
		SpannableString curProfit = new SpannableString(profit);
		curProfit.setSpan(
				new ForegroundColorSpan(color2), 0, profit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rows.get(5).subtitleView.setText(curProfit);
	}

	/**
	 * A null reply leaves the previous range in place.
	 */
	private void updatePriceRange(SfundbHandicap data) {
		if (null != data) {
			priceMax = data.price_max;
			priceMin = data.price_min;
		}
	}
	
	private void setAutoRefresh(boolean refresh) {
		if (null != refreshTimer) {
			if (refresh) {
				if (!refreshTimer.isRunning()) {
					refreshTimer.start();
				}
			} else if (refreshTimer.isRunning()) {
				refreshTimer.stop();
			}
		}
	}

	/**
	 * Row titles come from the string array. Rows 0 to 3 are filled once from the order, and rows
	 * 4 and 5 are left to updatePrices.
	 */
	private void initRows() {
		rows = new ArrayList<TextPairHolder>();
		String[] strs = ResourceUtils.getStringArray(R.array.sell_confirm_text_array);
		for (int i = 0; i < strs.length; i++) {
			TextPairHolder holder = createRow(findViewById(rowIds[i]));
			holder.titleView.setText(strs[i]);
			rows.add(holder);
		}
		// 基金名称(基金代码)
		rows.get(0).subtitleView.setText(buildPairText(order.stock_name, order.code));
		rows.get(1).subtitleView.setText(ResourceUtils.formatMoney(order.fund));
		// 持有基金数量
		rows.get(2).subtitleView.setText(order.amount + "份");
		// 赎回模式
		String sellModel = order.sub_type == 0 ? "T+1": "T+1|D";
		rows.get(3).subtitleView.setText(sellModel);

		// Shows placeholders until the first order-state reply arrives.
		updatePrices(null);
	}
	
	/**
	 * Deal way 0 sends the last polled currentPrice. Any other way parses the trigger text with
	 * Float.valueOf. sell_way sends the deal way value unchanged. The wait dialog shown here is
	 * hidden when the STF_SELL_ORDER reply arrives in netFinishOk.
	 */
	private void submitOrder() {
		SfundbSellOrder.Params params = new SfundbSellOrder.Params();
		params.p_id = order.id;
		params.price = pageContainer.getDealWay() == 0 ? currentPrice
				: Float.valueOf(pageContainer.getTriggerPrice());
		params.sell_way = pageContainer.getDealWay();
		SfundbSellOrder.doRequest(params, this);
		showWaitDialog(null, RequestInfo.STF_SELL_ORDER.getOperationType());
	}
	
	private void requestHandicap() {
		SfundbHandicap.doRequest(order.code, this);
	}
	
	private void requestOrderState() {
		SellToDoOrderState.Params params = new SellToDoOrderState.Params();
		// The order-state request carries a single id, the id of this order, as a string.
		params.p_id_arr = String.valueOf(order.id);
		SellToDoOrderState.doRequest(params, this);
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
			// 提交 订单
			validateAndSubmit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only deal way 1 is checked. The trigger text must parse as a number and lie within [min,
	 * max] inclusive. Both bounds are compared after formatPrice, so the check uses the displayed
	 * values. For example, with min 0.95 and max 1.05, a trigger of 1.00 is submitted, while 1.10
	 * shows the range "(0.95,1.05)". Confirming that dialog clears the trigger field.
	 */
	private void validateAndSubmit() {
		if (pageContainer.getDealWay() == 1) {
			String max = ResourceUtils.formatPrice(priceMax);
			String min = ResourceUtils.formatPrice(priceMin);
			String tigger = pageContainer.getTriggerPrice();
			if (!isNumber(tigger)) {
				new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
			.setMessage("请输入触发价")
			.setDrawableLeft(R.drawable.alert_warn).show();
			} else if (Double.valueOf(tigger) < Double.valueOf(min)
					|| Double.valueOf(tigger) > Double.valueOf(max)) {
				String message = ResourceUtils.getString(R.string.tigger_price_invaild).
						replace("[price_range]", "(" + min +","+max +")");
				new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
				.setMessage(message)
				.setDrawableLeft(R.drawable.alert_warn)
				.setPositiveListener(new CAlertDialog.onPositiveListener() {
					@Override
					public void onPositive() {
						pageContainer.setTriggerPrice(null);
					}
				}).show();
			} else {
				submitOrder();
			}
		} else {
			submitOrder();
		}
	}

	/**
	 * Returns true when Double.valueOf accepts the text. That includes forms such as "1e3", " 2 "
	 * (surrounding whitespace is ignored), "NaN" and "Infinity".
	 */
	private static boolean isNumber(String text) {
		try {
			Double.valueOf(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void netFinishOk(String operationCode, BaseRes pojo, String extra) {
		if (RequestInfo.GET_HANDICAP.getOperationType().equals(operationCode)) {
			SfundbHandicap bean = (SfundbHandicap) pojo;
			if (bean.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				updatePriceRange(bean);
			}
		} else if (RequestInfo.STF_SELL_ORDER.getOperationType().equals(operationCode)) {
			hideLoadingWait();
			SfundbSellOrder result = (SfundbSellOrder) pojo;
			if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				if ("Y".equalsIgnoreCase(result.result)) {
					// 点卖成功
					Intent intent = new Intent();
					intent.setClass(this, FeedbackDialog.class);
					intent.putExtra("order_id", order.id);
					// feedback_type is 3 for a trigger-price sell (deal way 1) and 2 for a market
					// sell.
					intent.putExtra(
							"feedback_type",
							pageContainer.getDealWay() == 1 ? 3 : 2);
					startActivityForResult(intent, 0);
				}
			}
		}
	}

	@Override
	public void netFinishOk(String operationCode, String json, String extra) {
		if (RequestInfo.STF_TODO_ORDER_STATE.getOperationType().equals(operationCode)) {
			SellToDoOrderStateParse orderStateParse = new SellToDoOrderStateParse();
			try {
				SellToDoOrderState bean = (SellToDoOrderState) orderStateParse.parse(new JSONObject(json));
				if (bean.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					// Only the first record is used, since the request asks for one id; an empty
					// records list shows the placeholders.
					updatePrices(bean.records.isEmpty() ? null : bean.records.get(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
