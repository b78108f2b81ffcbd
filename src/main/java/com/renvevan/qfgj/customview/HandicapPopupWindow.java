/*
 * Shows a popup panel of up to ten colored text cells filled from AuagHandicap, FutureHandicap or
 * StockHandicap data. Each setData overload turns its input into an ordered list of ValueColor
 * entries in dataList. refreshData then writes entry i into the TextView whose id is ids[i]. ids
 * normally maps to the ten handicap_data cells, but the stock overload can swap in an eight-entry
 * mapping that skips cells 7 and 8. The window takes the pixel size of the dialog_handicap_bg
 * image, and show centers it over the given view's window.
 */
package com.renvevan.qfgj.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.auag.AuagHandicap;
import com.renvevan.qfgj.mode.product.future.FutureHandicap;
import com.renvevan.qfgj.mode.product.stock.StockHandicap;
import com.renvevan.qfgj.product.ui.chart.HandicapDataEntity;
import com.renvevan.qfgj.product.ui.chart.ValueColor;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

public class HandicapPopupWindow extends PopupWindow {

	private View mView;
	List<HandicapDataEntity> handicapDataEntities = new ArrayList<HandicapDataEntity>();

	/**
	 * Rebuilt from scratch by each setData call; the order of entries decides which cell each
	 * value lands in.
	 */
	List<ValueColor> dataList = new ArrayList<ValueColor>();

	/**
	 * Neutral text color, used for the previous close, volume and amount.
	 */
	int color1 = ResourceUtils.getColor(R.color.text_color_424242);
	int color2 = ResourceUtils.getColor(R.color.profit_gain_red);
	int color3 = ResourceUtils.getColor(R.color.profit_loss_green);
	/**
	 * Holds the TextViews written by the last refreshData, sized to that call's list.
	 */
	private TextView[] textviews = {};
	private static final int[] ALL_IDS = { R.id.handicap_data1, R.id.handicap_data2, R.id.handicap_data3, R.id.handicap_data4,
							R.id.handicap_data5, R.id.handicap_data6, R.id.handicap_data7, R.id.handicap_data8,
							R.id.handicap_data9, R.id.handicap_data10 };
	/**
	 * Current mapping from list index to cell id, shared by the stock overload, which may replace
	 * it, and refreshData, which may restore ALL_IDS.
	 */
	private int[] ids = ALL_IDS;

	public HandicapPopupWindow(Activity context, View.OnClickListener onClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.handicap_popup_window, null);
		// Handling of the close button is left to the caller's listener.
		mView.findViewById(R.id.window_close).setOnClickListener(onClickListener);

		int WIDTH = 0;
		int HEIGHT = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;// 缩放比例
		options.inJustDecodeBounds = false;// 是否仅解码边界
		// Decodes the background image only to read its size; because inJustDecodeBounds is false,
		// the full bitmap is decoded and its return value discarded.
		BitmapFactory.decodeResource(context.getResources(), R.drawable.dialog_handicap_bg, options);
		// The popup takes exactly the decoded image's pixel width and height.
		WIDTH = options.outWidth;
		HEIGHT = options.outHeight;
		Log.e("dev", "dev width = " + WIDTH + "height = " + HEIGHT);
		setContentView(mView);
		setWidth(WIDTH);
		setHeight(HEIGHT);
		// Focusable so that the popup receives key events, such as back, while it is shown.
		setFocusable(true);

		// Color 0 is fully transparent, so the popup adds no color of its own behind the layout.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * dataList must hold no more entries than ALL_IDS, or ids[i] throws. An empty list leaves the
	 * cells showing their previous values.
	 */
	private void refreshData() {

		if (dataList.size() > 0) {
			// A list longer than the current mapping restores the full ten-cell mapping; e.g. ten
			// entries arriving after an eight-entry stock call.
			if (dataList.size() > ids.length) {
				ids = ALL_IDS;
			}
			textviews = new TextView[dataList.size()];

			for (int i = 0; i < dataList.size(); i++) {

				ValueColor handicapDataEntity = dataList.get(i);

				// Each cell is looked up again on every refresh rather than taken from the
				// previous textviews array.
				textviews[i] = (TextView) mView.findViewById(ids[i]);

				textviews[i].setText(handicapDataEntity.getValue());
				textviews[i].setTextColor(handicapDataEntity.getColor());
			}
		}
	}

