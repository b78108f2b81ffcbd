/*
 * Screen for changing the trigger price of one pending buy or sell order, or for switching that
 * order to the current market price. onCreate reads the order and the direction (isBuy) from the
 * Intent, builds the info rows and starts a trigger-range request. A 3-second timer runs only
 * between onResume and onPause and refreshes either the quote (buy) or the order state (sell).
 * Each response goes through updateCurPrice, which keeps curPrice and preClose. onClick checks the
 * typed price against preClose and the range percentages, then submitTriggerChange sends it. The
 * result arrives in netFinishOk, which shows a dialog or opens the feedback screen.
 */
package com.renvevan.qfgj.product.sfundb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CRadioGroup;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.TriggerRange;
import com.renvevan.qfgj.mode.product.sfundb.SellToDoOrderState;
import com.renvevan.qfgj.mode.product.sfundb.SellToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.sfundb.TiggerChange;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.TickTimer;

public class InstructModifyActivity extends SuperActivity implements OnClickListener {

	/**
	 * Six row containers, in the order the string array titles them: stock, fund, amount,
	 * settlement type, current price and profit; fillRows indexes this by array position, so the
	 * array may have at most six entries.
	 */
	private static int[] rowIds = new int[]{R.id.row_01,R.id.row_02,R.id.row_03,R.id.row_04,
		R.id.row_05,R.id.row_06};
	/**
	 * Default allowed trigger range around the previous close, replaced by the server's
	 * trigger-range response when it succeeds.
	 */
	private float maxPercent = 0.08f;
	private float minPercent = -0.08f;
	/**
	 * Previous close as last set by updateCurPrice; onClick derives both range bounds from it, so
	 * it stays 0 until a quote or order state arrives.
	 */
	private float preClose;
	
	private boolean isBuy;
	private SfundbOrderStruct order;
	private ArrayList<TextPairHolder> rows;
	
	private TickTimer refreshTimer;
	private TextView oldPriceView;
	private EditText priceEdit;
	
	/**
	 * 1 means a typed trigger price and 0 means market price; it decides both the validation in
	 * onClick and the price that gets sent.
	 */
	private int priceType;
	/**
	 * Text actually submitted, kept so the result message can put it in place of [price].
	 */
	private String priceText;
	
	/**
	 * Latest quoted price; a market-price change sends this value instead of the edit text.
	 */
	private float curPrice;
	//a timer to refresh current stock price or other order infos
	private TickTimer.Listener timerListener = new TickTimer.Listener() {
		// Both requests run on each tick, but each returns early by direction, so a buy refreshes
		// only the quote and a sell only the order state.
		@Override
		public void onTick() {
			requestOrderState();
			requestQuote();
		}
	};
	
