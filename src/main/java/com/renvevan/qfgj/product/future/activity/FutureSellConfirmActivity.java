/*
 * Confirms selling a future order, either at the market price or at a trigger price. onCreate
 * reads the order from the intent, requests the handicap price bounds for its code, creates a
 * 3-second polling timer and builds the rows. While the page is resumed, order-state replies
 * update the latest price and the profit; latestPrice is also the price sent for a market sale.
 * PageViewContainer supplies the chosen deal way and the typed trigger price. validateAndSubmit
 * checks a trigger price against the handicap bounds before sending the sell order, and a
 * successful reply opens the feedback dialog.
 */
package com.renvevan.qfgj.product.future.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.mode.product.future.FutureHandicap;
import com.renvevan.qfgj.mode.product.future.FutureSellOrder;
import com.renvevan.qfgj.mode.product.future.FutureToDoOrderState;
import com.renvevan.qfgj.mode.product.future.FutureToDoOrderStateParse;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.future.FutureOrderStruct;
import com.renvevan.qfgj.product.ui.PageViewContainer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TextPairHolder;
import unnamed.TickTimer;
import unnamed.ResourceUtils;

/**
 * 卖出确认页.
 */
public class FutureSellConfirmActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Matched by position with the title string array, so that array must not have more than six
     * entries.
     */
    private static int[] rowIds = new int[]{R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, R.id.row_05, R.id.row_06};

    /** 记录值. */
    private ArrayList<TextPairHolder> rowItems;

    /**
     * Supplies the deal way (0 market, 1 trigger) and the typed trigger price.
     */
    private PageViewContainer pageContainer;

    private FutureOrderStruct orderStruct;

    /** 当前最新价. */
    private float latestPrice;

    /**
     * minPrice and maxPrice stay 0 until the handicap reply arrives, so the range check accepts
     * only 0 before then.
     */
    private float minPrice;

    private float maxPrice;

    private TickTimer refreshTimer;

    private TickTimer.Listener refreshListener = new TickTimer.Listener() {

        @Override
        public void onTick() {
            requestOrderState();
        }

    };

    /**
     * Derived from operation_direction == 1. It only picks the direction text, its colour and the
     * label of the opposing-price row.
     */
    private boolean isBuy;

    private TextPairHolder createRow(View view) {
        view.setVisibility(View.VISIBLE);
        TextPairHolder holder = new TextPairHolder();
        holder.titleView = (TextView) view.findViewById(R.id.item_name);
        holder.subtitleView = ((TextView) view.findViewById(R.id.item_content));
        return holder;
    }

    private void initViews() {
        pageContainer = (PageViewContainer) findViewById(R.id.page_container);

        // Relabels the two deal options inside the container.
        TextView view = (TextView) pageContainer.findViewById(R.id.operation_immediate);
        view.setText(R.string.sell_by_market_price_text);

        view = (TextView) pageContainer.findViewById(R.id.operation_trigger);
        view.setText(R.string.sell_by_trigger_price_text2);

        TextView investorNote = (TextView) findViewById(R.id.investor_note);
        // The placeholder is replaced by the investor name followed by the id.
        String text = ResourceUtils.getString(R.string.investor_note).replace("[investor_info]", orderStruct.invester_name + "(ID:" + orderStruct.invester_id + ")");
        investorNote.setText(text);

        findViewById(R.id.sell_commit).setOnClickListener(this);

        fillRows();
    }

    /**
     * Keeps only the upper and lower price bounds from the handicap data.
     */
    private void applyHandicap(FutureHandicap info) {
        maxPrice = info.price_max;
        minPrice = info.price_min;
    }

    private void updateQuote(FutureToDoOrderState.OrderState orderState) {

        // Null gives 0. submitSellOrder sends this value for a market sale, so it is the price
        // from the latest poll.
        latestPrice = orderState == null ? 0 : orderState.cur_price;

        // 最新价
        float sub = orderState == null ? 0 : orderState.cur_price - orderState.y_close;
        String curPriceText = orderState == null ? "--" : ResourceUtils.formatPrice(orderState.cur_price);
        // With no data, the difference is 0, so the sign colour is the neutral one for a zero
        // difference.
        int gainColor = ResourceUtils.getSignColor(ResourceUtils.formatPrice(curPriceText.equals("--") ? 0 : sub));
        SpannableString curPriceTextSS = new SpannableString(curPriceText);
        curPriceTextSS.setSpan(new ForegroundColorSpan(gainColor), 0, curPriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rowItems.get(4).subtitleView.setText(curPriceTextSS);
        // Sets the plain text colour as well as the span colour.
        rowItems.get(4).subtitleView.setTextColor(gainColor);

        // 盈亏
        String gainText = orderState == null ? "--" : ResourceUtils.withSign(ResourceUtils.formatPrice(orderState.profit));
        gainColor = ResourceUtils.getSignColor(gainText);

        SpannableString gainTextSS = new SpannableString(gainText);
        gainTextSS.setSpan(new ForegroundColorSpan(gainColor), 0, gainText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rowItems.get(5).subtitleView.setText(gainTextSS);

    }

    /**
     * Checks isRunning so repeated calls never start or stop the timer twice.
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
     * Runs from initViews after orderStruct and isBuy are set in onCreate.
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

        // 名称及代码
        rowItems.get(0).subtitleView.setText(buildStockTitle());

        // 数量
        rowItems.get(1).subtitleView.setText(orderStruct.amount + "手");

        // 涨/跌
        if (isBuy) {
            // 涨
            rowItems.get(2).subtitleView.setTextColor(ResourceUtils.getColor(R.color.profit_gain_red));
            rowItems.get(2).subtitleView.setText("看多");
            // Bullish orders label row 4 with the buy price, and bearish ones with the sell price.
            rowItems.get(4).titleView.setText("对手价(买价)");
        } else {
            // 跌
            rowItems.get(2).subtitleView.setTextColor(ResourceUtils.getColor(R.color.profit_loss_green));
            rowItems.get(2).subtitleView.setText("看空");
            rowItems.get(4).titleView.setText("对手价(卖价)");
        }

        // 时间
        rowItems.get(3).subtitleView.setText(R.string.future_trade_close_time);

        // 动态数据
        updateQuote(null);

    }

    /**
     * 提交卖出挂单信息.
     */
    private void submitSellOrder() {
        FutureSellOrder.Params params = new FutureSellOrder.Params();
        params.p_id = orderStruct.id;
        // Market sales send latestPrice. Trigger sales parse the typed text, which
        // validateAndSubmit has already checked.
        params.price = pageContainer.getDealWay() == 0 ? latestPrice : Float.valueOf(pageContainer.getTriggerPrice());
        // The same 0 or 1 deal way is sent as the sell mode.
        params.sell_way = pageContainer.getDealWay();
        FutureSellOrder.doRequest(params, this);
        // Keyed to the operation type that netFinishOk matches before hiding the dialog.
        showWaitDialog(null, RequestInfo.F_SELL_ORDER.getOperationType());
    }

    /**
     * 请求盘口价格范围数据.
     */
    private void requestHandicap() {
        // The bounds reply is handled in the GET_HANDICAP branch of netFinishOk.
        FutureHandicap.doRequest(orderStruct.code, this);
    }

    /**
     * 查询订单状态数据.
     */
    private void requestOrderState() {
        // Asks for this order only; the reply goes to the String overload of netFinishOk.
        FutureToDoOrderState.Params params = new FutureToDoOrderState.Params();
        params.p_id_arr = String.valueOf(orderStruct.id);
        FutureToDoOrderState.doRequest(params, this);
    }

    /**
     * 构造名称和代码文本.
     */
    private CharSequence buildStockTitle() {
        // nullToEmpty keeps both span ends within the text when the name or code is null.
        SpannableStringBuilder ssb = new SpannableStringBuilder(ResourceUtils.nullToEmpty(orderStruct.stock_name));
        ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)), 0,
                0 + ResourceUtils.nullToEmpty(orderStruct.stock_name).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append("\t\t");
        int start = ssb.length();

        ssb.append(orderStruct.code);// 代码
        ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)), start,
                start + ResourceUtils.nullToEmpty(orderStruct.code).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Only trigger-price sales are checked; market sales go straight to submit.
     */
    private void validateAndSubmit() {
        // 各种校验
        if (pageContainer.getDealWay() == 1) {// 按触发价卖出.

            // 获取规则数据.
            String maxPriceText = ResourceUtils.formatPrice(maxPrice);
            // The bounds are formatted, then parsed, so the comparison uses the values shown in
            // the message.
            String minPriceText = ResourceUtils.formatPrice(minPrice);
            // 获取用户输入数据
            String triggerPriceText = pageContainer.getTriggerPrice();
            // 校验逻辑.
            if (triggerPriceText.isEmpty()) {
                new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                        .setMessage("请输入触发价")
                        .setDrawableLeft(R.drawable.alert_warn)
                        .show();
            } else {
                Double max = Double.valueOf(maxPriceText);
                Double min = Double.valueOf(minPriceText);
                // Stays null for unparsable text, which then gets the range message rather than
                // the empty-input prompt.
                Double v1 = null;
                try {
                    v1 = Double.valueOf(triggerPriceText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Both bounds are inclusive. Confirming the warning clears the typed price.
                if (v1 == null || (v1 < min) || (v1 > max)) {
                    String message = ResourceUtils.getString(R.string.tigger_price_invaild).replace("[price_range]", "(" + minPriceText + "," + maxPriceText + ")");
                    new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                            .setMessage(message)
                            .setDrawableLeft(R.drawable.alert_warn)
                            .setPositiveListener(new CAlertDialog.onPositiveListener() {
                                @Override
                                public void onPositive() {
                                    pageContainer.setTriggerPrice(null);
                                }
                            })
                            .show();
                } else {
                    submitSellOrder();
                }

            }
        } else {
            submitSellOrder();
        }

    }

    @Override
    protected void initBar() {
        super.initBar();
        // Title-bar text and back icon for this page.
        getTitleBar().setTitle("点卖确认");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    public void netFinishOk(String operation, BaseRes baseRes, String tag) {
        if (RequestInfo.GET_HANDICAP.getOperationType().equals(operation)) {
            FutureHandicap info = (FutureHandicap) baseRes;
            if (info.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                // A failed handicap reply leaves the bounds unchanged.
                applyHandicap(info);
            }
        } else if (RequestInfo.F_SELL_ORDER.getOperationType().equals(operation)) {
            // The wait dialog is hidden for any sell-order reply, before the result is checked.
            hideLoadingWait();
            FutureSellOrder res = (FutureSellOrder) baseRes;
            if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                // Only a result equal to "Y", ignoring case, opens feedback; the type is 3 for a
                // trigger sale and 2 for a market sale.
                if ("Y".equalsIgnoreCase(res.result)) {
                    // 反馈对话框.
                    Intent intent = new Intent();
                    intent.setClass(this, FutureFeedbackDialog.class);
                    intent.putExtra("order_id", String.valueOf(orderStruct.id));
                    int feedbackType = pageContainer.getDealWay() == 1 ? 3 : 2;
                    intent.putExtra("feedback_type", feedbackType);
                    startActivityForResult(intent, 0);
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
                    // Only the first record is used, since the request asks for this order id
                    // alone. An empty list is skipped.
                    updateQuote(res.records.get(0));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 校验,然后提交.
        validateAndSubmit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_future_sell_comfirm);
        orderStruct = (FutureOrderStruct) getIntent().getSerializableExtra("order_struct");
        // orderStruct is read after super.onCreate here, but still before initViews, which needs
        // it.
        isBuy = orderStruct.operation_direction == 1 ? true : false;
        requestHandicap();
        // A 3000 ms period; onResume starts it.
        refreshTimer = new TickTimer(refreshListener, 3 * 1000);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops whenever the page leaves the foreground.
        setPollingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling restarts on every return to the foreground.
        setPollingEnabled(true);
    }
}
