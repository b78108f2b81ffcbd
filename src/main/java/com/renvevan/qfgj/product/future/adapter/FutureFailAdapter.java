/*
 * Binds failed futures orders into list rows, and shows a single placeholder row when the list is
 * empty. For an empty list, getCount reports one row and getItemView passes null to
 * assignItemView, so that row shows its empty note instead of order fields. Rows are recycled
 * through a FailItemHolder kept in the view's plain tag. The bullish and bearish icons are sized
 * once in the constructor and shared by all rows.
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

import java.util.HashMap;

import unnamed.DateFormats;
import unnamed.ResourceUtils;

public class FutureFailAdapter extends ArrayListAdapter<OrderStructBase>{

	private static final HashMap<Integer, String> STATE_TEXT = new HashMap<Integer, String>();
	
	static {
		STATE_TEXT.put(521, "委托超时");
		STATE_TEXT.put(0, "通讯故障");
		STATE_TEXT.put(2, "委托超时");
		STATE_TEXT.put(4, "冻结失败");
		STATE_TEXT.put(5, "开户失败");
		STATE_TEXT.put(6, "支付失败");
		STATE_TEXT.put(7, "触发失败");
	}
	
	/**
	 * Field initializers run after super(context) and before the constructor body, so this
	 * drawable already exists when the constructor sets its bounds.
	 */
	private Drawable mBullish = ResourceUtils.getDrawable(R.drawable.ind_bullish);
	private Drawable mBearish;
	
	public FutureFailAdapter(Context context) {
		super(context);
		// setCompoundDrawables draws a drawable only within its set bounds, so both icons get
		// their intrinsic size here; with empty bounds they would not show.
		mBullish.setBounds(0, 0, mBullish.getIntrinsicWidth(), mBullish.getIntrinsicHeight());
		mBearish = ResourceUtils.getDrawable(R.drawable.ind_bearish);
		mBearish.setBounds(0, 0, mBearish.getIntrinsicWidth(), mBearish.getIntrinsicHeight());
	}
	
	/**
	 * A null order switches the row to the empty note. Otherwise the note is hidden and every
	 * field is refilled, which also replaces values left over from a recycled row. Direction 1
	 * picks the bullish icon, and any other value picks the bearish one.
	 */
	private void assignItemView(FailItemHolder holder, FutureOrderStruct order) {								
		if(holder != null) {
			if(order == null) {
				holder.emptyNote.setVisibility(View.VISIBLE);
				holder.itemContainer.setVisibility(View.GONE);
			} else {
				holder.emptyNote.setVisibility(View.GONE);
				holder.itemContainer.setVisibility(View.VISIBLE);
				holder.buyTime.setText(DateFormats.formatHourMinute(order.start_time));
				holder.buyName.setText(order.stock_name);
				holder.buyAmount.setText(order.amount + "手");
				holder.buyAmount.setCompoundDrawables(null, null, order.operation_direction == 1 ? mBullish : mBearish, null);
				holder.buyState.setText(order.state_name);
			}
		}
	}

	@Override
	public int getCount() {
		// Reports one row when the backing list is empty so the placeholder can be shown; for
		// example, 0 items gives 1 and 3 items gives 3.
		return super.getCount() == 0 ? 1 : super.getCount();
	}
	
	@Override
	public View getItemView(int position, final View convertView, ViewGroup parent) {		
		FailItemHolder holder = null;
		View view = convertView;
		if(view == null){
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.buy_fail_item, parent, false);
			holder = new FailItemHolder();
			holder.itemContainer         = view.findViewById(R.id.item_container);
			holder.emptyNote             = view.findViewById(R.id.empty_note);
			holder.buyTime   	         = (TextView) view.findViewById(R.id.buy_time);
			holder.buyName    		     = (TextView) view.findViewById(R.id.buy_name);
			holder.buyAmount     		 = (TextView) view.findViewById(R.id.buy_amount);
			holder.buyState              = (TextView) view.findViewById(R.id.buy_state);
			
			view.setTag(holder);
		}else{
			holder = (FailItemHolder) view.getTag();
		}
		
		// This checks the real count, not getCount, because getCount is never zero and position 0
		// has no item in an empty list.
		if(super.getCount() == 0) {
			assignItemView(holder, null);
		} else {
			assignItemView(holder, (FutureOrderStruct) getItem(position));
		}
		
		return view;
	}
	
	static class FailItemHolder {
		
		public View itemContainer;
		
		public View emptyNote;
		
		public TextView buyTime;
		
		public TextView buyName;
		
		public TextView buyAmount;
		
		public TextView buyState;
		
	}
}
