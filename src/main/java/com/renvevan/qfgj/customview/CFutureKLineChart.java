/*
 * Turns a futures K-line record list into candle and volume bars with moving-average lines, and
 * pushes them to the two inherited charts mKLineChart and mKLineVolumeChart. assignKData builds
 * everything from scratch and stores the last raw record's price and volume as baselines.
 * assignKDataSingle then patches only the newest candle, the newest volume bar and the last point
 * of each average line, using the change from those baselines. Both methods share the four cached
 * lists, so assignKData must run first. clear() puts the view back into the state where
 * assignKDataSingle does nothing.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.future.FutureK;
import com.renvevan.qfgj.product.ui.chart.DateValueEntity;
import com.renvevan.qfgj.product.ui.chart.IStickEntity;
import com.renvevan.qfgj.product.ui.chart.LineEntity;
import com.renvevan.qfgj.product.ui.chart.ListChartData;
import com.renvevan.qfgj.product.ui.chart.OHLCEntity;
import com.renvevan.qfgj.product.ui.chart.VolumeEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateFormats;
import unnamed.ResourceUtils;

/**
 *
 * 期货日线图
 */
public class CFutureKLineChart extends CKLineChart {

    /**
     * Candles and volume bars kept across calls; assignKDataSingle edits their last element in
     * place, casting it back to OHLCEntity and VolumeEntity.
     */
    private List<IStickEntity> mKChartRecords = new ArrayList<IStickEntity>();
    private List<IStickEntity> mKChartVolumes = new ArrayList<IStickEntity>();
    /**
     * Average lines in fixed order: price MA5, MA10, MA20 and MA60 at indexes 0 to 3, and volume
     * MA5 and MA10 at 0 and 1; assignKDataSingle reads them by those indexes.
     */
    private List<LineEntity<DateValueEntity>> mMALineDatas = new ArrayList<LineEntity<DateValueEntity>>();
    private List<LineEntity<DateValueEntity>> mVolumesLineDatas = new ArrayList<LineEntity<DateValueEntity>>();

    /**
     * Close and volume of the newest raw record from the last full or incremental load;
     * incremental updates compute their deltas from these. For example, a baseline of 100 and a
     * new close of 105 move the last MA5 point up by 1.
     */
    private float mLastPrice = 0;
    private long mLastVolume = 0;

    public CFutureKLineChart(Context context) {
        super(context);
    }

