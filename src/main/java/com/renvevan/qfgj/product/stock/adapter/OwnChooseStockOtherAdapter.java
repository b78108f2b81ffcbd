/*
 * Lists search results with an add marker, like the own-stock chooser. Instead of reading the
 * store, it judges membership from addList, a list of codes handed in through setOwnChooseStock.
 * Adding a stock appends its code to that list, writes it to OwnChooseStockStore and redraws. Once
 * the list holds 30 codes, adding is refused with a dialog.
 */
package com.renvevan.qfgj.product.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.product.stock.StockInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.OwnChooseStockStore;

public class OwnChooseStockOtherAdapter extends ArrayListAdapter<StockInfo> {

    private static final String Tag = OwnChooseStockOtherAdapter.class.getSimpleName();

    private OnStockClickListener mListener;
    /**
     * Starts empty. setOwnChooseStock replaces it with the caller's list object, so codes added
     * here also show up in that list.
     */
    private List<String> addList = new ArrayList<String>();

    static class ViewHolder {
        public TextView brokerNameText;
        public TextView stockNameText;
        public TextView freeSelectedText;
        public TextView notFreeSelectedText;

        private ViewHolder() {}
    }

    public OwnChooseStockOtherAdapter(Context context, ArrayList<StockInfo> list) {
        super(context, list);
    }

    private LayoutInflater mInflater;
    private OwnChooseStockStore mOwnChooseStock;
    private Context cont;

    public OwnChooseStockOtherAdapter(Context context) {
        super(context);
        mOwnChooseStock = new OwnChooseStockStore(context);
        cont = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private boolean isFreeSelect(StockInfo stockInfo) {

        return addList.contains(stockInfo.stock_code);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.choose_stock_list_item_free_select, null);
            holder = new ViewHolder();
            holder.brokerNameText = (TextView) convertView.findViewById(R.id.broker_name);
            holder.stockNameText = (TextView) convertView.findViewById(R.id.stock_name);
            holder.freeSelectedText = (TextView) convertView.findViewById(R.id.stock_free_selected);
            holder.notFreeSelectedText = (TextView) convertView.findViewById(R.id.stock_not_free_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StockInfo stock = (StockInfo) getItem(position);
        holder.brokerNameText.setText(stock.stock_code);
        holder.stockNameText.setText(stock.stock_name);
        if (isFreeSelect(stock)) {
            // INVISIBLE keeps the space of both markers, so the row layout does not shift when a
            // stock flips between states.
            holder.notFreeSelectedText.setVisibility(View.INVISIBLE);
            holder.freeSelectedText.setVisibility(View.VISIBLE);
            holder.notFreeSelectedText.setOnClickListener(null);
        } else {
            holder.freeSelectedText.setVisibility(View.INVISIBLE);
            holder.notFreeSelectedText.setVisibility(View.VISIBLE);
            holder.notFreeSelectedText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	
                    // The cap counts addList. With 29 codes, one more is accepted; at 30 the
                    // dialog appears and nothing is written.
                    if (addList.size() < 30) {
                        addList.add(stock.stock_code);
                        mOwnChooseStock.addStock(stock);
                        notifyDataSetChanged();
                    } else {
						new CAlertDialog.Builder(cont)
								.setTitle("添加自选股提示")
								.setDrawableLeft(R.drawable.alert_warn)
								.setMessage("自选股最多30个！")
								.setButtonPositiveText("确认")
								.show();
					}
                }
            });
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is reached only when the tapped row view has the
                // choose_stock_list_item_free_select id.
                if (v.getId() == R.id.choose_stock_list_item_free_select) {
                    if (mListener != null) {
                        mListener.onStockClick(stock);
                    }
                }
            }
        });
        return convertView;
    }

    public static interface OnStockClickListener {
        public void onStockClick(StockInfo info);
    }

    public void setListener(OnStockClickListener listener) {
        mListener = listener;
    }

    /**
     * Assigns the passed list itself, not a copy. Later adds here mutate it, and rows drawn after
     * this call judge membership from it.
     */
    public void setOwnChooseStock(List<String> ownChooseStock) {

        addList = ownChooseStock;
    }
}
