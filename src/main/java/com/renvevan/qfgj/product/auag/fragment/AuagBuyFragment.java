/*
 * Runs the buy screen for a precious-metal (Ag or Au, chosen by App.isAg) contract, or a sell
 * screen when it is opened for an existing order. Five TickTimers drive the polling: each tick
 * sends a quote, minute, handicap, K-line or pending-order request, and the replies come back
 * through onResponse or onRawResponse. Minute, K-line and handicap replies are handled on a new
 * thread, and handicap figures reach the views through the Handler. The shared serverTime field
 * gates the polling: the first handicap reply only records the time, and after that the quote,
 * minute and K-line ticks start sending. Tapping buy fetches a scheme list, which is cached in
 * prefs for the day, then its detail, and then opens the subscribe activity.
 */
package com.renvevan.qfgj.product.auag.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.comm.Schemes2;
import com.renvevan.qfgj.comm.Schemes2Detail;
import com.renvevan.qfgj.customview.CAuagKLineChart;
import com.renvevan.qfgj.customview.CAuagMinuteChart;
import com.renvevan.qfgj.customview.HandicapPopupWindow;
import com.renvevan.qfgj.customview.SlipView;
import com.renvevan.qfgj.mode.product.auag.AuagHandicap;
import com.renvevan.qfgj.mode.product.auag.AuagK;
import com.renvevan.qfgj.mode.product.auag.AuagMinute;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrderState;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.GetPool;
import com.renvevan.qfgj.mode.product.comm.GetPoolParse;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;
import com.renvevan.qfgj.product.auag.activity.AuagInstructModifyActivity;
import com.renvevan.qfgj.product.auag.activity.AuagSellConfirmActivity;
import com.renvevan.qfgj.product.auag.activity.AuagSubscribeActivity;
import com.renvevan.qfgj.product.comm.PoolInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.DateFormats;
import unnamed.ResourceUtils;
import unnamed.TickTimer;
import unnamed.UserPrefs;

/**
 * 贵金属（金/银）买入页面
 */
public class AuagBuyFragment extends FragmentBase implements View.OnClickListener {
	
	/**
	 * 行情实时价格
	 */
	private volatile float currPrice;
	
	/**
	 * 记录品种信息
	 */
	private PoolInfo poolInfo;
	
	/**
	 * 记录未签署协议信息
	 */
	private ArrayList<UnsignAgreement.Agreement> agreements;
	/**
	 * Reused by computeTimeBucket to split the parsed server time into hour and minute.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * 是否集合竞价
	 */
	private boolean auctionPhase = false;
	/**
	 * Unix-seconds form of the last minute reply's markettime, sent back with the next minute
	 * request.
	 */
	private String marketTime;
	/**
	 * 方案列表对象
	 */
	private Schemes2 schemes = null;
	
	/**
	 * Stays null until the first handicap reply and is set back to null by resetViews. While it is
	 * null, only the handicap timer sends requests.
	 */
	private String serverTime = null; //用于标识从未从服务端取得时间
	/**
	 * Set when the time bucket must be worked out again. computeTimeBucket clears it after
	 * recomputing, and minute ticks set it again.
	 */
	private boolean pendingTimeBucket = false; //用于标记是否需要下次计算新的时间段
	/**
	 * Last computed bucket, 0 to 3, or -1 before any computation.
	 */
	private int timeBucket = -1;
	
	/**
	 * True when the arguments carry from_sell. In that mode the page shows a sell button for
	 * orderStruct instead of the bullish and bearish buttons.
	 */
	private boolean fromSell;
	/**
	 * Direction of the last buy tap, passed to the subscribe activity as look_bullish.
	 */
	private boolean lookBullish;
	
	private String referenceGainsText;
	
	/**
	 * Latest minute reply, merged with each quote reply into both minute charts.
	 */
	private AuagMinute lastMinute;
	/**
	 * Latest handicap reply, shown by the handicap popup.
	 */
	private AuagHandicap lastHandicap;
	
	/**
	 * Order passed in the arguments in sell mode. It is only read when fromSell is true.
	 */
	private AuagOrderStruct orderStruct;
	
	// 界面相关
	private TextView currPriceView;
	/**
	 * Change and percentage views, coloured by the sign of the change in updatePrice.
	 */
	private TextView priceGainView;
	private TextView priceRatioView;
	private TextView buyPriceView;
	private TextView buyVolumeView;
	private TextView sellPriceView;
	private TextView sellVolumeView;
	private SlipView  stockChartSlip;
	private View gainsLayout;
	private TextView referenceGainsView;
	
	private Button bearishButton;
	private Button bullishButton;
	private Button sellButton;
	
	private CAuagMinuteChart minuteChartFirst;
	private CAuagMinuteChart minuteChartSecond;
	