	/**
	 * Null input returns before clearing, so the previous values stay on screen.
	 */
	public void setData(AuagHandicap data) {
		if (data == null) {
			return;
		}
		dataList.clear();
		// m is the level-1 buy volume minus the sell volume and t is their sum; rate is m as a
		// percentage of t. E.g. BuyVol1 30 and SellVol1 10 give m 20, t 40 and formatPrice(50.0)
		// followed by %. A zero t gives 0%.
		int m = data.BuyVol1 - data.SellVol1;
		int color = ResourceUtils.getSignColor(m + "");
		int t = data.BuyVol1 + data.SellVol1;

		String rate = (t != 0) ? ResourceUtils.formatPrice((m / ((float) t)) * 100f) : "0";
		rate = rate + "%";
		// Open, high and low are colored by getSignColor applied to their formatted difference
		// from the previous close; the two limit prices use the fixed signs "1" and "-1".
		dataList.add(new ValueColor(ResourceUtils.formatPrice(data.Open), ResourceUtils.getSignColor(ResourceUtils
			.formatPrice(data.Open - data.YClose))));
		dataList.add(new ValueColor(ResourceUtils.formatPrice(data.YClose), color1));
		dataList.add(new ValueColor(ResourceUtils.formatPrice(data.High), ResourceUtils.getSignColor(ResourceUtils.formatPrice(data.High
			- data.YClose))));
		dataList
			.add(new ValueColor(ResourceUtils.formatPrice(data.Low), ResourceUtils.getSignColor(ResourceUtils.formatPrice(data.Low - data.YClose))));
		dataList.add(new ValueColor(ResourceUtils.formatPrice(data.price_max), ResourceUtils.getSignColor("1")));
		dataList.add(new ValueColor(ResourceUtils.formatPrice(data.price_min), ResourceUtils.getSignColor("-1")));
		dataList.add(new ValueColor(rate, color));
		dataList.add(new ValueColor(m + "", color));

		// Ten entries in all, filling every handicap_data cell in order.
		dataList.add(new ValueColor(ResourceUtils.formatMoney(data.volume), color1));
		dataList.add(new ValueColor(ResourceUtils.formatMoney(data.amount), color1));
		refreshData();
		mView.postInvalidate();
	}

	/**
	 * Same layout and arithmetic as the AuagHandicap overload, reading the same fields from a
	 * FutureHandicap.
	 */
	public void setData(FutureHandicap data) {
		if (data == null) {
			return;
		}
		dataList.clear();
		int m = data.BuyVol1 - data.SellVol1;
		int color = ResourceUtils.getSignColor(m + "");
		int t = data.BuyVol1 + data.SellVol1;

		String rate = (t != 0) ? ResourceUtils.formatPrice((m / ((float) t)) * 100f) : "0";
		rate = rate + "%";
		dataList.add(new ValueColor(ResourceUtils.formatPrice(data.Open), ResourceUtils.getSignColor(ResourceUtils
			.formatPrice(data.Open - data.YClose))));
		dataList.add(new ValueColor(ResourceUtils.formatPrice(data.YClose), color1));
		dataList.add(new ValueColor(ResourceUtils.formatPrice(data.High), ResourceUtils.getSignColor(ResourceUtils.formatPrice(data.High
			- data.YClose))));
		dataList
			.add(new ValueColor(ResourceUtils.formatPrice(data.Low), ResourceUtils.getSignColor(ResourceUtils.formatPrice(data.Low - data.YClose))));
		dataList.add(new ValueColor(ResourceUtils.formatPrice(data.price_max), ResourceUtils.getSignColor("1")));
		dataList.add(new ValueColor(ResourceUtils.formatPrice(data.price_min), ResourceUtils.getSignColor("-1")));
		dataList.add(new ValueColor(rate, color));
		dataList.add(new ValueColor(m + "", color));

		dataList.add(new ValueColor(ResourceUtils.formatMoney(data.volume), color1));
		dataList.add(new ValueColor(ResourceUtils.formatMoney(data.amount), color1));
		refreshData();
		mView.postInvalidate();
	}

