/*
 * Lets the user change the trigger price of a pending gold or silver order, or switch it to market
 * price, for a buy or a sell order depending on the intent's direction flag. onCreate reads the
 * direction and the order, asks for the allowed trigger range and fills the rows. onResume starts
 * a TickTimer that keeps requesting the order's state, and each reply refreshes the price rows and
 * the yClose used for range checks. onClick checks the typed price against yClose and the range
 * percents, then submitTrigger sends the change. The two netFinishOk callbacks route each reply by
 * its request path to show a result, navigate away or open feedback.
 */
package com.renvevan.qfgj.product.auag.activity;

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
import com.renvevan.qfgj.mode.product.auag.AuagBuyHoldTime;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrderState;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrderState.OrderState;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.auag.AuagTriggerModify;
import com.renvevan.qfgj.mode.product.comm.TriggerRange;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.TickTimer;

/**
 * 触发价修改
 */
public class AuagInstructModifyActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Row containers filled in order by setupItems; the label array it reads must not have more
	 * entries than this, or rowIds[i] goes out of bounds.
	 */
	private static int[] rowIds = { R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, R.id.row_05,
		R.id.row_06 };

	private AuagOrderStruct orderStruct; // 委托单对象
	private ArrayList<TextPairHolder> itemViews; // TextPair控件对象列表
	private EditText priceEdit; // 触发价输入框
	private TextView oldPriceText; // 原始触发价标签
	private TickTimer refreshTimer; // 查询刷新定时器
	/**
	 * Set only by radioListener, sent as params.type, and read again by onClick and when the
	 * change reply arrives.
	 */
	private int triggerType; // 0表示选择“市场价”；1表示填入触发价
	private boolean isBuy; // 是买入（true）还是卖出（false）
	/**
	 * Refreshed by every quote update and 0 until the first order-state reply, so until then both
	 * bounds in onClick are computed from 0.
	 */
	private float yClose; // 昨收
	/**
	 * Used until the range reply arrives, which replaces both and falls back to these defaults for
	 * values outside ±0.1.
	 */
	private float maxPercent = 0.08f; // 限制的最高价(百分比)
	private float minPercent = -0.08f; // 限制的最低价(百分比)

	/**
	 * Text last sent by submitTrigger, kept so the result dialog can put it in place of [price];
	 * it is "0" when the field was empty.
	 */
	private String priceText;

	// 触发方式选择监听
	private CRadioGroup.OnCheckedChangeListener radioListener = new CRadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CRadioGroup group, int checkedId) {
			if (checkedId == R.id.style_tigger_price) { // 选择“触发价”
				triggerType = 1;
				// Number-with-decimal input allows digits and one point; priceWatcher then limits
				// the decimals.
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL); // 使数字键盘弹出
				priceEdit.requestFocus(); // 获得焦点
			} else {
				triggerType = 0;
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏数字键盘
				im.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
				// TYPE_NULL is set after the keyboard is hidden, so the field stops raising a
				// keyboard while market price is chosen.
				priceEdit.setInputType(InputType.TYPE_NULL);
			}
		}
	};

	// 定时刷新任务对象
	private TickTimer.Listener refreshTask = new TickTimer.Listener() {
		@Override
		public void onTick() {
			requestOrderState();
		}
	};

	// 对输入框输入位数进行判断
	private TextWatcher priceWatcher = new TextWatcher() {
		// Both before and on callbacks overwrite these, and onTextChanged runs later, so
		// afterTextChanged sees the point position and text after the edit.
		private int pointIndex;
		private CharSequence currentText;

		@Override
		public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
			currentText = str;
			pointIndex = currentText.toString().indexOf(".");
		}

		@Override
		public void beforeTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
			pointIndex = str.toString().indexOf(".");
			currentText = str;
		}

		@Override
		public void afterTextChanged(Editable str) {
			int selectionStart = priceEdit.getSelectionStart();
			int selectionEnd = priceEdit.getSelectionEnd();
			// This keeps at most two digits after the decimal point. If more are typed or pasted,
			// the extra decimals just before the cursor are deleted (or, when a point was typed,
			// that point) and the cursor moves back by as many.
			if (pointIndex != -1) {
				CharSequence afterPoint = currentText.subSequence(pointIndex + 1, currentText.length());
				String pointLater = afterPoint.toString();
				if (pointLater.length() > 2) {
					// Example: "1.23" plus a typed 4 at the end gives cursor 5, point 1, "234",
					// extra 1, so index 4 is deleted. Pasting "345" after "1.2" gives cursor 6,
					// "2345", extra min(2,4)=2, leaving "1.23". Typing a point into "1234" after
					// the 1 gives cursor 2, extra max(1,0)=1, which deletes the new point.
					int extra = Math.max(1, Math.min(pointLater.length() - 2, selectionStart - pointIndex - 1));
					str.delete(selectionStart - extra, selectionEnd);
					// setText runs this watcher again, but the shortened text has no point or at
					// most two decimals, so that second pass deletes nothing.
					priceEdit.setText(str);
					priceEdit.setSelection(selectionStart - extra);
				}
			}
		}

	};

	/**
	 * 根据根容器视图来创建TextPair项视图持有者对象
	 */
	private TextPairHolder createItemHolder(View rootItemView) {
		// Every row used is made visible here; setupItems may hide row_06 again afterwards.
		rootItemView.setVisibility(View.VISIBLE);
		TextPairHolder temp = new TextPairHolder();
		temp.titleView = (TextView) rootItemView.findViewById(R.id.item_name);
		temp.subtitleView = (TextView) rootItemView.findViewById(R.id.item_content);
		return temp;
	}

	/**
	 * 初始化界面视图
	 */
	private void initViews() {
		CRadioGroup radioGroup;
		priceEdit = (EditText) findViewById(R.id.trigger_price_edit);
		priceEdit.addTextChangedListener(priceWatcher);
		setupItems();

		String oldPriceString = ResourceUtils.getString(R.string.trigger_price_old_text1);
		// The original price shown is start_price for a buy order and sell_start_price for a sell
		// order.
		oldPriceString = oldPriceString.replace("[price_old]", String.valueOf(isBuy ? ResourceUtils
			.formatPrice(orderStruct.start_price)
			: ResourceUtils.formatPrice(orderStruct.sell_start_price)));
		oldPriceText = (TextView) findViewById(R.id.trigger_price_old);
		oldPriceText.setText(oldPriceString);
		radioGroup = (CRadioGroup) findViewById(R.id.instruct_modify_radio_group);
		radioGroup.setOnCheckedChangeListener(radioListener);
		// Checking trigger price after the listener is attached lets radioListener set triggerType
		// and the input type for the first state.
		radioGroup.check(R.id.style_tigger_price);
		RadioButton radioBtn = (RadioButton) radioGroup.findViewById(R.id.style_market_price);
		radioBtn.setText(isBuy ? R.string.radio_market_buy_text : R.string.radio_market_sell_text);
		findViewById(R.id.instruct_commit).setOnClickListener(this);
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("触发价修改");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	/**
	 * 更新实时行情
	 */
	private void updateQuote(OrderState state) {
		// With a null state every field shows "--" and the price color comes from a change of 0.
		yClose = state == null ? 0 : state.y_close;
		float tempPrice = 0;
		int tempColor = 0;
		if (state != null) {
			tempPrice = state.cur_price - state.y_close;
		}
		// Color follows the sign of the formatted change; for example, cur_price 10.5 against
		// y_close 10 gives +0.5 and the color getSignColor gives for that text.
		tempColor = ResourceUtils.getSignColor(ResourceUtils.formatPrice(tempPrice));
		String currPriceText = state == null ? "--" : ResourceUtils.formatPrice(state.cur_price);
		SpannableString priceSpan = new SpannableString(currPriceText);
		priceSpan.setSpan(new ForegroundColorSpan(tempColor), 0, currPriceText.length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		itemViews.get(4).subtitleView.setText(priceSpan);

		// Profit goes in row index 5, which is only filled for sell orders; for buy orders
		// setupItems hides row_06.
		if (!isBuy) {
			String string = state == null ? "--"
				: ResourceUtils.withSign(ResourceUtils.formatPrice(state.profit));

			int color = ResourceUtils.getSignColor(string);

			SpannableString span = new SpannableString(string);
			span.setSpan(new ForegroundColorSpan(color), 0, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			itemViews.get(5).subtitleView.setText(span);
		}
	}

	/**
	 * 设置自动刷新是否活跃
	 */
	private void setRefreshActive(boolean active) {
		// Nothing happens before onCreate builds the timer; the isRunning checks keep repeated
		// resumes or pauses from starting or stopping it twice.
		if (refreshTimer != null) {
			if (active) {
				if (!refreshTimer.isRunning()) {
					refreshTimer.start();
				}
			} else {
				if (refreshTimer.isRunning()) {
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
		// Hold time is requested again on every resume; its reply rewrites row index 3.
		requestHoldTime();
	}

	// 请求持仓时间
	private void requestHoldTime() {
		AuagBuyHoldTime.Params params = new AuagBuyHoldTime.Params();
		if (App.isAg()) {
			// App.isAg() picks "ag"; otherwise "au" is sent.
			params.p_type = "ag";
		} else {
			params.p_type = "au";
		}
		AuagBuyHoldTime.doRequest(params, this);
	}

	/**
	 * 初始化行情Item行
	 */
	private void setupItems() {
		String[] items;
		TextPairHolder temp;
		itemViews = new ArrayList<TextPairHolder>();

		// Row indexes used later: 0 name and code, 1 amount, 2 direction, 3 close or hold time, 4
		// current price, 5 profit.
		items = ResourceUtils.getStringArray(R.array.future_sell_confirm_text_array);

		for (int i = 0; i < items.length; i++) {
			temp = createItemHolder(findViewById(rowIds[i]));
			temp.titleView.setText(items[i]);
			itemViews.add(temp);
		}
		// Runs after the loop, so it overrides the visibility that createItemHolder gave row_06.
		if (isBuy) {
			findViewById(R.id.row_06).setVisibility(View.GONE);
			findViewById(R.id.adjust_blank).getLayoutParams().height = getResources().getDimensionPixelSize(
				R.dimen.adjust_blank_height3);
		} else {
			findViewById(R.id.row_06).setVisibility(View.VISIBLE);
			findViewById(R.id.adjust_blank).getLayoutParams().height = getResources().getDimensionPixelSize(
				R.dimen.adjust_blank_height2);
		}
		itemViews.get(0).subtitleView.setText(buildStockTitle()); // 股票的名称＋代码
		// sub_type 1 shows 看多; any other value shows 看空.
		if (orderStruct.sub_type == 1) {
			itemViews.get(2).subtitleView.setText("看多");
		} else {
			itemViews.get(2).subtitleView.setText("看空");
		}
		itemViews.get(1).subtitleView.setText(orderStruct.amount + "手");
		if (isBuy) {
			itemViews.get(3).subtitleView.setText(R.string.auag_trade_close_time);
		} else {
			itemViews.get(3).subtitleView.setText(R.string.auag_trade_close_time);
		}
		// Fills the price rows with "--" until the first order-state reply arrives.
		updateQuote((OrderState) null);

	}

	/**
	 * 提交触发价改单请求并显示Loading对话框
	 */
	private void submitTrigger() {
		priceText = priceEdit.getText().toString();
		// An empty field is sent as 0, which happens with market price when nothing was typed.
		if (priceText == null || priceText.isEmpty()) {
			priceText = "0";
		}
		AuagTriggerModify.Params params = new AuagTriggerModify.Params();
		params.p_id = orderStruct.id;
		params.price = Float.valueOf(priceText);
		params.type = triggerType;

		AuagTriggerModify.doRequest(params, this, isBuy);
		// The wait dialog uses the same operation type that netFinishOk matches before calling
		// hideLoadingWait.
		showWaitDialog(
			null,
			isBuy ? RequestInfo.A_BUY_TIGGER_CHANGE.getOperationType()
				: RequestInfo.A_SELL_TIGGER_CHANGE.getOperationType());
	}

	/**
	 * 调出问题反馈对话框
	 */
	private void openFeedbackDialog() {
		Intent intent = new Intent();
		intent.setClass(this, AuagFeedbackDialog.class);
		intent.putExtra("order_id", String.valueOf(orderStruct.id));
		// The market buy (0) and market sell (2) feedback types, the ones AuagFeedbackDialog shows.
		intent.putExtra("feedback_type", (isBuy ? 0 : 2));
		startActivityForResult(intent, 0);
	}

	/**
	 * 请求触发价的范围
	 */
	private void requestTriggerRange() {
		TriggerRange.Params params = new TriggerRange.Params();
		// The product type for the range request is always "spif"; only the buy or sell type
		// varies.
		params.p_type = "spif";
		params.type = (isBuy ? "buy" : "sell");
		TriggerRange.doRequest(params, this);
	}

	/**
	 * 请求委托单当前状态及行情信息
	 */
	private void requestOrderState() {
		AuagToDoOrderState.Params params = new AuagToDoOrderState.Params();
		// Only this order's id is sent; the reply comes back as raw text to the String overload of
		// netFinishOk.
		params.p_id_arr = String.valueOf(orderStruct.id);
		AuagToDoOrderState.doRequest(params, this);
	}

	/**
	 * Builds "name<tab><tab>code" with a grey span over the name and a lighter span over the code;
	 * a null name is treated as empty, so its span is zero length.
	 */
	private CharSequence buildStockTitle() {
		SpannableStringBuilder builder = new SpannableStringBuilder(ResourceUtils
			.nullToEmpty(orderStruct.stock_name));
		builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)), 0,
			0 + ResourceUtils.nullToEmpty(orderStruct.stock_name).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append("\t\t");
		int lastIndex = builder.length();
		builder.append(orderStruct.code);
		builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)),
			lastIndex, lastIndex + ResourceUtils.nullToEmpty(orderStruct.code).length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	@Override
	public void netFinishOk(String function, BaseRes rawResultData, String errorInfo) {
		// When App.isAg() is false, "/au/" callback paths are rewritten to "/ag/" so they match the
		// RequestInfo operation types compared below.
		if (!App.isAg() && function.startsWith("/au/")) {
			function = function.replace("/au/", "/ag/");
		}
		if (RequestInfo.A_BUY_TIGGER_CHANGE.getOperationType().equals(function)
			|| RequestInfo.A_SELL_TIGGER_CHANGE.getOperationType().equals(function)) {
			hideLoadingWait();
			final AuagTriggerModify result = ((AuagTriggerModify) rawResultData);
			if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// Only a result of "Y", in any letter case, counts as success.
				final boolean success = result.result.equalsIgnoreCase("Y");
				// triggerType is read when the reply arrives, so the dialog branch follows the
				// radio choice at that moment.
				if (triggerType == 1) { // 填入触发价
					int successStringId;
					int failStringId;

					if (isBuy) {
						successStringId = R.string.buy_tigger_change_s;
						failStringId = R.string.buy_tigger_change_f;
					} else {
						successStringId = R.string.sell_tigger_change_s;
						failStringId = R.string.sell_tigger_change_f;
					}
					String msgString = ResourceUtils.getString(success ? successStringId
						: failStringId);
					msgString = msgString.replace("[price]", priceText);
					new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
						.setMessage(msgString)
						.setDrawableLeft(R.drawable.alert_success).setButtonPositiveText("确 定")
						.setPositiveListener(new CAlertDialog.onPositiveListener() {
							@Override
							public void onPositive() {
								if (success) {
									Intent intent = new Intent();
									// CLEAR_TOP with SINGLE_TOP reuses the target if it is already
									// in the task and removes the activities above it; finish()
									// then also closes this screen.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									if (isBuy) {
										intent.setClass(AuagInstructModifyActivity.this,
											App.isAg() ? AgActivity.class : AuActivity.class);
										intent.putExtra("force_refresh", true);
										// Extras for the buy-side screen, telling it to reload and
										// which tab to open.
										intent.putExtra("which_fragment", R.id.tab_buy_undeal);
									} else {
										intent.setClass(AuagInstructModifyActivity.this,
											AuagSellMainActivity.class);
									}
									startActivity(intent);
									finish();
								}

							}
						}).show();

				} else { // 市场价
					// The market-price change shows no dialog; feedback opens only on success.
					if (success) {
						openFeedbackDialog();
					}
				}

			}
		} else if (RequestInfo.P_TRIGGER_RANGE.getOperationType().equals(function)) {
			TriggerRange res = (TriggerRange) rawResultData;
			if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				this.maxPercent = Float.valueOf(res.max_percent);
				this.minPercent = Float.valueOf(res.min_percent);
				// Example: a max of 0.15 becomes 0.08, while 0.10 stays because the test is
				// strict; a min of -0.12 becomes -0.08.
				if (maxPercent > 0.1f) {
					maxPercent = 0.08f;
				}
				if (minPercent < -0.1f) {
					minPercent = -0.08f;
				}
			}
		} else if (RequestInfo.PUBLIC_HOLD_TIME.getOperationType().equals(function)) {

			AuagBuyHoldTime holdTime = (AuagBuyHoldTime) rawResultData;
			// The hold-time reply replaces the close-time text in row index 3 and shows it in red.
			itemViews.get(3).subtitleView.setText(holdTime.time);
			itemViews.get(3).subtitleView.setTextColor(ResourceUtils.getColor(R.color.profit_gain_red));

		}

	}

	@Override
	public void netFinishOk(String function, String rawResultData, String errorInfo) {
		if (!App.isAg() && function.startsWith("/au/")) {
			function = function.replace("/au/", "/ag/");
		}
		if (RequestInfo.A_TODO_ORDER_STATE.getOperationType().equals(function)) {
			AuagToDoOrderStateParse parse = new AuagToDoOrderStateParse();
			try {
				AuagToDoOrderState result = (AuagToDoOrderState) parse.parse(new JSONObject(
					rawResultData));
				// Only the first record is shown; an error code or an empty list leaves the last
				// quote in place.
				if (result.error_code == NetworkResultInfo.SUCCESS.getValue() && !result.records.isEmpty()) {
					updateQuote(result.records.get(0));
				}
			} catch (JSONException e) {
				// A parse error is only logged, and the rows keep their previous values.
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (triggerType == 1) {
			// Example: yClose 10 with the default percents gives bounds from 10.8 and 9.2; the
			// typed value is compared as a double with these formatted strings, and both ends are
			// allowed.
			String upperPrice = ResourceUtils.formatPrice(yClose * (1 + maxPercent));
			String lowerPrice = ResourceUtils.formatPrice(yClose * (1 + minPercent));
			String priceInputText = priceEdit.getText().toString();
			// A lone "." is caught here, because Double.valueOf(".") would throw below.
			if (priceInputText.isEmpty() || priceInputText.equals(".")) {
				new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
					.setMessage("请输入触发价")
					.setDrawableLeft(R.drawable.alert_warn).show();
			} else if (Double.valueOf(priceInputText) < Double.valueOf(lowerPrice)
				|| Double.valueOf(priceInputText) > Double.valueOf(upperPrice)) {
				new CAlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_text)
					.setMessage(ResourceUtils.getString(R.string.tigger_price_invaild).replace("[price_range]", "(" + lowerPrice + "," + upperPrice + ")"))
					.setDrawableLeft(R.drawable.alert_warn)
					.setPositiveListener(new CAlertDialog.onPositiveListener() {

						@Override
						public void onPositive() {
							// Confirming the range warning clears the field so a new price can be
							// typed.
							priceEdit.setText(null);
						}
					})
					.show();
			} else {
				submitTrigger();
			}
		} else {
			// Market price skips all price checks and is sent at once.
			submitTrigger();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_future_instruct_modify);
		// The range request goes out after isBuy is read from the intent, so its "buy"/"sell"
		// type matches the order's direction.
		isBuy = getIntent().getBooleanExtra("operation_direction", true);
		requestTriggerRange();
		orderStruct = (AuagOrderStruct) getIntent()
			.getSerializableExtra("order_struct");
		// The timer is only created here; onResume starts it and onPause stops it.
		refreshTimer = new TickTimer(refreshTask, 3000);
		// initViews must follow the two reads above, because it uses both isBuy and orderStruct.
		initViews();
	}
}