	/**
	 * Caps digits after the decimal point by removing the character just typed when the fraction
	 * grows too long.
	 */
	private TextWatcher priceWatcher = new TextWatcher() {
		private CharSequence lastText;
		// Filled in both before and after callbacks; the onTextChanged value, taken from the
		// already changed text, is the one afterTextChanged reads.
		private int lastDotIndex;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			lastText = s;
			lastDotIndex = s.toString().indexOf(".");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			lastDotIndex = s.toString().indexOf(".");
			lastText = s;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Cursor position after the edit; the character just inserted sits at selectStart - 1.
			int selectStart = priceEdit.getSelectionStart();
			int selectEnd = priceEdit.getSelectionEnd();
			// limit the number of decimal places
			if(lastDotIndex != -1){
				// The fraction limit is 3 for the "stf" product type and 2 otherwise.
				int len = App.getProductType().equals("stf") ? 3 : 2;
				String s1 = lastText.subSequence(lastDotIndex + 1, lastText.length()).toString();
				if(s1.length() > len){
					// Example with limit 2: typing 4 at the end of "1.23" gives "1.234" with the
					// cursor at 5; the fraction "234" is too long, so delete(4,5) restores "1.23".
					s.delete(selectStart - 1, selectEnd);
					// Calling setText here fires this watcher again, which trims a pasted price
					// further, so the cursor is kept within the text.
					priceEdit.setText(s);
					priceEdit.setSelection(Math.min(selectStart - 1, priceEdit.length()));
				}
			}
		}
	};
	
	/**
	 * Switching the radio group changes what the edit accepts and which price submitTriggerChange
	 * will send.
	 */
	private CRadioGroup.OnCheckedChangeListener radioListener = new CRadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CRadioGroup group, int checkedId) {
			// Trigger-price mode opens a decimal keypad and moves focus to the edit.
			if(checkedId == R.id.style_tigger_price){
				priceType = 1;
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceEdit.requestFocus();
			}else{
				priceType = 0;
				
				InputMethodManager imm=(InputMethodManager) InstructModifyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
				// TYPE_NULL stops the edit from bringing up a keyboard while market price is
				// selected.
				priceEdit.setInputType(InputType.TYPE_NULL);
			}
		}
	};
	
	/**
	 * Shows the row and wraps its name and content views so that fillRows and the update methods
	 * can set the text.
	 */
	private TextPairHolder createRow(View rowView){
		rowView.setVisibility(View.VISIBLE);
		TextPairHolder ret = new TextPairHolder();
		ret.titleView = (TextView) rowView.findViewById(R.id.item_name);
		ret.subtitleView = (TextView) rowView.findViewById(R.id.item_content);
		return ret;
	}
	
	private void initViews(){
		
		priceEdit = (EditText) findViewById(R.id.trigger_price_edit);
		priceEdit.addTextChangedListener(priceWatcher);
		
		// A sell order's old trigger price is not known until the first order-state response, so
		// "--" is shown until updateOrderState replaces it.
		String name = isBuy ? ResourceUtils.formatPrice(order.start_price) : "--";
		String triggerTxt = ResourceUtils.getString(R.string.trigger_price_old_text1).replace("[price_old]", name);
		oldPriceView = (TextView) findViewById(R.id.trigger_price_old);
		oldPriceView.setText(triggerTxt);
		// The old-price label stays hidden, but its text is kept current alongside the edit's
		// hint.
		oldPriceView.setVisibility(View.INVISIBLE);
		priceEdit.setHint(triggerTxt);
		
		CRadioGroup group = (CRadioGroup) findViewById(R.id.instruct_modify_radio_group);
		group.setOnCheckedChangeListener(radioListener);
		// Trigger-price mode is the default choice.
		group.check(R.id.style_tigger_price);
		
		RadioButton marketButton = (RadioButton) group.findViewById(R.id.style_market_price);
		marketButton.setText(isBuy ? R.string.radio_market_buy_text : R.string.radio_market_sell_text);
		fillRows();
		
		findViewById(R.id.instruct_commit).setOnClickListener(this);
	}
	
	/**
	 * Stores the price and close used by submission and validation, then colors the current-price
	 * row by the sign of newP minus oldClose; a price of 0 shows "--".
	 */
	private void updateCurPrice(float newP,float oldClose){
		curPrice = newP;
		preClose = oldClose;
		float add = newP - oldClose;
		String addS = ResourceUtils.formatPrice(add);
		// The color comes from the formatted difference, so a change that rounds to zero gets the
		// same color as a zero change.
		int color = ResourceUtils.getSignColor(addS);
		String priceS = newP == 0 ? "--" : ResourceUtils.formatPrice(newP);
		SpannableString priceSS = new SpannableString(priceS);
		priceSS.setSpan(new ForegroundColorSpan(color), 0, priceS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rows.get(4).subtitleView.setText(priceSS);
	}
	
	/**
	 * A null state shows "--" placeholders; for sells it also fills the profit row and refreshes
	 * the old trigger price shown in the hint.
	 */
	private void updateOrderState(SellToDoOrderState.OrderState state){
		updateCurPrice(state==null ? 0f : state.cur_price,state!=null ? state.y_close : 0f);
		if(!isBuy){
			String profit = state == null ? "--" : ResourceUtils.withSign(ResourceUtils.formatPrice(state.profit));
			int color = ResourceUtils.getSignColor(profit);
			SpannableString priceSS = new SpannableString(profit);
			priceSS.setSpan(new ForegroundColorSpan(color), 0, profit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			rows.get(5).subtitleView.setText(priceSS);
			
			if(state != null){
				String name = ResourceUtils.formatPrice(state.sell_start_price);
				String triggerTxt = ResourceUtils.getString(R.string.trigger_price_old_text1).replace("[price_old]", name);
				oldPriceView.setText(triggerTxt);
				priceEdit.setHint(triggerTxt);
			}
		}
	}

	
	/**
	 * Start and stop are guarded by isRunning, so repeated resume or pause calls never start or
	 * stop the timer twice.
	 */
	private void setRefreshEnabled(boolean enabled){
		if(refreshTimer == null)
			return;
		
		if(enabled){
			if(!refreshTimer.isRunning())
				refreshTimer.start();
		}else{
			if(refreshTimer.isRunning())
				refreshTimer.stop();
		}
	}
	
	/**
	 * Binds one title per string-array entry; rows 0 to 5 are then addressed by position, so row 5
	 * (profit) must exist for sell orders.
	 */
	private void fillRows(){
		String txtList[] = getResources().getStringArray(R.array.instruct_modify_text_array);
		rows = new ArrayList<TextPairHolder>();
		for(int i=0;i<txtList.length;i++){
			TextPairHolder pair = createRow(findViewById(rowIds[i]));
			pair.titleView.setText(txtList[i]);
			rows.add(pair);
		}
		
		rows.get(0).subtitleView.setText(buildStockTitle());
		if(isBuy){
			// Buy orders have no profit row, so it is hidden and the spacer below gets a different
			// height.
			findViewById(R.id.row_06).setVisibility(View.GONE);
			findViewById(R.id.adjust_blank).getLayoutParams().height = 
					getResources().getDimensionPixelSize(R.dimen.adjust_blank_height3);
			rows.get(2).titleView.setText(ResourceUtils.getString(R.string.tigger_buy_amount));
		}else{
			findViewById(R.id.row_06).setVisibility(View.VISIBLE);
			findViewById(R.id.adjust_blank).getLayoutParams().height = 
					getResources().getDimensionPixelSize(R.dimen.adjust_blank_height2);
			rows.get(2).titleView.setText(ResourceUtils.getString(R.string.tigger_sell_amount));
		}
		
		rows.get(1).subtitleView.setText(ResourceUtils.formatPrice(order.fund));
		rows.get(2).subtitleView.setText(order.amount+"份");
		
		// sub_type 0 is shown as "T+1" and any other value as "T+1|D"; onClick also uses the same
		// split to pick the sell range.
		String txt = order.sub_type == 0 ? "T+1" : "T+1|D";
		rows.get(3).subtitleView.setText(txt);
		
		// Writes the placeholder price and profit until the first timer response arrives.
		updateOrderState(null);
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP returns to an existing list screen instead of stacking a new one;
	 * buys open the pending-buy tab with a forced refresh, sells go back with the order.
	 */
	private void gotoOrderList(){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if(isBuy){
			intent.setClass(this, SfundbActivity.class);
			intent.putExtra("force_refresh", true);
			intent.putExtra("which_fragment", R.id.tab_buy_undeal);
		}else{
			intent.setClass(this, SellMainOtherActivity.class);
			intent.putExtra("order_struct", order);
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * Stock name in one color, a tab, then the code in another; null parts become empty, and the
	 * spans cover exactly those lengths.
	 */
	private CharSequence buildStockTitle(){
		SpannableStringBuilder ret = new SpannableStringBuilder(ResourceUtils.nullToEmpty(order.stock_name));
		int start = 0;
		int end = start + ResourceUtils.nullToEmpty(order.stock_name).length();
		ret.setSpan(
				new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)),
				start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.append("\t");
		start = ret.length();
		// The end is computed before append from the same string, so the span exactly covers the
		// appended code.
		end = start + ResourceUtils.nullToEmpty(order.code).length();
		ret.append(ResourceUtils.nullToEmpty(order.code));
		ret.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)),
				start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ret;
	}
	
	/**
	 * Only buy orders poll the quote; sell orders get the price from their order state.
	 */
	private void requestQuote(){
		if(isBuy)
			GetHQInfo.doRequest(order.code, this);
	}
	
	/**
	 * The response updates maxPercent and minPercent in netFinishOk; the defaults apply until
	 * then.
	 */
	private void requestTriggerRange(){
		TriggerRange.Params params = new TriggerRange.Params();
		params.p_type = "stock";
		params.type = isBuy ? "buy" : "sell";
		TriggerRange.doRequest(params, this);
	}
	
	/**
	 * Sell orders only; the state arrives as raw JSON through the string overload of netFinishOk.
	 */
	private void requestOrderState(){
		if(!isBuy){
			SellToDoOrderState.Params params = new SellToDoOrderState.Params();
			params.p_id_arr = String.valueOf(order.id);
			SellToDoOrderState.doRequest(params, this);
		}
	}
	
	private void submitTriggerChange(){
		priceText = priceEdit.getText().toString();
		// Empty text becomes "0" so that Float.valueOf never sees an empty string; in market mode
		// the text is only used for the message.
		if(priceText == null || priceText.isEmpty()){
			priceText = "0";
		}
		TiggerChange.Params params = new TiggerChange.Params();
		params.p_id = order.id;
		// Market mode sends curPrice, so a change made before any quote arrives sends 0.
		params.price = (priceType == 1) ? Float.valueOf(priceText).floatValue() : curPrice;
		params.type = priceType;
		TiggerChange.doRequest(params, this,isBuy);
		// The wait dialog is keyed by the same operation type that netFinishOk matches before it
		// calls hideLoadingWait.
		showWaitDialog(null, isBuy ? RequestInfo.STF_BUY_TIGGER_CHANGE.getOperationType() : RequestInfo.STF_SELL_TIGGER_CHANGE.getOperationType());
	}
	
	private void openFeedback(){
		Intent intent = new Intent();
		intent.setClass(this, FeedbackDialog.class);
		intent.putExtra("order_id", order.id);
		// The feedback type is 5 for a buy and 6 for a sell.
		intent.putExtra("feedback_type", isBuy ? 5 : 6);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("触发价修改");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}
	
	@Override
	public void netFinishOk(String operationType, BaseRes content, String tag) {
		// Buy and sell trigger changes share one handler; a non-success error_code only dismisses
		// the wait dialog.
		if(RequestInfo.STF_BUY_TIGGER_CHANGE.getOperationType().equals(operationType) ||
				RequestInfo.STF_SELL_TIGGER_CHANGE.getOperationType().equals(operationType)){
			hideLoadingWait();
			TiggerChange result = (TiggerChange) content;
			if(result.error_code == NetworkResultInfo.SUCCESS.getValue()){
				int resultS = isBuy ? R.string.buy_tigger_change_s : R.string.sell_tigger_change_s;
				int resultF = isBuy ? R.string.buy_tigger_change_f : R.string.sell_tigger_change_f;
				boolean isSuccess = false;
				// Only a result of "Y" (in any case) counts as success.
				if(result.result.equalsIgnoreCase("Y")){
					isSuccess = true;
				}
				// A market-price change shows no dialog: success opens feedback, and failure ends
				// here silently.
				if(priceType == 0){
					//market price
					if(isSuccess){
						openFeedback();
					}
					return;
				}
				String msg = ResourceUtils.getString(isSuccess ? resultS : resultF);
				msg = msg.replace("[price]", priceText);
				
				final boolean isDone = isSuccess;
				new CAlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_text)
					.setMessage(msg)
					.setDrawableLeft(R.drawable.alert_success)
					.setButtonPositiveText("确 定")
					.setPositiveListener(new CAlertDialog.onPositiveListener() {
						@Override
						public void onPositive() {
							// Only a successful change leaves this screen; after a failure the
							// user stays and can try again.
							if(isDone){
								gotoOrderList();
							}
						}
					})
					.show();
			}
		}else if(RequestInfo.P_TRIGGER_RANGE.getOperationType().equals(operationType)){
			TriggerRange result = (TriggerRange) content;
			if(result.error_code == NetworkResultInfo.SUCCESS.getValue()){
				maxPercent = Float.valueOf(result.max_percent);
				minPercent = Float.valueOf(result.min_percent);
				// Limits above 10% are reset to 8% rather than capped at 10%: a server value of
				// 0.12 becomes 0.08, while 0.09 is kept.
				if(maxPercent > 0.10f){
					maxPercent = 0.08f;
				}
				if(minPercent < - 0.10f){
					minPercent = -0.08f;
				}
			}
		}else if(RequestInfo.GET_HQ.getOperationType().equals(operationType)){
			GetHQInfo result = (GetHQInfo) content;
			if(result.error_code == NetworkResultInfo.SUCCESS.getValue()){
				// Only the first record is read, holding the current price and the previous close.
				updateCurPrice(result.records.get(0).New, result.records.get(0).YClose);
			}
		}
	}

	@Override
	public void netFinishOk(String operationType, String jsonContent, String tag) {
		// Invalid JSON is only logged; empty records or an error code leave the display unchanged.
		if(RequestInfo.STF_TODO_ORDER_STATE.getOperationType().equals(operationType)){
			JSONObject ret;
			SellToDoOrderStateParse parser = new SellToDoOrderStateParse();
			try {
				ret = new JSONObject(jsonContent);
				SellToDoOrderState data = (SellToDoOrderState) parser.parse(ret);
				if(data.records == null || data.records.isEmpty() || data.error_code != NetworkResultInfo.SUCCESS.getValue())
					return;
				updateOrderState(data.records.get(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read first, because initViews, the request methods and the overrides
		// below all depend on isBuy and order.
		isBuy = getIntent().getBooleanExtra("operation_direction", true);
		order = (SfundbOrderStruct) getIntent().getSerializableExtra("order_struct");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruct_modify);
		requestTriggerRange();
		// The timer is only created here; onResume starts it and onPause stops it.
		refreshTimer = new TickTimer(timerListener,3 * 1000);
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		// Market mode skips all validation and sends curPrice directly.
		if(priceType == 1){
			// The bounds are formatted and then parsed back, so comparison happens at display
			// precision; with preClose 10 and ±0.08 they are "10.80" and "9.20", and both ends are
			// accepted.
			String maxStr = ResourceUtils.formatPrice(preClose * (1 + maxPercent));
			String minStr = ResourceUtils.formatPrice(preClose * (1 + minPercent));
			String curText = priceEdit.getText().toString();
			// A lone "." would make Double.valueOf throw, so it is treated like empty input.
			if(curText.isEmpty() || curText.equals(".")){
				new CAlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_text)
				.setMessage("请输入触发价")
				.setDrawableLeft(R.drawable.alert_warn)
				.show();
			}else if(isBuy && (Double.valueOf(curText) < Double.valueOf(minStr) || Double.valueOf(curText) > Double.valueOf(maxStr) )){
				// Out-of-range prices show the allowed interval; confirming the dialog clears the
				// edit so a new price can be typed.
				String msg = ResourceUtils.getString(R.string.tigger_price_invaild).replace("[price_range]", "("+minStr+","+maxStr+")");
				new CAlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_text)
				.setMessage(msg)
				.setDrawableLeft(R.drawable.alert_warn)
				.setPositiveListener(new CAlertDialog.onPositiveListener() {
					@Override
					public void onPositive() {
						priceEdit.setText(null);
					}
				})
				.show();
			}else if(order.sub_type == 0 && !isBuy && (Double.valueOf(curText) < Double.valueOf(minStr) || Double.valueOf(curText) > Double.valueOf(maxStr) )){
				// Sell orders with sub_type 0 use the same range as buys.
				String msg = ResourceUtils.getString(R.string.tigger_price_invaild).replace("[price_range]", "("+minStr+","+maxStr+")");
				new CAlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_text)
				.setMessage(msg)
				.setDrawableLeft(R.drawable.alert_warn)
				.setPositiveListener(new CAlertDialog.onPositiveListener() {
					@Override
					public void onPositive() {
						priceEdit.setText(null);
					}
				})
				.show();
			}else if(order.sub_type != 0 && !isBuy && (Double.valueOf(curText) < Double.valueOf(minStr) || Double.valueOf(curText) > Double.valueOf(maxStr)*2 )){
				// Other sell orders double only the upper bound: with preClose 10 the allowed
				// range is 9.20 to 21.60.
				String msg = ResourceUtils.getString(R.string.tigger_price_invaild).replace("[price_range]", "("+minStr+","+Double.valueOf(maxStr)*2+")");
				new CAlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_text)
				.setMessage(msg)
				.setDrawableLeft(R.drawable.alert_warn)
				.setPositiveListener(new CAlertDialog.onPositiveListener() {
					@Override
					public void onPositive() {
						priceEdit.setText(null);
					}
				})
				.show();
			}else{
				// Reached only when the typed price is inside the range for its direction and
				// sub_type.
				submitTriggerChange();
			}
		}else{
			submitTriggerChange();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing runs only while the screen is visible.
		setRefreshEnabled(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		setRefreshEnabled(false);
	}
	
	@Override
	protected void registerUMeng(String ourActivityName) {
		if(isBuy){
		}
		super.registerUMeng(ourActivityName);
	}
}