    public CFutureKLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds both the price chart and the volume chart from the full record list. The MA lists
     * are cleared first, so the new lines take indexes 0 to 3 and 0 to 1.
     */
    public void assignKData(FutureK futureK) {
        // 计算K线的均线
        List<DateValueEntity> tMa5 = new ArrayList<DateValueEntity>();
        List<DateValueEntity> tMa10 = new ArrayList<DateValueEntity>();
        List<DateValueEntity> tMa20 = new ArrayList<DateValueEntity>();
        List<DateValueEntity> tMa60 = new ArrayList<DateValueEntity>();

        // Ring buffer of the last five closes. It is indexed by the count of kept records, so a
        // skipped record does not leave a slot holding an older value or 0.
        float[] tMa5Data = new float[5];

        // A record is kept only when open, high, low, close and volume are all nonzero; the MA5
        // window below advances only on kept records.
        mKChartRecords.clear();
        OHLCEntity tOHLCEntity = null;
        int tSize = futureK.records.size();
        for (int i = 0; i < tSize; i++) {
            FutureK.KStruct tKStructs = futureK.records.get(i);
            if (tKStructs.New != 0 && tKStructs.Volume != 0 && tKStructs.Open != 0 && tKStructs.High != 0 && tKStructs.Low != 0) {
                tOHLCEntity = new OHLCEntity(tKStructs.Open, tKStructs.High, tKStructs.Low, tKStructs.New, Integer.parseInt(String.valueOf(tKStructs.date)));
                mKChartRecords.add(tOHLCEntity);

                // The first five kept records only fill the buffer. MA5 output starts at the sixth
                // kept record, so kept records 0 to 4 produce no MA5 point.
                int tKept = mKChartRecords.size() - 1;
                if (tKept <= 4) {
                    tMa5Data[tKept] = tKStructs.New;
                } else {
                    tMa5Data[tKept % 5] = tKStructs.New;

                    double sum = 0;
                    for (float ma : tMa5Data) {
                        sum += ma;
                    }
                    tMa5.add(new DateValueEntity(sum / 5d, Integer.parseInt(DateFormats.formatCompactDate(tKStructs.date))));
                }
            }
        }
        // The baselines come from the final raw record even when the filter above dropped it, and
        // stay unchanged for an empty list.
        if (tSize > 0) {
            mLastPrice = futureK.records.get(tSize - 1).New;
            mLastVolume = futureK.records.get(tSize - 1).Volume;
        }


        // MA10 at a point is the mean of two back-to-back MA5 windows: tMa5[i-5] covers the five
        // closes just before those of tMa5[i], so (a + b) / 2 averages ten closes. The first MA10
        // point therefore needs six MA5 points, which means the eleventh kept record.
        for (int i = 5; i < tMa5.size(); i++) {
            double ma10 = tMa5.get(i - 5).getValue() + tMa5.get(i).getValue();
            tMa10.add(new DateValueEntity(ma10 / 2, tMa5.get(i).getDate()));
        }

        // Same idea with MA10 points ten apart: tMa10[i-10] and tMa10[i] cover disjoint runs of
        // ten closes, giving a 20-close mean.
        for (int i = 10; i < tMa10.size(); i++) {
            double ma20 = tMa10.get(i - 10).getValue() + tMa10.get(i).getValue();
            tMa20.add(new DateValueEntity(ma20 / 2, tMa10.get(i).getDate()));
        }

        // Three MA20 points twenty apart cover sixty consecutive closes; at least 41 MA20 points
        // must exist before any MA60 appears, so short histories give an empty MA60 line.
        for (int i = 40; i < tMa20.size(); i++) {
            double ma60 = tMa20.get(i - 40).getValue() + tMa20.get(i - 20).getValue() + tMa20.get(i).getValue();
            tMa60.add(new DateValueEntity(ma60 / 3, tMa20.get(i).getDate()));
        }

        // Clearing before adding keeps the lines at the indexes assignKDataSingle reads; appending
        // without the clear would leave older lines at indexes 0 to 3.
        mMALineDatas.clear();
        mMALineDatas.add(new LineEntity<DateValueEntity>(tMa5, "MA5", ResourceUtils.getColor(R.color.line_ma5_color)));
        mMALineDatas.add(new LineEntity<DateValueEntity>(tMa10, "MA10", ResourceUtils.getColor(R.color.line_ma10_color)));
        mMALineDatas.add(new LineEntity<DateValueEntity>(tMa20, "MA20", ResourceUtils.getColor(R.color.line_ma20_color)));
        mMALineDatas.add(new LineEntity<DateValueEntity>(tMa60, "MA60", ResourceUtils.getColor(R.color.line_ma60_color)));
        // Lines and sticks are both handed over before postInvalidate, so the scheduled redraw
        // sees the complete new data.
        mKLineChart.setLinesData(mMALineDatas);
        mKLineChart.setStickData(new ListChartData<IStickEntity>(mKChartRecords));
        mKLineChart.postInvalidate();

        List<DateValueEntity> tVolumesMa5 = new ArrayList<DateValueEntity>();
        List<DateValueEntity> tVolumesMa10 = new ArrayList<DateValueEntity>();

        // Same five-slot ring buffer as for closes but over volumes, so the volume MA5 also starts
        // at the sixth kept record.
        long[] tVolumesMa5Data = new long[5];
        mKChartVolumes.clear();
        IStickEntity tVolumes = null;
        for (int i = 0; i < tSize; i++) {
            FutureK.KStruct tKStruct = futureK.records.get(i);
            // This filter matches the candle filter, so each volume bar lines up with a candle.
            if (tKStruct.New != 0 && tKStruct.Volume != 0 && tKStruct.Open != 0 && tKStruct.High != 0 && tKStruct.Low != 0) {
                tVolumes = new VolumeEntity(tKStruct.Volume, tKStruct.Open, tKStruct.New, Integer.parseInt(String.valueOf(tKStruct.date)));
                mKChartVolumes.add(tVolumes);

                int tKept = mKChartVolumes.size() - 1;
                if (tKept <= 4) {
                    tVolumesMa5Data[tKept] = tKStruct.Volume;
                } else {
                    tVolumesMa5Data[tKept % 5] = tKStruct.Volume;
                    double tSum = 0;
                    for (long volume : tVolumesMa5Data) {
                        tSum += volume;
                    }

                    tVolumesMa5.add(new DateValueEntity(tSum / 5d, Integer.parseInt(DateFormats.formatCompactDate(tKStruct.date))));
                }
            }
        }

        // Volume MA10 is the mean of two disjoint volume MA5 windows five points apart, as for
        // prices.
        for (int i = 5; i < tVolumesMa5.size(); i++) {
            double ma10 = tVolumesMa5.get(i - 5).getValue() + tVolumesMa5.get(i).getValue();
            tVolumesMa10.add(new DateValueEntity(ma10 / 2, tVolumesMa5.get(i).getDate()));
        }

        // The volume lines reuse the MA10 and MA20 price colors.
        mVolumesLineDatas.clear();
        mVolumesLineDatas.add(new LineEntity<DateValueEntity>(tVolumesMa5, "MA5", ResourceUtils.getColor(R.color.line_ma10_color)));
        mVolumesLineDatas.add(new LineEntity<DateValueEntity>(tVolumesMa10, "MA10", ResourceUtils.getColor(R.color.line_ma20_color)));
        mKLineVolumeChart.setLinesData(mVolumesLineDatas);
        mKLineVolumeChart.setStickData(new ListChartData<IStickEntity>(mKChartVolumes));
        mKLineVolumeChart.postInvalidate();

    }

