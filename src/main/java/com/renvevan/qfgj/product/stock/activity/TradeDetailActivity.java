/*
 * Shows one trade order for a product id passed in the launching intent. onCreate binds the views,
 * hooks the dissent link and fires an asynchronous detail request. netFinishOk receives the reply,
 * keeps it in detail and fills the screen. The reply decides two things: whether the position
 * counts as still held, which leaves the sell and profit parts empty and hides the dissent row,
 * and which of three settlement states to show. The dissent link only does something once that
 * reply has arrived, because it forwards the stored detail to DissentCommitActivity.
 */
package com.renvevan.qfgj.product.stock.activity;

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
import com.renvevan.qfgj.mode.product.stock.TradeDetail;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.activity.DissentCommitActivity;

import unnamed.AppLog;
import unnamed.DateFormats;
import unnamed.ResourceUtils;

/**
 * 交易单
 */
public class TradeDetailActivity extends SuperActivity implements View.OnClickListener {

	/** 产品ID */
	private long pId;

	/** 交易单 */
	private TradeDetail detail = null;

	private TextView pidText;
	/** 购买人 */
	private TextView buyerText;
	/** 投资人 */
	private TextView investorText;
	/** 分歧 */
	private LinearLayout dissentLayout;
	/** 提交分歧 */
	private TextView dissentCommitText;

	/** 方向 */
	private TextView directionText;
	/** 产品名称 */
	private TextView productText;
	/** 数量 */
	private TextView amountText;
	/** 递延次数 */
	private TextView deferTimesText;
	/** 买入价格 */
	private TextView buyAvgText;
	/** 买入时间 */
	private TextView buyTimeText;
	/** 买入方式 */
	private TextView buyTypeText;

	/** 卖出价格 */
	private TextView sellAvgText;
	/** 卖出时间 */
	private TextView sellTimeText;
	/** 卖出方式 */
	private TextView sellTypeText;

	/** 总盈亏 */
	private TextView profitText;
	/** 收益 */
	private TextView gainText;
	/** 亏损 */
	private TextView lossText;

	/** 保证金冻结 */
	private TextView depositFreezeText;
	/** 抵扣亏损 */
	private TextView clearingText;
	/** 保证金解冻 */
	private TextView depositUnfreezeText;

