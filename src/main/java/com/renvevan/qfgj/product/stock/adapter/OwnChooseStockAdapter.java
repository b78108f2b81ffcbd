/*
 * Draws the user's own stock list with live quotes. Quotes arrive through setInfo and are matched
 * to each row by code or name. The last price drawn for each stock name is kept in oldValue, and a
 * change in that price between redraws plays a one-second transition instead of a static
 * background. A long press on a deletable row asks for confirmation, removes the stock from
 * OwnChooseStockStore, rebuilds the list from the store's entries and shows the fragment's empty
 * view when nothing is left. Row taps go to the listener set by setListener.
 */
package com.renvevan.qfgj.product.stock.adapter;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.product.stock.StockInfo;
import com.renvevan.qfgj.product.stock.fragment.OwnChooseStockFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.OwnChooseStockStore;
import unnamed.ResourceUtils;

public class OwnChooseStockAdapter extends ArrayListAdapter<StockInfo> {

    private static final String Tag = OwnChooseStockAdapter.class.getSimpleName();

    static class ViewHolder {
        public TextView codeText;
        public TextView nameText;
        public TextView priceText;
        public TextView increaseText;

        private ViewHolder() {}
    }

    private LayoutInflater mInflater;
    /**
     * Quote list, replaced as a whole by setInfo. It is empty until then, so every row shows "--".
     */
    private ArrayList<GetHQInfo.HQInfo> records;
    private OwnChooseStockStore mOwnChooseStock;
    private Context cont;
    /**
     * Last price drawn for each stock name; a different new price triggers the transition
     * animation.
     */
    private HashMap<String, Float> oldValue;

    public OwnChooseStockAdapter(Context context, ArrayList<StockInfo> list) {
        super(context, list);
    }

    public OwnChooseStockAdapter(Context context) {
        super(context);
        mOwnChooseStock = new OwnChooseStockStore(context);
        records = new ArrayList<GetHQInfo.HQInfo>();
        cont = context;
        oldValue = new HashMap<String, Float>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.own_choose_stock_list_item, null);
            holder = new ViewHolder();
            holder.codeText = (TextView) convertView.findViewById(R.id.stock_code);
            holder.nameText = (TextView) convertView.findViewById(R.id.stock_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.stock_price);
            holder.increaseText = (TextView) convertView.findViewById(R.id.stock_increase);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StockInfo stock = (StockInfo) getItem(position);
        holder.codeText.setText(stock.stock_code);
        holder.nameText.setText(stock.stock_name);

        GetHQInfo.HQInfo m = getHqInfo(stock);
        String operator = "";
        // No matching quote, or a price of zero or less, shows placeholders on a grey background.
        if (m == null || m.New <= 0) {
            holder.priceText.setText("--");
            holder.increaseText.setBackgroundResource(R.drawable.own_choose_grey);
            holder.increaseText.setText("--");
        } else {
            holder.priceText.setText(ResourceUtils.formatPrice(m.New));
            if (m.New > m.YClose) {
                // The transition plays only when a previous price exists and differs from the new
                // one; the first draw or an unchanged price uses the static background. The cast
                // relies on the increase drawable resource being a TransitionDrawable.
                if (oldValue.get(stock.stock_name) != null && !(oldValue.get(stock.stock_name).floatValue() == m.New)) {
                    holder.increaseText.setBackgroundResource(R.drawable.own_choose_stock_increase_red);
                    TransitionDrawable increaseDrawable = (TransitionDrawable) holder.increaseText.getBackground();
                    increaseDrawable.startTransition(1000);
                } else {
                    holder.increaseText.setBackgroundResource(R.drawable.own_choose_red);
                }
                // Only rises get a + sign. For a fall, the negative number already carries its
                // minus, and an unchanged price gets neither.
                operator = "+";
            } else if (m.New < m.YClose) {
                if (oldValue.get(stock.stock_name) != null && !(oldValue.get(stock.stock_name).floatValue() == m.New)) {
                    holder.increaseText.setBackgroundResource(R.drawable.own_choose_stock_increase_green);
                    TransitionDrawable increaseDrawable = (TransitionDrawable) holder.increaseText.getBackground();
                    increaseDrawable.startTransition(1000);
                } else {
                    holder.increaseText.setBackgroundResource(R.drawable.own_choose_green);
                }
            } else {
                holder.increaseText.setBackgroundResource(R.drawable.own_choose_grey);
            }

            // Stored after the colour is chosen, so the comparison above sees the price from the
            // previous draw.
            oldValue.put(stock.stock_name, m.New);
            // The change is in percent against yesterday's close. New 10.5 and YClose 10 give (0.5
            // / 10) * 100 = 5, shown as "+", then formatPrice(5), then "%".
            holder.increaseText.setText(operator + ResourceUtils.formatPrice(((m.New - m.YClose) / m.YClose) * 100) + "%");
        }

        // Stocks the store marks undeletable get no long-press; recycled rows have any earlier
        // listener cleared.
        if (!OwnChooseStockStore.isHighRisk(stock.stock_code_shsz)) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    new CAlertDialog.Builder(cont).setTitle("删除自选股").setDrawableLeft(R.drawable.alert_warn)
                            .setMessage("确实要从自选列表中删除‘" + stock.stock_name + "’").setButtonNegativeText("取消")
                            .setButtonPositiveText("删除").setPositiveListener(new CAlertDialog.onPositiveListener() {

                                @Override
                                public void onPositive() {
                                    // After the removal, the list is rebuilt from the store rather
                                    // than edited in place, so it matches what the store keeps.
                                    // Rebuilt items carry only a name and a code.
                                    mOwnChooseStock.removeStock(stock);
                                    List<String> a = mOwnChooseStock.getStockEntries();
                                    ArrayList<StockInfo> Slist = new ArrayList<StockInfo>();
                                    // 每项格式为 "名称,代码"
                                    for (int i = 0; i < a.size(); i++) {
                                        StockInfo s = new StockInfo();
                                        String aa = a.get(i);
                                        String[] aaa = aa.split("\\,");
                                        s.stock_name = aaa[0];
                                        s.stock_code = aaa[1];
                                        Slist.add(s);
                                    }

                                    setList(Slist);

                                    notifyDataSetChanged();
                                    if (Slist.size() <= 0) {
                                        // emptyView is a static field of the fragment. This
                                        // adapter only ever shows it, once the last stock is
                                        // deleted.
                                        OwnChooseStockFragment.emptyView.setVisibility(View.VISIBLE);
                                    }

                                }
                            }).show();

                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
        } else {
            convertView.setOnLongClickListener(null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onStockClick(stock);
                }
            }
        });
        return convertView;
    }

    /**
     * Scans the quotes in order and returns the first whose code or name matches. It returns null
     * when none does, and the caller draws that as "--".
     */
    private GetHQInfo.HQInfo getHqInfo(StockInfo info) {
        for (GetHQInfo.HQInfo r : records) {
            if (info.stock_code.equals(r.stockcode) || info.stock_name.equals(r.stockname)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Keeps the caller's list itself and does not redraw; the new quotes appear on the next pass
     * through getItemView.
     */
    public void setInfo(ArrayList<GetHQInfo.HQInfo> info) {
        this.records = info;
    }

    public static interface OnStockClickListener {
        public void onStockClick(StockInfo info);
    }

    private OnStockClickListener mListener;

    public void setListener(OnStockClickListener listener) {
        mListener = listener;
    }
}
