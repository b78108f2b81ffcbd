/*
 * Drives the inherited price and volume charts for a trading session split into time buckets. Each
 * bucket sets its own axis labels, slot count and a start index into the minute records.
 * assignMinuteData first applies the bucket layout through calculateMinuteData, then plots records
 * from mStart to the last one on the price chart and, unless the union flag is set, as volume
 * sticks. assignMinuteDataNew refreshes only the price line and relies on the mStart and slot
 * count left by the previous assignMinuteData call. clear resets both fields so the next full
 * assignment rebuilds the axes.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.auag.AuagMinute;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.product.ui.chart.ListChartData;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.ResourceUtils;

public class CAuagMinuteChart extends CMinuteChart {

	public CAuagMinuteChart(Context context) {
		super(context);
	}
	
	public CAuagMinuteChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Bucket whose axis layout is currently applied; -1 means none, so the next
	 * calculateMinuteData call always applies one.
	 */
	private int mTimeBucket = -1;
	
	/**
	 * Index of the first minute record shown for the current bucket; records before it are skipped
	 * when plotting.
	 */
	private int mStart = 0;
	
	private void calculateMinuteData(int timeBucket){
		
		// Axes are rebuilt only when the bucket changes, so repeated updates for one bucket keep
		// the same layout. A bucket outside 0 to 3 keeps the default titles, passes a null segment
		// array and a slot count of 0, and leaves mStart as it was.
		if(mTimeBucket != timeBucket){
			
			int maxNum = 0;
			int[] numArray = null;
			String startTime = "21:00";
			String midTime = "23:45";
			String endTime = "02:30";
			
			switch (timeBucket) {
			case 0:
				startTime = "21:00";
				midTime = "23:45";
				endTime = "02:30";
				mStart = 0;
				numArray = new int[] { 165, 165 };
				// For buckets 0 to 2 the slot count is the two segment lengths plus one point for
				// the closing label, e.g. 165 + 165 + 1 = 331.
				maxNum = 331;
				break;
				
			case 1:
				startTime = "09:00";
				midTime = "09:35";
				endTime = "10:15";
				mStart = 0;
				numArray = new int[] { 35, 40 };
				maxNum = 76;
				break;

			case 2:
				startTime = "10:30";
				midTime = "11:00";
				endTime = "11:30";
				// Bucket 2 starts plotting at record 75 and bucket 3 at record 135, so the records
				// list holds earlier points that these buckets skip.
				mStart = 75;
				numArray = new int[] { 30, 30 };
				maxNum = 61;
				break;

			case 3:
				startTime = "13:30";
				midTime = "14:45";
				endTime = "15:00";
				mStart = 135;
				numArray = new int[] { 30, 30 };
				maxNum = 91;
				break;
			}
			
			List<String> bottomTitle = new ArrayList<String>();
			bottomTitle.add(startTime);
			bottomTitle.add(midTime);
			bottomTitle.add(endTime);
			
			mMinuteChart.setMaxDisplayNumber(maxNum);
			mMinuteChart.setLongitudeBottomTitles(bottomTitle, numArray);
			
			mMinuteVolumeChart.setMaxDisplayNumber(maxNum);
			mMinuteVolumeChart.setLongitudeBottomTitles(bottomTitle, numArray);
			
			// Stored only after both charts are configured.
			mTimeBucket = timeBucket;
		}
	}
	
	@Override
	public void clear() {
		super.clear();
		mStart = 0;
		mTimeBucket = -1;
	}
	
	/**
	 * Each record is read as price at index 0 and volume at index 1. With no records, high and low
	 * fall back to yesterday's close and both charts get empty data.
	 */
	public void assignMinuteData(AuagMinute minute , int dateType, boolean union_partition_minute){
		if(null != minute){
		
			calculateMinuteData(dateType);
			
			MinuteEntity minuteEntity = new MinuteEntity();
			ListChartData<Float> waveData = new ListChartData<Float>();
			
			float yClose = minute.Yclose;
			float max = yClose;
			float min = yClose;
			if(minute.records.size() != 0){
				max = minute.records.get(0)[0];// 得到最大值
				min = minute.records.get(0)[0];
			}
			
			for(float[] a : minute.records){
				if(a[0] < min){
					min = a[0];
				}else if(a[0] > max){
					max = a[0];
				}
				waveData.add(a[0]);// 波浪型数据
			}
			
			int end = waveData.size() - 1; // 波浪型数据End
			
			// With two or more records, the extremes from the full scan are dropped and reseeded
			// from the value at mStart, clamped to the last index, so high and low cover only the
			// plotted slice. Example: mStart 75 with 50 records gives end 49, a seed from record
			// 49, and a slice loop that runs zero times.
			if(end > 0){
				min = max = waveData.get(mStart > end ? end : mStart);
			}
			
			ListChartData<Float> minuteWaveData = new ListChartData<Float>();

			AppLog.debug("cwx", "cwx start = " + mStart + " end = " + end);
			// When the union flag is set, the price line and the volume sticks are both left
			// empty, while open, current and close prices are still set.
			if(union_partition_minute){
				minuteWaveData.clear();
			}else{
				for(int i=mStart; i<=end; i++){
					minuteWaveData.add(waveData.get(i));// 波浪型数据
					if(waveData.get(i) > max){
						max = waveData.get(i);
					}
					if(waveData.get(i) < min){
						min = waveData.get(i);
					}
				}
			}
			
			AppLog.debug("cwx", "cwx assignMinuteData max = " + max + " min = " + min);
			
			minuteEntity.setWaveData(minuteWaveData);// 波浪型数据
			minuteEntity.setOpen(minute.Open);// 开盘价
			minuteEntity.setCurr(minute.New);// 当前价
			minuteEntity.setYClose(yClose);// 昨收
			minuteEntity.setHigh(max);// 当日最高
			minuteEntity.setLow(min);// 当日最低
			
			ListChartData<MinuteEntity> chartData = new ListChartData<MinuteEntity>();
			chartData.add(minuteEntity);
			mMinuteChart.setMinuteData(chartData);
			
			ListChartData<MinuteEntity> stick = new ListChartData<MinuteEntity>();
			if(!union_partition_minute){
				for (int i= mStart; i<=end; i++) {
					MinuteEntity m = new MinuteEntity();
					float[] array = minute.records.get(i);
					// The very first record gets zero volume. This only happens when mStart is 0,
					// since otherwise index 0 is never reached. Later volumes are truncated from
					// float to long.
					if(i == 0){
						m.setVolume(0L);// 成交量
					}else{
						m.setVolume((long) array[1]);// 成交量
					}
					m.setYClose(yClose);// 昨收
					m.setCurr(array[0]);// 当前价
					stick.add(m);
				}
			}
			mMinuteVolumeChart.setStickData(stick);
			mMinuteVolumeChart.postInvalidate();
		}
	}
	
	
	// 跟新图表
	public void assignMinuteDataNew(AuagMinute minute, GetHQInfo hq){
		// Needs at least two records, and the record count from mStart onward must stay below the
		// axis capacity. The quote list must hold at least one entry.
		if(null != minute && minute.records.size() - mStart < mMinuteChart.getMaxDisplayNumber() && minute.records.size() > 1){
			
			// Skips the refresh unless the first quote's price is positive; the negated comparison
			// also rejects NaN. hq and its records list must be non-null with at least one entry.
			if(!(hq.records.get(0).New > 0)) return;
			
			MinuteEntity minuteEntity = new MinuteEntity();
			ListChartData<Float> waveData = new ListChartData<Float>();
			
			// The current price comes from minute.New, not from the quote; the quote is used only
			// as the gate above. The volume chart is not touched here.
			float yClose = minute.Yclose;
			float max = yClose;
			float min = yClose;
			if(minute.records.size() != 0){
				max = minute.records.get(0)[0];// 得到最大值
				min = minute.records.get(0)[0];
			}
			
			for(float[] a : minute.records){
				if(a[0] < min){
					min = a[0];
				}else if(a[0] > max){
					max = a[0];
				}
				waveData.add(a[0]);// 波浪型数据
			}
			
			int end = waveData.size() - 1; // 波浪型数据End
			
			if(end > 0){
				min = max = waveData.get(mStart > end ? end : mStart);
			}
			
			ListChartData<Float> minuteWaveData = new ListChartData<Float>();

			AppLog.debug("cwx", "cwx start = " + mStart + " end = " + end);
			
				for(int i=mStart; i<=end; i++){
					minuteWaveData.add(waveData.get(i));// 波浪型数据
					if(waveData.get(i) > max){
						max = waveData.get(i);
					}
					if(waveData.get(i) < min){
						min = waveData.get(i);
					}
				}
			
			AppLog.debug("cwx", "cwx assignMinuteData max = " + max + " min = " + min);
			
			minuteEntity.setWaveData(minuteWaveData);// 波浪型数据
			minuteEntity.setOpen(minute.Open);// 开盘价
			minuteEntity.setCurr(minute.New);// 当前价
			minuteEntity.setYClose(yClose);// 昨收
			minuteEntity.setHigh(max);// 当日最高
			minuteEntity.setLow(min);// 当日最低
			
			ListChartData<MinuteEntity> chartData = new ListChartData<MinuteEntity>();
			chartData.add(minuteEntity);
			mMinuteChart.setMinuteData(chartData);
			
		}
	}
	
	@Override
	protected void initializeChart() {
		// Starts in the bucket 0 layout, but mTimeBucket stays -1, so the first assignMinuteData
		// call reapplies the layout for whatever bucket it receives.
		mLayoutHandicap.setVisibility(View.GONE);
		
		mMinuteChart.setFillColor(ResourceUtils.getColor(R.color.minute_chart_fill_color));
		mMinuteChart.setDisplayLongitude(true);
		mMinuteChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
		mMinuteChart.setLongitudeFontSize(ResourceUtils.dpToPx(8f));
		mMinuteChart.setMaxDisplayNumber(331);
		
		List<String> bottomTitle = new ArrayList<String>();
		bottomTitle.add("21:00");
		bottomTitle.add("23:45");
		bottomTitle.add("02:30");
		
		mMinuteChart.setLongitudeBottomTitles(bottomTitle, new int[]{ 165, 165 });
		
		mMinuteVolumeChart.setMaxDisplayNumber(331);
		mMinuteVolumeChart.setLatitudeNum(1);
		mMinuteVolumeChart.setLongitudeNum(3);
		mMinuteVolumeChart.setAxisXBottomTitleQuadrantHeight(ResourceUtils.dpToPx(15f));
		mMinuteVolumeChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
		mMinuteVolumeChart.setLongitudeFontSize(ResourceUtils.dpToPx(8f));
		mMinuteVolumeChart.setPositiveStickFillColor(ResourceUtils.getColor(R.color.text_color_fc4653));
		mMinuteVolumeChart.setNegativeStickFillColor(ResourceUtils.getColor(R.color.text_color_1bc07d));
		mMinuteVolumeChart.setStickSpacing(ResourceUtils.dpToPx(0.5f));
		mMinuteVolumeChart.setLongitudeBottomTitles(bottomTitle, new int[] { 165, 165 });
	}

}
