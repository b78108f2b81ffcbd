/*
 * Binds futures orders that have had no response into list rows showing code, lot count with a
 * direction icon, current price, trigger price and state name. Rows are recycled through an
 * UnResponseItemHolder stored in the view's plain tag. The two direction icons are sized once in
 * the constructor and shared by all rows.
 */
package com.renvevan.qfgj.product.future.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.future.FutureOrderStruct;

import unnamed.ResourceUtils;

public class FutureUnResponseAdapter extends ArrayListAdapter<OrderStructBase> {

	private Drawable mBullish = ResourceUtils.getDrawable(R.drawable.ind_bullish);
	private Drawable mBearish;
	
	public FutureUnResponseAdapter(Context context) {
		super(context);
		// setCompoundDrawables uses the drawable's own bounds, so each icon is sized to its
		// intrinsic dimensions before any row uses it.
		mBullish.setBounds(0, 0, mBullish.getIntrinsicWidth(), mBullish.getIntrinsicHeight());
		mBearish = ResourceUtils.getDrawable(R.drawable.ind_bearish);
		mBearish.setBounds(0, 0, mBearish.getIntrinsicWidth(), mBearish.getIntrinsicHeight());
	} 
	
	@Override
	public View getItemView(int position, final View convertView, ViewGroup parent) {
		UnResponseItemHolder holder = null;
		View view = convertView;
		if(view == null){
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.buy_unresponse_item, parent, false);
			holder = new UnResponseItemHolder();
			holder.buyName 				= (TextView) view.findViewById(R.id.buy_name);
			holder.buyFund     			= (TextView) view.findViewById(R.id.buy_fund);
			holder.buyNewPrice  		= (TextView) view.findViewById(R.id.buy_new_price);
			holder.buyTriggerPrice 		= (TextView) view.findViewById(R.id.buy_trigger_price);
			holder.state 				= (TextView) view.findViewById(R.id.state);
			view.setTag(holder);
		}else{
			holder = (UnResponseItemHolder) view.getTag();
		}
		
		// Items must be FutureOrderStruct instances, because the cast fails for any other
		// OrderStructBase.
		FutureOrderStruct order = (FutureOrderStruct) getItem(position);
		
		holder.buyName.setText(order.code);
		holder.buyFund.setText(order.amount + "手");
		// Direction 1 picks the bullish icon and any other value the bearish one.
		holder.buyFund.setCompoundDrawables(null, null, order.operation_direction == 1 ? mBullish : mBearish, null);
		holder.buyTriggerPrice.setText("触发价" + ResourceUtils.formatPrice(order.start_price));
		// Deal way 0 hides the trigger price and any other value shows it, so recycled rows are
		// reset either way.
		holder.buyTriggerPrice.setVisibility(order.deal_way == 0 ? View.GONE : View.VISIBLE);
		holder.buyNewPrice.setText(ResourceUtils.formatPrice(order.cur_price));
		holder.state.setText(order.state_name);

		return view;
	}
	
	static class UnResponseItemHolder {
		
		public TextView buyName;
		
		public TextView buyFund;
		
		public TextView buyNewPrice;
		
		public TextView buyTriggerPrice;
		
		public TextView state;
	}
}
