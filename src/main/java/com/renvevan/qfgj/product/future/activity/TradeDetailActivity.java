/*
 * Shows one trade order. onCreate reads p_id from the intent, binds all views, then requests the
 * detail. netFinishOk fills the views when the order-detail response arrives and keeps the result
 * in detail. The dissent link reads detail and forwards it to DissentCommitActivity. bindViews
 * must run before bindListeners and before the response is handled, because both use the view
 * fields.
 */
package com.renvevan.qfgj.product.future.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.future.TradeDetail;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.activity.DissentCommitActivity;

import unnamed.AppLog;
import unnamed.DateFormats;
import unnamed.ResourceUtils;

public class TradeDetailActivity extends SuperActivity implements View.OnClickListener {


    private TextView pidView;
    private TextView buyerView;
    private TextView investorView;
    private TextView dissentCommitView;
    private TextView directionView;
    private TextView productView;
    private TextView amountView;
    private TextView buyAvgView;
    private TextView buyTimeView;
    private TextView buyTypeView;
    private TextView sellAvgView;
    private TextView sellTimeView;
    private TextView sellTypeView;
    private TextView profitView;
    private TextView gainView;
    private TextView lossView;
    private TextView clearingView;
    private TextView depositUnfreezeView;
    private TextView depositFreezeView;
    private ImageView clearIconView;
    private TextView clearingHintView;
    private TextView clearedHintView;
    private LinearLayout dissentLayout;
    private TextView clearingInfoHintView;
    /**
     * Stays null until the order-detail response is handled, so taps on the dissent link before
     * then do nothing.
     */
    private TradeDetail detail = null;
    /**
     * Holds 0 when the intent carries no p_id extra.
     */
    private long pId;

    private void loadDetail() {
        TradeDetail.Params request = new TradeDetail.Params();
        request.p_id = pId;
        // This activity is passed as the handler, and netFinishOk picks out the response by its
        // operation tag.
        TradeDetail.doRequest(request, this);
    }

    private void bindViews() {
        pidView = (TextView) findViewById(R.id.trade_detail_pid);
        buyerView = (TextView) findViewById(R.id.trade_detail_buyer);
        investorView = (TextView) findViewById(R.id.trade_detail_investor);
        dissentLayout = (LinearLayout) findViewById(R.id.trade_detail_dissent);
        dissentCommitView = (TextView) findViewById(R.id.trade_detail_dissent_commit);
        // Wraps the localized label in u tags and parses it as HTML, so the link text shows
        // underlined.
        dissentCommitView.setText(Html.fromHtml("<u>"+ ResourceUtils.getString(R.string.trade_detail_dissent_commit)+"</u>"));
        directionView = (TextView) findViewById(R.id.trade_detail_direction);
        productView = (TextView) findViewById(R.id.trade_detail_product);
        amountView = (TextView) findViewById(R.id.trade_detail_amount);
        buyAvgView = (TextView) findViewById(R.id.trade_detail_buy_avg);
        buyTimeView = (TextView) findViewById(R.id.trade_detail_buy_time);
        buyTypeView = (TextView) findViewById(R.id.trade_detail_buytype);
        sellAvgView = (TextView) findViewById(R.id.trade_detail_sell_avg);
        sellTimeView = (TextView) findViewById(R.id.trade_detail_sell_time);
        sellTypeView = (TextView) findViewById(R.id.trade_detail_selltype);
        profitView = (TextView) findViewById(R.id.trade_detail_profit);
        gainView = (TextView) findViewById(R.id.trade_detail_gain);
        lossView = (TextView) findViewById(R.id.trade_detail_loss);
        depositFreezeView = (TextView) findViewById(R.id.trade_detail_deposit_freeze);
        clearingView = (TextView) findViewById(R.id.trade_detail_clearing);
        depositUnfreezeView = (TextView) findViewById(R.id.trade_detail_deposit_unfreeze);
        clearIconView = (ImageView) findViewById(R.id.trade_detail_clear);
        clearingHintView = (TextView) findViewById(R.id.trade_detail_clearing_hint);
        clearedHintView = (TextView) findViewById(R.id.trade_detail_cleared_hint);
        clearingInfoHintView = (TextView) findViewById(R.id.trade_detail_clearing_info_hint);
    }