	/**
	 * Without the price fields (isShowPrice true), ids is swapped for an eight-entry array
	 * skipping cells 7 and 8, which also hides their row. That array stays in the field until a
	 * ten-entry list restores the full mapping.
	 */
	public void setData(StockHandicap data, boolean isOptional, boolean isShowPrice) {
		if (data == null) {
			return;
		}
		dataList.clear();
		// Optional entries show only the previous close and the two limit prices, with the
		// number_default_value placeholder in every other cell.
		if (isOptional) {
			dataList.add(new ValueColor(ResourceUtils.getString(R.string.number_default_value), ResourceUtils
				.getColor(R.color.text_color_424242)));
			dataList.add(new ValueColor(ResourceUtils.formatPrice(data.YClose), color1));
			dataList.add(new ValueColor(ResourceUtils.getString(R.string.number_default_value), ResourceUtils
				.getColor(R.color.text_color_424242)));
			dataList.add(new ValueColor(ResourceUtils.getString(R.string.number_default_value), ResourceUtils
				.getColor(R.color.text_color_424242)));
			dataList.add(new ValueColor(ResourceUtils.formatPrice(data.price_max), ResourceUtils.getSignColor("1")));
			dataList.add(new ValueColor(ResourceUtils.formatPrice(data.price_min), ResourceUtils.getSignColor("-1")));
			// When isShowPrice is false, the ll_stock_appoint row stays visible and two extra
			// placeholders fill cells 7 and 8, giving ten entries.
			if (!isShowPrice) {
				mView.findViewById(R.id.ll_stock_appoint).setVisibility(View.VISIBLE);
				dataList.add(new ValueColor(ResourceUtils.getString(R.string.number_default_value), ResourceUtils
					.getColor(R.color.text_color_424242)));
				dataList.add(new ValueColor(ResourceUtils.getString(R.string.number_default_value), ResourceUtils
					.getColor(R.color.text_color_424242)));
			} else {
				ids = new int[] { R.id.handicap_data1, R.id.handicap_data2, R.id.handicap_data3, R.id.handicap_data4,
						R.id.handicap_data5, R.id.handicap_data6, R.id.handicap_data9, R.id.handicap_data10 };
				mView.findViewById(R.id.ll_stock_appoint).setVisibility(View.GONE);
			}
			dataList.add(new ValueColor(ResourceUtils.getString(R.string.number_default_value), ResourceUtils
					.getColor(R.color.text_color_424242)));
			dataList.add(new ValueColor(ResourceUtils.getString(R.string.number_default_value), ResourceUtils
					.getColor(R.color.text_color_424242)));
		} else {
			// Sums all five buy and sell levels; bb and ss are the five-level totals.
			int buy = data.BuyVol1 + data.BuyVol2 + data.BuyVol3 + data.BuyVol4;
			int bb = buy + data.BuyVol5;
			int sell = data.SellVol1 + data.SellVol2 + data.SellVol3 + data.SellVol4;
			int ss = sell + data.SellVol5;

			// Integer division by 100 truncates toward zero: bb 1250 and ss 1000 give m 2. rate
			// uses the raw totals instead, 250 of 2250, about 11.11%.
			int m = (bb - ss) / 100;
			int color = ResourceUtils.getSignColor(m + "");

			String rate = "0";
			if ((bb + ss) != 0)
				rate = ResourceUtils.formatPrice(((float) (bb - ss) / (float) (bb + ss)) * 100f);
			rate = rate + "%";

			dataList.add(new ValueColor(ResourceUtils.formatPrice(data.Open), ResourceUtils.getSignColor(ResourceUtils
				.formatPrice(data.Open - data.YClose))));
			dataList.add(new ValueColor(ResourceUtils.formatPrice(data.YClose), color1));
			dataList.add(new ValueColor(ResourceUtils.formatPrice(data.High), ResourceUtils.getSignColor(ResourceUtils.formatPrice(data.High
				- data.YClose))));
			dataList.add(new ValueColor(ResourceUtils.formatPrice(data.Low), ResourceUtils.getSignColor(ResourceUtils.formatPrice(data.Low
				- data.YClose))));
			dataList.add(new ValueColor(ResourceUtils.formatPrice(data.price_max), ResourceUtils.getSignColor("1")));
			dataList.add(new ValueColor(ResourceUtils.formatPrice(data.price_min), ResourceUtils.getSignColor("-1")));

			if (!isShowPrice) {
				mView.findViewById(R.id.ll_stock_appoint).setVisibility(View.VISIBLE);
				dataList.add(new ValueColor(rate, color));
				dataList.add(new ValueColor(m + "", color));
			} else {
				ids = new int[] { R.id.handicap_data1, R.id.handicap_data2, R.id.handicap_data3, R.id.handicap_data4,
						R.id.handicap_data5, R.id.handicap_data6, R.id.handicap_data9, R.id.handicap_data10 };
				mView.findViewById(R.id.ll_stock_appoint).setVisibility(View.GONE);
			}

			dataList.add(new ValueColor((data.volume == 0 ? "0" : ResourceUtils.formatMoney(data.volume)), color1));
			// Zero volume or amount shows a plain 0; a non-zero amount is multiplied by 100 before
			// formatMoney.
			dataList.add(new ValueColor((data.amount == 0 ? "0" : ResourceUtils.formatMoney(data.amount * 100)), color1));
		}

		// The list holds eight entries when isShowPrice is true and ten otherwise, each matching
		// the mapping chosen above.
		refreshData();
		mView.postInvalidate();
	}

	public void show(View v) {

		// Gravity.CENTER with zero offsets centers the popup in the window that v belongs to.
		showAtLocation(v, Gravity.CENTER, ResourceUtils.dpToPx(0), ResourceUtils.dpToPx(0));

	}

}
