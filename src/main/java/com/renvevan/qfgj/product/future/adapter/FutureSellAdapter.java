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
import com.renvevan.qfgj.mode.product.future.FutureToDoOrders;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.future.FutureOrderStruct;
import com.renvevan.qfgj.product.future.activity.FutureSellMainActivity;
import com.renvevan.qfgj.product.future.activity.TradeDetailActivity;

import java.util.List;

import unnamed.ResourceUtils;

/**
 * 期货持仓列表的Adapter
 *
 */
public class FutureSellAdapter extends ArrayListAdapter<OrderStructBase> {

	
	/**
	 * Field initializers run before the constructor body, so this drawable is ready when either
	 * constructor sets its bounds.
	 */
	private Drawable mBullish = ResourceUtils.getDrawable(R.drawable.ind_bullish);
	private Drawable mBearish;
	
	public FutureSellAdapter(Context context) {
		super(context);
		// setCompoundDrawables needs explicit bounds, so both icons are sized to their intrinsic
		// dimensions once and reused by every row.
		mBullish.setBounds(0, 0, mBullish.getIntrinsicWidth(), mBullish.getIntrinsicHeight());
		mBearish = ResourceUtils.getDrawable(R.drawable.ind_bearish);
		mBearish.setBounds(0, 0, mBearish.getIntrinsicWidth(), mBearish.getIntrinsicHeight());
	}

	/**
	 * Same drawable setup as the other constructor, with the list handed to the base adapter.
	 */
	public FutureSellAdapter(Context context, List<OrderStructBase> list) {
		super(context, list);
		mBullish.setBounds(0, 0, mBullish.getIntrinsicWidth(), mBullish.getIntrinsicHeight());
		mBearish = ResourceUtils.getDrawable(R.drawable.ind_bearish);
		mBearish.setBounds(0, 0, mBearish.getIntrinsicWidth(), mBearish.getIntrinsicHeight());
	}


