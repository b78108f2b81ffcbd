/*
 * Lets the user change the trigger of one pending stock order, either to a typed trigger price or
 * to the current market price. onCreate reads the direction and the order from the intent and
 * sends a single trigger-range request. A refresh timer, running only between onResume and
 * onPause, polls the quote for buy orders or the order state for sell orders. Both netFinishOk
 * overloads write into shared fields: curPrice, yClosePrice, maxPercent and minPercent. onClick
 * checks the typed price against the range those fields give, then submits it, and the result
 * either opens a dialog or returns to the order list.
 */
package com.renvevan.qfgj.product.stock.activity;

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
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CRadioGroup;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.TriggerRange;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrderState;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.stock.TiggerChange;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.stock.StockOrderStruct;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TextPairHolder;
import unnamed.TickTimer;
import unnamed.ResourceUtils;

public class InstructModifyActivity extends SuperActivity implements
        View.OnClickListener {
    /**
     * Trigger price input; decimalWatcher trims it to two decimals, onClick validates it and
     * submitTriggerChange sends it.
     */
    private EditText priceEdit;
    private TextView oldPriceView;
    /**
     * Filled by initRows in rowIds order: 0 stock title, 1 fund, 2 amount, 3 sub type, 4 current
     * price, 5 profit (sell only).
     */
    private ArrayList<TextPairHolder> rows;
    /**
     * initRows indexes this array with the index of each title, so the title array may hold at
     * most six entries.
     */
    private static int[] rowIds = { R.id.row_01, R.id.row_02, R.id.row_03,
            R.id.row_04, R.id.row_05, R.id.row_06 };
    /**
     * From the "operation_direction" extra, defaulting to true; it picks texts, polling requests,
     * range rules and the screen returned to.
     */
    private boolean isBuy;
    private StockOrderStruct order;
    private TickTimer refreshTimer;
    /**
     * Set by checkListener: 1 for the trigger-price radio, 0 for the market radio;
     * submitTriggerChange sends it as the request type.
     */
    private int triggerType;
    /**
     * Holds the text last submitted, so the result dialog can insert it into its message.
     */
    private String priceText;

    /**
     * Set only by updateQuote; submitted as the price when triggerType is 0.
     */
    private float curPrice;
    /**
     * Base for the allowed trigger range in onClick.
     */
    private float yClosePrice;
    // 默认取最大和最小涨跌幅
    private float maxPercent = 0.08f;
    /**
     * Fractions of yClosePrice, used as 1 + percent; the trigger-range response replaces these
     * defaults.
     */
    private float minPercent = -0.08f;

    /**
     * Sends both requests on each tick; each request method returns at once for the other
     * direction, so only one request goes out.
     */
    private TickTimer.Listener timerListener = new TickTimer.Listener() {

        @Override
        public void onTick() {
            requestOrderState();
            requestQuote();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so isBuy and order are already set if the
        // superclass calls overridden methods during its setup.
        isBuy = getIntent().getBooleanExtra("operation_direction", true);
        order = (StockOrderStruct) getIntent().getSerializableExtra(
                "order_struct");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruct_modify);
        // Sent once; netFinishOk stores the returned percents.
        requestTriggerRange();
        // Only created here; onResume starts it through setRefreshRunning.
        refreshTimer = new TickTimer(timerListener, 3 * 1000);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means polling only happens while the screen is in the foreground.
        setRefreshRunning(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRefreshRunning(true);
    }

    @Override
    protected void registerUMeng(String eventId) {
        if (isBuy) {
        }
        super.registerUMeng(eventId);
    }

    /**
     * Makes the included row visible and binds its two text views into a holder.
     */
    private TextPairHolder createRow(View v) {
        v.setVisibility(View.VISIBLE);
        TextPairHolder holder = new TextPairHolder();
        holder.titleView = (TextView) v.findViewById(R.id.item_name);
        holder.subtitleView = (TextView) v.findViewById(R.id.item_content);
        return holder;
    }

    private void initViews() {
        // 设置触发价格edit
        priceEdit = (EditText) findViewById(R.id.trigger_price_edit);
        priceEdit.addTextChangedListener(decimalWatcher);
        // Buy orders show start_price as the old trigger, sell orders show sell_start_price; the
        // text also becomes the edit hint.
        String oldTriggerPrice = ResourceUtils
                .getString(R.string.trigger_price_old_text1).replace(
                        "[price_old]",
                        isBuy ?
                                ResourceUtils.formatPrice(order.start_price)
                                : ResourceUtils
                        .formatPrice(order.sell_start_price));
        // 设置原始价格txt
        oldPriceView = (TextView) findViewById(R.id.trigger_price_old);
        oldPriceView.setText(oldTriggerPrice);
        // INVISIBLE rather than GONE, so the view keeps its place in the layout.
        oldPriceView.setVisibility(View.INVISIBLE);
        priceEdit.setHint(oldTriggerPrice);
        // 设置触发方式
        CRadioGroup group = (CRadioGroup) findViewById(R.id.instruct_modify_radio_group);
        group.setOnCheckedChangeListener(checkListener);
        // The trigger-price mode is selected at start.
        group.check(R.id.style_tigger_price);
        RadioButton botton = (RadioButton) group
                .findViewById(R.id.style_market_price);
        botton.setText(isBuy ? R.string.radio_market_buy_text
                : R.string.radio_market_sell_text);
        initRows();
        findViewById(R.id.instruct_commit).setOnClickListener(this);
    }

    /**
     * Colors the current price by the sign of its change from yesterday's close: 10.50 against
     * 10.00 gives a positive difference, so the positive sign color applies. A price of 0 is shown
     * as "--".
     */
    private void updateQuote(float newPrice, float yClose) {
        curPrice = newPrice;
        yClosePrice = yClose;
        String price = ResourceUtils.formatPrice(newPrice - yClose);
        int color = ResourceUtils.getSignColor(price);
        String curPriceTxt = newPrice == 0f ? "--" : ResourceUtils
                .formatPrice(newPrice);
        SpannableString share = new SpannableString(curPriceTxt);
        share.setSpan(new ForegroundColorSpan(color), 0, curPriceTxt.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rows.get(4).subtitleView.setText(share);
    }

    /**
     * A null state resets the price row and, for sell orders, the profit row to "--". Otherwise
     * the profit is formatted with an explicit sign and colored by that sign.
     */
    private void updateOrderState(SellToDoOrderState.OrderState status) {
        updateQuote(status == null ? 0 : status.cur_price,
                status != null ? status.y_close : 0);
        if (!isBuy) {
            String profit = status == null ? "--" : (ResourceUtils.withSign(ResourceUtils.formatPrice(status.profit)));
            int color = ResourceUtils.getSignColor(profit);
            SpannableString styleProfit = new SpannableString(profit);
            styleProfit.setSpan(new ForegroundColorSpan(color), 0,
                    profit.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rows.get(5).subtitleView.setText(styleProfit);
        }
    }

    /**
     * The isRunning checks keep repeated resume or pause calls from starting or stopping the timer
     * twice.
     */
    private void setRefreshRunning(boolean run) {
        if (refreshTimer != null) {
            if (run) {
                if (!refreshTimer.isRunning()) {
                    refreshTimer.start();
                }
            } else if (refreshTimer.isRunning()) {
                refreshTimer.stop();
            }
        }
    }

    /**
     * Binds the titled rows and fills the static order values. Buy orders hide row_06 (profit) and
     * use a different spacer height and amount title than sell orders.
     */
    private void initRows() {
        String[] titles = getResources()
                .getStringArray(R.array.instruct_modify_text_array);
        rows = new ArrayList<TextPairHolder>();
        for (int i = 0; i < titles.length; i++) {
            TextPairHolder row = createRow(findViewById(rowIds[i]));
            row.titleView.setText(titles[i]);
            rows.add(row);
        }
        rows.get(0).subtitleView.setText(buildStockTitle());
        if (isBuy) {
            findViewById(R.id.row_06).setVisibility(View.GONE);
            findViewById(R.id.adjust_blank).getLayoutParams().height = getResources()
                    .getDimensionPixelSize(
                            R.dimen.adjust_blank_height3);
            rows.get(2).titleView.setText(ResourceUtils.getString(R.string.tigger_buy_amount));
        } else {
            findViewById(R.id.row_06).setVisibility(View.VISIBLE);
            findViewById(R.id.adjust_blank).getLayoutParams().height = getResources()
                    .getDimensionPixelSize(
                            R.dimen.adjust_blank_height2);
            rows.get(2).titleView.setText(ResourceUtils.getString(R.string.tigger_sell_amount));
        }
        rows.get(1).subtitleView.setText(ResourceUtils.formatPrice(order.fund));
        rows.get(2).subtitleView.setText(order.amount + "股");
        // sub_type 0 shows "T+1" and any other value shows "T+1|D"; onClick also uses sub_type to
        // widen the sell range.
        rows.get(3).subtitleView.setText(order.sub_type == 0 ? "T+1" : "T+1|D");
        // Fills the price and profit rows with placeholders until the first response arrives.
        updateOrderState(null);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing list screen instead of stacking a new one.
     * Buy goes to the undealt tab with a forced refresh, sell goes back with the order, and this
     * screen then finishes.
     */
    private void returnToList() {
        Intent conveyIntent = new Intent();
        conveyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (isBuy) {
            conveyIntent.setClass(this, StockActivity.class);
            conveyIntent.putExtra("force_refresh", true);
            conveyIntent.putExtra("which_fragment", R.id.tab_buy_undeal);
        } else {
            conveyIntent.setClass(this, SellMainOtherActivity.class);
            conveyIntent.putExtra("order_struct", order);
        }

        startActivity(conveyIntent);
        finish();
    }

    /**
     * Builds "name<TAB>code" with one color span per part, and n tracks the start offset of each
     * part. With a four-character name, the name span covers 0–4, the tab sits at 4, and the code
     * span starts at 5.
     */
    private CharSequence buildStockTitle() {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                ResourceUtils.nullToEmpty(order.stock_name));
        int n = 0;
        int p = ResourceUtils.nullToEmpty(order.stock_name).length();
        builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)),
                n, p, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        n += p;
        builder.append("\t");
        n += "\t".length();
        p = ResourceUtils.nullToEmpty(order.code).length();
        builder.append(ResourceUtils.nullToEmpty(order.code));
        builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)),
                n, n + p, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Only buy orders poll the quote; sell orders get prices from the order state.
     */
    private void requestQuote() {
        if (isBuy) {
            GetHQInfo.doRequest(order.code, this);
        }
    }

	private void requestTriggerRange() {
		TriggerRange.Params params = new TriggerRange.Params();
		params.p_type = "stock";
		params.type = isBuy ? "buy" : "sell";
		TriggerRange.doRequest(params, this);
	}

    /**
     * Sell orders only; the single order id is sent as the id list.
     */
    private void requestOrderState() {
        if (!isBuy) {
            SellToDoOrderState.Params params = new SellToDoOrderState.Params();
            params.p_id_arr = String.valueOf(order.id);
            SellToDoOrderState.doRequest(params, this);
        }
    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("触发价修改");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    /**
     * An empty field is sent as "0". In price mode the typed text is parsed; otherwise the last
     * curPrice is sent.
     */
    private void submitTriggerChange() {
        priceText = priceEdit.getText().toString();
        if (priceText == null || priceText.isEmpty()) {
            priceText = "0";
        }
        TiggerChange.Params params = new TiggerChange.Params();
        params.p_id = order.id;
        params.price = triggerType == 1 ? Float.valueOf(priceText) : curPrice;
        params.type = triggerType;
        TiggerChange.doRequest(params, this, isBuy);
        // The wait dialog is keyed by the operation type; netFinishOk hides it when a response
        // with that id arrives.
        showWaitDialog(null, isBuy ? RequestInfo.S_BUY_TIGGER_CHANGE
                .getOperationType()
                : RequestInfo.S_SELL_TIGGER_CHANGE.getOperationType());
    }

    /**
     * Dispatches on the operation id: trigger change result, trigger range, or quote.
     */
    @Override
    public void netFinishOk(String id, BaseRes res, String mess) {
        if (RequestInfo.S_BUY_TIGGER_CHANGE.getOperationType().equals(id)
                || RequestInfo.S_SELL_TIGGER_CHANGE.getOperationType().equals(
                        id)) {
            hideLoadingWait();
			final TiggerChange change = (TiggerChange) res;
			// On a non-success error code, the wait dialog is hidden and nothing else is shown.
			if (change.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// The change counts as accepted only when result equals "Y", ignoring case.
				final boolean success = change.result.equalsIgnoreCase("Y");
				// In price mode, a dialog shows the submitted price; its OK button leaves the
				// screen only on success. In market mode, only a success opens the feedback
				// screen.
				if (triggerType == 1) {
					int succeedRes = isBuy ? R.string.buy_tigger_change_s
							: R.string.sell_tigger_change_s;
					int failRes = isBuy ? R.string.buy_tigger_change_f
							: R.string.sell_tigger_change_f;
					String message = ResourceUtils.getString(success ? succeedRes
							: failRes).replace("[price]", priceText);
					new CAlertDialog.Builder(this)
							.setTitle(R.string.dialog_title_text)
							.setMessage(message)
							.setDrawableLeft(R.drawable.alert_success)
							.setButtonPositiveText("确 定")
							.setPositiveListener(new CAlertDialog.onPositiveListener() {

								@Override
								public void onPositive() {
									if (success) {
										returnToList();
									}
								}
							})
							.show();
				} else {
					if (success) {
						openFeedbackDialog();
					}
				}
			}
		} else if (RequestInfo.P_TRIGGER_RANGE.getOperationType().equals(id)) {
			final TriggerRange range = (TriggerRange) res;
			if (range.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				maxPercent = Float.valueOf(range.max_percent);
				minPercent = Float.valueOf(range.min_percent);
				// Limits beyond ±0.1 fall back to ±0.08: a max of 0.2 becomes 0.08, while 0.1 is
				// kept.
				if (maxPercent > .1f) {
					maxPercent = .08f;
				}
				if (minPercent < -.1f) {
					minPercent = -.08f;
				}
			}
		} else if (RequestInfo.GET_HQ.getOperationType().equals(id)) {
            GetHQInfo quote = (GetHQInfo) res;
            if (quote.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                // Only the first quote record is shown.
                updateQuote(quote.records.get(0).New,
                        quote.records.get(0).YClose);
            }
        }
    }

    /**
     * The order state arrives as raw JSON and is parsed here; a parse failure is only logged.
     */
    @Override
    public void netFinishOk(String id, String data, String mess) {
        if (RequestInfo.S_TODO_ORDER_STATE.getOperationType().equals(id)) {
            SellToDoOrderStateParse parse = new SellToDoOrderStateParse();
            try {
                SellToDoOrderState status = (SellToDoOrderState) parse
                        .parse(new JSONObject(data));
                if (status.records != null && !status.records.isEmpty()
                        && status.error_code == NetworkResultInfo.SUCCESS
                                .getValue()) {
                    // Only the first record is used, since the request sends a single order id. An
                    // empty records list is skipped.
                    updateOrderState(status.records.get(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reached only from the commit button. In price mode, with yClosePrice 10.00 and percents
	 * ±0.08, the bounds are 9.20 and 10.80. Bounds are compared after formatting, so the endpoints
	 * themselves pass. For sell orders with a non-zero sub_type, the formatted upper bound is
	 * doubled (21.60 here), not the percent. Market mode submits without checks.
	 */
	@Override
	public void onClick(View v) {
		if (triggerType == 1) {
			String maxPercentStr = ResourceUtils.formatPrice(yClosePrice * (1 + maxPercent));
			String minPercentStr = ResourceUtils.formatPrice(yClosePrice * (1 + minPercent));
			String triPrice = priceEdit.getText().toString();
			// Empty text or a lone dot is caught before the Double.valueOf calls below, which
			// would fail on them.
			if (triPrice.isEmpty() || ".".equals(triPrice)) {
				new CAlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_text)
						.setMessage("请输入触发价")
						.setDrawableLeft(R.drawable.alert_warn)
						.show();
				
			} else if (isBuy && (Double.valueOf(triPrice) < Double.valueOf(minPercentStr) || (Double.valueOf(triPrice) > Double.valueOf(maxPercentStr)))) {
				final String price = "(" + minPercentStr + "," + maxPercentStr + ")";
				String tip = ResourceUtils.getString(R.string.tigger_price_invaild).replace(
				        "[price_range]", price);
				new CAlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_text)
						.setMessage(tip)
						.setDrawableLeft(R.drawable.alert_warn)
						.setPositiveListener(new CAlertDialog.onPositiveListener() {
	
									@Override
									public void onPositive() {
										// Confirming the warning clears the field, so the next
										// value is entered from scratch.
										priceEdit.setText(null);
									}
								})
						.show();
				
			} else if (order.sub_type == 0 && !isBuy && (Double.valueOf(triPrice) < Double.valueOf(minPercentStr) || (Double.valueOf(triPrice) > Double.valueOf(maxPercentStr)))) {
				final String price = "(" + minPercentStr + "," + maxPercentStr + ")";
				String tip = ResourceUtils.getString(R.string.tigger_price_invaild).replace(
				        "[price_range]", price);
				new CAlertDialog.Builder(this)
				        .setTitle(R.string.dialog_title_text)
				        .setMessage(tip)
				        .setDrawableLeft(R.drawable.alert_warn)
				        .setPositiveListener(new CAlertDialog.onPositiveListener() {
				        	
				        	@Override
				        	public void onPositive() {
				        		priceEdit.setText(null);
				        	}
				        })
				        .show();
				
			} else if (order.sub_type != 0 && !isBuy && (Double.valueOf(triPrice) < Double.valueOf(minPercentStr) || (Double.valueOf(triPrice) > (Double.valueOf(maxPercentStr)) * 2))) {
				// 上限放大为两倍
				final String price = "(" + minPercentStr + "," + ((Double.valueOf(maxPercentStr)) * 2) + ")";
				String tip = ResourceUtils.getString(R.string.tigger_price_invaild).replace(
				        "[price_range]", price);
				new CAlertDialog.Builder(this)
				        .setTitle(R.string.dialog_title_text)
				        .setMessage(tip)
				        .setDrawableLeft(R.drawable.alert_warn)
				        .setPositiveListener(new CAlertDialog.onPositiveListener() {
				        	
				        	@Override
				        	public void onPositive() {
				        		priceEdit.setText(null);
				        	}
				        })
				        .show();
				
			} else {
	            submitTriggerChange();
	        }
        } else {
            submitTriggerChange();
        }
    }

    /**
     * feedback_type is 5 for buy and 6 for sell; onActivityResult only delegates, so the result is
     * not read here.
     */
    private void openFeedbackDialog() {
        Intent intent = new Intent();
        intent.setClass(this, FeedbackDialog.class);
        intent.putExtra("order_id", order.id);
        intent.putExtra("feedback_type", isBuy ? 5 : 6);
        startActivityForResult(intent, 0);
    }

	/**
	 * Price mode enables decimal input and focuses the field. Market mode hides the keyboard and
	 * sets TYPE_NULL so the field takes no typing.
	 */
	private CRadioGroup.OnCheckedChangeListener checkListener = new CRadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CRadioGroup group, int checkedId) {
			if (checkedId == R.id.style_tigger_price) {
				triggerType = 1;
				priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceEdit.requestFocus();
			} else {
				triggerType = 0;
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        // 隐藏软键盘
		        imm.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
				priceEdit.setInputType(InputType.TYPE_NULL);
			}
		}
	};

	/**
	 * 只允许小数点后面有两位
	 */
	private TextWatcher decimalWatcher = new TextWatcher() {

		// beforeTextChanged stores the old text, then onTextChanged overwrites it with the new
		// text, so afterTextChanged checks the text after the edit.
		private CharSequence lastText;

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
			int selectionStart = priceEdit.getSelectionStart();
			int selectionEnd = priceEdit.getSelectionEnd();
			if (lastDotIndex != -1) {
				// Takes everything after the first dot: typing 5 at the end of "12.34" gives
				// "345", which is three digits, so the 5 is removed.
				String decimalString = lastText.subSequence(lastDotIndex + 1, lastText.length()).toString();
				// More than two digits after the dot removes the character just before the cursor,
				// assuming it is the one just typed. setText triggers this watcher again, which trims
				// a pasted price further, so the cursor is kept within the text.
				if (decimalString.length() > 2) {
					s.delete(selectionStart - 1, selectionEnd);
					priceEdit.setText(s);
					priceEdit.setSelection(Math.min(selectionStart - 1, priceEdit.length()));
				}
			}
		}
	};

}
