/*
 * Binds the orders awaiting a response into rows of buy_unresponse_item. It uses the same holder
 * reuse and shared arrow drawables as the undealt list, but it has no operation button. The status
 * text is the state_name carried by each order, and the trigger price is hidden when deal_way is
 * 0.
 */
package com.renvevan.qfgj.product.auag.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;
import com.renvevan.qfgj.product.comm.OrderStructBase;

import unnamed.ResourceUtils;

public class AuagUnresponseAdapter extends ArrayListAdapter<OrderStructBase> {

	/**
	 * Caches the child views of one row; it is kept as the row's tag so recycled rows skip
	 * findViewById.
	 */
	static class UnresponseViewHolder {
		public TextView stockName;
		public TextView fund;
		public TextView newPrice;
		public TextView triggerPrice;
		public TextView state;

		private UnresponseViewHolder() {
		}
	}

	/**
	 * This is set before the constructor body runs, so its bounds can be set right after super.
	 */
	private Drawable mBullish = ResourceUtils.getDrawable(R.drawable.ind_bullish);
	private Drawable mBearish;

	public AuagUnresponseAdapter(Context context) {
		super(context);
		// setCompoundDrawables needs bounds on each drawable, so both arrows get their intrinsic
		// size here.
		mBullish.setBounds(0, 0, mBullish.getIntrinsicWidth(), mBullish.getIntrinsicHeight());

		mBearish = ResourceUtils.getDrawable(R.drawable.ind_bearish);
		mBearish.setBounds(0, 0, mBearish.getIntrinsicWidth(), mBearish.getIntrinsicHeight());
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		UnresponseViewHolder holder;
		if (null == convertView) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.buy_unresponse_item, parent, false);

			holder = new UnresponseViewHolder();
			holder.stockName = (TextView) convertView.findViewById(R.id.buy_name);
			holder.fund = (TextView) convertView.findViewById(R.id.buy_fund);
			holder.newPrice = (TextView) convertView.findViewById(R.id.buy_new_price);
			holder.triggerPrice = (TextView) convertView.findViewById(R.id.buy_trigger_price);
			holder.state = (TextView) convertView.findViewById(R.id.state);

			convertView.setTag(holder);
		} else {
			holder = (UnresponseViewHolder) convertView.getTag();
		}

		// The cast requires every item in this OrderStructBase list to be an AuagOrderStruct.
		AuagOrderStruct order = (AuagOrderStruct) getItem(position);

		holder.stockName.setText(order.code);
		holder.fund.setText(order.amount + "手");
		holder.fund.setCompoundDrawables(null, null, order.operation_direction==1 ? mBullish : mBearish, null);
		holder.triggerPrice.setText("触发价" + ResourceUtils.formatPrice(order.start_price));
		// A deal_way of 0 hides the trigger price with GONE, so it takes no space. This is set on
		// every bind because a recycled row may have been hidden earlier.
		holder.triggerPrice.setVisibility(order.deal_way == 0 ? View.GONE : View.VISIBLE);
		holder.newPrice.setText(ResourceUtils.formatPrice(order.cur_price));
		holder.state.setText(order.state_name);

		return convertView;
	}
}
