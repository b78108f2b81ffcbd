/*
 * Shows a minute price line and volume sticks on the inherited charts, switching between a day
 * layout of 226 slots and a night layout of 331 slots. mNight records which layout is applied, and
 * assignMinuteData reconfigures the axes only when the requested session differs from it. Both
 * sessions plot every record from index 0, and high and low are taken from the data object rather
 * than computed. assignMinuteDataNew is a lighter refresh that redraws only the price line, using
 * the current price from a quote.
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

import unnamed.ResourceUtils;

public class CAuagMinuteNightDayChart extends CMinuteChart {

	public CAuagMinuteNightDayChart(Context context) {
		super(context);
	}
	
	public CAuagMinuteNightDayChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Layout currently applied. It is set only by initializeDayChart and initializeNightChart, and
	 * initializeChart starts with day.
	 */
	private boolean mNight = false;
	
	/**
	 * minute must be non-null because it is dereferenced without a check. Each record supplies
	 * price at index 0 and volume at index 1.
	 */
	public void assignMinuteData(AuagMinute minute , boolean night){
		if(night && !mNight) {
			initializeNightChart();
		} else if(!night && mNight) {
			initializeDayChart();
		}
		
		MinuteEntity minuteEntity = new MinuteEntity();
		ListChartData<Float> waveData = new ListChartData<Float>();
		for (int i = 0; i < minute.records.size(); i++) {
			waveData.add(minute.records.get(i)[0]);// 波浪型数据
		}
		minuteEntity.setWaveData(waveData);// 波浪型数据
		minuteEntity.setOpen(minute.Open);// 开盘价
		minuteEntity.setCurr(minute.New);// 当前价
		minuteEntity.setYClose(minute.Yclose);// 昨收
		minuteEntity.setHigh(minute.High);// 当日最高
		minuteEntity.setLow(minute.Low);// 当日最低
		
		ListChartData<MinuteEntity> chartData = new ListChartData<MinuteEntity>();
		chartData.add(minuteEntity);
		mMinuteChart.setMinuteData(chartData);					
		mMinuteChart.postInvalidate();
		
		ListChartData<MinuteEntity> stick = new ListChartData<MinuteEntity>();
		for (int i= 0; i< minute.records.size(); i++) {
			float[] array = minute.records.get(i);
			MinuteEntity m = new MinuteEntity();
			// The first record's volume is forced to 0; later volumes are truncated from float to
			// long.
			if(i == 0){
				m.setVolume(0L);// 成交量
			}else{
				m.setVolume((long) array[1]);// 成交量
			}
			m.setYClose(minute.Yclose);// 昨收
			m.setCurr(array[0]);// 当前价
			stick.add(m);
		}
					
		mMinuteVolumeChart.setStickData(stick);
		mMinuteVolumeChart.postInvalidate();
	}
	
	
	// 跟新图表
	public void assignMinuteDataNew(AuagMinute minute, GetHQInfo hq, boolean night){
		// Allowance subtracted from the record count before it is compared with the slot count: 15
		// for day and 0 for night. Example: with the day layout's 226 slots, refreshes are
		// accepted while there are fewer than 241 records; at night, while there are fewer than
		// 331.
		int num = 15;
		
		if(night){
			num = 0;
		}
				
		// The check uses whichever layout is applied now. This method never switches layouts, so a
		// session change needs assignMinuteData first.
		if(null != minute  && minute.records.size() - num < mMinuteChart.getMaxDisplayNumber() && minute.records.size() > 1){
			
			// The refresh is skipped unless the first quote's price is positive, which also
			// rejects NaN; hq must hold at least one record.
			if(!(hq.records.get(0).New > 0)) return;
			
			MinuteEntity minuteEntity = new MinuteEntity();
			ListChartData<Float> waveData = new ListChartData<Float>();
			for (int i = 0; i < minute.records.size(); i++) {
				waveData.add(minute.records.get(i)[0]);// 波浪型数据
			}
			minuteEntity.setWaveData(waveData);// 波浪型数据
			minuteEntity.setOpen(minute.Open);// 开盘价
			// Unlike in assignMinuteData, the current price comes from the quote. The volume
			// sticks are left as they were.
			minuteEntity.setCurr(hq.records.get(0).New);// 当前价
			minuteEntity.setYClose(minute.Yclose);// 昨收
			minuteEntity.setHigh(minute.High);// 当日最高
			minuteEntity.setLow(minute.Low);// 当日最低
			
			ListChartData<MinuteEntity> chartData = new ListChartData<MinuteEntity>();
			chartData.add(minuteEntity);
			mMinuteChart.setMinuteData(chartData);					
			mMinuteChart.postInvalidate();
			
		}
	}
	
	@Override
	protected void initializeChart() {
		mLayoutHandicap.setVisibility(View.GONE);
		
		initializeDayChart();
	}
	
	public void initializeDayChart() {
		mNight = false;
		
		mMinuteChart.setFillColor(ResourceUtils.getColor(R.color.minute_chart_fill_color));
		mMinuteChart.setDisplayLongitude(true);
		mMinuteChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
		mMinuteChart.setLongitudeFontSize(ResourceUtils.dpToPx(8f));
		mMinuteChart.setMaxDisplayNumber(226);
		
		List<String> bottomTitle = new ArrayList<String>();
		bottomTitle.add("09:00");
		bottomTitle.add("10:15");
		bottomTitle.add("11:30");
		bottomTitle.add("15:00");
		
		// The segment lengths 75 + 60 + 91 add up to the 226 slots set above, with one segment
		// between each pair of the four titles.
		mMinuteChart.setLongitudeBottomTitles(bottomTitle, new int[] { 75, 60, 91 });
		
		mMinuteVolumeChart.setMaxDisplayNumber(226);
		mMinuteVolumeChart.setLatitudeNum(1);
		mMinuteVolumeChart.setLongitudeNum(4);
		mMinuteVolumeChart.setAxisXBottomTitleQuadrantHeight(ResourceUtils.dpToPx(15f));
		mMinuteVolumeChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
		mMinuteVolumeChart.setLongitudeFontSize(ResourceUtils.dpToPx(8f));
		mMinuteVolumeChart.setPositiveStickFillColor(ResourceUtils.getColor(R.color.text_color_fc4653));
		mMinuteVolumeChart.setNegativeStickFillColor(ResourceUtils.getColor(R.color.text_color_1bc07d));
		mMinuteVolumeChart.setStickSpacing(ResourceUtils.dpToPx(0.5f));
		mMinuteVolumeChart.setLongitudeBottomTitles(bottomTitle, new int[] { 75, 60, 91 });
	}
	
	public void initializeNightChart() {
		mNight = true;
		
		mMinuteChart.setFillColor(ResourceUtils.getColor(R.color.minute_chart_fill_color));
		mMinuteChart.setDisplayLongitude(true);
		mMinuteChart.setLongitudeFontColor(ResourceUtils.getColor(R.color.text_color_7f7f7f));
		mMinuteChart.setLongitudeFontSize(ResourceUtils.dpToPx(8f));
		mMinuteChart.setMaxDisplayNumber(331);
		
		List<String> bottomTitle = new ArrayList<String>();
		bottomTitle.add("21:00");
		bottomTitle.add("23:45");
		bottomTitle.add("02:30");
		
		// Two segments of 165 span the three titles, within the 331 slots set above.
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
