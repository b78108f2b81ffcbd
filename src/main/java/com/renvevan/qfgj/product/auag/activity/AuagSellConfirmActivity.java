/*
 * Confirms an immediate sell of an order. Rows show the order's details. While the screen is
 * resumed, a TickTimer keeps requesting the order's state, and each reply updates the counter
 * price, the profit and sellPrice. Pressing the commit button sends a sell order at the latest
 * sellPrice with a wait dialog, and a "Y" result opens AuagFeedbackDialog as feedback type 2. The
 * hold-time reply replaces the close-time text in one row.
 */
package com.renvevan.qfgj.product.auag.activity;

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
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.auag.AuagBuyHoldTime;
import com.renvevan.qfgj.mode.product.auag.AuagSellOrder;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrderState;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrderState.OrderState;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrderStateParse;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.TickTimer;

/**
 * 点卖确认
 */
public class AuagSellConfirmActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Seven row containers, filled in order by setupItems; the label array must not be longer than
	 * this.
	 */
	private static int[] rowIds = {R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, R.id.row_05, R.id.row_06, R.id.row_07};

	private ArrayList<TextPairHolder> itemViews; // TextPair控件对象列表
	/**
	 * 0 until the first order-state reply; submitSellOrder sends whatever value it holds at the
	 * time.
	 */
	private float sellPrice; // 卖出时的对手价（卖出价或买入价）
	private boolean isBuy;// 是买（true）还是卖（false）
	private TickTimer refreshTimer; // 查询刷新定时器
	private AuagOrderStruct orderStruct; // 委托单对象

	// 定时刷新任务对象
	private TickTimer.Listener refreshTask = new TickTimer.Listener() {
		@Override
		public void onTick() {
			requestOrderState();
		}
	};

	/**
	 * 根据根容器视图来创建TextPair项视图持有者对象
	 *
	 * @param rootItemView 行视图
	 */
	private TextPairHolder createItemHolder(View rootItemView) {
		rootItemView.setVisibility(View.VISIBLE);
		TextPairHolder temp = new TextPairHolder();
		temp.titleView = (TextView) rootItemView.findViewById(R.id.item_name);
		temp.subtitleView = (TextView) rootItemView.findViewById(R.id.item_content);
		return temp;
	}

	private void initViews() {
		((TextView)findViewById(R.id.investor_note)).setText(ResourceUtils.getString(R.string.investor_note).replace("[investor_info]", orderStruct.invester_name+ "(ID:" + orderStruct.invester_id + ")"));
		findViewById(R.id.sell_commit).setOnClickListener(this);
		setupItems();
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("点卖确认");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	/**
	 * 更新实时行情
	 */
	private void updateQuote(OrderState state) {
		// Every quote update overwrites sellPrice with cur_price, so the sell goes out at the last
		// polled price.
		sellPrice = state == null ? 0 : state.cur_price;
		float tempPrice = 0;
		int tempColor = 0;
		if(state != null){
			tempPrice = state.cur_price - state.y_close;
		}
		tempColor = ResourceUtils.getSignColor(ResourceUtils.formatPrice(tempPrice));
		String currPriceText = state == null ? "--" : ResourceUtils.formatPrice(state.cur_price);
		SpannableString priceSpan = new SpannableString(currPriceText);
		priceSpan.setSpan(new ForegroundColorSpan(tempColor), 0, currPriceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		itemViews.get(4).subtitleView.setText(priceSpan);

		// Unlike the trigger-price screen, the profit row is filled for both directions here.
		String string = state == null ? "--" : ResourceUtils.withSign(ResourceUtils.formatPrice(state.profit));

		int color = ResourceUtils.getSignColor(string);

		SpannableString span = new SpannableString(string);
		span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		itemViews.get(5).subtitleView.setText(span);
	}

	/**
	 * 设置自动刷新是否活跃
	 */
	private void setRefreshActive(boolean active){
		if(refreshTimer !=null){
			if(active){
				if(!refreshTimer.isRunning()){
					refreshTimer.start();
				}
			}else{
				if(refreshTimer.isRunning()){
					refreshTimer.stop();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		setRefreshActive(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRefreshActive(true);
		// Hold time is asked for again on each resume, and its reply rewrites row index 3.
		requestHoldTime();
	}

	/**
	 * 初始化界面Item项
	 */
	private void setupItems() {
		String[] items;
		TextPairHolder temp;

		itemViews = new ArrayList<TextPairHolder>();
		// Row indexes: 0 name and code, 1 amount, 2 direction, 3 close or hold time, 4 counter
		// price, 5 profit, 6 sell method.
		items = ResourceUtils.getStringArray(R.array.auag_sell_confirm_text_array);
		for (int i = 0; i < items.length; i++) {
			temp = createItemHolder(findViewById(rowIds[i]));
			temp.titleView.setText(items[i]);
			itemViews.add(temp);
		}
		itemViews.get(0).subtitleView.setText(buildStockTitle()); // 股票的名称＋代码
		itemViews.get(1).subtitleView.setText(orderStruct.amount + "手");
		// Direction also sets the title of the counter-price row: the buy price for long orders,
		// the sell price for short ones.
		if (isBuy) {
			itemViews.get(2).subtitleView.setText("看多");
			itemViews.get(4).titleView.setText("对手价(买价)");
		} else {
			itemViews.get(2).subtitleView.setText("看空");
			itemViews.get(4).titleView.setText("对手价(卖价)");
		}
		itemViews.get(3).subtitleView.setText(R.string.auag_trade_close_time);
		itemViews.get(6).subtitleView.setText("即时卖出");
		// Fills the price rows with "--" until the first order-state reply.
		updateQuote((OrderState) null);

	}

	private void requestHoldTime(){
		AuagBuyHoldTime.Params params = new AuagBuyHoldTime.Params();
		if(App.isAg()){
			params.p_type="ag";
		}else{
			params.p_type="au";
		}
		AuagBuyHoldTime.doRequest(params, this);
	}

	/**
	 * 点击“确认点卖”发送请求
	 */
	private void confirmSell() {
		submitSellOrder();
	}

	private void submitSellOrder() {
		AuagSellOrder.Params params = new AuagSellOrder.Params();
		params.p_id = orderStruct.id;
		params.price = sellPrice;
		// sell_way is always 0 from this screen.
		params.sell_way = 0;
		AuagSellOrder.doRequest(params, this);
		String operationType = RequestInfo.A_SELL_ORDER.getOperationType();
		// The wait dialog key must match the path the request actually uses, so "/ag/" is swapped
		// for "/au/" when App.isAg() is false.
		if(!App.isAg()){
			operationType = operationType.replace("/ag/", "/au/");
		}
		showWaitDialog(null, operationType);
	}

	/**
	 * 请求委托单当前状态及行情信息
	 */
	private void requestOrderState(){
		AuagToDoOrderState.Params params = new AuagToDoOrderState.Params();
		params.p_id_arr = String.valueOf(orderStruct.id);
		AuagToDoOrderState.doRequest(params, this);
	}

	private CharSequence buildStockTitle(){
		SpannableStringBuilder builder = new SpannableStringBuilder(ResourceUtils.nullToEmpty(orderStruct.stock_name));
		builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)), 0,
				0 + ResourceUtils.nullToEmpty(orderStruct.stock_name).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append("\t\t");
		int lastIndex = builder.length();
		builder.append(orderStruct.code);
		builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)), lastIndex,
				lastIndex + ResourceUtils.nullToEmpty(orderStruct.code).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	@Override
	public void netFinishOk(String function, BaseRes rawResultData, String errorInfo) {
		// When App.isAg() is false, "/au/" paths are mapped back to "/ag/" so they compare equal to
		// the RequestInfo types below.
		if(!App.isAg() && function.startsWith("/au/")){
			function = function.replace("/au/", "/ag/");
		}
		// Any sell reply closes the wait dialog; feedback opens only when error_code is SUCCESS
		// and result is "Y" in any letter case.
		if(RequestInfo.A_SELL_ORDER.getOperationType().equals(function)){
			hideLoadingWait();
			final AuagSellOrder result = (AuagSellOrder) rawResultData;
			if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				if("Y".equalsIgnoreCase(result.result)){
					Intent intent = new Intent();
					intent.setClass(this, AuagFeedbackDialog.class);
					intent.putExtra("order_id", String.valueOf(orderStruct.id));
					intent.putExtra("feedback_type", 2);
					startActivityForResult(intent, 0);
				}
			}
		}else if(RequestInfo.PUBLIC_HOLD_TIME.getOperationType().equals(function)){
			AuagBuyHoldTime holdTime = (AuagBuyHoldTime) rawResultData;
			// Replaces the close-time text with the server's hold time, shown in red.
			itemViews.get(3).subtitleView.setText(holdTime.time);
			itemViews.get(3).subtitleView.setTextColor(ResourceUtils.getColor(R.color.profit_gain_red));
		}

	}

	@Override
	public void netFinishOk(String function, String rawResultData, String errorInfo) {
		if(!App.isAg() && function.startsWith("/au/")){
			function = function.replace("/au/", "/ag/");
		}
		if(RequestInfo.A_TODO_ORDER_STATE.getOperationType().equals(function)){
			AuagToDoOrderStateParse parse = new AuagToDoOrderStateParse();
			try{
				AuagToDoOrderState result = (AuagToDoOrderState) parse.parse(new JSONObject(rawResultData));
				// Only the first record is used; error codes and empty lists leave the rows as
				// they are.
				if (result.error_code == NetworkResultInfo.SUCCESS.getValue() && !result.records.isEmpty()) {
					updateQuote(result.records.get(0));
				}
			} catch (JSONException e) {
				// Parse errors are only logged, and the previous quote stays.
				e.printStackTrace();
			}
		}

	}


	@Override
	public void onClick(View v) {
		confirmSell();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auag_sell_comfirm);
		orderStruct =  (AuagOrderStruct) getIntent().getSerializableExtra("order_struct");
		// Direction comes from the order itself: operation_direction 1 means buy, and any other
		// value means sell.
		isBuy = orderStruct.operation_direction == 1;
		refreshTimer = new TickTimer(refreshTask, 3000);
		// initViews runs after orderStruct is set, because it reads the investor fields and the
		// order's rows.
		initViews();
	}


}
