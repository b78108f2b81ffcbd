/*
 * Shows the details of one trade order, chosen by the "p_id" long extra. onCreate binds the views,
 * hooks up the dissent link and sends the detail request. netFinishOk stores the response in
 * tradeDetail and fills the screen. Which sell, profit and deposit fields get filled depends on
 * whether the order counts as sold (the unsell flag) and on the settlement fields, and the later
 * settlement branch can overwrite texts set earlier in the same call. onClick passes the stored
 * detail to the dissent screen only after the response has arrived.
 */
package com.renvevan.qfgj.product.sfundb.activity;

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
import com.renvevan.qfgj.mode.product.sfundb.TradeDetail;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.activity.DissentCommitActivity;

import unnamed.AppLog;
import unnamed.DateFormats;
import unnamed.ResourceUtils;

/**
 * 我卖出的交易单元信息
 * 
 */
public class TradeDetailActivity extends SuperActivity implements View.OnClickListener {
    // 单号
    private TextView pno;

    // 买手
    private TextView buyer;

    // 投资人
    private TextView investor;

    // 异议提交
    private LinearLayout dissentContainer;

    private TextView dissentCommit;

    // 买入标的
    private TextView direction;

    // 股票名称
    private TextView product;

    // 股票张数
    private TextView amount;

    // 股票递延天数
    private TextView deferTimes;

    // 买入均价
    private TextView buyAvg;

    // 买入时间
    private TextView buyTime;

    // 买平方式
    private TextView buyType;

    // 卖出均价
    private TextView sellAvg;

    // 卖出时间
    private TextView sellTime;

    // 卖平方式
    private TextView sellType;

    // 此单本次盈亏
    private TextView profit;

    // 来自我的盈利
    private TextView gain;

    // 来自我的亏损
    private TextView loss;

    // 清算时
    private TextView clearing;

    // 保证金解冻
    private TextView depositUnfreeze;

    // 清算
    private ImageView clearIcon;

    // 待清算提示
    private TextView clearingHint;

    /**
     * 已清算提示
     */
    private TextView clearedHint;

    /**
     * 待清算时长提示
     */
    private TextView clearingInfoHint;

    // 保证金冻结
    private TextView depositFreeze;

    // 交易单ID
    private long pId;

    /**
     * Stays null until netFinishOk receives the detail response, so onClick checks it and a tap
     * before then does nothing.
     */
    private TradeDetail tradeDetail = null;

    /**
     * Sends the detail request for the id read in onCreate. netFinishOk handles the response whose
     * method equals the STF_ORDER_DETAIL operation type.
     */
    private void requestDetail() {
        TradeDetail.Params params = new TradeDetail.Params();
        params.p_id = pId;
        TradeDetail.doRequest(params, TradeDetailActivity.this);
    }

    /**
     * 绑定View to Variables
     */
    private void bindViews() {

        // Must run after setContentView in onCreate, because findViewById searches the layout
        // inflated there.
        pno = (TextView) findViewById(R.id.trade_detail_pid);

        buyer = (TextView) findViewById(R.id.trade_detail_buyer);

        investor = (TextView) findViewById(R.id.trade_detail_investor);

        dissentContainer = (LinearLayout) findViewById(R.id.trade_detail_dissent);

        dissentCommit = (TextView) findViewById(R.id.trade_detail_dissent_commit);
        // The label is wrapped in <u> tags and passed through Html.fromHtml so it shows
        // underlined, like a link.
        dissentCommit.setText(Html
                .fromHtml("<u>" + ResourceUtils.getString(R.string.trade_detail_dissent_commit) + "</u>"));

        direction = (TextView) findViewById(R.id.trade_detail_direction);

        product = (TextView) findViewById(R.id.trade_detail_product);
        amount = (TextView) findViewById(R.id.trade_detail_amount);
        deferTimes = (TextView) findViewById(R.id.trade_detail_dtimes);

        buyAvg = (TextView) findViewById(R.id.trade_detail_buy_avg);
        buyTime = (TextView) findViewById(R.id.trade_detail_buy_time);
        buyType = (TextView) findViewById(R.id.trade_detail_buytype);

        sellAvg = (TextView) findViewById(R.id.trade_detail_sell_avg);
        sellTime = (TextView) findViewById(R.id.trade_detail_sell_time);
        sellType = (TextView) findViewById(R.id.trade_detail_selltype);

        profit = (TextView) findViewById(R.id.trade_detail_profit);
        gain = (TextView) findViewById(R.id.trade_detail_gain);
        loss = (TextView) findViewById(R.id.trade_detail_loss);

        depositFreeze = (TextView) findViewById(R.id.trade_detail_deposit_freeze);
        clearing = (TextView) findViewById(R.id.trade_detail_clearing);
        depositUnfreeze = (TextView) findViewById(R.id.trade_detail_deposit_unfreeze);

        clearIcon = (ImageView) findViewById(R.id.trade_detail_clear);
        clearingHint = (TextView) findViewById(R.id.trade_detail_clearing_hint);
        clearedHint = (TextView) findViewById(R.id.trade_detail_cleared_hint);
        clearingInfoHint = (TextView) findViewById(R.id.trade_detail_clearing_info_hint);

    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // Only the dissent link gets a listener, and onClick switches on its id alone.
        dissentCommit.setOnClickListener(this);
    }