	private CAuagKLineChart dayKlineChart;
	private CAuagKLineChart longKlineChart;
	
	// 定时器
	private TickTimer quoteTimer = new TickTimer(new TimerCallback(0), 3000);
	/**
	 * The type given to each TimerCallback picks the request in onTick: 0 is quotes every 3 s, 3
	 * is K-line every 60 s, 2 is handicap every 3 s, 1 is minute data every 60 s, and 4 is
	 * pending-order state every 3 s.
	 */
	private TickTimer kLineTimer = new TickTimer(new TimerCallback(3), 60000);
	private TickTimer handicapTimer = new TickTimer(new TimerCallback(2), 3000);
	private TickTimer minuteTimer = new TickTimer(new TimerCallback(1), 60000);
	private TickTimer todoOrderTimer = new TickTimer(new TimerCallback(4), 3000);
	
	/**
	 * Non-null only while the popup is open. The close click and the dismiss listener both set it
	 * back to null.
	 */
	private HandicapPopupWindow handicapPopup;
	
	/**
	 * Best bid and ask with their volumes, copied from a handicap reply so they can be sent as
	 * Message.obj to the UI thread.
	 */
	class QuoteSnapshot implements Serializable {
		private static final long serialVersionUID = 8925945396879766401L;
		
		public float buyPrice;
		public float sellPrice;
		public int buyVolume;
		public int sellVolume;
	}
	
	/**
	 * Uses R.id.tab_buy as the tab id.
	 */
	public AuagBuyFragment() {
		this(R.id.tab_buy);
	}
	
	public AuagBuyFragment(int tabId) {
		super(tabId);
	}

	/**
	 * Reads the mode from the arguments. Buy mode fetches the pool and loads any cached schemes
	 * right away. When there are no arguments, neither branch runs here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getArguments() != null) {
			fromSell = getArguments().getBoolean("from_sell", false);
			if (fromSell) {
				orderStruct = (AuagOrderStruct) getArguments().getSerializable("order_struct");
			} else {
				requestPool();
				loadSchemes();
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initViews(view);
	}
	
	/**
	 * Builds the two minute charts and the two K-line charts before inflating, so initViews can
	 * place them in the SlipView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		minuteChartFirst = new CAuagMinuteChart(getActivity());
		minuteChartSecond = new CAuagMinuteChart(getActivity());
		dayKlineChart = new CAuagKLineChart(getActivity());
		longKlineChart = new CAuagKLineChart(getActivity());
		return inflater.inflate(R.layout.fragment_auag_buy_new, container, false);
	}
	
	/**
	 * 根据最新价和昨收价更新最新价、涨跌额、涨跌幅，
	 * 涨跌幅达到 8% 时暂停对应方向的买入按钮。
	 */
	private void updatePrice(int fixed, float current, float close) {
		currPrice = current;
		
		// Example: close 300 and current 324 give a gain of 24 and a ratio of 24 / 300 * 100 =
		// 8.0.
		float gain = current - close; /* 涨跌额 */
		float ratio = gain / close * 100; /* 涨跌幅 */
		int color = ResourceUtils.getSignColor(String.valueOf(gain));
		
		currPriceView.setText(ResourceUtils.formatPrice(current));
		currPriceView.setTextColor(color);
		priceGainView.setText(ResourceUtils.withSign(ResourceUtils.formatPrice(gain)));
		priceGainView.setTextColor(color);
		priceRatioView.setText(ResourceUtils.withSign(ResourceUtils.formatPrice(ratio)) + "%");
		priceRatioView.setTextColor(color);
		
		// At 8.0 the bullish button is disabled with the suspend text. At 276 (ratio -8.0) the
		// bearish button is disabled instead. The button on the other side keeps its current state
		// in both cases.
		if (Math.abs(ratio) >= 8.0f) {
			if (ratio > 0) {
				bullishButton.setEnabled(false);
				bullishButton.setText(R.string.suspend_buy_text);
			} else {
				bearishButton.setEnabled(false);
				bearishButton.setText(R.string.suspend_buy_text);
			}
		} else {
			// Below the limit, both buttons are enabled only once a positive price has arrived,
			// and their normal labels come back.
			if (currPrice > 0) {
				bullishButton.setEnabled(true);
				bearishButton.setEnabled(true);
			} else {
				bullishButton.setEnabled(false);
				bearishButton.setEnabled(false);
			}
			bullishButton.setText(R.string.btn_bullish_text);
			bearishButton.setText(R.string.btn_bearish_text);
		}
	}
	
