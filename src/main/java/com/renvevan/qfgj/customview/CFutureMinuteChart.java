/*
 * Feeds futures intraday records into the inherited minute price chart and minute volume chart.
 * Each record is a float array whose element 0 is a price and element 1 a volume. assignMinuteData
 * redraws both charts, while assignMinuteDataNew redraws only the price chart, taking the current
 * price from a separate quote. initializeChart hides the handicap layout and sets both charts to
 * 271 points with matching time titles.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.future.FutureMinute;
import com.renvevan.qfgj.product.ui.chart.ListChartData;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

public class CFutureMinuteChart extends CMinuteChart {

    public CFutureMinuteChart(Context context) {
        super(context);
    }

    public CFutureMinuteChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The whole price series goes into one MinuteEntity as wave data, together with the day's
     * open, current price, previous close, high and low, and the chart gets a one-element list.
     */
    public void assignMinuteData(FutureMinute futureMinute) {

        // 顶部分时图设置数据
        MinuteEntity tMinuteEntity = new MinuteEntity();
        ListChartData<Float> tMinuteValues = new ListChartData<Float>();
        for (float[] tNum : futureMinute.records)
            tMinuteValues.add(tNum[0]);

        tMinuteEntity.setWaveData(tMinuteValues);

        tMinuteEntity.setOpen(futureMinute.Open);
        tMinuteEntity.setCurr(futureMinute.New);
        tMinuteEntity.setYClose(futureMinute.Yclose);
        tMinuteEntity.setHigh(futureMinute.High);
        tMinuteEntity.setLow(futureMinute.Low);

        ListChartData<MinuteEntity> tMinuteEntities = new ListChartData<MinuteEntity>();
        tMinuteEntities.add(tMinuteEntity);
        mMinuteChart.setMinuteData(tMinuteEntities);
        mMinuteChart.postInvalidate();

        // 底部成交量
        ListChartData<MinuteEntity> tVolumeEntities = new ListChartData<MinuteEntity>();
        // Each volume bar is its own MinuteEntity carrying the volume (truncated to long), that
        // minute's price and the previous close.
        for (float[] tNum : futureMinute.records) {
            tMinuteEntity = new MinuteEntity();
            tMinuteEntity.setVolume((long) tNum[1]);
            tMinuteEntity.setYClose(futureMinute.Yclose);
            tMinuteEntity.setCurr(tNum[0]);
            tVolumeEntities.add(tMinuteEntity);
        }
        mMinuteVolumeChart.setStickData(tVolumeEntities);
        mMinuteVolumeChart.postInvalidate();
    }


    public void assignMinuteDataNew(FutureMinute futureMinute, GetHQInfo tGetHQInfo) {
        // Runs only when there are two or more records and fewer than the chart's maximum points,
        // and only when the quote's first record has a positive price; otherwise the chart stays
        // as it was. Once the size check passes, tGetHQInfo must be non-null and hold at least one
        // record.
        if (futureMinute != null && futureMinute.records.size() < mMinuteChart.getMaxDisplayNumber() && futureMinute.records.size() > 1) {

            if (tGetHQInfo.records.get(0).New > 0) {


                // 顶部分时图设置数据
                MinuteEntity tMinuteEntity = new MinuteEntity();
                ListChartData<Float> tMinuteValues = new ListChartData<Float>();
                for (float[] tNum : futureMinute.records)
                    tMinuteValues.add(tNum[0]);

                tMinuteEntity.setWaveData(tMinuteValues);

                tMinuteEntity.setOpen(futureMinute.Open);
                // The current price comes from the quote rather than futureMinute.New; the volume
                // chart is not touched by this method.
                tMinuteEntity.setCurr(tGetHQInfo.records.get(0).New);
                tMinuteEntity.setYClose(futureMinute.Yclose);
                tMinuteEntity.setHigh(futureMinute.High);
                tMinuteEntity.setLow(futureMinute.Low);

                ListChartData<MinuteEntity> tMinuteEntities = new ListChartData<MinuteEntity>();
                tMinuteEntities.add(tMinuteEntity);
                mMinuteChart.setMinuteData(tMinuteEntities);
                mMinuteChart.postInvalidate();
            }
        }
    }

    @Override
    protected void initializeChart() {
        // 隐藏五档图
        mLayoutHandicap.setVisibility(GONE);

        // 顶部分时图参数设置
        mMinuteChart.setFillColor(ResourceUtils.getColor(R.color.minute_chart_fill_color));
        mMinuteChart.setDisplayLongitude(true);
        mMinuteChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
        mMinuteChart.setLongitudeFontSize(ResourceUtils.dpToPx(8));
        // The 271 points match the title spans below: 75 + 60 + 60 + 75 = 270 minutes, plus the
        // starting minute.
        mMinuteChart.setMaxDisplayNumber(271);
        List<String> tXTitles = new ArrayList<String>();
        tXTitles.add("9:15");
        tXTitles.add("10:30");
        tXTitles.add("11:30");
        tXTitles.add("14:00");
        tXTitles.add("15:15");
        mMinuteChart.setLongitudeBottomTitles(tXTitles, new int[]{75, 60, 60, 75});// 各时间段的分钟数

        // 底部成交量分时图参数设置
        mMinuteVolumeChart.setMaxDisplayNumber(271);
        mMinuteVolumeChart.setLatitudeNum(1);
        mMinuteVolumeChart.setAxisXBottomTitleQuadrantHeight(ResourceUtils.dpToPx(15));
        mMinuteVolumeChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
        mMinuteVolumeChart.setLongitudeFontSize(ResourceUtils.dpToPx(8));
        mMinuteVolumeChart.setPositiveStickFillColor(ResourceUtils.getColor(R.color.text_color_fc4653));
        mMinuteVolumeChart.setNegativeStickFillColor(ResourceUtils.getColor(R.color.text_color_1bc07d));
        mMinuteVolumeChart.setStickSpacing(ResourceUtils.dpToPx(0.5f));
        // The volume chart gets the same title list and minute counts, so the two x-axes line up.
        mMinuteVolumeChart.setLongitudeBottomTitles(tXTitles, new int[]{75, 60, 60, 75});
    }
}
