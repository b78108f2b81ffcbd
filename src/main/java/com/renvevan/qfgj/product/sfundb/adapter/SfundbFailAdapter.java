/*
 * Lists failed buy orders and shows a single empty-note row when there are none. getCount reports
 * at least one row; getItemView then checks the real count from the superclass and passes a null
 * item to assignItemView, which switches between the empty note and the order details. Rows are
 * recycled through a view holder kept as the view tag.
 */
package com.renvevan.qfgj.product.sfundb.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;

import java.util.HashMap;

import unnamed.DateFormats;
import unnamed.ResourceUtils;

/**
 * 失败
 */
public class SfundbFailAdapter extends ArrayListAdapter<OrderStructBase> {
	/**
	 * Static map from integer state codes to failure labels, filled once when the class loads;
	 * codes 521 and 2 share the same label.
	 */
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

	public SfundbFailAdapter(Context context) {
		super(context);

		// Field initializers run after super() and before this line, so mMoreDays is already
		// loaded although it is declared below; its bounds are set to the drawable's own size.
		mMoreDays.setBounds(0, 0, mMoreDays.getIntrinsicWidth(), mMoreDays.getIntrinsicHeight());
	}

	@Override
	public int getCount() {
		// An empty list still yields one row for the placeholder, e.g. 0 items gives 1 and 3 items
		// gives 3.
		return super.getCount() == 0 ? 1 : super.getCount();
	}

	private Drawable mMoreDays = ResourceUtils.getDrawable(R.drawable.more_day_ind);

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {

		SfundbFailViewHolder itemHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.buy_fail_item, parent, false);
			itemHolder = new SfundbFailViewHolder();
			itemHolder.itemContainer = convertView.findViewById(R.id.item_container);
			itemHolder.emptyNote = convertView.findViewById(R.id.empty_note);
			itemHolder.buyTime = (TextView) convertView.findViewById(R.id.buy_time);
			itemHolder.buyName = (TextView) convertView.findViewById(R.id.buy_name);
			itemHolder.buyAmount = (TextView) convertView.findViewById(R.id.buy_amount);
			itemHolder.buyState = (TextView) convertView.findViewById(R.id.buy_state);

			convertView.setTag(itemHolder);
		} else {
			itemHolder = (SfundbFailViewHolder) convertView.getTag();
		}

		// super.getCount is the real item count; getItem is not called for the placeholder
		// position.
		if (super.getCount() == 0)
			assignItemView(itemHolder, null);
		else
			assignItemView(itemHolder, (SfundbOrderStruct) getItem(position));

		return convertView;
	}

	private void assignItemView(SfundbFailViewHolder holder, SfundbOrderStruct item) {

		if (holder == null)
			return;

		// Both visibilities are set in each branch because a recycled row may have shown the other
		// state.
		if (item == null) {
			holder.emptyNote.setVisibility(View.VISIBLE);
			holder.itemContainer.setVisibility(View.GONE);
			return;
		}

		holder.emptyNote.setVisibility(View.GONE);
		holder.itemContainer.setVisibility(View.VISIBLE);

		holder.buyTime.setText(DateFormats.formatDate(item.start_time));
		holder.buyName.setText(item.stock_name.trim());
		holder.buyAmount.setText(ResourceUtils.formatMoney(item.fund));
		// The status text comes from the order's state_name field.
		holder.buyState.setText(item.state_name);
	}

	private static class SfundbFailViewHolder {
		public View itemContainer;
		public View emptyNote;
		public TextView buyTime;
		public TextView buyName;
		public TextView buyAmount;
		public TextView buyState;
	}
}