	/**
	 * Looks up the views and wires the buttons for the current mode. onAttach must already have
	 * set fromSell and orderStruct.
	 */
	private void initViews(View view) {
		referenceGainsText = ResourceUtils.getString(R.string.reference_gains_text);
		
		currPriceView = (TextView) view.findViewById(R.id.auag_curr_price);
		priceGainView = (TextView) view.findViewById(R.id.auag_price_gain_lose);
		priceRatioView = (TextView) view.findViewById(R.id.auag_price_ratio);
		buyPriceView = (TextView) view.findViewById(R.id.auag_buy_price);
		buyVolumeView = (TextView) view.findViewById(R.id.auag_buy_volume);
		sellPriceView = (TextView) view.findViewById(R.id.auag_sell_price);
		sellVolumeView = (TextView) view.findViewById(R.id.auag_sell_volume);
		
		if (App.isAg()) {
			buyPriceView.setEms(4);
			sellPriceView.setEms(4);
		}
		
		stockChartSlip = (SlipView) view.findViewById(R.id.stock_chart);
		stockChartSlip.setContent(new String[] {ResourceUtils.getString(R.string.chart_minute),ResourceUtils.getString(R.string.chart_day_kline)}, new View[] {longKlineChart, minuteChartFirst, dayKlineChart, minuteChartSecond});
		
		gainsLayout = (View) view.findViewById(R.id.rl_reference_gains);
		referenceGainsView = (TextView) view.findViewById(R.id.reference_gains2);
		
		bearishButton = (Button) view.findViewById(R.id.btn_bearish);
		bullishButton = (Button) view.findViewById(R.id.btn_bullish);
		sellButton = (Button) view.findViewById(R.id.btn_sell);
		
		// Buttons start disabled. updateTitle enables them once a contract is known, and
		// updatePrice enables them once the price is positive.
		bearishButton.setEnabled(false);
		bullishButton.setEnabled(false);
		sellButton.setEnabled(false);
		
		final View popupView = view.findViewById(R.id.auag_handicap_info);
		popupView.setOnClickListener(AuagBuyFragment.this);
		
		// Sell mode takes its title from the passed order. Only the sell button listens for
		// clicks, and the profit row is shown.
		if (fromSell) {
			updateTitle(orderStruct.stock_name, orderStruct.code);
			
			sellButton.setVisibility(View.VISIBLE);
			bearishButton.setVisibility(View.GONE);
			bullishButton.setVisibility(View.GONE);
			
			sellButton.setOnClickListener(this);
			bearishButton.setOnClickListener(null);
			bullishButton.setOnClickListener(null);
			
			if (orderStruct.state == 18) { // 18-等待触发
				sellButton.setText(R.string.btn_modify_trigger);
			}
			
			gainsLayout.setVisibility(View.VISIBLE);
			showGains(orderStruct.profit);
		} else {
			sellButton.setVisibility(View.GONE);
			bearishButton.setVisibility(View.VISIBLE);
			bullishButton.setVisibility(View.VISIBLE);
			
			sellButton.setOnClickListener(null);
			bearishButton.setOnClickListener(this);
			bullishButton.setOnClickListener(this);
			
			gainsLayout.setVisibility(View.GONE);
		}
	}
	
