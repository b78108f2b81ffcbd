/*
 * Shows one trade order, requested with the id passed as the "p_id" long extra. onCreate binds the
 * views and listeners before it sends the request, because the response handler writes straight
 * into those views. When the order-detail response arrives it is stored in detail, which the
 * dissent link later hands to DissentCommitActivity. The sell, profit and deposit rows are filled
 * only when the order has a complete sell record. The settlement fields then decide whether the
 * cleared hint, a predicted settlement text or the empty-value layout is shown.
 */
package com.renvevan.qfgj.product.auag.activity;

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
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.auag.TradeDetail;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.activity.DissentCommitActivity;

import unnamed.AppLog;
import unnamed.DateFormats;
import unnamed.ResourceUtils;

/**
 * 交易单详情
 * 
 */
public class TradeDetailActivity extends SuperActivity implements View.OnClickListener {

    private TextView mPid;
    private TextView mBuyer;
    private TextView mInvestor;
    private LinearLayout mDissentContainer;
    private TextView mDissentCommit;
    private TextView mDirection;
    private TextView mProduct;
    private TextView mAmount;
    private TextView mBuyAvg;
    private TextView mBuyTime;
    private TextView mBuyType;
    private TextView mSellAvg;
    private TextView mSellTime;
    private TextView mSellType;
    private TextView mProfit;
    private TextView mUserProfit;
    private TextView mUserLoss;
    private TextView mClearingOfDeposit;
    private TextView mFreezeDeposit;
    private TextView mUnfreezeDeposit;
    private ImageView mClearingIcon;
    private TextView mInClearing;
    private TextView mCleared;
    private TextView mClearingInfo;

