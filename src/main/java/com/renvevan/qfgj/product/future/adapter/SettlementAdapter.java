/*
 * Binds settled futures orders into list rows and opens the trade detail screen for the tapped
 * row. getItemView inflates or reuses a row, fills it through assignItemView from the item at its
 * position, then attaches a new click listener that reads the item's p_id when tapped. The holder
 * is stored in the row's tag at the end of every bind, which is what lets later calls reuse it.
 */
package com.renvevan.qfgj.product.future.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.mode.product.future.SettlementOrders;
import com.renvevan.qfgj.product.future.activity.TradeDetailActivity;

import java.util.ArrayList;

import unnamed.ResourceUtils;

public class SettlementAdapter extends ArrayListAdapter<SettlementOrders.Settlement> {

	private static final String Tag = SettlementAdapter.class.getSimpleName();
	
	public SettlementAdapter(Context context) {
		super(context);
	}

	public SettlementAdapter(Context context, ArrayList<SettlementOrders.Settlement> list) {
		super(context, list);
	}
	/**
	 * The lot count gets a unit string from resources, and direction 1 picks the bullish
	 * background. User profit sets the color, the signed text and the status string. A user profit
	 * of exactly 0 counts as profit: 0 gives the profit string, while -0.01 gives the loss string.
	 */
	private void assignItemView(SettlementItemHolder holder, SettlementOrders.Settlement order) {
		
		holder.limit.setText(order.amount + ResourceUtils.getString(R.string.trade_detail_future_unit));
		holder.buyType.setBackgroundResource(order.operation_direction == 1 ? R.drawable.ind_bullish : R.drawable.ind_bearish);
		holder.stockName.setText(order.stock_name);
		holder.stockIncome.setText(ResourceUtils.formatNumber("###,##0.00",order.profit));
		holder.stockProfit.setTextColor(ResourceUtils.getValueColor(order.user_profit, 0));
		holder.stockProfit.setText(ResourceUtils.withSign(ResourceUtils.formatNumber("###,##0.00",order.user_profit)));
		holder.stockProfitStatus.setText(ResourceUtils.getString(order.user_profit >= 0 ? R.string.settlement_profit : R.string.settlement_loss));
	}

	@Override
	public View getItemView(final int position, final View convertView, final ViewGroup parent) {
		SettlementItemHolder holder = null;
		View view = convertView;

		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.future_settlement_list_item, null);	
			holder = new SettlementItemHolder();
			holder.positionLimitType             = (ImageView) view.findViewById(R.id.order_position_limit_type);
			holder.limit                         = (TextView) view.findViewById(R.id.order_limit);
			holder.buyType                       = (ImageView) view.findViewById(R.id.order_buy_type);
			holder.stockName                     = (TextView) view.findViewById(R.id.order_stock_name);
			holder.stockIncome                   = (TextView) view.findViewById(R.id.order_stock_income);
			holder.stockProfit                   = (TextView) view.findViewById(R.id.order_stock_profit);
			holder.stockProfitStatus             = (TextView) view.findViewById(R.id.order_stock_profit_status);
		} else {
			holder = (SettlementItemHolder) view.getTag();
		}
		// Filling is skipped when the list is null or empty, which leaves the row's fields as they
		// were.
		if (getList() != null && getList().size() > 0) {
			assignItemView(holder, getList().get(position));
		}
		// A new listener is created on each bind and captures this position. p_id is looked up
		// from the current list when the tap happens, not when the row was bound.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TradeDetailActivity.class);
				intent.putExtra("p_id",getList().get(position).p_id);
				mContext.startActivity(intent);
			}
		});
		// Setting the tag here covers freshly inflated rows, whose holder is not yet stored;
		// recycled rows get the same holder set again.
		view.setTag(holder);

		return view;
	}
	
	

	static class SettlementItemHolder {

		public ImageView positionLimitType;
		public ImageView buyType;                   //期货买涨买跌的标签

		public TextView limit;						 //几手
		public TextView stockName;                 	//期货股票名称
		public TextView stockIncome;               //交易盈亏
		public TextView stockProfit;                 //股票交易收益
		public TextView stockProfitStatus;			 //收益状态(盈亏)
	}
	
}
