/*
 * Backs the stock search list. runQuery picks a database column from the typed text and queries
 * the local stock table. CursorToList turns the returned rows into SfundbInfo items. Both override
 * SearchAdapter hooks that runQueryOnBackgroundThread calls in that order. getItemView shows each
 * stock's code, name and abbreviation, and a tap on a row reports that item to the listener set
 * through setListener.
 */
package com.renvevan.qfgj.product.sfundb.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.sqlite.DBManager;
import com.renvevan.qfgj.product.sfundb.SfundbInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

/**
 * 选择股票
 */
public class ChooseStockAdapter extends SearchAdapter<SfundbInfo> {

    /** Inflater */
    private LayoutInflater mInflater;

    /** Listener */
    private OnStockSelectListener mListener;

    /**
     * 解析Cursor的结果到列表里面
     * @param cursor
     * @return
     */
    @Override
    protected List<SfundbInfo> CursorToList(Cursor cursor) {

        // The list is returned empty when the cursor is null. If an exception occurs, it holds
        // whatever rows were read before it.
        List<SfundbInfo> list = new ArrayList<SfundbInfo>();

        if (cursor != null) {

            SfundbInfo stock = null;

            try {
                // Rewinding to before the first row makes the loop read every row, whatever
                // position the cursor was left at.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {

                    // A null column value makes trim() throw. The empty catch then ends the loop,
                    // and only the rows read so far are returned.
                    String code = cursor.getString(cursor.getColumnIndex("stockCode")).trim();
                    String name = cursor.getString(cursor.getColumnIndex("stockName")).trim();
                    String abs = cursor.getString(cursor.getColumnIndex("stockAbbr")).trim();

                    String code_shsz = "";
                    // This column is optional. It is read only when its index is greater than 0,
                    // and otherwise code_shsz stays "".
                    if (cursor.getColumnIndex("stockCode_shsz") > 0) {
                        code_shsz = cursor.getString(cursor.getColumnIndex("stockCode_shsz")).trim();
                    }

                    // Rows with an empty code or name are skipped, while an empty abbreviation is
                    // kept.
                    if (!ResourceUtils.isEmpty(code) && !ResourceUtils.isEmpty(name)) {
                        stock = new SfundbInfo();
                        stock.stock_name = name;
                        stock.stock_code = code;
                        stock.stock_code_shsz = code_shsz;
                        stock.abs = abs;
                        list.add(stock);
                    }
                }

            } catch (Exception e) {

            } finally {
                // The cursor is closed here in every case, so whoever passed it must not use it
                // afterwards.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

        }

        return list;
    }

    public ChooseStockAdapter(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        ChooseStockViewHolder holder = null;

        // A recycled row reuses the holder stored in its tag, so findViewById runs only for newly
        // inflated rows.
        if (convertView == null) {
            // 设定项目；
            // 如果没有,只有新建啦
            convertView = mInflater.inflate(R.layout.choose_stock__list_item, null);
            holder = new ChooseStockViewHolder();

            // 设定Tag
            holder.brokerName = (TextView) convertView.findViewById(R.id.broker_name);
            holder.stockName = (TextView) convertView.findViewById(R.id.stock_name);
            holder.stockAbbr = (TextView) convertView.findViewById(R.id.stock_abbr);

            convertView.setTag(holder);
        }
        // 有则读取Tag
        else {
            holder = (ChooseStockViewHolder) convertView.getTag();
        }

        final SfundbInfo item = (SfundbInfo) getItem(position);

        // 显示细节
        holder.brokerName.setText(item.stock_code);
        holder.stockName.setText(item.stock_name);

        // INVISIBLE keeps the row's layout the same width whether or not an abbreviation exists.
        if (ResourceUtils.isEmpty(item.abs)) {
            holder.stockAbbr.setVisibility(View.INVISIBLE);
        } else {
            holder.stockAbbr.setVisibility(View.VISIBLE);
            holder.stockAbbr.setText(item.abs);
        }

        // A new listener is attached on every bind so a recycled row reports its current item.
        // Taps are ignored until setListener is called.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onStockSelected(item);
                }
            }
        });

        return convertView;

    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        Cursor cursor = null;
        // Returns null for empty input, which CursorToList turns into an empty list.
        if (!ResourceUtils.isEmpty(constraint)) {
            String constraint_str = constraint.toString();
            String QUERY_MODE = "stockName";
            // The column is chosen from the text: Chinese text searches stockName, digits search
            // stockCode, and anything else searches stockAbbr. For example, "600" searches codes
            // and "pa" searches abbreviations.
            if (ResourceUtils.isChinese(constraint_str)) {
                QUERY_MODE = "stockName";
            } else if (ResourceUtils.isNumeric(constraint_str)) {
                QUERY_MODE = "stockCode";
            } else {
                QUERY_MODE = "stockAbbr";
            }
            cursor = DBManager.getInstance().getDBHelperStock().stockQuery(QUERY_MODE, constraint_str);
        }

        return cursor;
    }

    /**
     * ViewHolder
     */
    static class ChooseStockViewHolder {
        public TextView brokerName;

        public TextView stockName;

        public TextView stockAbbr;
    }

    public void setListener(OnStockSelectListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 股票选择监听
     */
    public static interface OnStockSelectListener {
        public void onStockSelected(SfundbInfo jijinInfo);
    }

}
