/*
 * Shows a live quote screen for one stock-index future and either starts a bullish or bearish
 * purchase or, with from_sell, acts on an existing order. onAttach reads from_sell and runs
 * initData, then onCreateView builds the charts that initViews places. Once a code is known,
 * setStockInfo starts TickTimers whose RefreshTask ticks request quotes, minute and K-line data,
 * handicap and order state. Replies arrive in onResponse and onRawResponse; chart and handicap
 * work runs on a background thread, and handicap text is posted back through messageHandler.
 * Visibility changes, onPause and onResume start and stop the same timers.
 */
package com.renvevan.qfgj.product.future.fragment;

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
import com.renvevan.qfgj.customview.CFutureKLineChart;
import com.renvevan.qfgj.customview.CFutureMinuteChart;
import com.renvevan.qfgj.customview.HandicapPopupWindow;
import com.renvevan.qfgj.customview.SlipView;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.GetPool;
import com.renvevan.qfgj.mode.product.comm.GetPoolParse;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.mode.product.future.FutureHandicap;
import com.renvevan.qfgj.mode.product.future.FutureK;
import com.renvevan.qfgj.mode.product.future.FutureMinute;
import com.renvevan.qfgj.mode.product.future.FutureToDoOrderState;
import com.renvevan.qfgj.mode.product.future.FutureToDoOrderStateParse;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.PoolInfo;
import com.renvevan.qfgj.product.future.FutureOrderStruct;
import com.renvevan.qfgj.product.future.activity.FutureInstructModifyActivity;
import com.renvevan.qfgj.product.future.activity.FutureSellConfirmActivity;
import com.renvevan.qfgj.product.future.activity.FutureSubscribeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormats;
import unnamed.ResourceUtils;
import unnamed.TickTimer;
import unnamed.UserPrefs;

/**
 * ***** 股指买入 ******
 * 
 */
public class FutureBuyFragment extends FragmentBase implements View.OnClickListener {
	/**
	 * Preference key under which saveSchemes stores the serialized scheme and loadLocalSchemes
	 * reads it back.
	 */
	private static final String SCHEME_FILE_NAME = "future_scheme_v2";

	// 卖出过来才会有
	private boolean fromSell;
	/**
	 * Order passed in the arguments under order_struct and read only when fromSell is true. Its
	 * id, state, code, name and profit drive the sell-side layout and requests.
	 */
	private FutureOrderStruct orderStruct;
	// 产品池信息
	private PoolInfo poolInfo;
	// 待签署协议
	private ArrayList<UnsignAgreement.Agreement> agreements;

	private TextView currPriceView;
	private TextView gainLoseView;
	private TextView ratioView;

	private TextView buyPriceView;
	private TextView buyVolumeView;
	private TextView sellPriceView;
	private TextView sellVolumeView;

	private View referenceLayout;
	private TextView referenceGainsView;

	private Button bearishButton;
	private Button bullishButton;
	private Button sellButton;

	private CFutureMinuteChart minuteChart;
	private CFutureMinuteChart minuteChart2;
	private CFutureKLineChart klineChart;
	private CFutureKLineChart klineSingleChart;

	private String referenceText;
	// 方案
	private Schemes2 schemes;
	// 分钟线
	private FutureMinute minuteData;
	// 盘口信息
	private FutureHandicap handicap;
	// 分钟数据更新需要时间
	private String marketTime;
	// 盘口弹窗
	private HandicapPopupWindow handicapPopup;

	// 当前股指价格
	private float currPrice;
	// 是否看多
	private boolean lookBullish;

	// 盘口买/卖信息
	class HandicapSnapshot implements Serializable {
		private static final long serialVersionUID = 8925945396879766401L;
		/**
		 * Level-one bid and ask values are copied from FutureHandicap, so the handler thread draws
		 * a fixed snapshot rather than the shared field.
		 */
		public float buyPrice;
		public float sellPrice;
		public int buyVolume;
		public int sellVolume;
	}