    private void bindListeners() {
        dissentCommitView.setOnClickListener(this);
    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("交易单");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    public void netFinishOk(String tag, BaseRes base, String errmsg) {
        // Responses with any other tag are ignored.
        if (RequestInfo.F_ORDER_DETAIL.getOperationType().equals(tag)) {
            TradeDetail obj = (TradeDetail) base;
            detail = obj;
            AppLog.error("TradeDetailActivity", "obj.sell_deal_price_avg=" + obj.sell_deal_price_avg);
            AppLog.error("TradeDetailActivity", "obj.sell_deal_time=" + obj.sell_deal_time);
            AppLog.error("TradeDetailActivity", "obj.clear_type=" + obj.clear_type);
            AppLog.error("TradeDetailActivity", "obj.settlement_predict_str=" + obj.settlement_predict_str);
            // unsell is true if any one condition holds: no sell average price, no sell time, or
            // clear_type -1. For example, a sell price of 0 with a sell time present still counts
            // as unsold.
            boolean unsell = obj.sell_deal_price_avg == 0 || ResourceUtils.isEmpty(obj.sell_deal_time) || obj.clear_type == -1;
            pidView.setText(obj.pno);
            // The ID template's 【】 placeholder is replaced with the numeric id, and the result is
            // appended after the nickname.
            buyerView.setText(obj.nickname + ResourceUtils.getString(R.string.trade_detail_ID).replace("【】", obj.uid + ""));
            investorView.setText(obj.invester_nickname + ResourceUtils.getString(R.string.trade_detail_ID).replace("【】", obj.invester_id + ""));
            // Only operation_direction 1 gives the bullish label; every other value gives the
            // bearish one.
            directionView.setText(ResourceUtils.getString(obj.operation_direction == 1 ? R.string.btn_bullish_text : R.string.btn_bearish_text));
            productView.setText(obj.stock_name + "(" + obj.code + ")");
            amountView.setText(obj.amount + ResourceUtils.getString(R.string.trade_detail_future_unit));
            // In DecimalFormat notation this pattern groups thousands and keeps two decimals, e.g.
            // 1234.5 becomes 1,234.50.
            buyAvgView.setText(ResourceUtils.formatNumber("###,##0.00", obj.buy_deal_price_avg));
            buyTimeView.setText(DateFormats.formatShortDateTime(DateFormats.parseToMillis(obj.buy_deal_time)));
            buyTypeView.setText(obj.buy_type);
            // For clear_type 6 the buy-type view shows the label from TradeDetail.SellType instead
            // of buy_type.
            if (obj.clear_type == 6) {
                buyTypeView.setText(TradeDetail.SellType(obj.clear_type));
            }
            // INVISIBLE hides the dissent area but keeps its space in the layout.
            dissentLayout.setVisibility(unsell ? View.INVISIBLE : View.VISIBLE);
            if (!unsell) {
                sellAvgView.setText(ResourceUtils.formatNumber("###,##0.00", obj.sell_deal_price_avg));
                sellTimeView.setText(DateFormats.formatShortDateTime(DateFormats.parseToMillis(obj.sell_deal_time)));
                sellTypeView.setText(obj.sell_type);
                profitView.setTextColor(ResourceUtils.getValueColor(obj.profit, 0));
                profitView.setText(ResourceUtils.formatNumber("###,##0.00", obj.profit));
                gainView.setTextColor(ResourceUtils.getValueColor(obj.user_profit, 1));
                // user_profit is split into gain and loss views. For -250, gain shows 0.00 and
                // loss shows 250.00; for 80, gain shows 80.00 and loss shows 0.00.
                gainView.setText(obj.user_profit > 0 ? ResourceUtils.formatNumber("###,##0.00", obj.user_profit) : "0.00");
                // A non-loss passes 0 here, so the loss colour is computed from zero rather than
                // from the positive profit.
                lossView.setTextColor(ResourceUtils.getValueColor(obj.user_profit < 0 ? obj.user_profit : 0, 0));
                lossView.setText(obj.user_profit < 0 ? ResourceUtils.formatNumber("###,##0.00", Math.abs(obj.user_profit)) : "0.00");
            }
            // Deposit figures are filled for sold orders and also for clear_type 6 even when
            // unsold. The unfrozen amount is bid_bond minus bid_bond_minus, e.g. 1000 - 300 = 700.
            if (obj.clear_type == 6|| !unsell) {
                depositFreezeView.setText(ResourceUtils.formatNumber("###,##0.00", obj.bid_bond));
                // The colour is computed from the negated deduction, while the text shows the
                // deduction as a positive figure.
                clearingView.setTextColor(ResourceUtils.getValueColor(-obj.bid_bond_minus, 0));
                clearingView.setText(ResourceUtils.formatNumber("###,##0.00", obj.bid_bond_minus));
                depositUnfreezeView.setText(ResourceUtils.formatNumber("###,##0.00", obj.bid_bond - obj.bid_bond_minus));
            }
            AppLog.error("TradeDetailActivity", "obj.settlemnt_flag=" + obj.settlement_flag);
            // Settlement has three outcomes. Flag 1 shows the cleared hint. Otherwise a
            // predicted-settlement text with a positive deadline shows the pending hints. A
            // deadline of 0 or less blanks the result fields. A positive deadline with an empty
            // predicted text changes nothing.
            if (obj.settlement_flag == 1) {
                clearedHintView.setVisibility(View.VISIBLE);
            } else {
                if (!ResourceUtils.isEmpty(obj.settlement_predict_str) && obj.settlement_deadline > 0) {
                    clearingHintView.setVisibility(View.VISIBLE);
                    clearingInfoHintView.setVisibility(View.VISIBLE);
                    // The text is split at the first full-width opening parenthesis. Characters
                    // before it get the darker colour, and the parenthesis through the end get the
                    // lighter one. With index 3, characters 0 to 2 get 757575 and 3 onward get
                    // ababab.
                    int index = obj.settlement_predict_str.indexOf("（");
                    // An index of 0 (parenthesis first) or -1 (not found) falls back to plain
                    // single-colour text.
                    if (index > 0) {
                        SpannableString ss1 = ResourceUtils.highlight(obj.settlement_predict_str, 0, index, ResourceUtils.getColor(R.color.text_color_757575));
                        SpannableString ss2 = ResourceUtils.highlight(ss1, index, ss1.length(), ResourceUtils.getColor(R.color.text_color_ababab));
                        clearingInfoHintView.setText(ss2);
                    } else {
                        //使用单色渲染
                        clearingInfoHintView.setText(obj.settlement_predict_str);
                    }
                } else if (obj.settlement_deadline <= 0) {
                    // These overwrite any sell, profit and clearing values set above with the
                    // empty marker, but the frozen deposit still shows bid_bond.
                    sellAvgView.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    sellTimeView.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    sellTypeView.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    profitView.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    gainView.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    lossView.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    depositFreezeView.setText(ResourceUtils.formatNumber("###,##0.00", obj.bid_bond));
                    clearingView.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    depositUnfreezeView.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    clearedHintView.setVisibility(View.VISIBLE);
                    // The cleared-hint view is reused for the uncleared message, so its compound
                    // drawables are removed.
                    clearedHintView.setCompoundDrawables(null,null,null,null);
                    clearedHintView.setText(ResourceUtils.getString(R.string.trade_detail_uncleared_hint));
                    // Only for buy_way 1 are the buy price and buy time also blanked: the price
                    // when it is 0 or less, the time when it is empty or parses to 0.
                    if (obj.buy_way == 1) {
                        if (obj.buy_deal_price_avg <= 0) {
                            buyAvgView.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                        }
                        if (ResourceUtils.isEmpty(obj.buy_deal_time) || DateFormats.parseToMillis(obj.buy_deal_time) == 0) {
                            buyTimeView.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trade_detail_dissent_commit://异议提交
                if (detail != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, DissentCommitActivity.class);
                    // The whole response object goes under the "TradeDetail" key, so the dissent
                    // screen works from this loaded detail rather than the p_id alone.
                    intent.putExtra("TradeDetail", detail);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future_trade_detail);
        // A missing extra gives 0, and that value is still sent as p_id in the request.
        pId = getIntent().getLongExtra("p_id", 0);
        bindViews();
        bindListeners();
        loadDetail();
    }

}
