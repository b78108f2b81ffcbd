/*
 * Lists pending buy orders and lets the user open an order-edit screen for orders in state 1.
 * getItemView inflates or recycles a row through a holder kept as its tag, fills the order fields,
 * then chooses between an operation button and a state label by the order's state. The shared
 * button listener recovers the row position from the button tag, which only state-1 rows set.
 */
package com.renvevan.qfgj.product.sfundb.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.renvevan.qfgj.product.sfundb.activity.InstructModifyActivity;

import unnamed.ResourceUtils;

/**
 * 未成交
 */
public class SfundbUndealAdapter extends ArrayListAdapter<OrderStructBase> {
	/**
	 * Loaded and sized to its intrinsic bounds in the constructor.
	 */
	private Drawable mMoreDays;

	public SfundbUndealAdapter(Context context) {
		super(context);
		mMoreDays = ResourceUtils.getDrawable(R.drawable.more_day_ind);
		mMoreDays.setBounds(0, 0, mMoreDays.getIntrinsicWidth(), mMoreDays.getIntrinsicHeight());
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		SfundbUndealViewHolder itemHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.buy_undeal_item, parent, false);
			itemHolder = new SfundbUndealViewHolder();
			itemHolder.limitTypeIcon = (ImageView) convertView.findViewById(R.id.limit_type);
			itemHolder.buyName = (TextView) convertView.findViewById(R.id.buy_name);
			itemHolder.buyFund = (TextView) convertView.findViewById(R.id.buy_fund);
			itemHolder.newPrice = (TextView) convertView.findViewById(R.id.buy_new_price);
			itemHolder.triggerPrice = (TextView) convertView.findViewById(R.id.buy_trigger_price);
			itemHolder.state = (TextView) convertView.findViewById(R.id.state);
			itemHolder.operationBtn = (TextView) convertView.findViewById(R.id.operation_btn);

			itemHolder.fund = (TextView) convertView.findViewById(R.id.order_limit);
			itemHolder.amount = (TextView) convertView.findViewById(R.id.order_amount);
			itemHolder.orderDivider = (TextView) convertView.findViewById(R.id.order_divider);

			// Forced visible once at inflation; no later bind hides them again.
			itemHolder.fund.setVisibility(View.VISIBLE);
			itemHolder.amount.setVisibility(View.VISIBLE);
			itemHolder.orderDivider.setVisibility(View.VISIBLE);
			convertView.setTag(itemHolder);
		} else
			itemHolder = (SfundbUndealViewHolder) convertView.getTag();

		SfundbOrderStruct item = (SfundbOrderStruct) getItem(position);
		itemHolder.limitTypeIcon.setVisibility(item.sub_type == 0 ? View.INVISIBLE : View.VISIBLE);

		itemHolder.buyName.setText(item.stock_name.trim());
		itemHolder.fund.setText(ResourceUtils.formatMoney(item.fund));
		itemHolder.amount.setText(item.amount + ResourceUtils.getString(R.string.sfundb_trade_detail_stock_unit));
		itemHolder.newPrice.setText(ResourceUtils.formatPrice(item.cur_price));
		// The trigger price is shown for every order, with no check on deal_way.
		itemHolder.triggerPrice.setText("触发价" + ResourceUtils.formatPrice(item.start_price));
		itemHolder.state.setText(item.state_name);

		// Every branch sets both visibilities and the listener because a recycled row may carry
		// another order's state, e.g. a row that showed state 1 and is reused for a state-2 order
		// must lose its button and listener.
		if (item.state == 1) {
			itemHolder.operationBtn.setVisibility(View.VISIBLE);
			itemHolder.state.setVisibility(View.GONE);
			itemHolder.operationBtn.setOnClickListener(mOPBtnListener);
			// Read back by mOPBtnListener to fetch this order when clicked.
			itemHolder.operationBtn.setTag(position);
		} else if (item.state == 2) {
			// INVISIBLE, not GONE, keeps the button's space in the row.
			itemHolder.operationBtn.setVisibility(View.INVISIBLE);
			itemHolder.state.setVisibility(View.VISIBLE);
			itemHolder.operationBtn.setOnClickListener(null);
		} else {
			// Any state other than 1 or 2 is shown the same way as state 2.
			itemHolder.operationBtn.setVisibility(View.INVISIBLE);
			itemHolder.state.setVisibility(View.VISIBLE);
			itemHolder.operationBtn.setOnClickListener(null);
		}

		return convertView;
	}

	private View.OnClickListener mOPBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Only buttons bound in state 1 carry this tag and this listener.
			int pos = (Integer) v.getTag();
			Intent intent = new Intent(mContext, InstructModifyActivity.class);
			// Passes true as operation_direction, where SellUndealAdapter passes false.
			intent.putExtra("operation_direction", true);
			intent.putExtra("order_struct", (SfundbOrderStruct) getItem(pos));
			mContext.startActivity(intent);
		}
	};

	private static class SfundbUndealViewHolder {
		public TextView buyFund;
		public TextView buyName;
		public TextView newPrice;
		public TextView triggerPrice;
		public TextView state;
		public TextView operationBtn;
		public ImageView limitTypeIcon;

		public TextView fund;
		public TextView amount;
		public TextView orderDivider;
	}
}
