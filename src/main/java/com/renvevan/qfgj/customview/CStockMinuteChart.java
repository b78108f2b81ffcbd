/*
 * Builds a stock minute view from three parts held by the parent class: a price line chart, a
 * per-minute volume bar chart and two five-level order-book panels, one for sell and one for buy.
 * initializeChart styles both charts and fills each panel with five placeholder rows, creating
 * mSellDataList and mBuyDataList. setData and clearHandicap then rewrite those same row objects in
 * place and ask the panels to redraw, so both rely on initializeChart having run. assignMinuteData
 * redraws both charts from a StockMinute, while assignMinuteDataNew redraws only the price chart
 * and takes the current price from a live quote.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.stock.StockHandicap;
import com.renvevan.qfgj.mode.product.stock.StockMinute;
import com.renvevan.qfgj.product.ui.chart.ListChartData;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

/**
 * 股票分时图：分时走势、分时量及买卖五档盘口
 */
public class CStockMinuteChart extends CMinuteChart {

    /**
     * Sell-side rows in display order: index 0 holds level 5 and index 4 holds level 1. Each row
     * has three cells: the label, the coloured price and the volume.
     */
    private List<CStockHandicapView.ItemData> mBuyDataList;
    /**
     * Buy-side rows in display order: index 0 holds level 1 and index 4 holds level 5, the reverse
     * of the sell list's numbering. Rows have the same three cells as the sell side.
     */
    private List<CStockHandicapView.ItemData> mSellDataList;

    public CStockMinuteChart(Context context) {
        super(context);
    }

    public CStockMinuteChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 按数量级格式化成交量，一万以上以万或亿为单位
    private String format(int vol) {
        // Below ten thousand the value is shown whole. Above that it is divided by 10,000 (万) or
        // 100,000,000 (亿), and the pattern keeps fewer decimals as the integer part grows. For
        // example, 123456 fails the first two tests, passes vol < 1000000, and is formatted as
        // 12.3456 with the pattern 00.000万.
        if (vol < 10000) {
            return ResourceUtils.formatNumber("0", vol);
        } else if (vol < 100000) {
            return ResourceUtils.formatNumber("0.0000万", (double) vol / 10000);
        } else if (vol < 1000000) {
            return ResourceUtils.formatNumber("00.000万", (double) vol / 10000);
        } else if (vol < 10000000) {
            return ResourceUtils.formatNumber("000.00万", (double) vol / 10000);
        } else if (vol < 10000000) {
            return ResourceUtils.formatNumber("000.00万", (double) vol / 10000);
        } else if (vol < 100000000) {
            return ResourceUtils.formatNumber("0000.0万", (double) vol / 10000);
        } else if (vol < 1000000000) {
            // From one hundred million up the divisor switches to 亿, so 250000000 becomes 2.5 and
            // is formatted with the pattern 0.0000亿.
            return ResourceUtils.formatNumber("0.0000亿", (double) vol / 100000000);
        } else {
            return ResourceUtils.formatNumber("00.000亿", (double) vol / 100000000);
        }
    }