    /**
     * 实时刷新
     *
     * @param futureK
     */
    public void assignKDataSingle(FutureK futureK) {
        // Nothing is patched until assignKData has filled the lists. A non-empty candle list also
        // means mMALineDatas holds four lines and mVolumesLineDatas two, which the index reads
        // below rely on.
        if (mKChartRecords.isEmpty() || futureK == null || futureK.records.isEmpty())
            return;
        // 更新最后一个数据
        FutureK.KStruct kStructs = futureK.records.get(futureK.records.size() - 1);
        // Only the latest raw record is used, and unlike the full load a zero volume does not
        // reject it. Open is checked but never copied, so the candle keeps its loaded open.
        if (kStructs.Open == 0 || kStructs.New == 0 || kStructs.High == 0 || kStructs.Low == 0)
            return;
        // The last kept candle is overwritten rather than a new one appended, so this handles
        // ticks that belong to the same period as that candle.
        OHLCEntity latestOHLCEntity = (OHLCEntity) mKChartRecords.get(mKChartRecords.size() - 1);
        latestOHLCEntity.setClose(kStructs.New);
        latestOHLCEntity.setHigh(kStructs.High);
        latestOHLCEntity.setLow(kStructs.Low);

        // Each average's last point moves by (new close - baseline) / N, the change in a window
        // mean when only its newest close changes. Example: MA20 at 50, baseline 100 and new close
        // 110 give 50 + 10 / 20 = 50.5.
        List<DateValueEntity> tMa5 = mMALineDatas.get(0).getLineData();
        if (!tMa5.isEmpty()) {
            DateValueEntity tTmpDateValue = tMa5.get(tMa5.size() - 1);
            tTmpDateValue.setValue(tTmpDateValue.getValue() + (kStructs.New - mLastPrice) / 5);
        }

        List<DateValueEntity> tMa10 = mMALineDatas.get(1).getLineData();
        if (!tMa10.isEmpty()) {
            DateValueEntity tTmpDateValue = tMa10.get(tMa10.size() - 1);
            tTmpDateValue.setValue(tTmpDateValue.getValue() + (kStructs.New - mLastPrice) / 10);
        }

        List<DateValueEntity> tMa20 = mMALineDatas.get(2).getLineData();
        if (!tMa20.isEmpty()) {
            DateValueEntity tTmpDateValue = tMa20.get(tMa20.size() - 1);
            tTmpDateValue.setValue(tTmpDateValue.getValue() + (kStructs.New - mLastPrice) / 20);
        }

        List<DateValueEntity> tMa60 = mMALineDatas.get(3).getLineData();
        if (!tMa60.isEmpty()) {
            DateValueEntity tTmpDateValue = tMa60.get(tMa60.size() - 1);
            tTmpDateValue.setValue(tTmpDateValue.getValue() + (kStructs.New - mLastPrice) / 60);
        }

        // 更新成交量的值
        VolumeEntity tLatestVolumeRecord = (VolumeEntity) mKChartVolumes.get(mKChartVolumes.size() - 1);
        // The volume bar takes the new close and volume; the volume MA points then shift by the
        // volume delta divided by 5 and 10 in the same way.
        tLatestVolumeRecord.setClose(kStructs.New);
        tLatestVolumeRecord.setVolume(kStructs.Volume);

        List<DateValueEntity> tVoluemsMa5 = mVolumesLineDatas.get(0).getLineData();
        if (!tVoluemsMa5.isEmpty()) {
            DateValueEntity tTmpDateValue = tVoluemsMa5.get(tVoluemsMa5.size() - 1);
            tTmpDateValue.setValue(tTmpDateValue.getValue() + (kStructs.Volume - mLastVolume) / 5);
        }

        List<DateValueEntity> tVoluemsMa10 = mVolumesLineDatas.get(1).getLineData();
        if (!tVoluemsMa10.isEmpty()) {
            DateValueEntity tTmpDateValue = tVoluemsMa10.get(tVoluemsMa10.size() - 1);
            tTmpDateValue.setValue(tTmpDateValue.getValue() + (kStructs.Volume - mLastVolume) / 10);
        }

        // Both charts get their lists again and are redrawn, since the edits above changed shared
        // objects in place.
        mKLineChart.setLinesData(mMALineDatas);
        mKLineChart.setStickData(new ListChartData<IStickEntity>(mKChartRecords));
        mKLineChart.postInvalidate();

        mKLineVolumeChart.setLinesData(mVolumesLineDatas);
        mKLineVolumeChart.setStickData(new ListChartData<IStickEntity>(mKChartVolumes));
        mKLineVolumeChart.postInvalidate();

        // Baselines move only after every delta has been applied; updating them earlier would make
        // all deltas zero.
        mLastPrice = kStructs.New;
        mLastVolume = kStructs.Volume;
    }