	// 缓存方案信息
	private void saveSchemes(Schemes2 schemes) {
		// Uses a separate pref key for each market, so Ag and Au caches never overwrite each
		// other.
		UserPrefs uPrefs = UserPrefs.getInstance(getActivity());
		String name;
		
		if (App.isAg()) {
			name = "ag_scheme_v2";
		} else {
			name = "au_scheme_v2";
		}
		
		// The scheme list is Java-serialized and stored as a Base64 string. loadSchemes reverses
		// these steps. A null list stores an empty string, which loadSchemes treats as no cache.
		if (schemes != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(schemes);
				uPrefs.setPref(name,new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			uPrefs.setPref(name, "");
		}
		uPrefs.commit();
	}
	
	/**
	 * Called from onRawResponse with a pool reply that succeeded. updateTitle then starts the
	 * polling timers.
	 */
	private void onPool(GetPool pool) {
		if (pool != null) {
			updateTitle(pool.poolInfo.stock_name,pool.poolInfo.stock_code);
		}
	}
	
	/**
	 * 内部类，在工作线程中处理分时、K线和盘口响应
	 */
	class ResponseTask implements Runnable {
		
		private BaseRes response;
		private String operation, tag;
		
		public ResponseTask(BaseRes response, String operation, String tag) {
			this.response = response;
			this.operation = operation;
			this.tag = tag;
		}

		@Override
		public void run() {
			if (RequestInfo.GET_MINUTE.getOperationType().equals(operation)) {
				// lastMinute is written here on a worker thread and read in onResponse when a
				// quote arrives.
				lastMinute = (AuagMinute) response; // 缓存最近收到的分时数据
				onMinute((AuagMinute) response);
			} else if (RequestInfo.GET_K.getOperationType().equals(operation)) {
				try {
					if ("single_day".equals(tag)) {
						onKDataSingle((AuagK) response);
					} else {
						onKData((AuagK) response);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if (RequestInfo.GET_HANDICAP.getOperationType().equals(operation)) {
				onHandicap((AuagHandicap) response);
			}
		}
	}
	
	/**
	 * The first reply after a reset only records servertime and restarts the K-line and minute
	 * timers, so their next ticks see a known time. Its prices are dropped. Later replies update
	 * serverTime and post a snapshot.
	 */
	private void onHandicap(AuagHandicap handicap) {
		if (handicap != null) {
			/* 记录服务器时间。 */
			if (serverTime == null) {
				serverTime = handicap.servertime;
				
				/* 取得服务器时间后重启K线和分时定时器。*/
				toggleTimer(kLineTimer, false);
				toggleTimer(minuteTimer, false);
				toggleTimer(kLineTimer, true);
				toggleTimer(minuteTimer, true);
				
				// Makes the first computeTimeBucket call after the time arrives parse the new
				// serverTime.
				pendingTimeBucket = true;
				
				return;
			} else {
				serverTime = handicap.servertime;
			}
			
			lastHandicap = handicap;
			
			QuoteSnapshot qs = new QuoteSnapshot();
			qs.buyPrice = handicap.Buy1;
			qs.sellPrice = handicap.Sell1;
			qs.buyVolume = handicap.BuyVol1;
			qs.sellVolume = handicap.SellVol1;
			
			// Drops any snapshot still waiting, so the UI thread draws only the newest one when
			// replies arrive faster than it handles them.
			if (handler.hasMessages(2)) {
				handler.removeMessages(2);
			}
			handler.sendMessage(handler.obtainMessage(2, qs));
		}
	}
	
	/**
	 * A full K-line reply replaces the data in both charts. onKDataSingle handles the one-day
	 * update sent once the day chart holds data.
	 */
	private void onKData(AuagK k) {
		dayKlineChart.assignKData(k);
		longKlineChart.assignKData(k);
	}
	
	private void onKDataSingle(AuagK k) {
		dayKlineChart.assignKDataSingle(k);
		longKlineChart.assignKDataSingle(k);
	}
	
	/**
	 * Runs on a ResponseTask thread. Both minute charts get the same bucket and auction flag.
	 */
	private void onMinute(AuagMinute minute) {
		if (minute != null) {
			// Stored so that the next minute request only asks for data after this market time.
			marketTime = DateFormats.toUnixSeconds(minute.markettime);
			minuteChartFirst.assignMinuteData(minute, computeTimeBucket(), auctionPhase);
			minuteChartSecond.assignMinuteData(minute, computeTimeBucket(), auctionPhase);
		}
	}
	
	/**
	 * Runs on the UI thread through the Handler. An open popup is refreshed with the full
	 * lastHandicap, not just the level-1 figures.
	 */
	private void updateHandicap(QuoteSnapshot qs) {
		buyPriceView.setText(ResourceUtils.formatPrice(qs.buyPrice));
		buyVolumeView.setText(ResourceUtils.formatNumber("0", qs.buyVolume));
		sellPriceView.setText(ResourceUtils.formatPrice(qs.sellPrice));
		sellVolumeView.setText(ResourceUtils.formatNumber("0", qs.sellVolume));
		
		if (handicapPopup != null && handicapPopup.isShowing()) {
			handicapPopup.setData(lastHandicap);
		}
	}
	
	/**
	 * Starts or stops a timer only when it is not already in that state, so repeated lifecycle
	 * calls are harmless. A null timer is ignored.
	 */
	private void toggleTimer(TickTimer timer, boolean enable) {
		if (timer != null) {
			if (enable) {
				if (!timer.isRunning()) {
					timer.start();
				}
			} else {
				if (timer.isRunning()) {
					timer.stop();
				}
			}
		}
	}
	
	private void showGains(float gains) {
		// The sign is added to the formatted text, and the colour is then taken from that text.
		// For example, 1234.5 becomes "+1,234.50" with the positive colour.
		String gainsStr = ResourceUtils.withSign(ResourceUtils.formatNumber("###,##0.00", gains));
		int color = ResourceUtils.getSignColor(gainsStr);
		String txt = getResources().getString(R.string.reference_gains_text2, gainsStr);
		referenceGainsView.setText(txt);
		referenceGainsView.setTextColor(color);
	}
	
	/**
	 * Runs when either the name or the code is non-empty. The first call creates poolInfo and
	 * enables the buttons, with buy enabled only if a positive price has already arrived. Every
	 * call starts the four market timers.
	 */
	private void updateTitle(String name, String code) {
		if (!ResourceUtils.isEmpty(name) || !ResourceUtils.isEmpty(code)) {
			
			if (poolInfo == null) {
				poolInfo = new PoolInfo();
				bearishButton.setEnabled(currPrice > 0);
				bullishButton.setEnabled(currPrice > 0);
				sellButton.setEnabled(true);
			}
			
			poolInfo.stock_code = code;
			poolInfo.stock_name = name;
			
			toggleTimer(quoteTimer, true);
			toggleTimer(handicapTimer, true);
			
			toggleTimer(kLineTimer, true);
			toggleTimer(minuteTimer, true);
			
			// Keeps only the digits of the stock name for the title. A name like "Ag12" gives
			// "12", which is appended to the market's title string.
			Pattern p = Pattern.compile("[^0-9]"); // 清除掉非数字和 trim 空格
			Matcher m = p.matcher(poolInfo.stock_name);
			
			String title;
			
			if (App.isAg()) {
				title = ResourceUtils.getString(R.string.ag_tab_buy_title) + m.replaceAll("").trim();
			} else {
				title = ResourceUtils.getString(R.string.au_tab_buy_title) + m.replaceAll("").trim();
			}
			
			((SuperActivity)getActivity()).getTitleBar().setTitleDouble(title, poolInfo.stock_code);
		}
	}

	/**
	 * 根据服务器时间计算时间段
	 * @return
	 * 0 -- 8:55 之前或 20:55 之后
	 * 1 -- 8:55 ~ 10:25
	 * 2 -- 10:25 ~ 13:25
	 * 3 -- 13:25 ~ 20:55
	 */
	private int computeTimeBucket() {
		// Recomputes only when pendingTimeBucket is set. Otherwise the cached bucket is returned,
		// which is -1 if nothing has been computed yet.
		if (pendingTimeBucket) {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = format.parse(serverTime);
			} catch (ParseException e1) {
				// If serverTime cannot be parsed, the device clock is used instead.
				date = new Date(System.currentTimeMillis());
			}
			calendar.setTime(date);
			
			int hour = calendar.get(Calendar.HOUR_OF_DAY);    //小时
			int minute = calendar.get(Calendar.MINUTE);       //分
			
			AppLog.debug("dbg", "dbg hour = " + hour + " minute = " +minute);
			
			// Minutes since midnight. For example, 10:27 gives 10 * 60 + 27 = 627.
			int miniteTime = hour * 60 + minute;
			
			// The four 5-minute windows start at 8:55, 10:25, 13:25 and 20:55. At 627 the time
			// falls in 625..630, so auctionPhase is true.
			if ((535 <= miniteTime && miniteTime < 540) || 
				(625 <= miniteTime && miniteTime < 630) ||
				(805 <= miniteTime && miniteTime < 810)	||
				(1255 <= miniteTime && miniteTime < 1260)) {
				auctionPhase = true;
			} else {
				auctionPhase = false;
			}
			
			timeBucket = 0;
			
			// Buckets follow the same boundaries. 627 lies in 625..805, so it is bucket 2. Any
			// time from 20:55 up to 8:55 is bucket 0.
			if (miniteTime >= 1255 || miniteTime < 535) 
				timeBucket = 0;
			else if(miniteTime >= 535 && miniteTime < 625) 
				timeBucket = 1;
			else if(miniteTime >= 625 && miniteTime < 805) 
				timeBucket = 2;
			else if(miniteTime >= 805 && miniteTime < 1255) 
				timeBucket = 3;
			pendingTimeBucket = false;
		}
		return timeBucket;
	}
	
	/**
	 * 把相关数据都置空。
	 */
	private void resetViews() {
		// Clearing serverTime makes the polling fetch the server time again through the handicap
		// timer before any other request is sent.
		serverTime = null;
		pendingTimeBucket = false;
		timeBucket = -1;
		
		int textColor = ResourceUtils.getColor(R.color.text_color_757575);
		
		currPriceView.setText(ResourceUtils.getString(R.string.number_default_value));
		currPriceView.setTextColor(textColor);
		
		priceGainView.setText(ResourceUtils.getString(R.string.number_default_value));
		priceGainView.setTextColor(textColor);
		
		priceRatioView.setText(ResourceUtils.getString(R.string.number_default_value));
		priceRatioView.setTextColor(textColor);
		
		buyPriceView.setText(ResourceUtils.getString(R.string.number_default_value));
		buyVolumeView.setText(ResourceUtils.getString(R.string.number_default_value));
		sellPriceView.setText(ResourceUtils.getString(R.string.number_default_value));
		sellVolumeView.setText(ResourceUtils.getString(R.string.number_default_value));
		
		// These checks guard against charts that are still null if this runs before onCreateView.
		if (minuteChartFirst != null) {
			minuteChartFirst.clear();
			minuteChartSecond.clear();
		}
		
		if (dayKlineChart != null) {
			dayKlineChart.clear();
			longKlineChart.clear();
		}
		stockChartSlip.clear();
	}

	/**
	 * The reply is parsed in onRawResponse under P_GET_POOL and then leads to onPool.
	 */
	private void requestPool() {
		GetPool.Params params = new GetPool.Params();
		params.p_type = marketPrefix();
		GetPool.doRequest(params, this);
	}
	
	/**
	 * Skipped when the user is not logged in. The market code is "4" for Ag and "3" for Au.
	 */
	private void requestUnsign() {
		if (App.isLogin()) {
			UnsignAgreement.doRequest(App.isAg() ? "4" : "3", "1", this);
		}
	}
	
	/**
	 * Without a cached list, this fetches the list first, and its reply in onResponse then
	 * requests the detail. With a cached list, it goes straight to the detail.
	 */
	private void requestScheme() {
		if (schemes == null) {
			Schemes2.doRequestAuag(this, AuagBuyFragment.class.toString());
			
			String type = RequestInfo.A_AG_SCHEME_V2.getOperationType();
			if (!App.isAg()) {
				// The wait dialog key has to match the reply's operation before onResponse remaps
				// it, so Au uses the /au/ path here.
				type = type.replace("/ag/", "/au/");
			}
			showWaitDialog(type);
		} else { // 直接取数请求
			requestSchemeDetail();
		}
	}
	
	/**
	 * Needs poolInfo. The buy buttons are only wired after updateTitle has created it.
	 */
	private void requestSchemeDetail() {
		Schemes2Detail.doRequestAuag(this, poolInfo.stock_code);
		String type = RequestInfo.A_AG_SCHEME_V2_DETAIL.getOperationType();
		if (!App.isAg()) {
			type = type.replace("/ag/", "/au/");
		}
		showWaitDialog(type);
	}
	
	/**
	 * The target activity receives the contract, the scheme list and detail, any unsigned
	 * agreements, the chosen direction and the last price.
	 */
	private void startSubscribe(Schemes2 schemes, Schemes2Detail schemesInfo) {
		Intent intent = new Intent(getActivity(), AuagSubscribeActivity.class);
		// 清除任务栈中位于目标之上的页面
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra("pool_info", poolInfo);
		intent.putExtra("auag_scheme", schemes);
		intent.putExtra("auag_scheme_detail", schemesInfo);
		intent.putExtra("unsign_agreement", agreements);
		intent.putExtra("look_bullish", lookBullish);
		intent.putExtra("curr_price", currPrice);
		
		startActivity(intent);
	}
	
	/**
	 * Returns true only when a cached list can be deserialized and is still valid. An invalid or
	 * unreadable cache is wiped from prefs.
	 */
	private boolean loadSchemes() {
		UserPrefs uPrefs = UserPrefs.getInstance(getActivity());
		String name;
		
		if (App.isAg()) {
			name = "ag_scheme_v2";
		} else {
			name = "au_scheme_v2";
		}
		
		String encodedSchemes = uPrefs.getPref(name);
		if (!ResourceUtils.isEmpty(encodedSchemes)) {
			byte[] schemesBuf = Base64.decode(encodedSchemes, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(schemesBuf);
			
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				schemes = (Schemes2) ois.readObject();
				// save_time is split on "-". The first part must equal today's yyyyMMdd, and the
				// second part must be at least 2045. A second part of 2100 keeps the cache, while
				// 2030 discards it.
				String[] strHSave = schemes.save_time.trim().split("-");
				SimpleDateFormat sf_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
				String dateStr = sf_yyyyMMdd.format(new Date());
				
				/**
				 * 缓存只在保存日期为今天且保存时刻不早于 2045 时有效。
				 */
				if (!dateStr.trim().equals(strHSave[0]) || 
					Long.parseLong(strHSave[1]) < 2045) {
					schemes = null;
				}
				
			} catch (Exception e) {
				// Any decode, cast or parse failure, including a save_time with no "-", is treated
				// as no cache.
				schemes = null;
				e.printStackTrace();
			} finally {
				if (schemes == null) { // 清理缓存
					uPrefs.setPref(name, "");
					uPrefs.commit();
					return false;
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Runs only in sell mode. It asks for the state of the one passed order, and the reply updates
	 * the profit row in onRawResponse.
	 */
	private void requestTodoState() {
		if (fromSell) {
			AuagToDoOrderState.Params params = new AuagToDoOrderState.Params();
			params.p_id_arr = String.valueOf(orderStruct.id);
			
			AuagToDoOrderState.doRequest(params, AuagBuyFragment.this);
		}
	}
	
	/**
	 * Each visible resume refreshes the pool and agreements in buy mode, clears the views and
	 * serverTime, and restarts polling once a contract is known.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			if (!fromSell) {
				requestPool();
				requestUnsign();
			}
			
			// Called before the timers start, so the first handicap tick fetches the time again
			// with bucket 0.
			resetViews();
			
			if (poolInfo != null) {
				toggleTimer(quoteTimer, true);
				toggleTimer(handicapTimer, true);
				toggleTimer(kLineTimer, true);
				toggleTimer(minuteTimer, true);
			}
			if (fromSell) {
				toggleTimer(todoOrderTimer, true);
			}
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		((SuperActivity)getActivity()).hideLoadingWait();
		// Runs for both hiding and showing. Timers stop when hidden and start when shown.
		if (!fromSell) {
			requestPool();
			requestUnsign();
		}
		
		resetViews();
		
		if (poolInfo != null) {
			toggleTimer(quoteTimer, !hidden);
			toggleTimer(handicapTimer, !hidden);
			toggleTimer(kLineTimer, !hidden);
			toggleTimer(minuteTimer, !hidden);
		}
		if (fromSell) {
			toggleTimer(todoOrderTimer, !hidden);
		}
	}
	/**
	 * Stops every timer so no requests are sent while the page is not in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		toggleTimer(quoteTimer, false);
		toggleTimer(handicapTimer, false);
		toggleTimer(kLineTimer, false);
		toggleTimer(minuteTimer, false);
		if (fromSell) {
			toggleTimer(todoOrderTimer, false);
		}
		((SuperActivity)getActivity()).hideLoadingWait();
	}
	
	// 获取当前的市场名称
	private String marketPrefix() {
		return (App.isAg() ? "ag" : "au");
	}
	
	/**
	 * Handles replies that arrive already parsed into BaseRes subclasses. A quote reply updates
	 * the price and merges into the minute charts directly, while the other market replies go to a
	 * ResponseTask thread.
	 */
	@Override
	public void onResponse(String operation, BaseRes response, String tag) {
		// Replies for the au market are renamed to the /ag/ path, so one set of RequestInfo
		// operation strings matches both markets. requestScheme does the reverse mapping for
		// showWaitDialog.
		if (!App.isAg() && operation.startsWith("/au/")) {
			operation = operation.replace("/au/", "/ag/");
		}
		if (RequestInfo.GET_HQ.getOperationType().equals(operation)) {
			GetHQInfo info = (GetHQInfo) response;
			if (info.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// Only the first record is used. An empty list leaves the views unchanged.
				if (info.records.size() >= 1) {
					updatePrice(0, info.records.get(0).New, info.records.get(0).YClose);
					
					// lastMinute may still be null here if no minute reply has arrived yet.
					minuteChartFirst.assignMinuteDataNew(lastMinute, info);
					minuteChartSecond.assignMinuteDataNew(lastMinute, info);
				}
			}
		} else if (RequestInfo.GET_K.getOperationType().equals(operation) ||
				   RequestInfo.GET_HANDICAP.getOperationType().equals(operation) ||
				   RequestInfo.GET_MINUTE.getOperationType().equals(operation)) {
			if (response.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// Each reply gets its own new thread, so two replies can be handled at the same
				// time.
				new Thread(new ResponseTask(response, operation, tag)).start();
			}
		} else if (RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(operation)) {
			UnsignAgreement res = (UnsignAgreement) response;
			if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				agreements = res.res_data;
			}
		} else if (RequestInfo.A_AG_SCHEME_V2.getOperationType().equals(operation)) {
			// Closes the dialog opened by requestScheme whether or not the request succeeded.
			hideWaitDialog(operation);
			
			Schemes2 schemes = (Schemes2)response;
			if (schemes.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// Stores the fresh list so later taps skip this request, then asks for the detail
				// and writes the list to the cache.
				this.schemes = schemes;
				requestSchemeDetail();
				saveSchemes(schemes); // 持久化缓存
			}
		}
	}
	
	/**
	 * Handles replies that arrive as raw JSON strings and are parsed here. A JSON error is printed
	 * and the reply is ignored.
	 */
	@Override
	public void onRawResponse(String operation, String responseString, String tag) {
		// Applies the same Au-to-Ag path mapping as onResponse.
		if (!App.isAg() && operation.startsWith("/au/")) {
			operation = operation.replace("/au/", "/ag/");
		}
		if (RequestInfo.P_GET_POOL.getOperationType().equals(operation)) {
			GetPoolParse p = new GetPoolParse();
			try {
				GetPool pool = (GetPool) p.parse(new JSONObject(responseString));
				if (pool.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					onPool(pool);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (RequestInfo.A_TODO_ORDER_STATE.getOperationType().equals(operation)) {
			AuagToDoOrderStateParse p = new AuagToDoOrderStateParse();
			try {
				AuagToDoOrderState todo = (AuagToDoOrderState) p.parse(new JSONObject(responseString));
				if (todo.error_code == NetworkResultInfo.SUCCESS.getValue() && todo.records.size() >= 1) {
					// Only the first record's profit is shown. An empty list is skipped.
					showGains(todo.records.get(0).profit);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (RequestInfo.A_AG_SCHEME_V2_DETAIL.getOperationType().equals(operation)) {
			// A successful detail reply opens the subscribe activity with the scheme list stored
			// earlier.
			hideWaitDialog(operation);
			Schemes2Detail.Schemes2DetailParse p = new Schemes2Detail.Schemes2DetailParse();
			try {
				Schemes2Detail sd = (Schemes2Detail) p.parse(new JSONObject(responseString));
				if (sd.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					startSubscribe(schemes, sd);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the thread that created the fragment. Message 2 carries a QuoteSnapshot for
	 * updateHandicap, and message 3 carries a Float for showGains.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				updateHandicap((QuoteSnapshot) msg.obj);
				break;
			case 3:
				showGains((Float) msg.obj);
				break;
			}
		}
	};

	/**
	 * Polling callback. The type field picks the request, and every market request except the
	 * first handicap request waits for serverTime.
	 */
	class TimerCallback implements TickTimer.Listener {
		
		private int type;
		
		public TimerCallback(int type) {
			this.type = type;
		}
		
		@Override
		public void onTick() {
			switch (type) {
			case 0:
				// Each request first sets the bucket on the request class, so the request uses the
				// latest session.
				if (serverTime != null) {
					GetHQInfo.setTimeBucket(computeTimeBucket());
					GetHQInfo.doRequest(poolInfo.stock_code, AuagBuyFragment.this);
				}
				break;
			case 1:
				if (serverTime != null) {
					AuagMinute.setTimeBucket(computeTimeBucket());
					AuagMinute.doRequest(poolInfo.stock_code, marketTime, AuagBuyFragment.this);
					
					// Marks the bucket stale after each minute request, so the next bucket read
					// parses serverTime again.
					if (!pendingTimeBucket) {
						pendingTimeBucket = true;
					}
				}
				break;
			case 2:
				// Before the time is known, the handicap request is sent with bucket 0. Its reply
				// supplies serverTime.
				if (serverTime != null) {
					AuagHandicap.setTimeBucket(computeTimeBucket());
					AuagHandicap.doRequest(poolInfo.stock_code, AuagBuyFragment.this);
				} else { /* 初次请求带回服务器时间 */
					AuagHandicap.setTimeBucket(0); 
					AuagHandicap.doRequest(poolInfo.stock_code, AuagBuyFragment.this);
				}
				break;
			case 3:
				if (serverTime != null) {
					// When the day chart is empty, 119 days are loaded (tag 120_days). After that,
					// only 1 day is fetched (tag single_day), and ResponseTask passes it to
					// onKDataSingle.
					if (!dayKlineChart.isEmpty()) {
						AuagK.setTimeBucket(computeTimeBucket());
						AuagK.doRequest(poolInfo.stock_code, "1", AuagBuyFragment.this, "single_day");
					} else {
						AuagK.setTimeBucket(computeTimeBucket());
						AuagK.doRequest(poolInfo.stock_code, "119", AuagBuyFragment.this, "120_days");
					}
				}
				break;
			case 4:
				requestTodoState();
				break;
			}
		}
	}
	
	/**
	 * Buy taps record the direction before requesting schemes. The handicap area opens the popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bearish:
			lookBullish = false;
			requestScheme();
			break;
		case R.id.btn_bullish:
			lookBullish = true;
			requestScheme();
			break;
		case R.id.btn_sell:
			Intent intent = new Intent();
			// An order in state 18 opens the trigger-modify activity. Every other state opens sell
			// confirmation.
			if (orderStruct.state == 18) { // 18-等待触发
				intent.setClass(getActivity(), AuagInstructModifyActivity.class);
				intent.putExtra("operation_direction", false);
			} else {
				intent.setClass(getActivity(), AuagSellConfirmActivity.class);
			}
			
			intent.putExtra("order_struct", orderStruct);
			
			startActivity(intent);
			break;
		case R.id.auag_handicap_info:
			showHandicapPopup();
			break;
		}
	}
	
	/**
	 * Each call builds a new popup. Its close click and its dismiss listener both clear the field,
	 * and dismissing also restores full window opacity.
	 */
	private void showHandicapPopup() {
		handicapPopup = new HandicapPopupWindow(getActivity(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handicapPopup != null) {
					if (handicapPopup.isShowing()) {
						handicapPopup.dismiss();
						handicapPopup = null;
					}
				}
			}
		});
		
		// Shows lastHandicap, which is null until the first handicap reply after the time is
		// known.
		handicapPopup.setData(lastHandicap);
		handicapPopup.show(getView());
		
		setWindowAlpha(0.5f);
		
		handicapPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
				handicapPopup = null;
			}
		});
	}
	
	/**
	 * Changes the alpha of the whole activity window and adds FLAG_DIM_BEHIND. The popup uses 0.5
	 * while it is open and 1.0 after it closes.
	 */
	public void setWindowAlpha(float alpha ) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
 	}
}