	@Override
	public View getItemView(int position, final View convertView, final ViewGroup parent) {
		SellItemHolder holder = null;
		View view = convertView;

		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.future_todo_list_item, null);	
			holder = new SellItemHolder();
			holder.positionLimit 		 = (TextView) view.findViewById(R.id.order_position_limit);
			holder.operationButton 		 = (TextView) view.findViewById(R.id.sell_operation_btn);
			holder.orderState 			 = (TextView) view.findViewById(R.id.order_state);
			holder.amountGuaranteed 	 = (TextView) view.findViewById(R.id.order_amount_guaranteed);
			holder.targetName 		  	 = (TextView) view.findViewById(R.id.order_target_name);
			holder.targetAmount 	 	 = (TextView) view.findViewById(R.id.order_target_amount);
			holder.targetProfit 	  	 = (TextView) view.findViewById(R.id.order_target_profit);
			holder.priceStart 			 = (TextView) view.findViewById(R.id.price_start);
			holder.priceEnd 			 = (TextView) view.findViewById(R.id.price_end);
			holder.triggerPriceContainer = view.findViewById(R.id.trigger_price_container);
			holder.triggerPrice 		 = (TextView) view.findViewById(R.id.trigger_price);
			view.setTag(R.id.key_1, holder);
		} else {
			holder = (SellItemHolder) view.getTag(R.id.key_1);
		}
		
		FutureToDoOrders.ToDoOrder order = (FutureToDoOrders.ToDoOrder) getItem(position);
		// Profit is formatted with grouping and two decimals and then given a sign by withSign;
		// the text color is derived from that signed text.
		final String profitText = ResourceUtils.withSign(ResourceUtils.formatNumber("###,##0.00", order.profit));
		final int color = ResourceUtils.getSignColor(profitText);
		
		
		holder.positionLimit.setText(order.stock_name);
		holder.amountGuaranteed.setText("止损" + ResourceUtils.formatNumber("0", order.bid_bond));
		holder.targetName.setText(order.code);
		holder.targetAmount.setText(order.amount+"手");
		holder.targetAmount.setCompoundDrawables(null, null, order.operation_direction == 1 ? mBullish : mBearish, null);
		// State -1 shows placeholders for profit and both prices, but the profit color is still
		// taken from the real profit text.
		holder.targetProfit.setText(order.state == -1 ? "--" : profitText);
		holder.targetProfit.setTextColor(color);
		holder.priceStart.setText(order.state == -1 ? "--" : ResourceUtils.formatNumber("0.0", order.buy_deal_price_avg));
		// The end price is the average sell deal price for states above 7 except 18, and the
		// current price otherwise. For example, state 10 shows the sell average, while states 3
		// and 18 show the current price.
		float sellDealPrice = 0;
		if(order.state > 7 && order.state != 18) sellDealPrice = order.sell_deal_price_avg;
		else sellDealPrice = order.cur_price;
		holder.priceEnd.setText(order.state == -1 ? "--" : ResourceUtils.formatNumber("0.0", sellDealPrice));
		// The end-price color follows the current price minus the previous close, not the
		// displayed end price; state -1 passes "0" instead.
		final int colorPrice = ResourceUtils.getSignColor(order.state == -1 ? "0" : ""+ (order.cur_price-order.y_close));
		holder.priceEnd.setTextColor(colorPrice);
		
		// Only state 18 shows the trigger price row; the else branch hides it again on recycled
		// rows.
		if(order.state == 18){
			holder.triggerPriceContainer.setVisibility(View.VISIBLE);
			holder.triggerPrice.setText(ResourceUtils.formatPrice(order.sell_start_price));
		}
		else
			holder.triggerPriceContainer.setVisibility(View.GONE);
		
		// States 3 and 18 replace the state label with the sell button, which gets its own
		// position tag for the click listener. INVISIBLE rather than GONE keeps the button's space
		// in the layout for other states.
		if(order.state == 3 || order.state == 18) {
			holder.orderState.setVisibility(View.GONE);
			holder.operationButton.setVisibility(View.VISIBLE);
			holder.operationButton.setOnClickListener(mClickListener);
			holder.operationButton.setTag(R.id.key_2, position);
		} else {
			holder.orderState.setVisibility(View.VISIBLE);
			holder.operationButton.setVisibility(View.INVISIBLE);
			holder.orderState.setText(order.state_name);
		}
		
		// The row also stores its position. Only states 2, 3 and 18 make the row tappable, and
		// other states clear the listener so a recycled row does not keep an old one.
		view.setTag(R.id.key_2, position);
		if(order.state == 2 || order.state == 3 || order.state == 18) {
			view.setOnClickListener(mClickListener);
		} else {
			view.setOnClickListener(null);
		}
		
		return view;
	}
	
	static class SellItemHolder {
		
		public TextView positionLimit;
		
		public TextView operationButton;
		
		public TextView orderState;
		
		public TextView amountGuaranteed;
		
		public TextView targetName;
		
		public TextView targetAmount;
		
		public TextView targetProfit;
		
		public TextView priceStart;
		
		public TextView priceEnd;
		
		public View triggerPriceContainer;
		
		public TextView triggerPrice;
	}
	
	/**
	 * Shared by the row and the sell button. The key_2 position tag is read first, so any view
	 * wired to this listener must have that tag set.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			FutureToDoOrders.ToDoOrder order = (FutureToDoOrders.ToDoOrder)(getItem((Integer) v.getTag(R.id.key_2)));
			// The sell button opens the sell screen with a FutureOrderStruct copied field by field
			// from the to-do order, with buy_way carried over as deal_way.
			if(v.getId()==R.id.sell_operation_btn){
				intent.setClass(mContext, FutureSellMainActivity.class);
				FutureOrderStruct sellOrder = new FutureOrderStruct();
				sellOrder.id = order.id ;
				sellOrder.pno = order.pno;
				sellOrder.start_time = order.start_time;
				sellOrder.state = order.state;
				sellOrder.state_name = order.state_name;
				sellOrder.code = order.code;
				sellOrder.fund = order.fund;
				sellOrder.amount = order.amount;
				sellOrder.start_price = order.start_price;
				sellOrder.sell_start_price = order.sell_start_price;
				sellOrder.deal_way = order.buy_way;
				sellOrder.stock_name = order.stock_name;
				sellOrder.buy_deal_price_avg = order.buy_deal_price_avg;
				sellOrder.profit = order.profit;
				sellOrder.sub_type = order.sub_type;
				sellOrder.invester_name = order.invester_name;
				sellOrder.invester_id = order.invester_id;
				sellOrder.operation_direction = order.operation_direction;
				intent.putExtra("order_struct",sellOrder);
			} else if(v.getId()==R.id.sell_todo_item){
				intent.setClass(mContext, TradeDetailActivity.class);
				intent.putExtra("p_id",(long)order.id);
			}
			mContext.startActivity(intent);
		}
	};
}