	/**
	 * Runs on a new thread that onResponse starts for successful K-line, handicap and minute
	 * replies. For K-line it uses extra, the reply's msg, to tell a single_day update from a full
	 * series.
	 */
	class ResponseTask implements Runnable {
		private BaseRes response;
		private String operationType;
		private String extra;

		public ResponseTask(BaseRes response, String operationType, String extra) {
			super();
			this.response = response;
			this.operationType = operationType;
			this.extra = extra;
		}

		@Override
		public void run() {
			if (RequestInfo.GET_MINUTE.getOperationType().equals(operationType)) {
				// minuteData is kept so that onResponse can merge later quotes into it.
				minuteData = (FutureMinute) response;
				handleMinuteData(minuteData);
			} else if (RequestInfo.GET_K.getOperationType().equals(operationType)) {
				if ("single_day".equals(extra)) {
					handleSingleDayK((FutureK) response);
				} else {
					handleKData((FutureK) response);
				}
			} else if (RequestInfo.GET_HANDICAP.getOperationType().equals(operationType)) {
				handleHandicap((FutureHandicap) response);
			}
		}
	}

	/**
	 * One listener per timer, and type selects the request: 0 quote, 1 minute line, 2 handicap, 3
	 * daily K-line, 4 pending-order state. Types 0 to 3 read poolInfo.stock_code, and their timers
	 * are only started where poolInfo is non-null.
	 */
	class RefreshTask implements TickTimer.Listener {
		private int type;

		public RefreshTask(int type) {
			this.type = type;
		}

		@Override
		public void onTick() {
			switch (type) {
			case 0:
				// 周期性更新股指价格
				GetHQInfo.doRequest(poolInfo.stock_code, FutureBuyFragment.this);
				break;
			case 1:
				// 周期性更新分钟线
				FutureMinute.doRequest(poolInfo.stock_code, marketTime, FutureBuyFragment.this);
				break;
			case 2:
				// 周期性更新盘口信息
				FutureHandicap.doRequest(poolInfo.stock_code, FutureBuyFragment.this);
				break;
			case 3:
				// 周期性更新日线
				if (klineChart.isEmpty()) {
					FutureK.doRequest(poolInfo.stock_code, "119", FutureBuyFragment.this, "119_days");
				} else {
					FutureK.doRequest(poolInfo.stock_code, "1", FutureBuyFragment.this, "single_day");
				}
				break;
			case 4:
				requestTodoOrderState();
				break;
			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructed the fragment. Message what 2 carries a
	 * HandicapSnapshot from handleHandicap, and what 3 carries a Float profit for
	 * showReferenceGains.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 2:
				updateHandicapView((HandicapSnapshot) message.obj);
				break;
			case 3:
				showReferenceGains((Float) message.obj);
				break;
			}
		}

	};

	/**
	 * The quote, handicap and order-state timers are built with 3000 and the K-line and minute
	 * timers with 60000.
	 */
	private TickTimer quoteTimer = new TickTimer(new RefreshTask(0), 3000);
	private TickTimer klineTimer = new TickTimer(new RefreshTask(3), 60000);
	private TickTimer handicapTimer = new TickTimer(new RefreshTask(2), 3000);
	private TickTimer minuteTimer = new TickTimer(new RefreshTask(1), 60000);
	private TickTimer todoOrderTimer = new TickTimer(new RefreshTask(4), 3000);

	public FutureBuyFragment() {
		this(R.id.tab_buy);
	}

	public FutureBuyFragment(int tabId) {
		super(tabId);
	}