    /**
     * 初始化头部
     */
    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("交易单");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    public void netFinishOk(String method, BaseRes res, String argEx) {
        // Responses for any other method are ignored, and tradeDetail keeps its previous value.
        if (RequestInfo.STF_ORDER_DETAIL.getOperationType().equals(method)) {
            tradeDetail = (TradeDetail) res;
            AppLog.error("TradeDetailActivity", "obj.sell_deal_price_avg=" + tradeDetail.sell_deal_price_avg);
            AppLog.error("TradeDetailActivity", "obj.sell_deal_time=" + tradeDetail.sell_deal_time);
            AppLog.error("TradeDetailActivity", "obj.clear_type=" + tradeDetail.clear_type);
            AppLog.error("TradeDetailActivity", "obj.settlement_predict_str=" + tradeDetail.settlement_predict_str);
            // Any one of these marks the order as not sold: a zero sell average, an empty sell
            // time, or clear_type -1. For example, sell average 12.5, a sell time present and
            // clear_type 6 give unsell false.
            boolean unsell = tradeDetail.sell_deal_price_avg == 0
                    || ResourceUtils.isEmpty(tradeDetail.sell_deal_time) || tradeDetail.clear_type == -1;

            pno.setText(tradeDetail.pno);

            // The "【】" placeholder in the ID label is replaced by the user id, and the result is
            // appended to the nickname.
            buyer.setText(tradeDetail.nickname
                    + ResourceUtils.getString(R.string.trade_detail_ID).replace("【】", tradeDetail.uid + ""));

            investor.setText(tradeDetail.invester_nickname
                    + ResourceUtils.getString(R.string.trade_detail_ID).replace("【】", tradeDetail.invester_id + ""));

            direction.setText(ResourceUtils.formatMoney(tradeDetail.fund));

            product.setText(tradeDetail.stock_name + "(" + tradeDetail.code + ")");
            amount.setText(tradeDetail.amount
                    + ResourceUtils.getString(R.string.sfundb_trade_detail_stock_unit));
            deferTimes
                    .setText(tradeDetail.deferTimes + ResourceUtils.getString(R.string.trade_detail_stock_delay_unit));

            // Prices use three decimals, so 1234.5 shows as "1,234.500", while money amounts below
            // use two.
            buyAvg.setText(ResourceUtils.formatNumber("###,##0.000", tradeDetail.buy_deal_price_avg));

            buyTime.setText(DateFormats.formatShortDateTime(DateFormats.parseToMillis(tradeDetail.buy_deal_time)));

            buyType.setText(tradeDetail.buy_type);

            // INVISIBLE hides the dissent link but keeps its layout space.
            dissentContainer.setVisibility(unsell ? View.INVISIBLE : View.VISIBLE);

            // Sell price, time, type and the profit fields are set only for sold orders. Otherwise
            // they keep their layout text unless the no-settlement branch below fills them.
            if (!unsell) {
                sellAvg.setText(ResourceUtils.formatNumber("###,##0.000", tradeDetail.sell_deal_price_avg));

                sellTime.setText(DateFormats.formatShortDateTime(DateFormats.parseToMillis(tradeDetail.sell_deal_time)));

                sellType.setText(tradeDetail.sell_type);

                profit.setTextColor(ResourceUtils.getValueColor(tradeDetail.profit, 0));

                profit.setText(ResourceUtils.formatNumber("###,##0.00", tradeDetail.profit));

                // Gain shows user_profit only when it is positive and loss only its absolute value
                // when negative. For example, -35.2 gives gain "0.00" and loss "35.20", and the
                // loss color is computed from -35.2.
                gain.setTextColor(ResourceUtils.getValueColor(tradeDetail.user_profit, 1));
                gain.setText(tradeDetail.user_profit > 0 ? ResourceUtils
                        .formatNumber("###,##0.00", tradeDetail.user_profit) : "0.00");

                loss.setTextColor(ResourceUtils.getValueColor(tradeDetail.user_profit < 0 ? tradeDetail.user_profit : 0, 0));
                loss.setText(tradeDetail.user_profit < 0 ? ResourceUtils.formatNumber("###,##0.00",
                        Math.abs(tradeDetail.user_profit)) : "0.00");

            }

            // The deposit section is filled for sold orders and also for unsold ones whose
            // clear_type is 6.
            if (tradeDetail.clear_type == 6 || !unsell) {

                depositFreeze.setText(ResourceUtils.formatNumber("###,##0.00", tradeDetail.bid_bond));

                // The color is chosen from the negated deduction, while the text shows the
                // deduction itself.
                clearing.setTextColor(ResourceUtils.getValueColor(-tradeDetail.bid_bond_minus, 0));

                clearing.setText(ResourceUtils.formatNumber("###,##0.00", tradeDetail.bid_bond_minus));

                // Amount released equals the frozen bond minus the deduction, so 1000 minus 120
                // shows "880.00".
                depositUnfreeze.setText(ResourceUtils.formatNumber("###,##0.00", tradeDetail.bid_bond
                        - tradeDetail.bid_bond_minus));

            }

            // 查看交易单是否清算
            AppLog.error("TradeDetailActivity", "obj.settlemnt_flag=" + tradeDetail.settlement_flag);
            // Three cases apply. Flag 1 shows the cleared hint. A predicted-settlement text
            // together with a positive deadline shows the pending hints. A deadline of zero or
            // less blanks the results. A positive deadline with an empty text matches none of them
            // and changes nothing.
            if (tradeDetail.settlement_flag == 1) {
                clearedHint.setVisibility(View.VISIBLE);
            } else if (!ResourceUtils.isEmpty(tradeDetail.settlement_predict_str)
                    && tradeDetail.settlement_deadline > 0) {
                clearingHint.setVisibility(View.VISIBLE);
                clearingInfoHint.setVisibility(View.VISIBLE);

                // The text is split at the first full-width "（". The part before it gets one color
                // and the rest another, so for "abc（x）" pos is 3 and the ranges are 0–3 and 3–end.
                // A text that starts with the bracket or lacks it is shown unstyled.
                int pos = tradeDetail.settlement_predict_str.indexOf("（");
                if (pos > 0) {
                    SpannableString ss = ResourceUtils.highlight(tradeDetail.settlement_predict_str, 0, pos,
                            ResourceUtils.getColor(R.color.text_color_757575));
                    ss = ResourceUtils.highlight(ss, pos, ss.length(),
                            ResourceUtils.getColor(R.color.text_color_ababab));

                    clearingInfoHint.setText(ss);
                } else {
                    clearingInfoHint.setText(tradeDetail.settlement_predict_str);
                }

            } else if (tradeDetail.settlement_deadline <= 0) {

                // 不清算时
                sellAvg.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                sellTime.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                sellType.setText(ResourceUtils.getString(R.string.trade_detail_empty));

                profit.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                gain.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                loss.setText(ResourceUtils.getString(R.string.trade_detail_empty));

                // This branch overwrites the sell, profit and clearing fields with the empty
                // placeholder, even ones set above for sold orders. Only the frozen bond keeps a
                // real value.
                depositFreeze.setText(ResourceUtils.formatNumber("###,##0.00", tradeDetail.bid_bond));
                clearing.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                depositUnfreeze.setText(ResourceUtils.getString(R.string.trade_detail_empty));

                // The cleared-hint view is reused with its compound drawables removed and its text
                // swapped for the uncleared message.
                clearedHint.setVisibility(View.VISIBLE);
                clearedHint.setCompoundDrawables(null, null, null, null);
                clearedHint.setText(ResourceUtils.getString(R.string.trade_detail_uncleared_hint));

                // For buy_way 1, the buy price and buy time set earlier are replaced by the
                // placeholder when the price is not positive or the time is empty or parses to 0.
                if (tradeDetail.buy_way == 1) {
                    if (tradeDetail.buy_deal_price_avg <= 0) {
                        buyAvg.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    }
                    if (ResourceUtils.isEmpty(tradeDetail.buy_deal_time)
                            || DateFormats.parseToMillis(tradeDetail.buy_deal_time) == 0) {
                        buyTime.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    }
                }

            }

        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trade_detail_dissent_commit:
                if (tradeDetail != null) {
                    Intent intent = new Intent();
                    intent.setClass(TradeDetailActivity.this, DissentCommitActivity.class);
                    // The whole detail object goes to the dissent screen under the "TradeDetail"
                    // key, so its type must be one putExtra accepts, such as Serializable or
                    // Parcelable.
                    intent.putExtra("TradeDetail", tradeDetail);
                    startActivity(intent);
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);
        // Falls back to 0 when the extra is absent, and the request is still sent with that id.
        // SellToDoAdapter supplies this value as a long.
        pId = getIntent().getLongExtra("p_id", 0l);
        // Views must be bound before the listener is attached and before any response tries to
        // fill them.
        bindViews();
        bindListeners();
        requestDetail();
    }
}