    /**
     * Resets all cached data and the last-value baselines.
     */
    public void clear() {
        // Emptying mKChartRecords makes assignKDataSingle return early until the next assignKData.
        mKChartRecords.clear();
        mKChartVolumes.clear();
        mMALineDatas.clear();
        mVolumesLineDatas.clear();

        mLastPrice = 0;
        mLastVolume = 0;

        // Chart data is set to null here, but no redraw is posted.
        mKLineChart.setLinesData(null);
        mKLineChart.setStickData(null);

        mKLineVolumeChart.setLinesData(null);
        mKLineVolumeChart.setStickData(null);
    }

    /**
     * True until assignKData keeps at least one record, and again after clear().
     */
    public boolean isEmpty() {
        return mKChartRecords.isEmpty();
    }

    @Override
    protected void initializeChart() {
        // Both charts show at most 60 sticks; the volume chart gets a 30dp bottom title area that
        // the price chart does not have.
        mKLineChart.setMaxDisplayNumber(60);// 最大显示数据60条
        mKLineChart.setLatitudeNum(5);    // 设置 5 个纬度
        mKLineChart.setLongitudeNum(3);   // 设置 3 个经度
        mKLineChart.setAxisXTopTitleQuadrantHeight(ResourceUtils.dpToPx(10));
        mKLineChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
        mKLineChart.setLongitudeFontSize(ResourceUtils.dpToPx(10));

        mKLineChart.setPositiveStickFillColor(ResourceUtils.getColor(R.color.text_color_fc4653));
        mKLineChart.setNegativeStickFillColor(ResourceUtils.getColor(R.color.text_color_1bc07d));
        mKLineChart.setStickSpacing(ResourceUtils.dpToPx(1));

        mKLineVolumeChart.setMaxDisplayNumber(60);// 最大显示数据60条
        mKLineVolumeChart.setLatitudeNum(1);    // 设置 1 个纬度
        mKLineVolumeChart.setLongitudeNum(3);   // 设置 3 个经度
        mKLineVolumeChart.setAxisXTopTitleQuadrantHeight(ResourceUtils.dpToPx(10));
        mKLineVolumeChart.setAxisXBottomTitleQuadrantHeight(ResourceUtils.dpToPx(30));
        mKLineVolumeChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
        mKLineVolumeChart.setLongitudeFontSize(ResourceUtils.dpToPx(10));

        mKLineVolumeChart.setPositiveStickFillColor(ResourceUtils.getColor(R.color.text_color_fc4653));
        mKLineVolumeChart.setNegativeStickFillColor(ResourceUtils.getColor(R.color.text_color_1bc07d));
        mKLineVolumeChart.setStickSpacing(ResourceUtils.dpToPx(1));
    }
}
