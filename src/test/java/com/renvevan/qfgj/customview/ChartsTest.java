/*
 * Checks how the charts turn the data they are given into drawing positions, and how the order
 * book colours its prices. Each drawing test lays a chart out at 600 by 400 and draws it onto a
 * Recorder, then reads back the lines and stroked paths it captured. The K-line and gold-minute
 * tests instead feed the app's data objects into the chart wrappers and read the private series
 * the charts keep, through reflection.
 */
package com.renvevan.qfgj.customview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.mode.product.auag.AuagMinute;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.stock.StockHandicap;
import com.renvevan.qfgj.mode.product.stock.StockK;
import com.renvevan.qfgj.product.ui.chart.DateValueEntity;
import com.renvevan.qfgj.product.ui.chart.IChartData;
import com.renvevan.qfgj.product.ui.chart.IStickEntity;
import com.renvevan.qfgj.product.ui.chart.LineEntity;
import com.renvevan.qfgj.product.ui.chart.ListChartData;
import com.renvevan.qfgj.product.ui.chart.MACandleStickChart;
import com.renvevan.qfgj.product.ui.chart.MinuteChart;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;
import com.renvevan.qfgj.product.ui.chart.OHLCEntity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

/** The charts' scaling of the data they are given, and the order book's colours. */
public class ChartsTest extends AppTestBase {

	/** Records what a chart draws. */
	static class Recorder extends Canvas {
		/**
		 * lines and lineColors are filled together, so index i of one always belongs to index i of
		 * the other.
		 */
		final List<float[]> lines = new ArrayList<float[]>();
		final List<Integer> lineColors = new ArrayList<Integer>();
		final List<Path> paths = new ArrayList<Path>();

		Recorder() {
			// The bitmap has the same 600 by 400 size that layOut gives the charts.
			super(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		}

		/**
		 * Records the two end points and the paint colour without calling the superclass, so
		 * nothing is painted onto the bitmap.
		 */
		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			lines.add(new float[] {x0, y0, x1, y1});
			lineColors.add(paint.getColor());
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			// Only stroked paths are kept, so filled shapes never reach the list; the copy keeps
			// the recorded shape as drawn even if the chart later changes the same Path object.
			if (paint.getStyle() == Paint.Style.STROKE) {
				paths.add(new Path(path));
			}
		}
	}

