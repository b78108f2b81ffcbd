/*
 * Backs a stock search list. runQuery turns the typed text into a query on the local stock table,
 * and CursorToList turns the rows into StockInfo items. getItemView draws each row with its code,
 * its name and a marker for whether the stock is already in the user's own list. That membership
 * is read from an OwnChooseStockStore on every bind. Tapping the add marker writes to the store,
 * and notifyDataSetChanged then redraws the row as added. Tapping the row itself hands the stock
 * to the listener set by setListener.
 */
package com.renvevan.qfgj.product.stock.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.sqlite.DBManager;
import com.renvevan.qfgj.product.stock.StockInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.OwnChooseStockStore;
import unnamed.ResourceUtils;

public class ChooseStockAdapter extends SearchAdapter<StockInfo> {

    private LayoutInflater mInflater;
    private OwnChooseStockStore mOwnChooseStock;

    /**
     * Reads the store's code set on each call, so a stock added through the store shows as
     * selected on the next redraw.
     */
    private boolean isFreeSelect(StockInfo stockInfo) {
        return mOwnChooseStock.getStockCodes().contains(stockInfo.stock_code);
    }

    static class ViewHolder {
        public TextView brokerNameText;
        public TextView stockNameText;
        public TextView freeSelectedText;
        public TextView notFreeSelectedText;

        private ViewHolder() {}
    }

    public ChooseStockAdapter(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOwnChooseStock = new OwnChooseStockStore(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Rows are recycled. A fresh view stores its ViewHolder as the tag and a reused view takes
        // it back, so the view lookups run once per view.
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
            holder.notFreeSelectedText.setVisibility(View.GONE);
            holder.freeSelectedText.setVisibility(View.VISIBLE);
            // A recycled row may still carry the add listener from an unselected stock, so it is
            // cleared here.
            holder.notFreeSelectedText.setOnClickListener(null);
        } else {
            holder.freeSelectedText.setVisibility(View.GONE);
            holder.notFreeSelectedText.setVisibility(View.VISIBLE);
            holder.notFreeSelectedText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOwnChooseStock.addStock(stock);
                    notifyDataSetChanged();
                }
            });
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, a row tap does nothing.
                if (mListener != null) {
                    mListener.onStockSelected(stock);
                }
            }
        });
        return convertView;
    }

    @Override
    public Cursor runQuery(CharSequence arg0) {
        Cursor cursor = null;
        // Picks the column from the query's form. Chinese text searches stockName, digits such as
        // "600" search stockCode, and anything else, such as "pa", searches stockAbbr. Empty input
        // returns a null cursor, which CursorToList turns into an empty list.
        if (!ResourceUtils.isEmpty(arg0)) {
            String querySrc = arg0.toString();
            String columnName = null;
            if (ResourceUtils.isChinese(querySrc)) {
                columnName = "stockName";
            } else if (ResourceUtils.isNumeric(querySrc)) {
                columnName = "stockCode";
            } else {
                columnName = "stockAbbr";
            }
            cursor = DBManager.getInstance().getDBHelperStock().stockQuery(columnName, querySrc);
        }
        return cursor;
    }

    public interface OnStockSelectListener {
        public void onStockSelected(StockInfo info);
    }

    private OnStockSelectListener mListener;

    public void setListener(OnStockSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected List<StockInfo> CursorToList(Cursor cursor) {
        List<StockInfo> datas = new ArrayList<StockInfo>();
        // An exception thrown mid-loop is swallowed, and the rows read before it are still
        // returned.
        try {
            if (cursor != null) {
                // Rewinding to -1 lets the loop start from the first row even if the cursor was
                // moved earlier.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String stockCode = cursor.getString(cursor.getColumnIndex("stockCode")).trim();
                    String stockName = cursor.getString(cursor.getColumnIndex("stockName")).trim();
                    String stockAbbr = cursor.getString(cursor.getColumnIndex("stockAbbr")).trim();
                    String stockCode_shsz = "";
                    // The stockCode_shsz column is read only when getColumnIndex returns above 0;
                    // otherwise that code stays an empty string.
                    if (cursor.getColumnIndex("stockCode_shsz") > 0) {
                        stockCode_shsz = cursor.getString(cursor.getColumnIndex("stockCode_shsz")).trim();
                    }
                    // Rows with an empty code or name are skipped rather than listed.
                    if (ResourceUtils.isEmpty(stockCode) || ResourceUtils.isEmpty(stockName)) {
                        continue;
                    }
                    StockInfo info = new StockInfo();
                    info.stock_name = stockName;
                    info.stock_code = stockCode;
                    info.stock_code_shsz = stockCode_shsz;
                    info.abs = stockAbbr;
                    datas.add(info);
                }
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed here on every path, so the caller must not use it afterwards.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return datas;
    }

}
