/*
 * Floating panel that shows a quote summary as five rows of four cells, with a label and then a
 * value twice per row, inside a layout sized to its background drawable. The constructor builds
 * the rows with placeholder values and hands the same list to CStockHandicapView. The setData
 * overloads for futures and stock quotes then overwrite the value cells at indexes 1 and 3 in
 * place. The close button reports through OnHandicapInfoListener, which the owner sets.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.future.FutureHandicap;
import com.renvevan.qfgj.mode.product.stock.StockHandicap;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

public class CHandicapInfoView extends RelativeLayout implements View.OnClickListener {

    /**
     * After construction mDataList is shared with mHandicapView, so setData changes the items that
     * view was given without replacing the list.
     */
    private CStockHandicapView mHandicapView;
    private List<CStockHandicapView.ItemData> mDataList;

    private OnHandicapInfoListener mOnHandicapInfoListener;

    public CHandicapInfoView(Context context) {
        this(context, null);
    }

    public CHandicapInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated without attaching and then added with the background drawable's
        // intrinsic width and height, so the panel size follows that image rather than the layout
        // file.
        View tDialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_handicap_info, this, false);
        Drawable handicapDrawable = getResources().getDrawable(R.drawable.dialog_handicap_bg);
        addView(tDialogLayout, new RelativeLayout.LayoutParams(handicapDrawable.getIntrinsicWidth(), handicapDrawable.getIntrinsicHeight()));
        mHandicapView = (CStockHandicapView) tDialogLayout.findViewById(R.id.handicap_list);

        // initData must run before mHandicapView.initData, because that call receives mDataList.
        initData();
        mHandicapView.initData(mDataList, R.layout.handicap_dialog_listview_item);

        findViewById(R.id.dialog_close).setOnClickListener(this);
    }

    private void initData() {
        mDataList = new ArrayList<CStockHandicapView.ItemData>();
        // Row order is fixed and both setData methods write rows 0 to 4 by index, so reordering
        // these blocks means changing both methods as well.
        CStockHandicapView.ItemData item = new CStockHandicapView.ItemData(4);
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_open)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_yclose)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value)));
        mDataList.add(item);
        item = new CStockHandicapView.ItemData(4);
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_high)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_low)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value)));
        mDataList.add(item);
        item = new CStockHandicapView.ItemData(4);
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_price_max)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_price_min)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value)));
        mDataList.add(item);
        item = new CStockHandicapView.ItemData(4);
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_appoint_inferior)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_appoint)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value)));
        mDataList.add(item);
        item = new CStockHandicapView.ItemData(4);
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_total_amount)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_total_volume)));
        item.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value)));
        mDataList.add(item);
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, so any click here means close; without a
        // listener the click is ignored.
        if (mOnHandicapInfoListener != null)
            mOnHandicapInfoListener.close();
    }

    public void setData(FutureHandicap dataList) {
        // Futures use only the level-one bid and ask volumes, whereas the stock overload sums five
        // levels.
        int tBuyCount = dataList.BuyVol1;
        int tSellCount = dataList.SellVol1;

        // Integer division by 100 truncates toward zero: buy 1500 and sell 300 give "12", while
        // buy 350 and sell 300 give "0". The sign color for both row-3 values is taken from this
        // string.
        String tVolume = String.valueOf((tBuyCount - tSellCount) / 100);
        int tSignValue = ResourceUtils.getSignColor(tVolume);

        String tXB;
        // The ratio is (buy - sell) / (buy + sell) as a percent; 1500 and 300 give about 66.67
        // before formatting. The zero-total branch avoids dividing by zero.
        if (tBuyCount + tSellCount != 0)
            tXB = ResourceUtils.formatPrice((float) (tBuyCount - tSellCount) / (tBuyCount + tSellCount) * 100) + "%";
        else
            tXB = "0%";

        // Open, high, low and both limits are colored by the sign of their difference from the
        // previous close; the previous close itself uses a fixed color.
        mDataList.get(0).getData(1).setValueColor(ResourceUtils.formatPrice(dataList.Open),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(dataList.Open - dataList.YClose)));
        mDataList.get(0).getData(3).setValueColor(ResourceUtils.formatPrice(dataList.YClose),
                ResourceUtils.getColor(R.color.text_color_222222));
        mDataList.get(1).getData(1).setValueColor(ResourceUtils.formatPrice(dataList.High),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(dataList.High - dataList.YClose)));
        mDataList.get(1).getData(3).setValueColor(ResourceUtils.formatPrice(dataList.Low),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(dataList.Low - dataList.YClose)));
        mDataList.get(2).getData(1).setValueColor(ResourceUtils.formatPrice(dataList.price_max),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(dataList.price_max - dataList.YClose)));
        mDataList.get(2).getData(3).setValueColor(ResourceUtils.formatPrice(dataList.price_min),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(dataList.price_min - dataList.YClose)));
        mDataList.get(3).getData(1).setValueColor(tXB, tSignValue);
        mDataList.get(3).getData(3).setValueColor(tVolume, tSignValue);
        // The futures amount gets a 手 suffix, while the stock overload multiplies its amount by
        // 100 and formats it as a price.
        mDataList.get(4).getData(1).setValueColor(ResourceUtils.formatNumber("0", dataList.amount) + "手", ResourceUtils.getColor(R.color.text_color_222222));
        mDataList.get(4).getData(3).setValueColor(ResourceUtils.formatNumber("0", dataList.volume), ResourceUtils.getColor(R.color.text_color_222222));
    }

    public void setData(StockHandicap dataList) {
        // Unlike the futures overload, a null stock quote is ignored here.
        if (dataList == null)
            return;

        // Sums all five bid and ask levels, then applies the same delta, ratio and color rules as
        // the futures overload.
        int tBuyCount = dataList.BuyVol1 + dataList.BuyVol2 + dataList.BuyVol3 + dataList.BuyVol4 + dataList.BuyVol5;
        int tSellCount = dataList.SellVol1 + dataList.SellVol2 + dataList.SellVol3 + dataList.SellVol4 + dataList.SellVol5;

        String tVolume = String.valueOf((tBuyCount - tSellCount) / 100);
        int tSignValue = ResourceUtils.getSignColor(tVolume);

        String tXB;
        if (tBuyCount + tSellCount != 0)
            tXB = ResourceUtils.formatPrice((float) (tBuyCount - tSellCount) / (tBuyCount + tSellCount) * 100) + "%";
        else
            tXB = "0%";

        mDataList.get(0).getData(1).setValueColor(ResourceUtils.formatPrice(dataList.Open),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(dataList.Open - dataList.YClose)));
        mDataList.get(0).getData(3).setValueColor(ResourceUtils.formatPrice(dataList.YClose),
                ResourceUtils.getColor(R.color.text_color_222222));
        mDataList.get(1).getData(1).setValueColor(ResourceUtils.formatPrice(dataList.High),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(dataList.High - dataList.YClose)));
        mDataList.get(1).getData(3).setValueColor(ResourceUtils.formatPrice(dataList.Low),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(dataList.Low - dataList.YClose)));
        mDataList.get(2).getData(1).setValueColor(ResourceUtils.formatPrice(dataList.price_max),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(dataList.price_max - dataList.YClose)));
        mDataList.get(2).getData(3).setValueColor(ResourceUtils.formatPrice(dataList.price_min),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(dataList.price_min - dataList.YClose)));
        mDataList.get(3).getData(1).setValueColor(tXB, tSignValue);
        mDataList.get(3).getData(3).setValueColor(tVolume, tSignValue);
        mDataList.get(4).getData(1).setValueColor(ResourceUtils.formatPrice(dataList.amount * 100), ResourceUtils.getColor(R.color.text_color_222222));
        mDataList.get(4).getData(3).setValueColor(ResourceUtils.formatNumber("0", dataList.volume), ResourceUtils.getColor(R.color.text_color_222222));
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setOnHandicapInfoListener(OnHandicapInfoListener listener) {
        this.mOnHandicapInfoListener = listener;
    }

    public interface OnHandicapInfoListener {

        /**
         * 关闭dialog窗口
         */
        void close();
    }
}