    /**
     * Null until the detail response arrives; onClick checks it, so a tap before then does
     * nothing.
     */
    private TradeDetail detail = null;
    private long mID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future_trade_detail);
        // Defaults to 0 when the intent has no "p_id"; the request is still sent with that value.
        mID = getIntent().getLongExtra("p_id", 0);
        bindViews();
        bindListeners();
        loadDetail();
    }

    /**
     * 请求订单详情数据
     */
    private void loadDetail() {
        TradeDetail.Params params = new TradeDetail.Params();
        params.p_id = mID;
        TradeDetail.doRequest(params, this);
    }

    /**
     * findViewById
     */
    private void bindViews() {
        mPid = (TextView) findViewById(R.id.trade_detail_pid);
        mBuyer = (TextView) findViewById(R.id.trade_detail_buyer);
        mInvestor = (TextView) findViewById(R.id.trade_detail_investor);
        mDissentContainer = (LinearLayout) findViewById(R.id.trade_detail_dissent);
        mDissentCommit = (TextView) findViewById(R.id.trade_detail_dissent_commit);
        // The string is wrapped in u tags and parsed with Html.fromHtml so the link text appears
        // underlined.
        mDissentCommit.setText(Html.fromHtml("<u>" + ResourceUtils.getString(R.string.trade_detail_dissent_commit) + "</u>"));
        mDirection = (TextView) findViewById(R.id.trade_detail_direction);
        mProduct = (TextView) findViewById(R.id.trade_detail_product);
        mAmount = (TextView) findViewById(R.id.trade_detail_amount);
        mBuyAvg = (TextView) findViewById(R.id.trade_detail_buy_avg);
        mBuyTime = (TextView) findViewById(R.id.trade_detail_buy_time);
        mBuyType = (TextView) findViewById(R.id.trade_detail_buytype);
        mSellAvg = (TextView) findViewById(R.id.trade_detail_sell_avg);
        mSellTime = (TextView) findViewById(R.id.trade_detail_sell_time);
        mSellType = (TextView) findViewById(R.id.trade_detail_selltype);
        mProfit = (TextView) findViewById(R.id.trade_detail_profit);
        mUserProfit = (TextView) findViewById(R.id.trade_detail_gain);
        mUserLoss = (TextView) findViewById(R.id.trade_detail_loss);
        mFreezeDeposit = (TextView) findViewById(R.id.trade_detail_deposit_freeze);
        mClearingOfDeposit = (TextView) findViewById(R.id.trade_detail_clearing);
        mUnfreezeDeposit = (TextView) findViewById(R.id.trade_detail_deposit_unfreeze);
        mClearingIcon = (ImageView) findViewById(R.id.trade_detail_clear);
        mInClearing = (TextView) findViewById(R.id.trade_detail_clearing_hint);
        mCleared = (TextView) findViewById(R.id.trade_detail_cleared_hint);
        mClearingInfo = (TextView) findViewById(R.id.trade_detail_clearing_info_hint);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        mDissentCommit.setOnClickListener(this);

    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("交易单");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    /**
     * Network callback for finished requests; only the order-detail URL is handled, and responses
     * for other URLs are ignored.
     */
    @Override
    public void netFinishOk(String url, BaseRes response, String reqTag) {
        // In au mode, an "/au/" path is rewritten to "/ag/" before the comparison, so the
        // response is matched in the form the URL takes in that mode.
        if (!App.isAg() && url.startsWith("/au/")) {
            url = url.replace("/au/", "/ag/");
        }
        if (RequestInfo.A_ORDER_DETAIL.getOperationType().equals(url)) {
            // 得到订单详情
            detail = (TradeDetail) response;
            // The four values logged here are the ones that choose the branches below.
            AppLog.error("TradeDetailActivity", "obj.sell_deal_price_avg=" + detail.sell_deal_price_avg);
            AppLog.error("TradeDetailActivity", "obj.sell_deal_time=" + detail.sell_deal_time);
            AppLog.error("TradeDetailActivity", "obj.clear_type=" + detail.clear_type);
            AppLog.error("TradeDetailActivity", "obj.settlement_predict_str=" + detail.settlement_predict_str);
            // 卖出价为空，卖出时间为空，平仓方式为空
            boolean userCancel = !(detail.sell_deal_price_avg != 0 && !ResourceUtils.isEmpty((CharSequence) detail.sell_deal_time) && detail.clear_type != -1);

            // The next two rows replace the "【】" placeholder in the ID template with the id and
            // append the result to the name.
            mPid.setText(detail.pno);
            // 客户名称及ID
            mBuyer.setText(detail.nickname + ResourceUtils.getString(R.string.trade_detail_ID).replace("【】", detail.uid + ""));
            // 投资人名称及ID
            mInvestor.setText(detail.invester_nickname + ResourceUtils.getString(R.string.trade_detail_ID).replace("【】", detail.invester_id + ""));
            // operation_direction 1 selects the bullish label; any other value selects the bearish
            // one.
            mDirection.setText(ResourceUtils.getString(detail.operation_direction == 1 ? R.string.btn_bullish_text : R.string.btn_bearish_text));
            mProduct.setText(detail.stock_name + "(" + detail.code + ")");
            mAmount.setText(detail.amount + ResourceUtils.getString(R.string.trade_detail_future_unit));

            // 买入均价不足两位小数的直接补零
            mBuyAvg.setText(ResourceUtils.formatNumber("###,##0.00", detail.buy_deal_price_avg));
            // 买入时间
            mBuyTime.setText(DateFormats.formatShortDateTime(DateFormats.parseToMillis(detail.buy_deal_time)));

            // buy_type is written first and then overwritten when clear_type is 6, so for that
            // value the buy-type row shows the SellType text for the clear type.
            mBuyType.setText(detail.buy_type);

            if (detail.clear_type == 6) {
                mBuyType.setText(TradeDetail.SellType(detail.clear_type));
            }

            // 未卖出时隐藏异议提交
            mDissentContainer.setVisibility(userCancel ? View.INVISIBLE : View.VISIBLE);
            // The frozen deposit is shown for every order, sold or not, unlike the fields inside
            // the next block.
            mFreezeDeposit.setText(ResourceUtils.formatNumber("###,##0.00", detail.bid_bond));
            // Written only for a complete sell record, meaning userCancel is false. For example,
            // sell_deal_price_avg 0 with a sell time and clear_type 2 still skips this block and
            // hides the dissent link.
            if (!userCancel) {
                // 卖出均价
                mSellAvg.setText(ResourceUtils.formatNumber("###,##0.00", detail.sell_deal_price_avg));
                // 卖出时间
                mSellTime.setText(DateFormats.formatShortDateTime(DateFormats.parseToMillis(detail.sell_deal_time)));
                // 卖出平仓类型
                mSellType.setText(detail.sell_type);

                // 平仓盈亏
                mProfit.setTextColor(ResourceUtils.getValueColor(detail.profit, 0));
                mProfit.setText(ResourceUtils.formatNumber("###,##0.00", detail.profit));

                // 盈利信息， 如果obj.user_profit不大于0那么显示0.00
                mUserProfit.setTextColor(ResourceUtils.getValueColor(detail.user_profit, 1));
                // Gain and loss split one user_profit value. For example, 150 shows 150.00 as gain
                // and 0.00 as loss, while -80 shows 0.00 as gain and 80.00 as loss.
                mUserProfit.setText(detail.user_profit > 0 ? ResourceUtils.formatNumber("###,##0.00", detail.user_profit) : "0.00");
                // 亏损信息， 如果obj.user_profit不小于0那么显示0.00（显示绝对值，无需包含负号）
                mUserLoss.setTextColor(ResourceUtils.getValueColor(detail.user_profit < 0 ? detail.user_profit : 0, 0));
                mUserLoss.setText(detail.user_profit < 0 ? ResourceUtils.formatNumber("###,##0.00", Math.abs(detail.user_profit)) : "0.00");

                // 承保金的结算
                mClearingOfDeposit.setTextColor(ResourceUtils.getValueColor(-detail.bid_bond_minus, 0));
                // The settled amount is shown as is, but its colour is computed from its negation.
                // The unfreeze row then shows bid_bond minus this amount: 1000 frozen and 300
                // settled leaves 700.
                mClearingOfDeposit.setText(ResourceUtils.formatNumber("###,##0.00", detail.bid_bond_minus));
                // 承保金解冻金额
                mUnfreezeDeposit.setText(ResourceUtils.formatNumber("###,##0.00", detail.bid_bond - detail.bid_bond_minus));
            }
            AppLog.error("TradeDetailActivity", "obj.settlemnt_flag=" + detail.settlement_flag);
            // settlement_flag 1 comes first. Otherwise, a non-empty prediction with a positive
            // deadline shows the in-clearing texts, and a deadline of 0 or less switches to the
            // unsettled layout. A blank prediction with a positive deadline matches no branch and
            // leaves the hints as they were.
            if (detail.settlement_flag == 1) {
                // 结算完成时显示已清算提示
                mCleared.setVisibility(View.VISIBLE);
            } else if (!ResourceUtils.isEmpty((CharSequence) detail.settlement_predict_str) && detail.settlement_deadline > 0) {
                mInClearing.setVisibility(View.VISIBLE);
                mClearingInfo.setVisibility(View.VISIBLE);
                // Searches for the full-width opening parenthesis, not the ASCII one.
                int index = detail.settlement_predict_str.indexOf("（");
                // Splits the text at the parenthesis. For a 10-character text with it at 6,
                // characters 0–5 get the first colour and 6–9 the second. A parenthesis at
                // position 0, or none at all, falls back to plain text.
                if (index > 0) {
                    SpannableString string = ResourceUtils.highlight(detail.settlement_predict_str, 0, index, ResourceUtils.getColor(R.color.text_color_757575));
                    // Applied on top of the first highlighted result, not on the raw text, so one
                    // string carries both colours.
                    SpannableString secondString = ResourceUtils.highlight(string, index, string.length(), ResourceUtils.getColor(R.color.text_color_ababab));
                    mClearingInfo.setText(secondString);
                } else {
                    mClearingInfo.setText(detail.settlement_predict_str);
                }
            } else if (detail.settlement_deadline <= 0) {
                // With no settlement deadline, every sell and result row gets the empty-value
                // string, including rows just written in the sell block.
                mSellAvg.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                mSellTime.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                mSellType.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                mProfit.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                mUserProfit.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                mUserLoss.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                mClearingOfDeposit.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                mUnfreezeDeposit.setText(ResourceUtils.getString(R.string.trade_detail_empty));

                mCleared.setVisibility(View.VISIBLE);
                // The compound drawables are removed, and the cleared view then shows the
                // uncleared wording as text only.
                mCleared.setCompoundDrawables(null, null, null, null);
                mCleared.setText(ResourceUtils.getString(R.string.trade_detail_uncleared_hint));

                // For buy_way 1, the buy price and time also get the empty-value string when the
                // price is not positive, or when the time is empty or parses to 0.
                if (detail.buy_way == 1) {
                    if (detail.buy_deal_price_avg <= 0)
                        mBuyAvg.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                    if (ResourceUtils.isEmpty((CharSequence) detail.buy_deal_time) || DateFormats.parseToMillis(detail.buy_deal_time) == 0)
                        mBuyTime.setText(ResourceUtils.getString(R.string.trade_detail_empty));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.trade_detail_dissent_commit:
            // The whole TradeDetail goes out as one intent extra, so it must be a Serializable or
            // Parcelable type.
            if (detail != null) {
                Intent intent = new Intent();
                intent.setClass(TradeDetailActivity.this, DissentCommitActivity.class);
                intent.putExtra("TradeDetail", detail);
                startActivity(intent);
            }
            break;

        default:
            break;
        }
    }
}
