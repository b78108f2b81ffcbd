/*
 * Turns a StockK series into candlestick and volume charts with moving-average overlays, then
 * patches the newest candle in place as live ticks arrive. assignKData does the full rebuild. It
 * keeps only records with nonzero open, high, low, close and volume, fills the stick lists, and
 * derives MA5/10/20/60 of closes and MA5/10 of volumes. It then pushes everything to the two
 * charts inherited from CKLineChart. assignKDataSingle must follow it, since it reuses the lists
 * and line order built there and moves each average's last point by the change since mLastPrice or
 * mLastVolume.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.stock.StockK;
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

public class CStockKLineChart extends CKLineChart {

	/**
	 * Holds OHLCEntity instances only; assignKDataSingle casts its last element back to
	 * OHLCEntity, and isEmpty reads its size.
	 */
	private List<IStickEntity> mKChartRecords = new ArrayList<IStickEntity>();
	/**
	 * Holds VolumeEntity instances built from the same filtered records in the same order, so it
	 * lines up one to one with mKChartRecords.
	 */
	private List<IStickEntity> mKChartVolumes = new ArrayList<IStickEntity>();

	/**
	 * Kept in the order MA5, MA10, MA20, MA60; assignKDataSingle reaches the lines by index 0 to
	 * 3.
	 */
	private List<LineEntity<DateValueEntity>> mMALineDatas = new ArrayList<LineEntity<DateValueEntity>>();
	/**
	 * Kept in the order volume MA5, volume MA10, read by index 0 and 1 in assignKDataSingle.
	 */
	private List<LineEntity<DateValueEntity>> mVolumesLineDatas = new ArrayList<LineEntity<DateValueEntity>>();

	/**
	 * Close and volume of the last tick applied; each incremental update moves the averages by the
	 * difference from these values.
	 */
	private float mLastPrice = 0.0f;
	private long mLastVolume = 0;

	public CStockKLineChart(Context context) {
		super(context);
	}

	public CStockKLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds every series from scratch, so it must run before assignKDataSingle. With N kept
	 * records the lines get N-5, N-10, N-20 and N-60 points, or none when N is too small; for N =
	 * 100 that is 95, 90, 80 and 40.
	 */
	public void assignKData(StockK k_data) {
		List<DateValueEntity> ma5DateValue = new ArrayList<DateValueEntity>();
		List<DateValueEntity> ma10DateValue = new ArrayList<DateValueEntity>();
		List<DateValueEntity> ma20DateValue = new ArrayList<DateValueEntity>();
		List<DateValueEntity> ma60DateValue = new ArrayList<DateValueEntity>();

		// Ring buffer of the last five kept closes; it is only summed once all five slots are
		// filled.
		float[] ma5 = new float[5];

		mKChartRecords.clear();
		double temp = 0.0;
		int index = 0;
		int dataSize = k_data.records.size();
		for (int i = 0; i < dataSize; i++) {
			StockK.KStruct kStruct = k_data.records.get(i);

			// skip records with any missing price or volume
			if (kStruct.New == 0.0f || kStruct.Volume == 0
					|| kStruct.Open == 0.0f || kStruct.High == 0.0f
					|| kStruct.Low == 0.0f) {
				continue;
			}

			// The stick's date comes from the raw date's string form and throws
			// NumberFormatException if that is not an int, while the MA points below use
			// DateFormats.formatCompactDate instead.
			OHLCEntity kChartRecord = new OHLCEntity(kStruct.Open,
					kStruct.High, kStruct.Low, kStruct.New,
					Integer.parseInt(String.valueOf(kStruct.date)));

			mKChartRecords.add(kChartRecord);

			// The first five kept records only fill the buffer, so the first MA5 point comes with
			// the sixth kept record, averaging kept records two through six.
			if (mKChartRecords.size() <= 5) {
				ma5[mKChartRecords.size() - 1] = kStruct.New;
				continue;
			}

			// The kept position modulo 5 overwrites the oldest slot, so the buffer always holds the
			// five most recent closes.
			index = (mKChartRecords.size() - 1) % 5;
			ma5[index] = kStruct.New;
			temp = 0.0;
			for (float price : ma5) {
				temp += price;
			}

			ma5DateValue.add(new DateValueEntity(temp / 5, Integer
					.parseInt(DateFormats.formatCompactDate(kStruct.date))));
		}

		// These come from the last raw record even if the filter above skipped it.
		if (dataSize > 0) {
			mLastPrice = k_data.records.get(dataSize-1).New;
			mLastVolume = k_data.records.get(dataSize-1).Volume;
		}
		
		// 计算10日均线
		for (int i = 5; i < ma5DateValue.size(); i++) {
			temp = ma5DateValue.get(i - 5).getValue()
					+ ma5DateValue.get(i).getValue();
			ma10DateValue.add(new DateValueEntity(temp / 2, (ma5DateValue.get(i)
					.getDate())));
		}

		// 计算20日均线
		for (int i = 10; i < ma10DateValue.size(); i++) {
			temp = ma10DateValue.get(i - 10).getValue()
					+ ma10DateValue.get(i).getValue();
			ma20DateValue.add(new DateValueEntity(temp / 2, (ma10DateValue.get(i)
					.getDate())));
		}

		// 计算60日均线
		for (int i = 40; i < ma20DateValue.size(); i++) {
			temp = ma20DateValue.get(i - 40).getValue()
					+ ma20DateValue.get(i - 20).getValue()
					+ ma20DateValue.get(i).getValue();
			ma60DateValue.add(new DateValueEntity(temp / 3, (ma20DateValue.get(i)
					.getDate())));
		}

		List<DateValueEntity> volume5DateValue = new ArrayList<DateValueEntity>();
		List<DateValueEntity> volume10DateValue = new ArrayList<DateValueEntity>();
		long volume5[] = new long[5];

		mKChartVolumes.clear();
		// Second pass applies the same filter as the first, which keeps volume sticks aligned with
		// the candles.
		for (int i = 0; i < dataSize; i++) {
			StockK.KStruct kStruct = k_data.records.get(i);
			if (kStruct.New == 0.0f || kStruct.Volume == 0
					|| kStruct.Open == 0.0f || kStruct.High == 0.0f
					|| kStruct.Low == 0.0f) {
				continue;
			}

			VolumeEntity kChartVolume = new VolumeEntity(kStruct.Volume,
					kStruct.Open, kStruct.New,
					Integer.parseInt(String.valueOf(kStruct.date)));

			mKChartVolumes.add(kChartVolume);

			if (mKChartVolumes.size() <= 5) {
				volume5[mKChartVolumes.size() - 1] = kStruct.Volume;
				continue;
			}

			// Same ring-buffer scheme as the closes, summed into the double temp.
			index = (mKChartVolumes.size() - 1) % 5;
			volume5[index] = kStruct.Volume;
			temp = 0.0;
			for (long volume : volume5) {
				temp += volume;
			}

			volume5DateValue.add(new DateValueEntity(temp / 5, Integer
					.parseInt(DateFormats.formatCompactDate(kStruct.date))));
		}

		// 计算10日均线
		for (int i = 5; i < volume5DateValue.size(); i++) {
			temp = volume5DateValue.get(i - 5).getValue()
					+ volume5DateValue.get(i).getValue();
			volume10DateValue.add(new DateValueEntity(temp / 2, (volume5DateValue
					.get(i).getDate())));
		}

		mMALineDatas.clear();
		mMALineDatas.add(new LineEntity<DateValueEntity>(ma5DateValue, "MA5",
				ResourceUtils.getColor(R.color.line_ma5_color)));
		mMALineDatas.add(new LineEntity<DateValueEntity>(ma10DateValue,
				"MA10", ResourceUtils.getColor(R.color.line_ma10_color)));
		mMALineDatas.add(new LineEntity<DateValueEntity>(ma20DateValue,
				"MA20", ResourceUtils.getColor(R.color.line_ma20_color)));
		mMALineDatas.add(new LineEntity<DateValueEntity>(ma60DateValue,
				"MA60", ResourceUtils.getColor(R.color.line_ma60_color)));
		// Both charts get fresh ListChartData wrappers; postInvalidate schedules a redraw and may
		// be called off the UI thread.
		mKLineChart.setLinesData(mMALineDatas);
		ListChartData<IStickEntity> stickData = new ListChartData<IStickEntity>(
				mKChartRecords);
		mKLineChart.setStickData(stickData);
		mKLineChart.postInvalidate();

		mVolumesLineDatas.clear();
		mVolumesLineDatas.add(new LineEntity<DateValueEntity>(
				volume5DateValue, "MA5", ResourceUtils
						.getColor(R.color.line_ma10_color)));
		mVolumesLineDatas.add(new LineEntity<DateValueEntity>(
				volume10DateValue, "MA10", ResourceUtils
						.getColor(R.color.line_ma20_color)));
		mKLineVolumeChart.setLinesData(mVolumesLineDatas);
		stickData = new ListChartData<IStickEntity>(mKChartVolumes);
		mKLineVolumeChart.setStickData(stickData);
		mKLineVolumeChart.postInvalidate();
	}

	/**
	 * Applies the newest record of k_data to the last candle and volume stick in place instead of
	 * appending. It does nothing until assignKData has kept at least one record, which also means
	 * the four MA lines and two volume lines exist.
	 */
	public void assignKDataSingle(StockK k_data) {
		if (mKChartRecords.isEmpty() || k_data == null
				|| k_data.records.isEmpty()) {
			return;
		}

		StockK.KStruct kStruct = k_data.records.get(k_data.records.size()-1);

		// Volume is not part of this check, so a tick with zero volume still updates the sticks.
		if (kStruct.Open == 0.0f || kStruct.New == 0.0f
				|| kStruct.High == 0.0f || kStruct.Low == 0.0f) {
			return;
		}

		// Open keeps its value from assignKData; only close, high and low move.
		OHLCEntity record = (OHLCEntity) mKChartRecords.get(mKChartRecords.size()-1);
		record.setClose(kStruct.New);
		record.setHigh(kStruct.High);
		record.setLow(kStruct.Low);

		// Only the newest close inside each window changed, so each average's last point shifts by
		// the change divided by the window length; MA5 at 10.00 with mLastPrice 10.50 and a new
		// close of 11.00 becomes 10.10.
		List<DateValueEntity> ma5 = mMALineDatas.get(0).getLineData();
		if (!ma5.isEmpty())
		{	
			DateValueEntity valueEntity = ma5.get(ma5.size()-1);
			valueEntity.setValue(valueEntity.getValue() + (kStruct.New - mLastPrice)/5);
		}
		
		List<DateValueEntity> ma10 = mMALineDatas.get(1).getLineData();
		if (!ma10.isEmpty())
		{	
			DateValueEntity valueEntity = ma10.get(ma10.size()-1);
			valueEntity.setValue(valueEntity.getValue() + (kStruct.New - mLastPrice)/10);
		}
		
		List<DateValueEntity> ma20 = mMALineDatas.get(2).getLineData();
		if (!ma20.isEmpty())
		{	
			DateValueEntity valueEntity = ma20.get(ma20.size()-1);
			valueEntity.setValue(valueEntity.getValue() + (kStruct.New - mLastPrice)/20);
		}
		
		List<DateValueEntity> ma60 = mMALineDatas.get(3).getLineData();
		if (!ma60.isEmpty())
		{	
			DateValueEntity valueEntity = ma60.get(ma60.size()-1);
			valueEntity.setValue(valueEntity.getValue() + (kStruct.New - mLastPrice)/60);
		}
		
		// Close and volume are refreshed, and the volume averages below follow the same
		// difference-over-window rule.
		VolumeEntity volume = (VolumeEntity) mKChartVolumes.get(mKChartVolumes.size()-1);
		volume.setClose(kStruct.New);
		volume.setVolume(kStruct.Volume);
		
		List<DateValueEntity> volume5 = mVolumesLineDatas.get(0).getLineData();
		if (!volume5.isEmpty())
		{	
			DateValueEntity valueEntity = volume5.get(volume5.size()-1);
			valueEntity.setValue(valueEntity.getValue() + (kStruct.Volume - mLastVolume)/5);
		}
		
		List<DateValueEntity> volume10 = mVolumesLineDatas.get(1).getLineData();
		if (!volume10.isEmpty())
		{	
			DateValueEntity valueEntity = volume10.get(volume10.size()-1);
			valueEntity.setValue(valueEntity.getValue() + (kStruct.Volume - mLastVolume)/10);
		}

		mKLineChart.setLinesData(mMALineDatas);
		ListChartData<IStickEntity> stickData = new ListChartData<IStickEntity>(
				mKChartRecords);
		mKLineChart.setStickData(stickData);
		mKLineChart.postInvalidate();		
		
		mKLineVolumeChart.setLinesData(mVolumesLineDatas);
		stickData = new ListChartData<IStickEntity>(mKChartVolumes);
		mKLineVolumeChart.setStickData(stickData);
		mKLineVolumeChart.postInvalidate();

		// Stored last so the next tick's delta is measured from this one; storing these before the
		// updates would make every delta zero.
		mLastPrice = kStruct.New;
		mLastVolume = kStruct.Volume;
	}

	/**
	 * Resets all state; afterwards isEmpty returns true and assignKDataSingle returns early until
	 * assignKData runs again.
	 */
	public void clear() {
		mKChartRecords.clear();
		mKChartVolumes.clear();

		mMALineDatas.clear();
		mVolumesLineDatas.clear();

		mLastPrice = 0.0f;
		mLastVolume = 0;
		
		mKLineChart.setLinesData(null);
		mKLineChart.setStickData(null);
		mKLineVolumeChart.setLinesData(null);
		mKLineVolumeChart.setStickData(null);
	}

	/**
	 * Both charts show at most 60 sticks with 1 dp spacing and share the positive and negative
	 * fill colours; the price chart gets five latitude lines, the volume chart one plus a 30 dp
	 * bottom title area.
	 */
	@Override
	protected void initializeChart() {
		mKLineChart.setMaxDisplayNumber(60);
		mKLineChart.setLatitudeNum(5);
		mKLineChart.setLongitudeNum(3);
		mKLineChart.setAxisXTopTitleQuadrantHeight(ResourceUtils.dpToPx(10.0f));
		mKLineChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
		mKLineChart.setLongitudeFontSize(ResourceUtils.dpToPx(10.0f));

		mKLineChart.setPositiveStickFillColor(ResourceUtils.getColor(R.color.text_color_fc4653));
		mKLineChart.setNegativeStickFillColor(ResourceUtils.getColor(R.color.text_color_1bc07d));

		mKLineChart.setStickSpacing(ResourceUtils.dpToPx(1.0f));

		mKLineVolumeChart.setMaxDisplayNumber(60);
		mKLineVolumeChart.setLatitudeNum(1);
		mKLineVolumeChart.setLongitudeNum(3);
		mKLineVolumeChart.setAxisXTopTitleQuadrantHeight(ResourceUtils.dpToPx(10.0f));
		mKLineVolumeChart.setAxisXBottomTitleQuadrantHeight(ResourceUtils.dpToPx(30.0f));
		mKLineVolumeChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
		mKLineVolumeChart.setLongitudeFontSize(ResourceUtils.dpToPx(10.0f));

		mKLineVolumeChart.setPositiveStickFillColor(ResourceUtils.getColor(R.color.text_color_fc4653));
		mKLineVolumeChart.setNegativeStickFillColor(ResourceUtils.getColor(R.color.text_color_1bc07d));

		mKLineVolumeChart.setStickSpacing(ResourceUtils.dpToPx(1.0f));
	}

	/**
	 * True before any record survives the filter in assignKData and after clear.
	 */
	public boolean isEmpty() {
		return mKChartRecords.isEmpty();
	}
}