	/**
	 * Stores the price for later purchases and colours all three figures by the sign of the
	 * change. Example: newPrice 3300 and yClose 3000 give delta 300 and deltaRatio 10. That
	 * disables the bullish button with the suspend text and leaves the bearish button as it was.
	 */
	private void updatePrice(int error, float newPrice, float yClose) {
		currPrice = newPrice;
		float delta = newPrice - yClose;
		float deltaRatio = delta / yClose * 100;

		int textColor = ResourceUtils.getSignColor(String.valueOf(delta));
		currPriceView.setText(ResourceUtils.formatPrice(newPrice));
		currPriceView.setTextColor(textColor);
		gainLoseView.setText(ResourceUtils.withSign(ResourceUtils.formatPrice(delta)));
		gainLoseView.setTextColor(textColor);
		ratioView.setText(ResourceUtils.withSign(ResourceUtils.formatPrice(deltaRatio)) + "%");
		ratioView.setTextColor(textColor);

		// 涨跌幅大于8%看跌/看涨按钮禁用
		if (Math.abs(deltaRatio) >= 8) {
			if (deltaRatio > 0) {
				bullishButton.setEnabled(false);
				bullishButton.setText(R.string.suspend_buy_text);
			} else {
				bearishButton.setEnabled(false);
				bearishButton.setText(R.string.suspend_buy_text);
			}
		} else {
			// Below the limit (3100 against 3000 gives about 3.33) both buttons get their normal
			// text back. They are enabled only once a positive price has arrived.
			bullishButton.setEnabled(currPrice > 0);
			bullishButton.setText(R.string.btn_bullish_text);
			bearishButton.setEnabled(currPrice > 0);
			bearishButton.setText(R.string.btn_bearish_text);
		}
	}