	/** 清算图标 */
	private ImageView clearImage;
	/** 清算中 */
	private TextView clearingHintText;
	/** 已清算 */
	private TextView clearedHintText;
	/** 清算信息提示 */
	private TextView clearingInfoHintText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_detail);

		// A missing extra gives 0, and that 0 is still sent as the product id in the request.
		pId = getIntent().getLongExtra("p_id", 0);

		// findViews must run first, because setListeners and the reply handler use the fields it
		// fills.
		findViews();
		setListeners();
		requestDetail();
	}

	@Override
	protected void initBar() {
		super.initBar();

		getTitleBar().setTitle("交易单");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	/**
	 * Starts the fetch. The result does not come back as a return value; it arrives later through
	 * netFinishOk, tagged with the S_ORDER_DETAIL operation type.
	 */
	private void requestDetail() {
		TradeDetail.Params params = new TradeDetail.Params();
		params.p_id = pId;
		TradeDetail.doRequest(params, this);
	}

	private void findViews() {
		pidText = (TextView) findViewById(R.id.trade_detail_pid);
		buyerText = (TextView) findViewById(R.id.trade_detail_buyer);
		investorText = (TextView) findViewById(R.id.trade_detail_investor);
		dissentLayout = (LinearLayout) findViewById(R.id.trade_detail_dissent);
		dissentCommitText = (TextView) findViewById(R.id.trade_detail_dissent_commit);
		// The underline comes from wrapping the string resource in a u tag and parsing it with
		// Html.fromHtml, so the commit text reads as a link.
		dissentCommitText.setText(Html.fromHtml("<u>" + ResourceUtils.getString(R.string.trade_detail_dissent_commit) + "</u>"));

		directionText = (TextView) findViewById(R.id.trade_detail_direction);
		productText = (TextView) findViewById(R.id.trade_detail_product);
		amountText = (TextView) findViewById(R.id.trade_detail_amount);
		deferTimesText = (TextView) findViewById(R.id.trade_detail_dtimes);
		buyAvgText = (TextView) findViewById(R.id.trade_detail_buy_avg);
		buyTimeText = (TextView) findViewById(R.id.trade_detail_buy_time);
		buyTypeText = (TextView) findViewById(R.id.trade_detail_buytype);

		sellAvgText = (TextView) findViewById(R.id.trade_detail_sell_avg);
		sellTimeText = (TextView) findViewById(R.id.trade_detail_sell_time);
		sellTypeText = (TextView) findViewById(R.id.trade_detail_selltype);

		profitText = (TextView) findViewById(R.id.trade_detail_profit);
		gainText = (TextView) findViewById(R.id.trade_detail_gain);
		lossText = (TextView) findViewById(R.id.trade_detail_loss);

		depositFreezeText = (TextView) findViewById(R.id.trade_detail_deposit_freeze);
		clearingText = (TextView) findViewById(R.id.trade_detail_clearing);
		depositUnfreezeText = (TextView) findViewById(R.id.trade_detail_deposit_unfreeze);

		clearImage = (ImageView) findViewById(R.id.trade_detail_clear);
		clearingHintText = (TextView) findViewById(R.id.trade_detail_clearing_hint);
		clearedHintText = (TextView) findViewById(R.id.trade_detail_cleared_hint);
		clearingInfoHintText = (TextView) findViewById(R.id.trade_detail_clearing_info_hint);

	}

	private void setListeners() {
		dissentCommitText.setOnClickListener(this);
	}

	@Override
	public void netFinishOk(String tag, BaseRes res, String msg) {
		// Replies to other operations pass through untouched; only the order-detail tag fills the
		// screen.
		if (RequestInfo.S_ORDER_DETAIL.getOperationType().equals(tag)) {
			detail = (TradeDetail) res;

			AppLog.error(TradeDetailActivity.class.getSimpleName(), "obj.sell_deal_price_avg=" + detail.sell_deal_price_avg);
			AppLog.error(TradeDetailActivity.class.getSimpleName(), "obj.sell_deal_time=" + detail.sell_deal_time);
			AppLog.error(TradeDetailActivity.class.getSimpleName(), "obj.clear_type=" + detail.clear_type);
			AppLog.error(TradeDetailActivity.class.getSimpleName(), "obj.settlement_predict_str=" + detail.settlement_predict_str);
			AppLog.error(TradeDetailActivity.class.getSimpleName(), "obj.buy_way=" + detail.buy_way);

			// The position counts as unsold when any one sign is present: no average sell price,
			// no sell time, or clear_type -1. A reply with sell price 12.5, a sell time and
			// clear_type 6 gives false, so the sell, profit and deposit blocks all fill.
			boolean isBuy = (detail.sell_deal_price_avg == 0 || ResourceUtils.isEmpty(detail.sell_deal_time) || detail.clear_type == -1);

			pidText.setText(detail.pno);
			// The ID string resource holds a 【】 placeholder. It is replaced with the numeric uid
			// and appended after the nickname; the investor line below does the same with
			// invester_id.
			buyerText.setText(detail.nickname + ResourceUtils.getString(R.string.trade_detail_ID).replace("【】", detail.uid + ""));
			investorText.setText(detail.invester_nickname + ResourceUtils.getString(R.string.trade_detail_ID).replace("【】", detail.invester_id + ""));
			directionText.setText(ResourceUtils.formatMoney(detail.fund));
			productText.setText(detail.stock_name + "(" + detail.code + ")");
			amountText.setText(detail.amount + ResourceUtils.getString(R.string.trade_detail_stock_unit));
			deferTimesText.setText(detail.deferTimes + ResourceUtils.getString(R.string.trade_detail_stock_delay_unit));
			buyAvgText.setText(ResourceUtils.formatNumber("###,##0.000", detail.buy_deal_price_avg));
			buyTimeText.setText(DateFormats.formatTime(DateFormats.parseToMillis(detail.buy_deal_time)));
			buyTypeText.setText(detail.buy_type);

			// INVISIBLE rather than GONE keeps the dissent row's space in the layout while hiding
			// it for unsold positions.
			dissentLayout.setVisibility(isBuy ? View.INVISIBLE : View.VISIBLE);

			if (!isBuy) {
				sellAvgText.setText(ResourceUtils.formatNumber("###,##0.000", detail.sell_deal_price_avg));
				sellTimeText.setText(DateFormats.formatTime(DateFormats.parseToMillis(detail.sell_deal_time)));
				sellTypeText.setText(detail.sell_type);

				profitText.setTextColor(ResourceUtils.getValueColor(detail.profit, 0));
				profitText.setText(ResourceUtils.formatNumber("###,##0.00", detail.profit));
				// Gain and loss split one signed user_profit. For -35.5, gain shows 0.00 and loss
				// shows 35.50, the absolute value. For 20, gain shows 20.00 and loss shows 0.00.
				// The loss colour is computed from 0 when there is no loss.
				gainText.setTextColor(ResourceUtils.getValueColor(detail.user_profit, 1));
				gainText.setText(detail.user_profit > 0 ? ResourceUtils.formatNumber("###,##0.00", detail.user_profit) : "0.00");
				lossText.setTextColor(ResourceUtils.getValueColor(detail.user_profit < 0 ? detail.user_profit : 0, 0));
				lossText.setText(detail.user_profit < 0 ? ResourceUtils.formatNumber("###,##0.00", Math.abs(detail.user_profit)) : "0.00");
			}

			// The deposit block fills for unsold positions and for clear_type 6. The unfrozen
			// amount is bid_bond minus the deduction: 1000 and 200 give 800.00. The deduction is
			// coloured as a negative value by negating bid_bond_minus.
			if (detail.clear_type == 6 || isBuy) {
				depositFreezeText.setText(ResourceUtils.formatNumber("###,##0.00", detail.bid_bond));
				clearingText.setTextColor(ResourceUtils.getValueColor(-detail.bid_bond_minus, 0));
				clearingText.setText(ResourceUtils.formatNumber("###,##0.00", detail.bid_bond_minus));
				depositUnfreezeText.setText(ResourceUtils.formatNumber("###,##0.00", detail.bid_bond - detail.bid_bond_minus));
			}

			AppLog.error(TradeDetailActivity.class.getSimpleName(), "obj.settlemnt_flag=" + detail.settlement_flag);

			// 已清算
			if (detail.settlement_flag == 1) {
				clearedHintText.setVisibility(View.VISIBLE);
			} else if (!ResourceUtils.isEmpty(detail.settlement_predict_str) && detail.settlement_deadline > 0) {// 未清算

				// This branch runs only while the flag is not 1 and both the predicted text and a
				// positive deadline exist. If the text is empty but the deadline is positive, none
				// of the three branches runs and the hints keep their layout defaults.
				clearingHintText.setVisibility(View.VISIBLE);
				clearingInfoHintText.setVisibility(View.VISIBLE);

				// 全角括号前后用不同颜色显示
				int index = detail.settlement_predict_str.indexOf("（");
				// index must be above 0, so a string that starts with the bracket, or has none, is
				// shown plain. For "abc（d）" index is 3: characters 0–2 take text_color_757575 and
				// the bracket onward takes text_color_ababab.
				if (index > 0) {
					SpannableString s = ResourceUtils.highlight(detail.settlement_predict_str, 0, index, ResourceUtils.getColor(R.color.text_color_757575));
					s = ResourceUtils.highlight(s, index, s.length(), ResourceUtils.getColor(R.color.text_color_ababab));
					clearingInfoHintText.setText(s);
				} else {
					clearingInfoHintText.setText(detail.settlement_predict_str);
				}

			} else if (detail.settlement_deadline <= 0) {// 未清算
				// With no deadline the trade is shown as not settled. The sell, profit and
				// deduction fields are overwritten with the empty placeholder even if the blocks
				// above filled them. The frozen deposit still shows bid_bond.
				sellAvgText.setText(ResourceUtils.getString(R.string.trade_detail_empty));
				sellTimeText.setText(ResourceUtils.getString(R.string.trade_detail_empty));
				sellTypeText.setText(ResourceUtils.getString(R.string.trade_detail_empty));

				profitText.setText(ResourceUtils.getString(R.string.trade_detail_empty));
				gainText.setText(ResourceUtils.getString(R.string.trade_detail_empty));
				lossText.setText(ResourceUtils.getString(R.string.trade_detail_empty));

				depositFreezeText.setText(ResourceUtils.formatNumber("###,##0.00", detail.bid_bond));
				clearingText.setText(ResourceUtils.getString(R.string.trade_detail_empty));
				depositUnfreezeText.setText(ResourceUtils.getString(R.string.trade_detail_empty));

				clearedHintText.setVisibility(View.VISIBLE);
				// The cleared-hint view is reused for the uncleared message, so its compound
				// drawable is removed and its text swapped.
				clearedHintText.setCompoundDrawables(null, null, null, null);
				clearedHintText.setText(ResourceUtils.getString(R.string.trade_detail_uncleared_hint));

				// For buy_way 1, a buy price of zero or less, or a buy time that is empty or
				// parses to 0 millis, also falls back to the placeholder. This overrides the
				// values set at the top.
				if (detail.buy_way == 1) {
					if (detail.buy_deal_price_avg <= 0) {
						buyAvgText.setText(ResourceUtils.getString(R.string.trade_detail_empty));
					}
					if (ResourceUtils.isEmpty(detail.buy_deal_time) || DateFormats.parseToMillis(detail.buy_deal_time) == 0) {
						buyTimeText.setText(ResourceUtils.getString(R.string.trade_detail_empty));
					}
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trade_detail_dissent_commit: {// 提交分歧
			// detail stays null until the reply arrives, so a tap before then does nothing. The
			// whole TradeDetail goes in as an extra, so it must be Parcelable or Serializable.
			if (detail != null) {
				Intent intent = new Intent();
				intent.setClass(this, DissentCommitActivity.class);
				intent.putExtra("TradeDetail", detail);
				startActivity(intent);
			}
		}
			break;
		default:
			break;
		}
	}

}
