/*
 * Feeds a candlestick chart and a volume chart, both held by CKLineChart, from AuagK record lists,
 * and keeps moving-average lines in step with them. assignKData rebuilds every stick and line from
 * scratch. assignKDataSingle then patches only the newest candle, the newest volume bar and the
 * last point of each average, measuring the change from mLastPrice and mLastVolume. Single updates
 * do nothing until a full load has filled mKChartRecords, and clear() empties everything so the
 * next data must again be a full load. initializeChart sets the grid counts, sizes and stick
 * colours of both charts.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.auag.AuagK;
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

public class CAuagKLineChart extends CKLineChart {
	
	/**
	 * Candles and volume bars are kept in the same order. Both loops in assignKData use the same
	 * zero filter, so the two lists have equal length and index i in each refers to the same
	 * record.
	 */
	private List<IStickEntity> mKChartRecords;
	private List<IStickEntity> mKChartVolumes;
	private List<LineEntity<DateValueEntity>> mMALineDatas;
	private List<LineEntity<DateValueEntity>> mVolumesLineDatas;

	/**
	 * Close and volume of the last raw record from the latest load or single update; they are the
	 * baseline for the next single update's deltas.
	 */
	private double mLastPrice;
	private long mLastVolume;
	
	public CAuagKLineChart(Context context) {
		super(context);		
		mKChartRecords = new ArrayList<IStickEntity>();
		mKChartVolumes = new ArrayList<IStickEntity>();
		mMALineDatas = new ArrayList<LineEntity<DateValueEntity>>();
		mVolumesLineDatas = new ArrayList<LineEntity<DateValueEntity>>();
		mLastPrice = 0;
		mLastVolume = 0;
	}
	
	public CAuagKLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mKChartRecords = new ArrayList<IStickEntity>();
		mKChartVolumes = new ArrayList<IStickEntity>();
		mMALineDatas = new ArrayList<LineEntity<DateValueEntity>>();
		mVolumesLineDatas = new ArrayList<LineEntity<DateValueEntity>>();
		mLastPrice = 0;
		mLastVolume = 0;
	}	
	
	/**
	 * Rebuilds both charts from a full record list. mKChartRecords, mKChartVolumes, mMALineDatas
	 * and mVolumesLineDatas are all cleared first, so assignKDataSingle updates the lines of the
	 * latest load.
	 */
	public void assignKData(AuagK kData) {
		int i, index, size;
		double MA;
		List<DateValueEntity> MA5 = new ArrayList<DateValueEntity>();
		List<DateValueEntity> MA10 = new ArrayList<DateValueEntity>();
		List<DateValueEntity> MA20 = new ArrayList<DateValueEntity>();
		List<DateValueEntity> MA60 = new ArrayList<DateValueEntity>();
		// Ring buffer holding the last five kept closes.
		double[] MATmp = new double[5];

		
		mKChartRecords.clear();
		size = kData.records.size();
		for (i = 0; i < size; i++) {
			AuagK.KStruct item = kData.records.get(i);

			if (item.Open == 0 || item.High == 0 || item.Low == 0 || item.New == 0 || item.Volume == 0) {
				continue;
			}

			double open = item.Open;
			double close = item.New;
			double high = item.High;
			double low = item.Low;
			int date = Integer.parseInt(String.valueOf((int)item.date));
			mKChartRecords.add(new OHLCEntity(open, high, low, close, date));
	
			// The first five kept records only fill the ring buffer; from the sixth each close
			// replaces the slot of its kept position % 5 and the five-value mean is added. Example:
			// closes 1..6 give a first MA5 of (2+3+4+5+6)/5 = 4. Skipped records take no slot.
			index = mKChartRecords.size() - 1;
			if (index <= 4) {				
				MATmp[index] = close;
			} else {
				index = index % 5;
				MATmp[index] = close;
				MA = 0.0;
				for (double itemMA : MATmp) {
					MA += itemMA;
				}
				MA5.add(new DateValueEntity(MA / 5, Integer.parseInt(DateFormats.formatCompactDate(item.date))));
			}
		}
		// The baseline comes from the final raw record, whether or not the filter kept it.
		if (size > 0) {
			mLastPrice = kData.records.get(size - 1).New;
			mLastVolume = kData.records.get(size - 1).Volume;
		}

		// MA10 averages two MA5 points five apart. Those two points cover back-to-back five-record
		// windows, so their mean is a ten-record mean. Example: MA5 values 4 and 9 give MA10 =
		// 6.5. With six or fewer MA5 points, MA10 stays empty.
		size = MA5.size();
		for (i = 5; i < size; i++) {
			MA = (MA5.get(i - 5).getValue() + MA5.get(i).getValue()) / 2;
			MA10.add(new DateValueEntity(MA, MA5.get(i).getDate()));
		}
		
		// MA10 points ten apart cover disjoint windows, so their mean is a twenty-record mean;
		// MA20 stays empty until MA10 has more than ten points.
		size = MA10.size();
		for (i = 10; i < size; i++) {
			MA = (MA10.get(i - 10).getValue() + MA10.get(i).getValue()) / 2;
			MA20.add(new DateValueEntity(MA, MA10.get(i).getDate()));
		}
		
		// Three MA20 points twenty apart cover disjoint twenty-record windows, which gives a
		// sixty-record mean; at least 41 MA20 points are needed for any MA60 point.
		size = MA20.size();
		for (i = 40; i < size; i++) {
			MA = (MA20.get(i - 40).getValue() + MA20.get(i - 20).getValue() + MA20.get(i).getValue()) / 3;
			MA60.add(new DateValueEntity(MA, MA20.get(i).getDate()));
		}

		// The list is cleared so a reload replaces the lines, and the lines are added in the fixed
		// order that assignKDataSingle relies on.
		mMALineDatas.clear();
		mMALineDatas.add(new LineEntity<DateValueEntity>(MA5, "MA5", ResourceUtils.getColor(R.color.line_ma5_color)));
		mMALineDatas.add(new LineEntity<DateValueEntity>(MA10, "MA10", ResourceUtils.getColor(R.color.line_ma10_color)));
		mMALineDatas
				.add(new LineEntity<DateValueEntity>(MA20, "MA20", ResourceUtils.getColor(R.color.line_ma20_color)));
		mMALineDatas
				.add(new LineEntity<DateValueEntity>(MA60, "MA60", ResourceUtils.getColor(R.color.line_ma60_color)));
		mKLineChart.setLinesData(mMALineDatas);
		mKLineChart.setStickData(new ListChartData<IStickEntity>(mKChartRecords));
		mKLineChart.postInvalidate();

		// Volume MA5 uses the same five-slot ring buffer scheme as prices, with long values.
		long[] MATmpVolume = new long[5];
		List<DateValueEntity> MA5Volume = new ArrayList<DateValueEntity>();
		List<DateValueEntity> MA10Volume = new ArrayList<DateValueEntity>();
		mKChartVolumes.clear();

		size = kData.records.size();
		for (i = 0; i < size; i++) {
			AuagK.KStruct item = kData.records.get(i);
			// As in the price loop, a volume bar is kept only when every price field and the
			// volume are non-zero.
			if (item.Open != 0 && item.High != 0 && item.Low != 0 && item.New != 0 && item.Volume != 0) {
				long volume = item.Volume;
				double open = item.Open;
				double close = item.New;
				int date = Integer.parseInt(String.valueOf(item.date));
				mKChartVolumes.add(new VolumeEntity(volume, open, close, date));
				index = mKChartVolumes.size() - 1;
				if (index <= 4) {					
					MATmpVolume[index] = volume;
				} else {
					index = index % 5;
					MATmpVolume[index] = volume;
					MA = 0.0;
					for (long v : MATmpVolume) {
						MA += v;
					}
					MA5Volume.add(new DateValueEntity(MA / 5, Integer.parseInt(DateFormats.formatCompactDate(item.date))));
				}
			}

		}

		// Volume MA10 averages MA5 volume points five apart, as for prices; volume gets only the
		// MA5 and MA10 lines.
		size = MA5Volume.size();
		for (i = 5; i < size; i++) {
			MA = (MA5Volume.get(i - 5).getValue() + MA5Volume.get(i).getValue()) / 2;
			MA10Volume.add(new DateValueEntity(MA, MA5Volume.get(i).getDate()));
		}
		mVolumesLineDatas.clear();
		mVolumesLineDatas
				.add(new LineEntity<DateValueEntity>(MA5Volume, "MA5", ResourceUtils.getColor(R.color.line_ma10_color)));
		mVolumesLineDatas
				.add(new LineEntity<DateValueEntity>(MA10Volume, "MA10", ResourceUtils.getColor(R.color.line_ma20_color)));
		mKLineVolumeChart.setLinesData(mVolumesLineDatas);
		mKLineVolumeChart.setStickData(new ListChartData<IStickEntity>(mKChartVolumes));
		mKLineVolumeChart.postInvalidate();
	}
	
	public void assignKDataSingle(AuagK kData) {
		// Requires a prior full load. Only the last record of kData is used, and it is treated as
		// a new state of the newest candle, not as a new candle.
		if (mKChartRecords.isEmpty() || (kData == null) || (kData.records.isEmpty())) {
			return;
		}		
		AuagK.KStruct newKStruct = kData.records.get(kData.records.size() - 1);
		// Unlike the full load, a zero volume does not reject the record here.
		if ((newKStruct.Open == 0) || (newKStruct.New == 0) || (newKStruct.High == 0) || (newKStruct.Low == 0)) {
			return;
		}
		
		int index;
		double delta;
		List<DateValueEntity> linePoints;
		
		// The candle's open stays as loaded; only close, high and low follow the update.
		OHLCEntity oldOHLC = (OHLCEntity) mKChartRecords.get(mKChartRecords.size() - 1);
		oldOHLC.setClose(newKStruct.New);
		oldOHLC.setHigh(newKStruct.High);
		oldOHLC.setLow(newKStruct.Low);
				
		// Each average's last point shifts by the price change divided by its window length,
		// because only the newest close in the window changed. Example: last price 100 and new
		// price 102 move MA5 by 0.4, MA10 by 0.2, MA20 by 0.1 and MA60 by about 0.033.
		index = 0;
		linePoints = mMALineDatas.get(index).getLineData();
		if (!linePoints.isEmpty()) {
			DateValueEntity latestPoint = linePoints.get(linePoints.size() - 1);
			delta = newKStruct.New - mLastPrice;
			latestPoint.setValue(latestPoint.getValue() + delta / 5);
		}		
		index = 1;
		linePoints = mMALineDatas.get(index).getLineData();
		if (!linePoints.isEmpty()) {
			DateValueEntity latestPoint = linePoints.get(linePoints.size() - 1);
			delta = newKStruct.New - mLastPrice;
			latestPoint.setValue(latestPoint.getValue() + delta / 10);
		}
		index = 2;
		linePoints = mMALineDatas.get(index).getLineData();
		if (!linePoints.isEmpty()) {
			DateValueEntity latestPoint = linePoints.get(linePoints.size() - 1);
			delta = newKStruct.New - mLastPrice;
			latestPoint.setValue(latestPoint.getValue() + delta / 20);
		}
		index = 3;
		linePoints = mMALineDatas.get(index).getLineData();
		if (!linePoints.isEmpty()) {
			DateValueEntity latestPoint = linePoints.get(linePoints.size() - 1);
			delta = newKStruct.New - mLastPrice;
			latestPoint.setValue(latestPoint.getValue() + delta / 60);
		}

		VolumeEntity oldVolume = (VolumeEntity) mKChartVolumes.get(mKChartVolumes.size() - 1);
		oldVolume.setClose(newKStruct.New);
		oldVolume.setVolume(newKStruct.Volume);		
		
		index = 0;
		linePoints = mVolumesLineDatas.get(index).getLineData();
		if (!linePoints.isEmpty()) {
			DateValueEntity latestPoint =  linePoints.get(linePoints.size() - 1);
			// The change is a long, so the division by 5 or 10 drops the remainder before the
			// result is added to the double: a rise of 12 moves the MA5 point by 2.
			long value = newKStruct.Volume - mLastVolume;
			latestPoint.setValue(latestPoint.getValue() + value / 5);
		}
		index = 1;
		linePoints = mVolumesLineDatas.get(index).getLineData();
		if (!linePoints.isEmpty()) {
			DateValueEntity latestPoint =  linePoints.get(linePoints.size() - 1);
			long value = newKStruct.Volume - mLastVolume;
			latestPoint.setValue(latestPoint.getValue() + value / 10);
		}		
				
		// As in the full load, the stick lists are wrapped again in new ListChartData and both
		// charts are asked to redraw.
		mKLineChart.setLinesData(mMALineDatas);
		mKLineChart.setStickData(new ListChartData<IStickEntity>(mKChartRecords));
		mKLineChart.postInvalidate();
		mKLineVolumeChart.setLinesData(mVolumesLineDatas);
		mKLineVolumeChart.setStickData(new ListChartData<IStickEntity>(mKChartVolumes));
		mKLineVolumeChart.postInvalidate();
		
		// Updated last so the next single update measures its change from this one.
		mLastPrice = newKStruct.New;
		mLastVolume = newKStruct.Volume;
	}	
	
	/**
	 * 清除所有数据及状态
	 */
	public void clear() {		
		// After this, assignKDataSingle returns early until assignKData runs again.
		mKChartRecords.clear();
		mKChartVolumes.clear();
		mMALineDatas.clear();
		mVolumesLineDatas.clear();
		
		mLastPrice = 0;
		mLastVolume = 0;
		
		// Both charts get null lines and sticks; unlike the load methods, no postInvalidate is
		// posted here.
		mKLineChart.setLinesData(null);
		mKLineChart.setStickData(null);
		mKLineVolumeChart.setLinesData(null);
		mKLineVolumeChart.setStickData(null);
	}	
	@Override
	protected void initializeChart() {
		// Both charts get a maximum display number of 60 and 3 longitude lines. The price chart
		// gets 5 latitude lines and the volume chart gets 1.
		mKLineChart.setMaxDisplayNumber(60);
		mKLineChart.setLatitudeNum(5);
		mKLineChart.setLongitudeNum(3);

		mKLineChart.setAxisXTopTitleQuadrantHeight(ResourceUtils.dpToPx(10));

		mKLineChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
		mKLineChart.setLongitudeFontSize(ResourceUtils.dpToPx(10));

		mKLineChart.setPositiveStickFillColor(ResourceUtils.getColor(R.color.text_color_fc4653));
		mKLineChart.setNegativeStickFillColor(ResourceUtils.getColor(R.color.text_color_1bc07d));
		mKLineChart.setStickSpacing(ResourceUtils.dpToPx(1));

		mKLineVolumeChart.setMaxDisplayNumber(60);
		mKLineVolumeChart.setLatitudeNum(1);
		mKLineVolumeChart.setLongitudeNum(3);

		mKLineVolumeChart.setAxisXTopTitleQuadrantHeight(ResourceUtils.dpToPx(10));
		// Only the volume chart reserves a 30dp bottom title area.
		mKLineVolumeChart.setAxisXBottomTitleQuadrantHeight(ResourceUtils.dpToPx(30));

		mKLineVolumeChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
		mKLineVolumeChart.setLongitudeFontSize(ResourceUtils.dpToPx(10));

		mKLineVolumeChart.setPositiveStickFillColor(ResourceUtils.getColor(R.color.text_color_fc4653));
		mKLineVolumeChart.setNegativeStickFillColor(ResourceUtils.getColor(R.color.text_color_1bc07d));
		mKLineVolumeChart.setStickSpacing(ResourceUtils.dpToPx(1));		
	}	
	
	/**
	 * Stays true after a full load in which the filter dropped every record.
	 */
	public boolean isEmpty() {
		return mKChartRecords.isEmpty();
	}
}
