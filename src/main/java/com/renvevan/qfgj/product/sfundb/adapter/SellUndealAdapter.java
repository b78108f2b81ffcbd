/*
 * Binds a list of pending sell orders to list rows and opens an order-edit screen from each row's
 * operation button. getItemView inflates or recycles a row, keeps its text views in a view holder
 * stored as the row tag, and fills them from the SfundbOrderStruct at that position. The one
 * shared click listener reads the row position back from the button's tag, so that tag is set
 * again on every bind.
 */
package com.renvevan.qfgj.product.sfundb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;
import com.renvevan.qfgj.product.sfundb.activity.InstructModifyActivity;

import java.util.ArrayList;

import unnamed.DateFormats;
import unnamed.ResourceUtils;

/**
 * 卖入未成交Adapter
 */
public class SellUndealAdapter extends ArrayListAdapter<OrderStructBase> {

	/**
	 * Taken from the context in each constructor and used to inflate every new row.
	 */
	private LayoutInflater mInflater;

	public SellUndealAdapter(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SellUndealAdapter(Context context, ArrayList<OrderStructBase> list) {
		super(context, list);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		SellUndealViewHolder itemHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.stock_undeal_child_item, parent, false);
			itemHolder = new SellUndealViewHolder();
			itemHolder.stockName = (TextView) convertView.findViewById(R.id.order_targe_name);
			itemHolder.fund = (TextView) convertView.findViewById(R.id.order_fund);
			itemHolder.startTime = (TextView) convertView.findViewById(R.id.targe_new);
			itemHolder.triggerPrice = (TextView) convertView.findViewById(R.id.targe_trigger_price);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (SellUndealViewHolder) convertView.getTag();
		}
		// Every item in the list must be an SfundbOrderStruct; any other OrderStructBase subclass
		// fails this cast.
		SfundbOrderStruct order = (SfundbOrderStruct) getItem(position);
		itemHolder.startTime.setText(DateFormats.formatDate(order.start_time));
		// Only deal_way 1 gives the trigger-sell label; 0 or any other value shows the
		// immediate-sell label.
		itemHolder.triggerPrice.setText(order.deal_way == 1 ? "触发卖出" : "即时卖出");
		itemHolder.fund.setText(ResourceUtils.formatMoney(order.fund));
		itemHolder.stockName.setText(order.stock_name.trim());

		// The button is looked up on each bind and given the current position, since a recycled
		// row may now show a different order.
		View operateButton = convertView.findViewById(R.id.operation_btn);
		operateButton.setOnClickListener(mOPBtnListener);
		operateButton.setTag(position);
		return convertView;
	}

	/** 操作按钮点击监听 **/
	private View.OnClickListener mOPBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Position stored by getItemView; the order is fetched from the list at click time.
			int pos = (Integer) v.getTag();
			Intent intent = new Intent(mContext, InstructModifyActivity.class);
			// Passes false as operation_direction, where SfundbUndealAdapter passes true.
			intent.putExtra("operation_direction", false);
			intent.putExtra("order_struct", (SfundbOrderStruct) getItem(pos));
			mContext.startActivity(intent);
		}
	};

	private static class SellUndealViewHolder {
		public TextView stockName;
		public TextView fund;
		public TextView startTime;
		public TextView triggerPrice;
	}
}