    /**
     * Builds the buy rows from level 5 down to level 1 and inserts each one at index 0, so the
     * finished list runs from level 1 to level 5. The list is also stored in mBuyDataList for
     * later in-place updates.
     */
    private List<CStockHandicapView.ItemData> getDefaultBuyData() {
        mBuyDataList = new ArrayList<>();
        // 创建后未使用
        new CStockHandicapView.ItemData(3);
        // Each row starts with the level label, then a price placeholder in the neutral grey, then
        // a volume placeholder. setData and clearHandicap address the last two as cells 1 and 2.
        CStockHandicapView.ItemData buy5 = new CStockHandicapView.ItemData(3);
        buy5.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_buy5)));
        buy5.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value),
                ResourceUtils.getColor(R.color.text_color_424242)));
        buy5.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.volume_default_value)));
        mBuyDataList.add(0, buy5);

        CStockHandicapView.ItemData buy4 = new CStockHandicapView.ItemData(3);
        buy4.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_buy4)));
        buy4.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value),
                ResourceUtils.getColor(R.color.text_color_424242)));
        buy4.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.volume_default_value)));
        mBuyDataList.add(0, buy4);

        CStockHandicapView.ItemData buy3 = new CStockHandicapView.ItemData(3);
        buy3.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_buy3)));
        buy3.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value),
                ResourceUtils.getColor(R.color.text_color_424242)));
        buy3.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.volume_default_value)));
        mBuyDataList.add(0, buy3);

        CStockHandicapView.ItemData buy2 = new CStockHandicapView.ItemData(3);
        buy2.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_buy2)));
        buy2.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value),
                ResourceUtils.getColor(R.color.text_color_424242)));
        buy2.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.volume_default_value)));
        mBuyDataList.add(0, buy2);

        CStockHandicapView.ItemData buy1 = new CStockHandicapView.ItemData(3);
        buy1.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_buy1)));
        buy1.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value),
                ResourceUtils.getColor(R.color.text_color_424242)));
        buy1.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.volume_default_value)));
        mBuyDataList.add(0, buy1);

        return mBuyDataList;
    }

    /**
     * Unlike the buy side, rows are appended here. The list therefore runs from level 5 at index 0
     * to level 1 at index 4, which matches the Sell5 to Sell1 order used in setData.
     */
    private List<CStockHandicapView.ItemData> getDefaultSellData() {
        mSellDataList = new ArrayList<>();
        CStockHandicapView.ItemData sell5 = new CStockHandicapView.ItemData(3);
        sell5.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_sell5)));
        sell5.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value),
                ResourceUtils.getColor(R.color.text_color_424242)));
        sell5.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.volume_default_value)));
        mSellDataList.add(sell5);

        CStockHandicapView.ItemData sell4 = new CStockHandicapView.ItemData(3);
        sell4.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_sell4)));
        sell4.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value),
                ResourceUtils.getColor(R.color.text_color_424242)));
        sell4.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.volume_default_value)));
        mSellDataList.add(sell4);

        CStockHandicapView.ItemData sell3 = new CStockHandicapView.ItemData(3);
        sell3.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_sell3)));
        sell3.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value),
                ResourceUtils.getColor(R.color.text_color_424242)));
        sell3.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.volume_default_value)));
        mSellDataList.add(sell3);

        CStockHandicapView.ItemData sell2 = new CStockHandicapView.ItemData(3);
        sell2.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_sell2)));
        sell2.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value),
                ResourceUtils.getColor(R.color.text_color_424242)));
        sell2.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.volume_default_value)));
        mSellDataList.add(sell2);

        CStockHandicapView.ItemData sell1 = new CStockHandicapView.ItemData(3);
        sell1.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.stock_sell1)));
        sell1.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.number_default_value),
                ResourceUtils.getColor(R.color.text_color_424242)));
        sell1.addData(new CStockHandicapView.ColorData(ResourceUtils.getString(R.string.volume_default_value)));
        mSellDataList.add(sell1);

        return mSellDataList;
    }

    /**
     * Redraws both charts from a full minute snapshot. Each record is read as price at [0] and
     * volume at [1]. The price chart gets one entity that holds the whole price series plus open,
     * latest, previous close, high and low. The volume chart gets one entity per record.
     */
    public void assignMinuteData(StockMinute minute) {
        // 设置分时走势图内容
        MinuteEntity model = new MinuteEntity();
        ListChartData<Float> waveData = new ListChartData<>();
        for (float[] record : minute.records) {
            waveData.add(record[0]);
        }
        model.setWaveData(waveData);
        model.setOpen(minute.Open);
        model.setCurr(minute.New);
        model.setYClose(minute.Yclose);
        model.setHigh(minute.High);
        model.setLow(minute.Low);

        ListChartData<MinuteEntity> listMinuteData = new ListChartData<>();
        listMinuteData.add(model);

        mMinuteChart.setMinuteData(listMinuteData);
        // postInvalidate only schedules a redraw, so it can be called from a thread other than the
        // UI thread.
        mMinuteChart.postInvalidate();

        // 设置分时量图内容
        ListChartData<MinuteEntity> listMinuteVolumeData = new ListChartData<>();
        MinuteEntity minuteVolume;
        for (float[] record : minute.records) {
            minuteVolume = new MinuteEntity();
            // The cast truncates the float volume to a whole number.
            minuteVolume.setVolume((long) record[1]);
            // Each bar carries the previous close and that minute's price alongside its volume.
            minuteVolume.setYClose(minute.Yclose);
            minuteVolume.setCurr(record[0]);
            listMinuteVolumeData.add(minuteVolume);
        }

        mMinuteVolumeChart.setStickData(listMinuteVolumeData);
        mMinuteVolumeChart.postInvalidate();
    }

    /**
     * 用实时行情的最新价更新分时走势图（不更新分时量图）
     */
    public void assignMinuteDataNew(StockMinute minute, GetHQInfo.HQInfo data) {
        // 如果分时图的点超出了最大值，或者还不到两个点，或者最新价无效，不更新分时走势
        if (minute == null || minute.records.size() >= mMinuteChart.getMaxDisplayNumber()
                || minute.records.size() <= 1 || !(data.New > 0.0f)) {
            // The !(data.New > 0.0f) form also rejects NaN. With the 241-point limit set in
            // initializeChart, a snapshot with 241 records is left alone and one with 240 is
            // redrawn. A snapshot with a single record is also skipped.
            return;
        }

        // 设置分时走势图内容
        MinuteEntity model = new MinuteEntity();
        ListChartData<Float> waveData = new ListChartData<>();
        for (float[] record : minute.records) {
            waveData.add(record[0]);
        }
        model.setWaveData(waveData);
        model.setOpen(minute.Open);
        // This differs from assignMinuteData only here: the latest price comes from the live
        // quote, while the series itself still comes from the snapshot records. The volume chart
        // is left as it was.
        model.setCurr(data.New);
        model.setYClose(minute.Yclose);
        model.setHigh(minute.High);
        model.setLow(minute.Low);

        ListChartData<MinuteEntity> listMinuteData = new ListChartData<>();
        listMinuteData.add(model);

        mMinuteChart.setMinuteData(listMinuteData);
        mMinuteChart.postInvalidate();
    }

    /**
     * Resets each of the ten rows: the price cell goes back to its placeholder in neutral grey and
     * the volume cell goes back to its placeholder. Both panels are then redrawn. The lists are
     * built by initializeChart and are null before it runs.
     */
    public void clearHandicap() {
        mSellDataList.get(0).getData(1).setValueColor(
                ResourceUtils.getString(R.string.number_default_value), ResourceUtils.getColor(R.color.text_color_424242));
        mSellDataList.get(0).getData(2).setValue(
                ResourceUtils.getString(R.string.volume_default_value));

        mSellDataList.get(1).getData(1).setValueColor(
                ResourceUtils.getString(R.string.number_default_value), ResourceUtils.getColor(R.color.text_color_424242));
        mSellDataList.get(1).getData(2).setValue(
                ResourceUtils.getString(R.string.volume_default_value));

        mSellDataList.get(2).getData(1).setValueColor(
                ResourceUtils.getString(R.string.number_default_value), ResourceUtils.getColor(R.color.text_color_424242));
        mSellDataList.get(2).getData(2).setValue(
                ResourceUtils.getString(R.string.volume_default_value));

        mSellDataList.get(3).getData(1).setValueColor(
                ResourceUtils.getString(R.string.number_default_value), ResourceUtils.getColor(R.color.text_color_424242));
        mSellDataList.get(3).getData(2).setValue(
                ResourceUtils.getString(R.string.volume_default_value));

        mSellDataList.get(4).getData(1).setValueColor(
                ResourceUtils.getString(R.string.number_default_value), ResourceUtils.getColor(R.color.text_color_424242));
        mSellDataList.get(4).getData(2).setValue(
                ResourceUtils.getString(R.string.volume_default_value));

        mBuyDataList.get(0).getData(1).setValueColor(
                ResourceUtils.getString(R.string.number_default_value), ResourceUtils.getColor(R.color.text_color_424242));
        mBuyDataList.get(0).getData(2).setValue(
                ResourceUtils.getString(R.string.volume_default_value));

        mBuyDataList.get(1).getData(1).setValueColor(
                ResourceUtils.getString(R.string.number_default_value), ResourceUtils.getColor(R.color.text_color_424242));
        mBuyDataList.get(1).getData(2).setValue(
                ResourceUtils.getString(R.string.volume_default_value));

        mBuyDataList.get(2).getData(1).setValueColor(
                ResourceUtils.getString(R.string.number_default_value), ResourceUtils.getColor(R.color.text_color_424242));
        mBuyDataList.get(2).getData(2).setValue(
                ResourceUtils.getString(R.string.volume_default_value));

        mBuyDataList.get(3).getData(1).setValueColor(
                ResourceUtils.getString(R.string.number_default_value), ResourceUtils.getColor(R.color.text_color_424242));
        mBuyDataList.get(3).getData(2).setValue(
                ResourceUtils.getString(R.string.volume_default_value));

        mBuyDataList.get(4).getData(1).setValueColor(
                ResourceUtils.getString(R.string.number_default_value), ResourceUtils.getColor(R.color.text_color_424242));
        mBuyDataList.get(4).getData(2).setValue(
                ResourceUtils.getString(R.string.volume_default_value));

        // Only the row objects were changed, so these calls ask the panels to show the new cell
        // values.
        mSellHandicapView.redraw();
        mBuyHandicapView.redraw();
    }

    /**
     * Styles both charts, then builds the two order-book panels. getDefaultSellData and
     * getDefaultBuyData also set the fields that setData and clearHandicap index into, so those
     * methods need this one to have run.
     */
    @Override
    protected void initializeChart() {
        mMinuteChart.setFillColor(ResourceUtils.getColor(R.color.minute_chart_fill_color));             // 设置分时图填充色。
        mMinuteChart.setDisplayLongitude(true);                                                         // 设置显示经线。
        mMinuteChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));          // 设置分时图坐标轴文字颜色。
        mMinuteChart.setLongitudeFontSize(ResourceUtils.dpToPx(8));                                     // 设置分时图坐标轴文字大小。
        // The volume chart gets the same limit below, and assignMinuteDataNew reads this value
        // back to decide whether to redraw the price line.
        mMinuteChart.setMaxDisplayNumber(241);
        List<String> bottomTitles = new ArrayList<>();
        bottomTitles.add("9:30");
        bottomTitles.add("10:30");
        bottomTitles.add("11:30");
        bottomTitles.add("14:00");
        bottomTitles.add("15:00");
        // Five time labels are passed with a four-element array. The same list object is reused
        // for the volume chart below.
        mMinuteChart.setLongitudeBottomTitles(bottomTitles, new int[]{1, 1, 1, 1});                     // 设置分时图坐标轴底部字串。

        mMinuteVolumeChart.setMaxDisplayNumber(241);
        mMinuteVolumeChart.setLatitudeNum(1);                                                           // 设置纬线为1条。
        mMinuteVolumeChart.setLongitudeNum(5);                                                          // 设置经线为5条。
        mMinuteVolumeChart.setAxisXBottomTitleQuadrantHeight(ResourceUtils.dpToPx(15));                 // 设置底部坐标轴文字区域高度。
        mMinuteVolumeChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));    // 设置分时量图坐标轴文字颜色。
        mMinuteVolumeChart.setLongitudeFontSize(ResourceUtils.dpToPx(8));                               // 设置分时量图坐标轴文字大小。
        mMinuteVolumeChart.setPositiveStickFillColor(ResourceUtils.getColor(R.color.text_color_fc4653)); // 上涨柱的填充颜色。
        mMinuteVolumeChart.setNegativeStickFillColor(ResourceUtils.getColor(R.color.text_color_1bc07d)); // 下跌柱的填充颜色。
        mMinuteVolumeChart.setStickSpacing(ResourceUtils.dpToPx(0.5f));                                 // 量图的间隔。
        mMinuteVolumeChart.setLongitudeBottomTitles(bottomTitles, new int[]{1, 1, 1, 1});               // 设置分时量图坐标轴底部字串。

        // Sell rows are passed in level 5 to level 1 order and buy rows in level 1 to level 5
        // order, as built by the two helpers.
        mSellHandicapView.initData(getDefaultSellData(), R.layout.handicap_view_listview_item);
        mBuyHandicapView.initData(getDefaultBuyData(), R.layout.handicap_view_listview_item);
    }

    /**
     * Writes a StockHandicap into the ten rows. Each price cell gets the formatted price, and its
     * colour comes from getSignColor applied to the formatted difference between that price and
     * YClose. Each volume goes through format after integer division by 100. For example, 1234567
     * becomes 12345, which falls in the first 万 band and is formatted as 1.2345.
     */
    public void setData(StockHandicap handicapInfo) {
        // Sell row 0 is level 5, so Sell5 is written first and Sell1 lands at index 4.
        mSellDataList.get(0).getData(1).setValueColor(ResourceUtils.formatPrice(handicapInfo.Sell5),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicapInfo.Sell5 - handicapInfo.YClose)));
        mSellDataList.get(0).getData(2).setValue(format(handicapInfo.SellVol5 / 100));      // 除以100，以手为单位显示

        mSellDataList.get(1).getData(1).setValueColor(ResourceUtils.formatPrice(handicapInfo.Sell4),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicapInfo.Sell4 - handicapInfo.YClose)));
        mSellDataList.get(1).getData(2).setValue(format(handicapInfo.SellVol4 / 100));      // 除以100，以手为单位显示

        mSellDataList.get(2).getData(1).setValueColor(ResourceUtils.formatPrice(handicapInfo.Sell3),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicapInfo.Sell3 - handicapInfo.YClose)));
        mSellDataList.get(2).getData(2).setValue(format(handicapInfo.SellVol3 / 100));      // 除以100，以手为单位显示

        mSellDataList.get(3).getData(1).setValueColor(ResourceUtils.formatPrice(handicapInfo.Sell2),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicapInfo.Sell2 - handicapInfo.YClose)));
        mSellDataList.get(3).getData(2).setValue(format(handicapInfo.SellVol2 / 100));      // 除以100，以手为单位显示

        mSellDataList.get(4).getData(1).setValueColor(ResourceUtils.formatPrice(handicapInfo.Sell1),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicapInfo.Sell1 - handicapInfo.YClose)));
        mSellDataList.get(4).getData(2).setValue(format(handicapInfo.SellVol1 / 100));      // 除以100，以手为单位显示

        // On the buy side the order is reversed: Buy1 goes to index 0 and Buy5 to index 4.
        mBuyDataList.get(0).getData(1).setValueColor(ResourceUtils.formatPrice(handicapInfo.Buy1),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicapInfo.Buy1 - handicapInfo.YClose)));
        mBuyDataList.get(0).getData(2).setValue(format(handicapInfo.BuyVol1 / 100));        // 除以100，以手为单位显示

        mBuyDataList.get(1).getData(1).setValueColor(ResourceUtils.formatPrice(handicapInfo.Buy2),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicapInfo.Buy2 - handicapInfo.YClose)));
        mBuyDataList.get(1).getData(2).setValue(format(handicapInfo.BuyVol2 / 100));        // 除以100，以手为单位显示

        mBuyDataList.get(2).getData(1).setValueColor(ResourceUtils.formatPrice(handicapInfo.Buy3),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicapInfo.Buy3 - handicapInfo.YClose)));
        mBuyDataList.get(2).getData(2).setValue(format(handicapInfo.BuyVol3 / 100));        // 除以100，以手为单位显示

        mBuyDataList.get(3).getData(1).setValueColor(ResourceUtils.formatPrice(handicapInfo.Buy4),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicapInfo.Buy4 - handicapInfo.YClose)));
        mBuyDataList.get(3).getData(2).setValue(format(handicapInfo.BuyVol4 / 100));        // 除以100，以手为单位显示

        mBuyDataList.get(4).getData(1).setValueColor(ResourceUtils.formatPrice(handicapInfo.Buy5),
                ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicapInfo.Buy5 - handicapInfo.YClose)));
        mBuyDataList.get(4).getData(2).setValue(format(handicapInfo.BuyVol5 / 100));        // 除以100，以手为单位显示

        mSellHandicapView.redraw();
        mBuyHandicapView.redraw();
    }

}
