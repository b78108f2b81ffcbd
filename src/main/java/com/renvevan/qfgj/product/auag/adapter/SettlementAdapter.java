/*
 * Lists settled orders. Each row shows the amount with its unit, a direction icon, the name, the
 * income, and the signed user profit, which is colored and labeled as a profit or a loss.
 * getItemView reuses the row's holder, fills it through assignItemView, and attaches a listener
 * that opens TradeDetailActivity with that settlement's p_id.
 */
package com.renvevan.qfgj.product.auag.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.mode.product.auag.SettlementOrders;
import com.renvevan.qfgj.product.auag.activity.TradeDetailActivity;

import java.util.ArrayList;

import unnamed.ResourceUtils;

public class SettlementAdapter extends ArrayListAdapter<SettlementOrders.Settlement> {

	public SettlementAdapter(Context context) {
		super(context);
	}

	public SettlementAdapter(Context context, ArrayList<SettlementOrders.Settlement> objects) {
		super(context, objects);
	}

	/**
	 * Writes every displayed value from one settlement on each bind, so a recycled row keeps none
	 * of its old values.
	 */
	private void assignItemView(SettlementViewHolder viewHolder, SettlementOrders.Settlement st) {
		viewHolder.limit.setText(st.amount + ResourceUtils.getString(R.string.trade_detail_future_unit));
		// An operation_direction of 1 selects the bullish icon; any other value selects the
		// bearish one. It is set as the background, not as the image.
		viewHolder.buyType.setBackgroundResource(st.operation_direction == 1 ? R.drawable.ind_bullish : R.drawable.ind_bearish);

		viewHolder.stockName.setText(st.stock_name);
		viewHolder.stockIncome.setText(ResourceUtils.formatNumber("###,##0.00", st.profit));
		// The color comes from passing user_profit and 0 to getValueColor.
		viewHolder.stockProfit.setTextColor(ResourceUtils.getValueColor(st.user_profit, 0));
		viewHolder.stockProfit.setText(ResourceUtils.withSign(ResourceUtils.formatNumber("###,##0.00", st.user_profit)));
		// Zero counts as a profit: a user_profit of 0 gets settlement_profit, and only negative
		// values get settlement_loss.
		viewHolder.profitStatus.setText(ResourceUtils.getString(st.user_profit >= 0 ? R.string.settlement_profit : R.string.settlement_loss));
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		SettlementViewHolder holder;
		if (null == convertView) {
			// Here the row is inflated with no parent view group, and a new holder is built for
			// it.
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.future_settlement_list_item, null);
			holder = new SettlementViewHolder();
			holder.positionLimitType = (ImageView) convertView.findViewById(R.id.order_position_limit_type);
			holder.limit = (TextView) convertView.findViewById(R.id.order_limit);
			holder.buyType = (ImageView) convertView.findViewById(R.id.order_buy_type);
			holder.stockName = (TextView) convertView.findViewById(R.id.order_stock_name);
			holder.stockIncome = (TextView) convertView.findViewById(R.id.order_stock_income);
			holder.stockProfit = (TextView) convertView.findViewById(R.id.order_stock_profit);
			holder.profitStatus = (TextView) convertView.findViewById(R.id.order_stock_profit_status);
		} else {
			holder = (SettlementViewHolder) convertView.getTag();
		}

		// The row is bound only when the list is non-empty, and the position indexes getList()
		// directly, so it must be within the list's size.
		if (null != getList() && getList().size() > 0) {
			SettlementOrders.Settlement st = getList().get(position);
			assignItemView(holder, st);
		}

		// A new listener is made on each bind. It captures the final position and reads p_id when
		// clicked, so it uses whatever item is at that position at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TradeDetailActivity.class);
				intent.putExtra("p_id", getList().get(position).p_id);
				mContext.startActivity(intent);
			}
		});
		// The tag is set on every bind, which is how a newly built holder gets attached; a
		// recycled row just gets its own holder back.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Holds the child views of one row.
	 */
	static class SettlementViewHolder {
		public ImageView positionLimitType;
		public TextView limit;
		public ImageView buyType;
		public TextView stockName;
		public TextView stockIncome;
		public TextView stockProfit;
		public TextView profitStatus;

		private SettlementViewHolder() {
		}
	}

}
