/*
 * Lists buy orders that have had no response yet, one row per SfundbOrderStruct. getItemView
 * inflates a row once, keeps its views in a holder stored as the tag, and on every call fills
 * name, money, share count, current price, trigger price and state from the item at that position.
 * Each item must be an SfundbOrderStruct for the cast to succeed.
 */
package com.renvevan.qfgj.product.sfundb.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;

import unnamed.ResourceUtils;

/**
 * 未响应
 */
public class SfundbUnResponseAdapter extends ArrayListAdapter<OrderStructBase> {
	public SfundbUnResponseAdapter(Context context) {
		super(context);

		// Field initializers run after super() returns, so mMoreDays is loaded before its bounds
		// are set to its intrinsic width and height.
		mMoreDays.setBounds(0, 0, mMoreDays.getIntrinsicWidth(), mMoreDays.getIntrinsicHeight());
	}

	private Drawable mMoreDays = ResourceUtils.getDrawable(R.drawable.more_day_ind);

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		SfundbUnResponseViewHolder itemHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.buy_unresponse_item, parent, false);
			itemHolder = new SfundbUnResponseViewHolder();
			itemHolder.limitTypeIcon = (ImageView) convertView.findViewById(R.id.limit_type);
			itemHolder.buyName = (TextView) convertView.findViewById(R.id.buy_name);
			itemHolder.buyFund = (TextView) convertView.findViewById(R.id.buy_fund);
			itemHolder.newPrice = (TextView) convertView.findViewById(R.id.buy_new_price);
			itemHolder.triggerPrice = (TextView) convertView.findViewById(R.id.buy_trigger_price);
			itemHolder.state = (TextView) convertView.findViewById(R.id.state);

			itemHolder.fund = (TextView) convertView.findViewById(R.id.order_limit);
			itemHolder.amount = (TextView) convertView.findViewById(R.id.order_amount);
			itemHolder.orderDivider = (TextView) convertView.findViewById(R.id.order_divider);

			// These views are made visible only at inflation; no later bind hides them, so
			// recycled rows keep them shown.
			itemHolder.fund.setVisibility(View.VISIBLE);
			itemHolder.amount.setVisibility(View.VISIBLE);
			itemHolder.orderDivider.setVisibility(View.VISIBLE);
			convertView.setTag(itemHolder);
		} else
			itemHolder = (SfundbUnResponseViewHolder) convertView.getTag();

		SfundbOrderStruct item = (SfundbOrderStruct) getItem(position);
		// INVISIBLE keeps the icon's space in the row when sub_type is 0.
		itemHolder.limitTypeIcon.setVisibility(item.sub_type == 0 ? View.INVISIBLE : View.VISIBLE);

		itemHolder.buyName.setText(item.stock_name.trim());
		itemHolder.fund.setText(ResourceUtils.formatMoney(item.fund));
		// Share count followed by the localized unit string.
		itemHolder.amount.setText(item.amount + ResourceUtils.getString(R.string.sfundb_trade_detail_stock_unit));
		itemHolder.newPrice.setText(ResourceUtils.formatPrice(item.cur_price));
		itemHolder.triggerPrice.setText("触发价" + ResourceUtils.formatPrice(item.start_price));
		// The trigger price is hidden only when deal_way is 0; any other value shows it.
		itemHolder.triggerPrice.setVisibility(item.deal_way == 0 ? View.GONE : View.VISIBLE);

		itemHolder.state.setText(item.state_name);
		return convertView;
	}

	private static class SfundbUnResponseViewHolder {
		public TextView buyFund;
		public TextView buyName;
		public TextView newPrice;
		public TextView triggerPrice;
		public TextView state;
		public ImageView limitTypeIcon;

		public TextView fund;
		public TextView amount;
		public TextView orderDivider;
	}
}
