/*
 * Binds unfilled futures orders into list rows and, for orders in state 1, offers a button that
 * opens the order modification screen. getItemView fills the row from a FutureOrderStruct and
 * stores the row position on the button. mOPBtnListener reads that position back and passes the
 * same order to FutureInstructModifyActivity. The row view's plain tag holds the holder, while the
 * button's plain tag holds the position.
 */
package com.renvevan.qfgj.product.future.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.future.FutureOrderStruct;
import com.renvevan.qfgj.product.future.activity.FutureInstructModifyActivity;

import unnamed.ResourceUtils;

/**
 * 期货未成交的adapter
 *
 */
public class FutureUndealAdapter extends ArrayListAdapter<OrderStructBase> {
	private Drawable mBullish = ResourceUtils.getDrawable(R.drawable.ind_bullish);
	private Drawable mBearish;
	
	public FutureUndealAdapter(Context context) {
		super(context);
		// setCompoundDrawables needs set bounds, so both icons are sized to their intrinsic
		// dimensions once here.
		mBullish.setBounds(0, 0, mBullish.getIntrinsicWidth(), mBullish.getIntrinsicHeight());
		mBearish = ResourceUtils.getDrawable(R.drawable.ind_bearish);
		mBearish.setBounds(0, 0, mBearish.getIntrinsicWidth(), mBearish.getIntrinsicHeight());
	}
	

	@Override
	public View getItemView(int position, final View convertView, final ViewGroup parent) {
		UndealItemHolder holder = null;
		View view = convertView;
		if(view == null){
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.buy_undeal_item, parent, false);
			holder = new UndealItemHolder();
			holder.buyName 				= (TextView) view.findViewById(R.id.buy_name);
			holder.buyFund     			= (TextView) view.findViewById(R.id.buy_fund);
			holder.buyNewPrice  		= (TextView) view.findViewById(R.id.buy_new_price);
			holder.buyTriggerPrice 		= (TextView) view.findViewById(R.id.buy_trigger_price);
			holder.state 				= (TextView) view.findViewById(R.id.state);
			holder.operationButton 		= (TextView) view.findViewById(R.id.operation_btn);
			view.setTag(holder);
		}else{
			holder = (UndealItemHolder) view.getTag();
		}
		
		// Items must be FutureOrderStruct instances for this cast to succeed.
		FutureOrderStruct order = (FutureOrderStruct) getItem(position);
		holder.buyName.setText(order.code);
		holder.buyFund.setText(order.amount + "手");
		holder.buyFund.setCompoundDrawables(null, null, order.operation_direction == 1 ? mBullish : mBearish, null);
		holder.buyTriggerPrice.setText("触发价" + ResourceUtils.formatPrice(order.start_price));
		holder.buyNewPrice.setText(ResourceUtils.formatPrice(order.cur_price));
		holder.state.setText(order.state_name);
		// State 1 swaps the state label for the action button and tags the button with the
		// position. Every other state, including 2, hides the button with INVISIBLE, shows the
		// label and removes the listener, so a recycled row cannot open the wrong order.
		if(order.state == 1) {
			holder.operationButton.setVisibility(View.VISIBLE);
			holder.state.setVisibility(View.GONE);
			holder.operationButton.setOnClickListener(mOPBtnListener);
			holder.operationButton.setTag(position);
		} else if(order.state == 2) {
			holder.operationButton.setVisibility(View.INVISIBLE);
			holder.state.setVisibility(View.VISIBLE);
			holder.operationButton.setOnClickListener(null);
		} else {
			holder.operationButton.setVisibility(View.INVISIBLE);
			holder.state.setVisibility(View.VISIBLE);
			holder.operationButton.setOnClickListener(null);
		}
		return view;
	}
	
	static class UndealItemHolder {
		
		public TextView buyName;
		
		public TextView buyFund;
		
		public TextView buyNewPrice;
		
		public TextView buyTriggerPrice;
		
		public TextView state;
		
		public TextView operationButton;
	}
	
	private View.OnClickListener mOPBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The position comes from the button's tag set during binding, and getItem returns
			// whatever order sits at that index when the tap happens.
			int position = (Integer) v.getTag();
			Intent intent = new Intent(mContext, FutureInstructModifyActivity.class);
			// This adapter always sends true for this boolean extra.
			intent.putExtra("operation_direction",true);
			intent.putExtra("order_struct", (FutureOrderStruct)getItem(position));
			mContext.startActivity(intent);
		}
	};
}
