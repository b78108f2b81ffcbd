/*
 * Lets the user change the trigger price of a pending future order, for both buy and sell orders,
 * chosen by the "operation_direction" extra. onCreate reads the order and side from the intent,
 * asks the server for the allowed trigger-price percent range, creates a 3-second timer and builds
 * the rows. While the page is resumed, each tick requests the order state, and each reply
 * refreshes the latest price, the previous close and, for sell orders, the profit. onClick checks
 * a typed trigger price against the previous close and the percent range, then submitTrigger sends
 * it. The reply either shows a result dialog that returns to the order list or opens the feedback
 * dialog.
 */
package com.renvevan.qfgj.product.future.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.renvevan.qfgj.mode.product.comm.TriggerRange;
import com.renvevan.qfgj.mode.product.future.FutureToDoOrderState;
import com.renvevan.qfgj.mode.product.future.FutureToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.future.FutureTriggerModify;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.future.FutureOrderStruct;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TextPairHolder;
import unnamed.TickTimer;
import unnamed.ResourceUtils;

/**
 * 修改触发价页面. 买入与卖出挂单共用.
 */
public class FutureInstructModifyActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Row view ids in display order; fillRows pairs the i-th title of the string array with the
     * i-th id, so that array must not have more than six entries.
     */
    private static int[] rowIds = new int[]{R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, R.id.row_05, R.id.row_06};

    /**
     * Holders in the same order as rowIds: 0 name and code, 1 amount, 2 direction, 3 time, 4
     * latest price, 5 profit.
     */
    private ArrayList<TextPairHolder> rowItems;

    /** 当前触发类别. 1 触发价, 0 即时触发 */
    private int triggerType;

    private EditText triggerPriceEdit;

    /**
     * Bounds as fractions of the previous close. For example, a close of 10.00 gives an allowed
     * range of 9.20 to 10.80. The server range replaces these defaults when it arrives.
     */
    private float maxPercent = 0.08f, minPercent = -0.08f;

    /**
     * Holds the submitted text so the result message can show it. It is set to "0" when the field
     * is empty.
     */
    private String triggerPriceText;

    /**
     * Taken from the "order_struct" extra before any view is built. Nearly every method reads it
     * without a null check.
     */
    private FutureOrderStruct orderStruct;

    /**
     * Read from the "operation_direction" extra, which defaults to true. It selects the buy or
     * sell endpoint, texts and layout.
     */
    private boolean isBuy;

    /**
     * Kept invisible; its text is reused as the hint of the input field.
     */
    private TextView oldPriceView;

    /** 上一收价. */
    private float latestClose;

    /**
     * Created in onCreate, started in onResume and stopped in onPause.
     */
    private TickTimer refreshTimer;

    private TickTimer.Listener refreshListener = new TickTimer.Listener() {

        @Override
        public void onTick() {
            // The reply is handled by the String overload of netFinishOk.
            requestOrderState();
        }

    };

    private CRadioGroup.OnCheckedChangeListener radioListener = new CRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CRadioGroup group, int checkedId) {
            // 触发价
            if (checkedId == R.id.style_tigger_price) {
                // Trigger-price mode: decimal input allows a dot, and priceWatcher limits the
                // digits after it.
                triggerType = 1;
                triggerPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                triggerPriceEdit.requestFocus();
                // 即时触发
            } else {
                triggerType = 0;
                // The keyboard is hidden before input is switched off, so it does not stay open
                // over a field that no longer accepts typing.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(triggerPriceEdit.getWindowToken(), 0);
                triggerPriceEdit.setInputType(InputType.TYPE_NULL);
            }
        }

    };

    /**
     * Keeps at most two digits after the decimal point by trimming the edit right after it
     * happens.
     */
    private TextWatcher priceWatcher = new TextWatcher() {

        /** 最后一次点的位置. */
        private int lastDotIndex;

        /** 最后一次输入内容. */
        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged runs after beforeTextChanged, so these fields end up describing the
            // text after the edit, which afterTextChanged relies on.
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
            int indexStart = triggerPriceEdit.getSelectionStart();
            int indexEnd = triggerPriceEdit.getSelectionEnd();
            // Text without a dot has no fraction to trim.
            if (lastDotIndex!= -1) {

                // Counts the characters after the dot. For example, "12.345" has the dot at index
                // 2, which leaves 3 characters.
                int length = lastText.subSequence(lastDotIndex + 1, lastText.length()).toString().length();
                if (length > 2) {// 只能输入两位小数
                    // Assumes the edit inserted text at the cursor. It deletes the extra
                    // decimal characters just before the selection start, or only the character
                    // before it (such as a typed dot) when those are not all decimals.
                    int extra = Math.max(1, Math.min(length - 2, indexStart - lastDotIndex - 1));
                    // Example: typing 5 at the end of "12.34" gives "12.345" with the cursor at 6.
                    // extra = max(1, min(1, 3)) = 1, so delete(5, 6) restores "12.34" and the
                    // cursor goes to 5.
                    s.delete(indexStart - extra, indexEnd);
                    // Setting the text fires the watcher again; with two decimals left, the length
                    // check stops any further deletion.
                    triggerPriceEdit.setText(s);
                    triggerPriceEdit.setSelection(indexStart - extra);
                }
            }

        }

    };

    /**
     * Shows the row and wraps its two text views. Each row layout must contain item_name and
     * item_content.
     */
    private TextPairHolder createRow(View view) {
        view.setVisibility(View.VISIBLE);
        TextPairHolder holder = new TextPairHolder();
        holder.titleView = (TextView) view.findViewById(R.id.item_name);
        holder.subtitleView = ((TextView) view.findViewById(R.id.item_content));
        return holder;
    }

    /**
     * Runs after isBuy and orderStruct are set in onCreate, since fillRows and the old-price text
     * read both.
     */
    private void initViews() {
        triggerPriceEdit = (EditText) findViewById(R.id.trigger_price_edit);
        triggerPriceEdit.addTextChangedListener(priceWatcher);

        fillRows();

        // 旧触发价. (动态)
        String oldPriceText = ResourceUtils.getString(R.string.trigger_price_old_text1).replace("[price_old]", String.valueOf(isBuy ? ResourceUtils.formatPrice(orderStruct.start_price) : ResourceUtils.formatPrice(orderStruct.sell_start_price)));

        // The old price is start_price for buy orders and sell_start_price for sell orders, put
        // into the [price_old] placeholder.
        oldPriceView = (TextView)findViewById(R.id.trigger_price_old);
        oldPriceView.setText(oldPriceText);
        oldPriceView.setVisibility(View.INVISIBLE);// 旧触发价.
        triggerPriceEdit.setHint(oldPriceText);// 新触发价输入控件的提示

        CRadioGroup group = (CRadioGroup) findViewById(R.id.instruct_modify_radio_group);
        // The listener is registered before the check below, so the initial selection runs it and
        // sets triggerType to 1.
        group.setOnCheckedChangeListener(radioListener);

        // 触发价
        group.check(R.id.style_tigger_price);

        RadioButton radioButton = (RadioButton) group.findViewById(R.id.style_market_price);
        // Only the label of the instant option differs between buy and sell.
        radioButton.setText(isBuy ? R.string.radio_market_buy_text : R.string.radio_market_sell_text);//即时触发 修改文案

        findViewById(R.id.instruct_commit).setOnClickListener(this);
    }

    /**
     * A null state means no data yet: rows show "--" and latestClose is 0, so the range onClick
     * derives shrinks to zero until the first poll.
     */
    private void updateQuote(FutureToDoOrderState.OrderState orderState) {
        latestClose = orderState == null ? 0 : orderState.y_close;

        // 最新价
        float sub = orderState == null ? 0 : orderState.cur_price - orderState.y_close;
        // The colour comes from the sign of the latest price minus the previous close. For
        // example, 10.2 against 10.0 gives +0.2.
        int gainColor = ResourceUtils.getSignColor(ResourceUtils.formatPrice(sub));

        String curPriceText = orderState == null ? "--" : ResourceUtils.formatPrice(orderState.cur_price);
        SpannableString curPriceTextSS = new SpannableString(curPriceText);
        curPriceTextSS.setSpan(new ForegroundColorSpan(gainColor), 0, curPriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rowItems.get(4).subtitleView.setText(curPriceTextSS);

        // Row 5 is the profit row; fillRows hides it for buy orders, so only sell orders fill it.
        if (!isBuy) {// 卖出挂单才有 盈亏
            // 盈亏
            String gainText = orderState == null ? "--" : ResourceUtils.withSign(ResourceUtils.formatPrice(orderState.profit));
            gainColor = ResourceUtils.getSignColor(gainText);

            SpannableString gainTextSS = new SpannableString(gainText);
            gainTextSS.setSpan(new ForegroundColorSpan(gainColor), 0, gainText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rowItems.get(5).subtitleView.setText(gainTextSS);
        }

    }

    /**
     * Checks isRunning so repeated calls from onPause and onResume never start or stop the timer
     * twice.
     */
    private void setPollingEnabled(boolean enabled) {
        if (refreshTimer == null) {
            return;
        }

        if (enabled) {
            if (!refreshTimer.isRunning()) {
                refreshTimer.start();
            }
        } else {
            if (refreshTimer.isRunning()) {
                refreshTimer.stop();
            }
        }

    }

    /**
     * Builds the rows from the shared title array, then adds the side-specific title suffix,
     * layout and fixed order values.
     */
    private void fillRows() {
        rowItems = new ArrayList<>();

        // 标题文字
        String[] headArray = ResourceUtils.getStringArray(R.array.future_sell_confirm_text_array);
        for (int index = 0; index < headArray.length; index++) {
            TextPairHolder holder = createRow(findViewById(rowIds[index]));
            holder.titleView.setText(headArray[index]);
            rowItems.add(holder);
        }

        //修改标题文案
        String headtitle = rowItems.get(4).titleView.getText().toString();
        // && binds tighter than ||. The suffix is the sell price for a buy order with direction 1
        // or a sell order with any other direction. For example, isBuy false with direction 1
        // gives the buy-price suffix.
        if (isBuy && orderStruct.operation_direction == 1 || !isBuy && orderStruct.operation_direction != 1) {
            headtitle += "（卖价）";
        } else {
            headtitle += "（买价）";
        }
        rowItems.get(4).titleView.setText(headtitle);

        // 空白区高度
        if(isBuy){
            // Buy orders drop the profit row and use blank height 3; sell orders keep it and use
            // height 2.
            findViewById(R.id.row_06).setVisibility(View.GONE);
            View blank = findViewById(R.id.adjust_blank);
            blank.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.adjust_blank_height3);
        }else{
            findViewById(R.id.row_06).setVisibility(View.VISIBLE);
            View blank = findViewById(R.id.adjust_blank);
            blank.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.adjust_blank_height2);
        }



        // 名称及代码
        rowItems.get(0).subtitleView.setText(buildStockTitle());

        // 涨/跌
        if (orderStruct.operation_direction == 1) {
            // 涨
            rowItems.get(2).subtitleView.setText("看多");
        } else {
            // 跌
            rowItems.get(2).subtitleView.setText("看空");
        }

        // 数量
        rowItems.get(1).subtitleView.setText(orderStruct.amount + "手");

        // 时间
        rowItems.get(3).subtitleView.setText(R.string.future_trade_close_time);

        // 动态数据
        updateQuote(null);

    }

    /**
     * 提交挂单.
     */
    private void submitTrigger() {
        // 取触发价, 为空时按 0 提交
        triggerPriceText = triggerPriceEdit.getText().toString();
        // In instant mode onClick does no checks, so the field may be empty here and is sent as 0.
        if (triggerPriceText == null || triggerPriceText.isEmpty()) {
            triggerPriceText = "0";
        }

        FutureTriggerModify.Params params = new FutureTriggerModify.Params();
        params.p_id = orderStruct.id;
        // In trigger mode onClick has already parsed this text.
        params.price = Float.valueOf(triggerPriceText);
        params.type = triggerType;
        FutureTriggerModify.doRequest(params, this, isBuy);
        // The wait dialog is keyed to the same operation type that netFinishOk matches before
        // hiding it.
        showWaitDialog(null, isBuy ? RequestInfo.F_BUY_TIGGER_CHANGE.getOperationType() : RequestInfo.F_SELL_TIGGER_CHANGE.getOperationType());
    }

    /**
     * 发起提交反馈.
     */
    private void openFeedback() {
        // Opens the feedback dialog for a result, passing the order id as a string and a type of 5
        // for buy or 6 for sell.
        Intent intent = new Intent();
        intent.setClass(this, FutureFeedbackDialog.class);
        intent.putExtra("order_id", String.valueOf(orderStruct.id));

        int feedbackType = isBuy ? 5 : 6;
        intent.putExtra("feedback_type", feedbackType);
        startActivityForResult(intent, 0);
    }

    /**
     * The reply is handled in the P_TRIGGER_RANGE branch of netFinishOk; until it arrives, the
     * ±0.08 defaults apply.
     */
    private void requestTriggerRange() {
        TriggerRange.Params params = new TriggerRange.Params();
        params.p_type = "spif";
        params.type = isBuy ? "buy" : "sell";
        TriggerRange.doRequest(params, this);
    }

    /**
     * 查询订单状态数据.
     */
    private void requestOrderState() {
        // Asks for this single order only, so the reply carries at most its record.
        FutureToDoOrderState.Params params = new FutureToDoOrderState.Params();
        params.p_id_arr = String.valueOf(orderStruct.id);
        FutureToDoOrderState.doRequest(params, this);
    }

    private void returnToList() {
        Intent intent = new Intent();
        // CLEAR_TOP with SINGLE_TOP reuses a list activity already in the stack and drops the ones
        // above it. finish also closes this page.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if(isBuy){

            intent.setClass(this, FutureActivity.class);
            intent.putExtra("force_refresh", true);
            intent.putExtra("which_fragment", R.id.tab_buy_undeal);

        }else{

            intent.setClass(this, FutureSellMainActivity.class);
        }

        startActivity(intent);
        finish();

    }

    /**
     * 构造名称和代码文本.
     */
    private CharSequence buildStockTitle() {
        // The name and code get separate colours with two tabs between them. nullToEmpty keeps the
        // span end within the text when the name is null.
        SpannableStringBuilder ssb = new SpannableStringBuilder(ResourceUtils.nullToEmpty(orderStruct.stock_name));
        ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)), 0, 0 + ResourceUtils.nullToEmpty(orderStruct.stock_name).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append("\t\t");
        int start = ssb.length();

        ssb.append(orderStruct.code);// 代码
        ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)), start, start + ResourceUtils.nullToEmpty(orderStruct.code).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("触发价修改");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    public void netFinishOk(String url, BaseRes baseRes, String tag) {
        // Both the buy and the sell modify endpoints end up here.
        if (RequestInfo.F_BUY_TIGGER_CHANGE.getOperationType().equals(url) || RequestInfo.F_SELL_TIGGER_CHANGE.getOperationType().equals(url)) {
            hideLoadingWait();

            final FutureTriggerModify res = (FutureTriggerModify) baseRes;
            // With no result, the wait dialog is hidden and nothing else is shown.
            if(res.result == null){
                return;
            }
            if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                final boolean isSuccess = res.result.equalsIgnoreCase("Y") ? true : false;

                // In trigger mode, a dialog shows success or failure with [price] replaced by the
                // submitted text. Only success leaves the page when it is confirmed, so the user
                // can retry after a failure.
                if (triggerType == 1) {
                    int greetId = isBuy ?  (isSuccess ? R.string.buy_tigger_change_s : R.string.buy_tigger_change_f) : (isSuccess ? R.string.sell_tigger_change_s : R.string.sell_tigger_change_f);
                    String message = ResourceUtils.getString(greetId).replace("[price]", triggerPriceText);
                    new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                            .setMessage(message)
                            .setDrawableLeft(R.drawable.alert_success)
                            .setButtonPositiveText("确 定").setPositiveListener(new CAlertDialog.onPositiveListener() {

                        @Override
                        public void onPositive() {
                            if (isSuccess) {
                                returnToList();
                            }
                        }
                    }).show();

                } else {
                    // In instant mode, success opens feedback and failure shows nothing.
                    if (isSuccess) {
                        openFeedback();
                    }
                }
            }
        } else if (RequestInfo.P_TRIGGER_RANGE.getOperationType().equals(url)) {
            TriggerRange res = (TriggerRange) baseRes;
            if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                maxPercent = Float.valueOf(res.max_percent);
                minPercent = Float.valueOf(res.min_percent);
                // Server values are capped: a max above 0.1 becomes 0.08 and a min below -0.1
                // becomes -0.08. For example, 0.15 gives 0.08, while 0.1 stays 0.1.
                if (maxPercent > 0.1f) {
                    maxPercent = 0.08f;
                }

                if (minPercent < -0.1f) {
                    minPercent = -0.08f;
                }
            }

        }
    }

    @Override
    public void netFinishOk(String operation, String response, String tag) {
        // Raw JSON is parsed here; on a JSONException the quote is left unchanged.
        if (RequestInfo.F_TODO_ORDER_STATE.getOperationType().equals(operation)) {
            FutureToDoOrderStateParse parse = new FutureToDoOrderStateParse();
            try {
                FutureToDoOrderState res = (FutureToDoOrderState) parse.parse(new JSONObject(response));
                if (res.error_code == NetworkResultInfo.SUCCESS.getValue() && !res.records.isEmpty()) {
                    // Only the first record is used, since the request asks for this single order
                    // id. An empty list is skipped.
                    updateQuote(res.records.get(0));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 触发属性是否需要校验
        if (triggerType == 1) {
            // Example: a close of 10.00 with ±0.08 gives the bounds 10.80 and 9.20. The bounds are
            // formatted, then parsed, so the comparison uses the same values the error message
            // shows.
            String maxPrice = ResourceUtils.formatPrice(latestClose * (1 + maxPercent));
            String minPrice = ResourceUtils.formatPrice(latestClose * (1 + minPercent));
            Double max = Double.valueOf(maxPrice);
            Double min = Double.valueOf(minPrice);

            String triggerPriceText = triggerPriceEdit.getText().toString();
            if (triggerPriceText.isEmpty()) {
                new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                        .setMessage("请输入触发价")
                        .setDrawableLeft(R.drawable.alert_warn)
                        .show();
            } else {
                Double v1;
                try {
                    // Text that does not parse as a number gets the same prompt as empty text and
                    // stops here.
                    v1 = Double.valueOf(triggerPriceText);
                } catch (NumberFormatException e) {
                    new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                            .setMessage("请输入触发价")
                            .setDrawableLeft(R.drawable.alert_warn)
                            .show();
                    return;
                }
                // Checks for a 0.2 step in cents. round absorbs floating error: 12.4*100 is
                // 1240.0000000000002, which rounds to 1240 and passes, while 12.3 gives 1230,
                // which leaves remainder 10 and fails.
                long v2 = Math.round(v1 * 100);
                if (v2 % 20 != 0) {
                    new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                            .setMessage("输入格式有误，需为0.2的倍数!")
                            .setDrawableLeft(R.drawable.alert_warn)
                            .show();
                } else {

                    // Both bounds are inclusive. When the price is outside them, the range is
                    // shown, and confirming clears the field.
                    if ((v1 < min) || (v1 > max)) {
                        String message = ResourceUtils.getString(R.string.tigger_price_invaild)
                                .replace("[price_range]", "(" + minPrice + "," + maxPrice + ")");
                        new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                                .setMessage(message)
                                .setDrawableLeft(R.drawable.alert_warn)
                                .setPositiveListener(new CAlertDialog.onPositiveListener() {
                                    @Override
                                    public void onPositive() {
                                        triggerPriceEdit.setText(null);
                                    }
                                })
                                .show();
                    } else {
                        submitTrigger();
                    }
                }
            }
        } else {

            // Instant mode submits without any check.
            submitTrigger();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so they are ready for anything that runs
        // during it and for initViews.
        isBuy = getIntent().getBooleanExtra("operation_direction", true);
        orderStruct = (FutureOrderStruct) getIntent().getSerializableExtra("order_struct");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future_instruct_modify);
        requestTriggerRange();
        // A 3000 ms period; the timer starts in onResume, which always follows onCreate.
        refreshTimer = new TickTimer(refreshListener, 3 * 1000);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling runs only while the page is in the foreground.
        setPollingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes polling; the first tick brings the first quote.
        setPollingEnabled(true);
    }
}