	private static void layOut(View chart) {
		// EXACTLY specs fix the size whatever the chart asks for, and layout places it at the
		// origin, so drawing works on a known 600 by 400 area.
		chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 600, 400);
	}

	@Test
	public void kLineMapsHighestHighToTopAndLowestLowToBottom() {
		MACandleStickChart chart = new MACandleStickChart(App.getInstance());
		List<IStickEntity> sticks = new ArrayList<IStickEntity>();
		sticks.add(new OHLCEntity(10, 12, 9, 11, 20261210)); // rising
		sticks.add(new OHLCEntity(11, 14, 8, 9, 20261211)); // falling
		chart.setStickData(new ListChartData<IStickEntity>(sticks));
		layOut(chart);
		Recorder canvas = new Recorder();
		chart.draw(canvas);

		List<float[]> wicks = new ArrayList<float[]>();
		List<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < canvas.lines.size(); i++) {
			float[] l = canvas.lines.get(i);
			// A wick is taken as a vertical line (same x at both ends) drawn from top to bottom in
			// pure red or pure green; lines of any other shape or colour are ignored.
			if (l[0] == l[2] && l[1] < l[3] && (canvas.lineColors.get(i) == android.graphics.Color.RED
					|| canvas.lineColors.get(i) == android.graphics.Color.GREEN)) {
				wicks.add(l);
				colors.add(canvas.lineColors.get(i));
			}
		}
		assertEquals(2, wicks.size());
		float top = wicks.get(1)[1];
		float bottom = wicks.get(1)[3];
		// the second candle holds both the highest high (14) and the lowest low (8)
		float unit = (bottom - top) / 6;
		assertEquals(top + unit * 2, wicks.get(0)[1], 0.01); // 12
		assertEquals(top + unit * 5, wicks.get(0)[3], 0.01); // 9
		// The first candle closes above its open (10 to 11) and is red; the second closes below
		// (11 to 9) and is green.
		assertEquals(android.graphics.Color.RED, (int) colors.get(0));
		assertEquals(android.graphics.Color.GREEN, (int) colors.get(1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void kLineLeavesASuspendedDayOutOfTheAveragesAndTheVolumes() throws Exception {
		CStockKLineChart chart = new CStockKLineChart(App.getInstance());
		StockK k = new StockK();
		k.records = new ArrayList<StockK.KStruct>();
		float[] closes = {10, 11, 11, 12, 13, 14, 15, 16};
		for (int i = 0; i < closes.length; i++) {
			StockK.KStruct day = new StockK.KStruct();
			// All four prices equal the close, so each candle is flat at that day's close.
			day.Open = day.High = day.Low = day.New = closes[i];
			// the third day is suspended: its price is carried over and nothing trades
			day.Volume = i == 2 ? 0 : 1000;
			// Dates are seconds, one day (86400 s) apart.
			day.date = 1796000000L + i * 86400L;
			k.records.add(day);
		}
		chart.assignKData(k);

		// The zero-volume day is dropped from both the candle chart and the volume chart: 8
		// records give 7 sticks.
		assertEquals(7, chart.mKLineChart.getStickData().size());
		assertEquals(7, chart.mKLineVolumeChart.getStickData().size());
		Field lines = MACandleStickChart.class.getDeclaredField("linesData");
		lines.setAccessible(true);
		// The first entry of the chart's private linesData is read as the five-day average line.
		List<DateValueEntity> ma5 = ((List<LineEntity<DateValueEntity>>) lines.get(chart.mKLineChart)).get(0).getLineData();
		// the traded closes are 10 11 12 13 14 15 16: the five-day means are 13 and 14
		assertEquals(2, ma5.size());
		assertEquals(13, ma5.get(0).getValue(), 0.001);
		assertEquals(14, ma5.get(1).getValue(), 0.001);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void goldMinuteLineTakesLiveTicksInTheAfternoonSession() throws Exception {
		CAuagMinuteChart chart = new CAuagMinuteChart(App.getInstance());
		// the day's records start at 09:00; the afternoon session (bucket 3) starts at record 135
		chart.assignMinuteData(minutes(140), 3, false);
		GetHQInfo hq = new GetHQInfo();
		hq.records = new ArrayList<GetHQInfo.HQInfo>();
		hq.records.add(new GetHQInfo.HQInfo());
		hq.records.get(0).New = 301f;
		// The second call passes one more record together with a live quote whose New is 301.
		chart.assignMinuteDataNew(minutes(141), hq);

		Field data = MinuteChart.class.getDeclaredField("minuteData");
		data.setAccessible(true);
		IChartData<MinuteEntity> shown = (IChartData<MinuteEntity>) data.get(chart.mMinuteChart);
		assertEquals(6, shown.get(0).getWaveData().size());
	}

	private static AuagMinute minutes(int count) {
		AuagMinute minute = new AuagMinute();
		minute.Yclose = 300f;
		minute.records = new ArrayList<float[]>();
		for (int i = 0; i < count; i++) {
			// Prices cycle 300, 301, 302 by i % 3 against a previous close of 300; the second
			// value is 10 on every record.
			minute.records.add(new float[] {300f + i % 3, 10f});
		}
		return minute;
	}

	@Test
	public void minuteLineSpansTheQuadrantBetweenItsMinAndMax() {
		MinuteChart chart = new MinuteChart(App.getInstance());
		// The display holds exactly the three values given, 10, 20 and 15.
		chart.setMaxDisplayNumber(3);
		MinuteEntity entity = new MinuteEntity();
		ListChartData<Float> wave = new ListChartData<Float>();
		wave.add(10f);
		wave.add(20f);
		wave.add(15f);
		entity.setWaveData(wave);
		ListChartData<MinuteEntity> data = new ListChartData<MinuteEntity>();
		data.add(entity);
		chart.setMinuteData(data);
		layOut(chart);
		Recorder canvas = new Recorder();
		chart.draw(canvas);

		assertEquals(1, canvas.paths.size());
		RectF bounds = new RectF();
		canvas.paths.get(0).computeBounds(bounds, true);
		// approximate returns triples of fraction, x and y, so p[1] and p[2] are the first point
		// and the last two entries are the last point.
		float[] p = canvas.paths.get(0).approximate(0.1f);
		// points as (fraction, x, y): the first at the bottom-left, the middle one at the top, the last half way
		assertEquals(bounds.left, p[1], 0.01);
		assertEquals(bounds.bottom, p[2], 0.01);
		assertEquals(bounds.right, p[p.length - 2], 0.01);
		// 15 lies (15 - 10) / (20 - 10) = 0.5 of the way from the minimum to the maximum, hence
		// half way between bottom and top.
		assertEquals((bounds.top + bounds.bottom) / 2, p[p.length - 1], 0.01);
	}

	@Test
	public void orderBookColoursEachPriceAgainstThePreviousClose() {
		CStockMinuteChart chart = new CStockMinuteChart(App.getInstance());
		StockHandicap h = new StockHandicap();
		h.YClose = 10f;
		h.Buy1 = 9.5f;
		h.Buy2 = 10f;
		h.Sell1 = 10.5f;
		chart.setData(h);
		// Against a previous close of 10: Buy1 at 9.5 is below it and green, Buy2 at 10 equals it
		// and is grey, Sell1 at 10.5 is above it and red; the test reads Sell1 at row 4 of the
		// sell book.
		assertEquals(ResourceUtils.getColor(R.color.profit_loss_green), priceColor(chart.mBuyHandicapView, 0));
		assertEquals(ResourceUtils.getColor(R.color.text_color_999999), priceColor(chart.mBuyHandicapView, 1));
		assertEquals(ResourceUtils.getColor(R.color.profit_gain_red), priceColor(chart.mSellHandicapView, 4));
	}

	private static int priceColor(LinearLayout book, int row) {
		// Each row is a LinearLayout whose second child is the price text.
		TextView price = (TextView) ((LinearLayout) book.getChildAt(row)).getChildAt(1);
		return price.getCurrentTextColor();
	}
}
