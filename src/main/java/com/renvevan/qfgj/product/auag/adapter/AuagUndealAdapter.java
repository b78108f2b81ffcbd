/*
 * Binds the undealt orders into rows of buy_undeal_item and reuses a holder on each recycled row.
 * Each row shows the code, the amount with a direction arrow, the trigger price and the current
 * price. The order's state decides whether the row shows an operation button or a status text.
 * Tapping the button reads the row position from the button's tag, fetches that item and opens
 * AuagInstructModifyActivity with it. Both arrow drawables are loaded once per adapter and sized
 * in the constructor, so every row shares them.
 */
package com.renvevan.qfgj.product.auag.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;
import com.renvevan.qfgj.product.auag.activity.AuagInstructModifyActivity;
import com.renvevan.qfgj.product.comm.OrderStructBase;

import unnamed.ResourceUtils;

public class AuagUndealAdapter extends ArrayListAdapter<OrderStructBase> {

	/**
	 * Caches the child views of one row so a recycled row skips findViewById; it is stored as the
	 * row view's tag.
	 */
	static class UndealViewHolder {
		public TextView stockName;
		public TextView fund;
		public TextView newPrice;
		public TextView triggerPrice;
		public TextView state;
		public TextView operationButton; // 可操作时显示，否则隐藏并由state显示状态文本

		private UndealViewHolder() {
		}
	}

	/**
	 * One listener serves all rows and finds the tapped row from the Integer tag that getItemView
	 * puts on the button. It casts the item to AuagOrderStruct, so the list must hold only that
	 * subtype.
	 */
	private View.OnClickListener mOPBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();

			Intent i = new Intent(mContext, AuagInstructModifyActivity.class);
			i.putExtra("operation_direction", true);
			i.putExtra("order_struct", (AuagOrderStruct) getItem(position));
			mContext.startActivity(i);
		}
	};

	/**
	 * Field initializers run before the constructor body, so mBullish already exists when the
	 * constructor sets its bounds.
	 */
	private Drawable mBullish = ResourceUtils.getDrawable(R.drawable.ind_bullish);
	private Drawable mBearish;

	public AuagUndealAdapter(Context context) {
		super(context);
		// setCompoundDrawables draws a drawable only within its bounds, so each arrow gets its
		// intrinsic size here.
		mBullish.setBounds(0, 0, mBullish.getIntrinsicWidth(), mBullish.getIntrinsicHeight());

		mBearish = ResourceUtils.getDrawable(R.drawable.ind_bearish);
		mBearish.setBounds(0, 0, mBearish.getIntrinsicWidth(), mBearish.getIntrinsicHeight());
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {

		UndealViewHolder holder;
		// With no row to recycle, the layout is inflated with parent's layout params but is not
		// added to parent, and a new holder is built.
		if (null == convertView) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.buy_undeal_item, parent, false);

			holder = new UndealViewHolder();
			holder.stockName = (TextView) convertView.findViewById(R.id.buy_name);
			holder.fund = (TextView) convertView.findViewById(R.id.buy_fund);
			holder.newPrice = (TextView) convertView.findViewById(R.id.buy_new_price);
			holder.triggerPrice = (TextView) convertView.findViewById(R.id.buy_trigger_price);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.operationButton = (TextView) convertView.findViewById(R.id.operation_btn);

			convertView.setTag(holder);
		} else {
			holder = (UndealViewHolder) convertView.getTag();
		}

		AuagOrderStruct order = (AuagOrderStruct) getItem(position);

		holder.stockName.setText(order.code);
		holder.fund.setText(order.amount + "手");
		// An operation_direction of 1 puts the bullish arrow to the right of the amount; any other
		// value gets the bearish arrow.
		holder.fund.setCompoundDrawables(null, null, order.operation_direction == 1 ? mBullish : mBearish, null);
		holder.triggerPrice.setText("触发价" + ResourceUtils.formatPrice(order.start_price));
		holder.newPrice.setText(ResourceUtils.formatPrice(order.cur_price));

		if (order.state == 1) { // 显示操作按钮
			holder.operationButton.setVisibility(View.VISIBLE);
			holder.state.setVisibility(View.GONE);
			// The listener and the tag are set again on every bind because a recycled row may
			// carry another position or a cleared listener.
			holder.operationButton.setOnClickListener(mOPBtnListener);
			holder.operationButton.setTag(position);
		} else if (order.state == 2) { // 已超时
			// INVISIBLE keeps the button's space in the row, unlike GONE; the listener is cleared
			// so the hidden button on a recycled row does nothing.
			holder.operationButton.setVisibility(View.INVISIBLE);
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText("超时");
			holder.operationButton.setOnClickListener(null);
		} else { // 处理中..
			holder.operationButton.setVisibility(View.INVISIBLE);
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText("处理中");
			holder.operationButton.setOnClickListener(null);
		}

		return convertView;
	}
}