	/**
	 * Called from onViewCreated, so the four charts built in onCreateView already exist when they
	 * go to the SlipView with the two tab titles. Every button starts disabled, and setStockInfo
	 * or updatePrice enables them later. In sell mode only the sell button is visible and
	 * clickable, its label changes for order state 18, and the reference row shows the order's
	 * profit.
	 */
	private void initViews(View view) {
		referenceText = ResourceUtils.getString(R.string.reference_gains_text);

		currPriceView = (TextView) view.findViewById(R.id.future_curr_price);
		gainLoseView = (TextView) view.findViewById(R.id.future_price_gain_lose);
		ratioView = (TextView) view.findViewById(R.id.future_price_ratio);
		buyPriceView = (TextView) view.findViewById(R.id.future_buy_price);
		buyVolumeView = (TextView) view.findViewById(R.id.future_buy_volume);
		sellPriceView = (TextView) view.findViewById(R.id.future_sell_price);
		sellVolumeView = (TextView) view.findViewById(R.id.future_sell_volume);

		SlipView slipView = (SlipView) view.findViewById(R.id.stock_chart);
		String[] contents = new String[] { ResourceUtils.getString(R.string.chart_minute), ResourceUtils.getString(R.string.chart_day_kline) };
		View[] views = new View[] { klineSingleChart, minuteChart, klineChart, minuteChart2 };
		slipView.setContent(contents, views);

		referenceLayout = view.findViewById(R.id.rl_reference_gains);
		referenceGainsView = (TextView) view.findViewById(R.id.reference_gains2);

		bearishButton = (Button) view.findViewById(R.id.btn_bearish);
		bullishButton = (Button) view.findViewById(R.id.btn_bullish);
		sellButton = (Button) view.findViewById(R.id.btn_sell);

		bearishButton.setEnabled(false);
		bullishButton.setEnabled(false);
		sellButton.setEnabled(false);

		view.findViewById(R.id.future_handicap_info).setOnClickListener(this);
		if (fromSell) {
			// Uses the order that initData loaded during onAttach, and starts the refresh timers
			// for its code.
			setStockInfo(orderStruct.stock_name, orderStruct.code);

			sellButton.setVisibility(View.VISIBLE);
			bearishButton.setVisibility(View.GONE);
			bullishButton.setVisibility(View.GONE);

			sellButton.setOnClickListener(this);
			bearishButton.setOnClickListener(null);
			bullishButton.setOnClickListener(null);
			if (orderStruct.state == 18) {
				sellButton.setText(R.string.btn_modify_trigger);
			}

			referenceLayout.setVisibility(View.VISIBLE);
			showReferenceGains(orderStruct.profit);
		} else {
			sellButton.setVisibility(View.GONE);
			bearishButton.setVisibility(View.VISIBLE);
			bullishButton.setVisibility(View.VISIBLE);

			sellButton.setOnClickListener(null);
			bearishButton.setOnClickListener(this);
			bullishButton.setOnClickListener(this);

			referenceLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 保存方案
	 * 
	 * @param schemes
	 */
	private void saveSchemes(Schemes2 schemes) {
		// Writes the scheme with Java serialization, Base64-encodes the bytes and stores them
		// under SCHEME_FILE_NAME. A null scheme stores an empty string, which loadLocalSchemes
		// treats as nothing cached. A serialization failure is only printed, and commit still
		// runs.
		UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
		if (schemes != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream os = new ObjectOutputStream(bos);
				os.writeObject(schemes);
				userPrefs.setPref(SCHEME_FILE_NAME, new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			userPrefs.setPref(SCHEME_FILE_NAME, "");
		}
		userPrefs.commit();
	}

	/**
	 * 开启股指购买
	 * 
	 * @param schemes
	 * @param schemesDetail
	 */
	private void startSubscribe(Schemes2 schemes, Schemes2Detail schemesDetail) {
		// Passes the pool, the scheme and its detail, the agreements still to sign (null if none
		// were fetched), the chosen direction and the price at click time. CLEAR_TOP removes
		// activities above an existing instance of the target.
		Intent intent = new Intent(getActivity(), FutureSubscribeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("pool_info", poolInfo);
		intent.putExtra("future_scheme", schemes);
		intent.putExtra("future_scheme_detail", schemesDetail);
		intent.putExtra("unsign_agreement", agreements);
		intent.putExtra("look_bullish", lookBullish);
		intent.putExtra("curr_price", currPrice);
		startActivity(intent);
	}

	private void handlePool(GetPool pool) {
		if (pool != null) {
			// In buy mode, a successful pool reply reaching here is what sets the stock and starts
			// the refresh timers.
			setStockInfo(pool.poolInfo.stock_name, pool.poolInfo.stock_code);
		}
	}

	/**
	 * 盘口获取成功, 更新界面
	 * 
	 * @param handicap
	 */
	private void handleHandicap(FutureHandicap handicap) {
		if (handicap != null) {
			// The full object is kept for the popup, while only level-one values go into the
			// snapshot.
			this.handicap = handicap;
			HandicapSnapshot snapshot = new HandicapSnapshot();
			snapshot.buyPrice = handicap.Buy1;
			snapshot.sellPrice = handicap.Sell1;
			snapshot.buyVolume = handicap.BuyVol1;
			snapshot.sellVolume = handicap.SellVol1;
			// Removing unsent what-2 messages means that a burst of replies draws only the newest
			// snapshot.
			if (messageHandler.hasMessages(2)) {
				messageHandler.removeMessages(2);
			}
			messageHandler.sendMessage(messageHandler.obtainMessage(2, snapshot));
		}
	}

	/**
	 * 股指日线
	 * 
	 * @param futureK
	 */
	private void handleKData(FutureK futureK) {
		klineChart.assignKData(futureK);
		klineSingleChart.assignKDataSingle(futureK);
	}

	/**
	 * 股指分钟线
	 * 
	 * @param futureMinute
	 */
	private void handleMinuteData(FutureMinute futureMinute) {
		minuteChart.assignMinuteData(futureMinute);
		minuteChart2.assignMinuteData(futureMinute);
		// The market time is converted to Unix seconds and becomes the marketTime that the next
		// minute-line tick sends.
		marketTime = DateFormats.toUnixSeconds(futureMinute.markettime);
	}

	private void updateHandicapView(HandicapSnapshot buySellInfo) {
		// Prices are formatted with one decimal and volumes with none. An open popup is refreshed
		// from the handicap field, which may already be newer than this snapshot.
		buyPriceView.setText(ResourceUtils.formatNumber("0.0", buySellInfo.buyPrice));
		buyVolumeView.setText(ResourceUtils.formatNumber("0", buySellInfo.buyVolume));
		sellPriceView.setText(ResourceUtils.formatNumber("0.0", buySellInfo.sellPrice));
		sellVolumeView.setText(ResourceUtils.formatNumber("0", buySellInfo.sellVolume));

		if (handicapPopup != null && handicapPopup.isShowing()) {
			handicapPopup.setData(handicap);
		}
	}

	/**
	 * 设置产品信息并启动定时刷新
	 * 
	 * @param stockName
	 * @param stockCode
	 */
	private void setStockInfo(String stockName, String stockCode) {
		// Proceeds when either the name or the code is non-empty. Buttons are enabled only when
		// poolInfo is first created: sell always, bullish and bearish only once a positive price
		// exists. Repeated calls overwrite the code and name, and setTimerRunning leaves timers
		// that are already running alone.
		if (!ResourceUtils.isEmpty(stockName) || !ResourceUtils.isEmpty(stockCode)) {
			if (poolInfo == null) {
				poolInfo = new PoolInfo();
				bearishButton.setEnabled(currPrice > 0);
				bullishButton.setEnabled(currPrice > 0);
				sellButton.setEnabled(true);
			}

			poolInfo.stock_code = stockCode;
			poolInfo.stock_name = stockName;

			// 启动股指相关的Timer任务
			setTimerRunning(quoteTimer, true);

			// 启动盘口相关的Timer任务
			setTimerRunning(handicapTimer, true);

			// 启动日线相关的Timer任务
			setTimerRunning(klineTimer, true);

			// 启动分钟线相关的Timer任务
			setTimerRunning(minuteTimer, true);

			// Every non-digit is stripped from the name before it joins the title, so a name like
			// AB1606 contributes 1606.
			Pattern pattern = Pattern.compile("[^0-9]");
			Matcher matcher = pattern.matcher(poolInfo.stock_name);
			String futureTitle = ResourceUtils.getString(R.string.future_tab_buy_title) + matcher.replaceAll("").trim();
			((SuperActivity) getActivity()).getTitleBar().setTitleDouble(futureTitle, poolInfo.stock_code);
		}
	}

	private void setTimerRunning(TickTimer timer, boolean running) {
		// Accepts a null timer and can be repeated: start is called only on a stopped timer and
		// stop only on a running one.
		if (timer != null) {
			if (running) {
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

	private void showReferenceGains(float profit) {
		// The signed text is built first so that getSignColor colours it by its sign. The pattern
		// ###,##0.00 groups thousands and keeps two decimals before the resource template wraps
		// the text.
		String text = ResourceUtils.withSign(ResourceUtils.formatNumber("###,##0.00", profit));
		int textColor = ResourceUtils.getSignColor(text);
		text = getResources().getString(R.string.reference_gains_text2, text);
		referenceGainsView.setText(text);
		referenceGainsView.setTextColor(textColor);
	}

	/**
	 * 股指单日K线
	 * 
	 * @param futureK
	 */
	private void handleSingleDayK(FutureK futureK) {
		// Only the main K-line chart receives the single day; klineSingleChart changes only when
		// handleKData gets a full series.
		klineChart.assignKDataSingle(futureK);
	}

	private void initData() {
		// 卖出过来
		if (fromSell) {
			orderStruct = (FutureOrderStruct) getArguments().getSerializable("order_struct");
		} else {
			requestPool();
			requestAgreement();

			loadLocalSchemes();
		}
	}

	/**
	 * 重置UI
	 */
	private void resetViews() {
		// Sets every figure back to the default text in grey and clears all four charts, so the
		// next replies redraw from empty.
		int textColor = ResourceUtils.getColor(R.color.text_color_757575);

		currPriceView.setText(ResourceUtils.getString(R.string.number_default_value));
		currPriceView.setTextColor(textColor);
		gainLoseView.setText(ResourceUtils.getString(R.string.number_default_value));
		gainLoseView.setTextColor(textColor);
		ratioView.setText(ResourceUtils.getString(R.string.number_default_value));
		ratioView.setTextColor(textColor);
		buyPriceView.setText(ResourceUtils.getString(R.string.number_default_value));
		buyVolumeView.setText(ResourceUtils.getString(R.string.number_default_value));
		sellPriceView.setText(ResourceUtils.getString(R.string.number_default_value));
		sellVolumeView.setText(ResourceUtils.getString(R.string.number_default_value));

		minuteChart.clear();
		klineChart.clear();

		minuteChart2.clear();
		klineSingleChart.clear();
	}

	private void requestPool() {
		GetPool.Params params = new GetPool.Params();
		params.p_type = "spif";
		// The pool reply comes back as raw JSON through onRawResponse.
		GetPool.doRequest(params, this);
	}

	/**
	 * 获取未签署协议
	 */
	private void requestAgreement() {
		// Skipped when logged out, which leaves agreements unchanged.
		if (App.isLogin()) {
			UnsignAgreement.doRequest("2", "1", this);
		}
	}

	/**
	 * 获取本地保存的方案
	 */
	private boolean loadLocalSchemes() {
		// Returns true only when a cached scheme was decoded and kept. The kept scheme lands in
		// the schemes field, which lets requestSchemes skip the network request.
		UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
		String string = userPrefs.getPref(SCHEME_FILE_NAME);
		boolean isLocal = false;
		if (!ResourceUtils.isEmpty(string)) {
			byte[] base64 = Base64.decode(string, Base64.DEFAULT);
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(base64);
				ObjectInputStream is = new ObjectInputStream(bis);
				schemes = (Schemes2) is.readObject();
				// save_time is split on "-". The first part must equal today's yyyyMMdd and the
				// second must parse to at least 845, so a second part of 0800 (800) or a different
				// day discards the scheme.
				String[] dateAndMinute = schemes.save_time.trim().split("-");
				String nowDate = new SimpleDateFormat("yyyyMMdd").format(new Date()).trim();
				if (!nowDate.equals(dateAndMinute[0]) || Long.parseLong(dateAndMinute[1]) < 845) {
					schemes = null;
				}
				isLocal = true;
			} catch (Exception e) {
				schemes = null;
				e.printStackTrace();
			} finally {
				// Whenever no scheme survives, the stored string is blanked so that later loads
				// skip decoding.
				if (schemes == null) {
					userPrefs.setPref(SCHEME_FILE_NAME, "");
					userPrefs.commit();
					isLocal = false;
				}
			}
		}
		return isLocal;
	}

	private void requestSchemes() {
		// With no cached scheme it fetches one under a wait dialog, and onResponse then requests
		// the detail. With a cached scheme it goes straight to the detail, so the purchase screen
		// always opens from the detail reply.
		if (schemes == null) {
			Schemes2.doRequestFuture(this, FutureBuyFragment.class.toString());
			showWaitDialog(RequestInfo.F_FUTURE_SCHEME_V2.getOperationType());
		} else {
			requestSchemeDetail();
		}
	}

	private void requestSchemeDetail() {
		// Bullish and bearish clicks reach here only after setStockInfo or updatePrice has enabled
		// the buttons, and both happen only once poolInfo exists. The wait dialog is keyed by
		// operation type and is closed in onRawResponse.
		Schemes2Detail.doRequestFuture(this, poolInfo.stock_code);
		showWaitDialog(RequestInfo.F_FUTURE_SCHEME_V2_DETAIL.getOperationType());
	}

	private void showHandicapPopup() {
		// The close button and the dismiss listener both set handicapPopup to null, which tells
		// updateHandicapView to stop refreshing it. The window is dimmed to half alpha while the
		// popup shows and restored on dismiss.
		handicapPopup = new HandicapPopupWindow(getActivity(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handicapPopup != null && handicapPopup.isShowing()) {
					handicapPopup.dismiss();
					handicapPopup = null;
				}
			}
		});
		handicapPopup.setData(handicap);
		handicapPopup.show(getView());
		setWindowAlpha(0.5f);
		handicapPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
				handicapPopup = null;
			}
		});
	}

	private void requestTodoOrderState() {
		// Only sell mode has an order id to ask about. The reply comes through onRawResponse and
		// updates the reference gains.
		if (fromSell) {
			FutureToDoOrderState.Params params = new FutureToDoOrderState.Params();
			params.p_id_arr = String.valueOf(orderStruct.id);
			FutureToDoOrderState.doRequest(params, this);
		}
	}

	/**
	 * 修改窗口alpha
	 * 
	 * @param alpha
	 */
	public void setWindowAlpha(float alpha) {
		// Changes the alpha of the host activity's whole window. FLAG_DIM_BEHIND is added on every
		// call, including the restore to 1.
		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		params.alpha = alpha;
		getActivity().getWindow().setAttributes(params);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	// *************** Callback ****************
	@Override
	public void onResponse(String operationType, BaseRes result, String msg) {
		// 处理行情
		if (RequestInfo.GET_HQ.getOperationType().equals(operationType)) {
			// A quote reply updates the price and buttons on the calling thread. It also merges
			// the quote into the first minute chart, starting from the last minuteData received.
			GetHQInfo info = (GetHQInfo) result;
			if (info.error_code == NetworkResultInfo.SUCCESS.getValue() && info.records != null && info.records.size() > 0) {
				updatePrice(0, info.records.get(0).New, info.records.get(0).YClose);

				// 用最新行情更新分钟线图表
				minuteChart.assignMinuteDataNew(minuteData, info);
			}
		} else if (RequestInfo.GET_K.getOperationType().equals(operationType) || RequestInfo.GET_HANDICAP.getOperationType().equals(operationType)
				|| RequestInfo.GET_MINUTE.getOperationType().equals(operationType)) {
			// K-line, handicap and minute replies are handed to ResponseTask on a new thread, with
			// msg passed along as its extra.
			if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				new Thread(new ResponseTask(result, operationType, msg)).start();
			}
		}

		// Agreement and scheme replies are checked separately from the market-data chain above.
		if (RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(operationType)) {
			UnsignAgreement unsignAgreement = (UnsignAgreement) result;
			if (unsignAgreement.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				agreements = unsignAgreement.res_data;
			}
		} else if (RequestInfo.F_FUTURE_SCHEME_V2.getOperationType().equals(operationType)) {
			hideWaitDialog(RequestInfo.F_FUTURE_SCHEME_V2.getOperationType());
			// On success the scheme is kept, its detail is requested and the scheme is cached
			// through saveSchemes. On failure only the wait dialog closes.
			Schemes2 schemes = (Schemes2) result;
			if (schemes.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				this.schemes = schemes;
				requestSchemeDetail();
				saveSchemes(this.schemes);
			}
		}
	}

	/**
	 * Parses pool, order-state and scheme-detail replies from raw JSON with their own parsers. A
	 * JSONException is printed and the reply is dropped.
	 */
	@Override
	public void onRawResponse(String operationType, String resultStr, String msg) {
		if (RequestInfo.P_GET_POOL.getOperationType().equals(operationType)) {
			GetPoolParse parse = new GetPoolParse();
			try {
				GetPool pool = (GetPool) parse.parse(new JSONObject(resultStr));
				if (pool.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					handlePool(pool);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (RequestInfo.F_TODO_ORDER_STATE.getOperationType().equals(operationType)) {
			FutureToDoOrderStateParse parse = new FutureToDoOrderStateParse();
			try {
				FutureToDoOrderState orderState = (FutureToDoOrderState) parse.parse(new JSONObject(resultStr));
				// Only the first record's profit is shown, which matches the single id that
				// requestTodoOrderState sends.
				if (orderState.error_code == NetworkResultInfo.SUCCESS.getValue() && orderState.records.size() > 0) {
					showReferenceGains(orderState.records.get(0).profit);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (RequestInfo.F_FUTURE_SCHEME_V2_DETAIL.getOperationType().equals(operationType)) {
			// The wait dialog closes before parsing, so a parse failure leaves no dialog and does
			// not change the screen.
			hideWaitDialog(operationType);
			Schemes2Detail.Schemes2DetailParse parse = new Schemes2Detail.Schemes2DetailParse();
			Schemes2Detail schemesDetail;
			try {
				schemesDetail = (Schemes2Detail) parse.parse(new JSONObject(resultStr));
				if (schemesDetail.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					startSubscribe(schemes, schemesDetail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Arguments are read here, before initData, because initData and later initViews depend on
	 * fromSell. Without arguments the fragment stays in buy mode.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getArguments() != null) {
			fromSell = getArguments().getBoolean("from_sell", false);
		}

		initData();
	}

	/**
	 * Bullish and bearish clicks only record the direction; the purchase screen opens later from
	 * the scheme detail reply. Sell opens FutureInstructModifyActivity with operation_direction
	 * false for state 18, and FutureSellConfirmActivity otherwise, both with the order.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 卖出
		case R.id.btn_sell:
			// 状态为18时跳转到修改指令, 否则到卖出确认
			Intent intent = new Intent();
			if (orderStruct.state == 18) {
				intent.setClass(getActivity(), FutureInstructModifyActivity.class);
				intent.putExtra("operation_direction", false);
			} else {
				intent.setClass(getActivity(), FutureSellConfirmActivity.class);
			}
			intent.putExtra("order_struct", orderStruct);
			startActivity(intent);
			break;
		// 看跌
		case R.id.btn_bearish:
			lookBullish = false;
			requestSchemes();
			break;
		// 看涨
		case R.id.btn_bullish:
			lookBullish = true;
			requestSchemes();
			break;
		// 盘口信息详情
		case R.id.future_handicap_info:
			showHandicapPopup();
			break;
		}
	}

	/**
	 * The charts are created here rather than in the layout, and they must exist before
	 * onViewCreated passes them to initViews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		minuteChart = new CFutureMinuteChart(getActivity());
		minuteChart2 = new CFutureMinuteChart(getActivity());
		klineChart = new CFutureKLineChart(getActivity());
		klineSingleChart = new CFutureKLineChart(getActivity());
		return inflater.inflate(R.layout.fragment_future_buy_new, container, false);
	}

	/**
	 * On show, the order or pool data is reloaded and the UI reset. The market timers then follow
	 * visibility if a code is known, and in sell mode the order-state timer follows it too.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		((SuperActivity) getActivity()).hideLoadingWait();

		// 点击标签卡重置
		if (!hidden) {
			initData();
			resetViews();
		}
		// 启动股指相关的Timer任务
		if (poolInfo != null) {
			setTimerRunning(quoteTimer, !hidden);

			// 启动盘口相关的Timer任务
			setTimerRunning(handicapTimer, !hidden);

			// 启动日线相关的Timer任务
			setTimerRunning(klineTimer, !hidden);

			// 启动分钟线相关的Timer任务
			setTimerRunning(minuteTimer, !hidden);
		}

		if (fromSell) {
			setTimerRunning(todoOrderTimer, !hidden);
		}
		// 显示时重新加载数据
		if (!hidden) {
			initData();
		}
	}

	/**
	 * Stops every timer, including the order-state timer in sell mode, so no refresh requests go
	 * out while paused.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// 停止股指相关的Timer任务
		setTimerRunning(quoteTimer, false);

		// 停止盘口相关的Timer任务
		setTimerRunning(handicapTimer, false);

		// 停止日线相关的Timer任务
		setTimerRunning(klineTimer, false);

		// 停止分钟线相关的Timer任务
		setTimerRunning(minuteTimer, false);

		if (fromSell) {
			setTimerRunning(todoOrderTimer, false);
		}

		((SuperActivity) getActivity()).hideLoadingWait();
	}

	/**
	 * Does nothing while hidden, so a hidden tab keeps its timers stopped until onHiddenChanged
	 * shows it.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 不在显示状态不更新UI
		if (!isHidden()) {
			initData();
			resetViews();

			// 开启股指相关的Timer任务
			if (poolInfo != null) {
				setTimerRunning(quoteTimer, true);

				// 开启盘口相关的Timer任务
				setTimerRunning(handicapTimer, true);

				// 开启日线相关的Timer任务
				setTimerRunning(klineTimer, true);

				// 开启分钟线相关的Timer任务
				setTimerRunning(minuteTimer, true);
			}

			if (fromSell) {
				setTimerRunning(todoOrderTimer, true);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

}
