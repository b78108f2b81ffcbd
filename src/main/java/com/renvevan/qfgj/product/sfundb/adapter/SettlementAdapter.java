/*
 * Shows settlement trade records in a list and opens a trade-detail screen for the tapped record.
 * getItemView creates or reuses a row and its holder, hands the holder and the Settlement at that
 * position to assignItemView for text, icon and colour, and attaches a click listener that sends
 * the record's p_id. The holder is written back as the row tag at the end of every call, so new
 * and recycled rows both keep it.
 */
package com.renvevan.qfgj.product.sfundb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.mode.product.sfundb.SettlementOrders.Settlement;
import com.renvevan.qfgj.product.sfundb.activity.TradeDetailActivity;

import java.util.ArrayList;

import unnamed.ResourceUtils;

/**
 * 结算单-交易记录列表
 */
public class SettlementAdapter extends ArrayListAdapter<Settlement> {
	private static final String Tag = "SettlementAdapter";

	public SettlementAdapter(Context context) {
		super(context);
	}

	public SettlementAdapter(Context context, ArrayList<Settlement> list) {
		super(context, list);
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {

		SettlementViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root, the layout parameters on the item layout's root element are not
			// applied here.
			convertView = inflater.inflate(R.layout.settlement_list_item, null);

			holder = new SettlementViewHolder();
			holder.limitTypeIcon = (ImageView) convertView.findViewById(R.id.order_position_limit_type);
			holder.limit = (TextView) convertView.findViewById(R.id.order_limit);
			holder.amount = (TextView) convertView.findViewById(R.id.order_amount);
			holder.stockName = (TextView) convertView.findViewById(R.id.order_stock_name);
			holder.income = (TextView) convertView.findViewById(R.id.order_stock_income);
			holder.profit = (TextView) convertView.findViewById(R.id.order_stock_profit);
			holder.profitStatus = (TextView) convertView.findViewById(R.id.order_stock_profit_status);
		} else {
			holder = (SettlementViewHolder) convertView.getTag();
		}

		// Binding is skipped when the list is null or empty, which leaves the row's previous or
		// default content.
		if (getList() != null && getList().size() > 0)
			assignItemView(holder, getList().get(position));

		// A new listener is made on each bind and captures this call's position; p_id is read from
		// the list at click time, so the list must still hold that index then.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TradeDetailActivity.class);
				intent.putExtra("p_id", getList().get(position).p_id);
				mContext.startActivity(intent);
			}
		});

		convertView.setTag(holder);
		return convertView;
	}

	private void assignItemView(SettlementViewHolder holder, Settlement item) {

		holder.limit.setText(ResourceUtils.formatMoney(item.fund));
		holder.amount.setText(item.amount + ResourceUtils.getString(R.string.sfundb_trade_detail_stock_unit));
		// INVISIBLE rather than GONE keeps the icon's space in the row when sub_type is 0.
		holder.limitTypeIcon.setVisibility(item.sub_type == 0 ? View.INVISIBLE : View.VISIBLE);

		holder.stockName.setText(item.stock_name.trim());
		// The pattern groups thousands and keeps two decimals, e.g. 12345.6 becomes 12,345.60 and
		// 0 becomes 0.00.
		holder.income.setText(ResourceUtils.formatNumber("###,##0.00", item.profit));
		// Colour comes from comparing user_profit with 0; withSign then adds the sign to the same
		// formatted number.
		holder.profit.setTextColor(ResourceUtils.getValueColor(item.user_profit, 0));
		holder.profit.setText(ResourceUtils.withSign(ResourceUtils.formatNumber("###,##0.00", item.user_profit)));
		// A user_profit of exactly 0 counts as profit, not loss.
		holder.profitStatus.setText(ResourceUtils.getString(item.user_profit >= 0 ? R.string.settlement_profit
				: R.string.settlement_loss));
	}

	private static class SettlementViewHolder {
		public ImageView limitTypeIcon;
		public TextView limit;
		public TextView amount;

		public TextView stockName;
		public TextView income;
		public TextView profit;
		public TextView profitStatus;
	}
}
