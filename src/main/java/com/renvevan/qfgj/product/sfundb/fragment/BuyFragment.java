/*
 * Drives a fund quote-and-trade screen that works in one of two modes: a buy mode, where the user
 * picks a fund and goes on to subscribe, and a sell mode for an existing order passed in the
 * arguments, where the user can sell or defer it. TickTimer instances poll the quote, handicap,
 * K-line, minute and order-state endpoints while the fragment is visible. Replies reach onResponse
 * or onRawResponse. Chart replies are posted to the main-thread handler as DataLoadTask runs,
 * which rebuild the chart lists and push them into the StockChartMenuContainer. The handicapState
 * and hasData fields are shared by all these handlers and decide how prices are drawn and whether
 * buying is allowed. The chosen fund and the scheme list are kept across sessions as Base64
 * Java-serialized strings in UserPrefs.
 */
package com.renvevan.qfgj.product.sfundb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.mode.product.sfundb.SellToDoOrderState;
import com.renvevan.qfgj.mode.product.sfundb.SellToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.sfundb.SfundbAllowForbid;
import com.renvevan.qfgj.mode.product.sfundb.SfundbDeferVerify;
import com.renvevan.qfgj.mode.product.sfundb.SfundbForbid;
import com.renvevan.qfgj.mode.product.sfundb.SfundbHandicap;
import com.renvevan.qfgj.mode.product.sfundb.SfundbK;
import com.renvevan.qfgj.mode.product.sfundb.SfundbMinute;
import com.renvevan.qfgj.mode.product.sfundb.SfundbSchemes;
import com.renvevan.qfgj.mode.product.sfundb.SfundbSchemesParse;
import com.renvevan.qfgj.mode.product.sfundb.SfundbStatus;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.sfundb.SfundbInfo;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;
import com.renvevan.qfgj.product.sfundb.activity.DeferConfirmActivity;
import com.renvevan.qfgj.product.sfundb.activity.InstructModifyActivity;
import com.renvevan.qfgj.product.sfundb.activity.SellConfirmActivity;
import com.renvevan.qfgj.product.sfundb.activity.SubscribeConfirmActivity;
import com.renvevan.qfgj.product.sfundb.assist.ChooseSfundbActivity;
import com.renvevan.qfgj.product.ui.StockChartMenuContainer;
import com.renvevan.qfgj.product.ui.chart.DateValueEntity;
import com.renvevan.qfgj.product.ui.chart.HandicapDataEntity;
import com.renvevan.qfgj.product.ui.chart.HandicapEntity;
import com.renvevan.qfgj.product.ui.chart.IStickEntity;
import com.renvevan.qfgj.product.ui.chart.LineEntity;
import com.renvevan.qfgj.product.ui.chart.ListChartData;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;
import com.renvevan.qfgj.product.ui.chart.OHLCEntity;
import com.renvevan.qfgj.product.ui.chart.ValueColor;
import com.renvevan.qfgj.product.ui.chart.VolumeEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TickTimer;
import unnamed.UserPrefs;
import unnamed.DateFormats;
import unnamed.ResourceUtils;

/**
 * 实时买基页面
 */
public class BuyFragment extends FragmentBase implements View.OnClickListener {
	
	/**
	 * Static, so every instance of this fragment shares it. It is filled by loadCachedSchemes and
	 * read by requestSchemes, which skips the network request when it is non-null.
	 */
	private static SfundbSchemes cachedSchemes;
	private View rootView;
	private StockChartMenuContainer chartMenu;
	/** 当前买基的信息，在选完股票信息之后会赋值。 */
	private final SfundbInfo stockInfo = new SfundbInfo();
	
	/** 股票行情信息，通过抓取行情接口获得。 */
	private GetHQInfo.HQInfo hqInfo;
	
	/**
	 * Taken from the "from_sell" argument in onAttach. It switches the screen between sell mode
	 * (sell and defer buttons, order profit) and buy mode (buy button, fund chooser).
	 */
	private boolean fromSell;
	/**
	 * The order being sold, from the "order_struct" argument. Sell-mode code reads its id, state,
	 * sub_type, defered_times, defered_today and profit, so it must be present whenever fromSell
	 * is true.
	 */
	private SfundbOrderStruct orderStruct;
	/** 当前网络获取行情的时间信息，用于请求分时数据。 */
	private String marketTime;
	/**
	 * The button fields are filled lazily by nextStepBtn, sellBtn and deferBtn. They become usable
	 * only once rootView exists.
	 */
	private Button nextStepButton;
	private Button sellButton;
	private Button deferButton;
	/**
	 * Text containing a "[number]" placeholder. initViews loads it, and showReferenceGains needs
	 * it loaded before it can run.
	 */
	private String referenceGainsTemplate;
	
	/** 停牌状态：0 正常，1 停牌，2 今日禁止买入 */
	private int handicapState = 0;
	/**
	 * Set once a status, handicap or minute reply arrives while the fund is not suspended. Quote,
	 * forbid and allow-forbid replies redraw the price only after this is true.
	 */
	private boolean hasData = false;
	/** 实时价格，用于传递。 */
	private float currentPrice;
	/**
	 * A Handler built with no Looper argument is bound to the Looper of the thread that constructs
	 * the fragment. onResponse posts DataLoadTask runs through it, so chart lists are touched on
	 * that thread. Messages with what 3 carry a Float profit to display.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: //参考收益
				showReferenceGains((Float) msg.obj);
				break;
			}
		}
	};

	// 图表数据
	private final List<IStickEntity> ohlcEntities = new ArrayList<IStickEntity>();
	private final List<IStickEntity> volumeEntities = new ArrayList<IStickEntity>();
	private final List<LineEntity<DateValueEntity>> maLines = new ArrayList<LineEntity<DateValueEntity>>();
	private final List<LineEntity<DateValueEntity>> volumeMaLines = new ArrayList<LineEntity<DateValueEntity>>();
	/**
	 * Close and volume of the last raw K record. updateLastBar uses them to shift the moving
	 * averages by the change in today's bar.
	 */
	private float lastClose = 0;
	private long lastVolume = 0;

	/**
	 * One entry per minute record, carrying that minute's volume and price. It feeds the volume
	 * chart in minute view.
	 */
	private final ListChartData<MinuteEntity> minuteEntities = new ListChartData<MinuteEntity>();
	private final List<HandicapDataEntity> handicapEntities = new ArrayList<HandicapDataEntity>();
	/**
	 * Kept after each minute reply so the quote handler can redraw the minute line with the newest
	 * price appended.
	 */
	private SfundbMinute minuteData; //分时数据，有时需要“缓存”
	/**
	 * Filled from the PROTOCOL_UNSIGNED reply and forwarded to SubscribeConfirmActivity.
	 */
	private ArrayList<UnsignAgreement.Agreement> unsignAgreements;

	/** 定时刷新任务。 */
	private TickTimer hqTimer = new TickTimer(new RefreshTimerAction(RefreshTimerAction.TASK_HQ), 3000);
	private TickTimer kLineTimer = new TickTimer(new RefreshTimerAction(RefreshTimerAction.TASK_K), 60000);
	private TickTimer handicapTimer = new TickTimer(new RefreshTimerAction(RefreshTimerAction.TASK_HANDICAP), 3000);
	private TickTimer minuteTimer = new TickTimer(new RefreshTimerAction(RefreshTimerAction.TASK_MINUTE), 60000);
	private TickTimer deferTimer = new TickTimer(new RefreshTimerAction(RefreshTimerAction.TASK_DEFER), 3000);
	
	/**
	 * With no argument, the fragment uses R.id.tab_buy as its FragmentBase id.
	 */
	public BuyFragment() {
		this(R.id.tab_buy);
	}
	
	public BuyFragment(int id) {
		super(id);
	}
	
	/**
	 * Looks views up inside rootView, so it only works after onCreateView has run.
	 */
	private View findViewById(int id) {
		return rootView.findViewById(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the framework attaches the returned view.
		rootView = inflater.inflate(R.layout.fragment_sfundb_buy, null);
		return rootView;
	}

	/** 重置所有数据 */
	private void resetData() {
		// Clears all chart state so a newly chosen fund does not show the previous fund's bars.
		// Because ohlcEntities becomes empty, the next K tick does a full multi-day load.
		// handicapState returns to 0, meaning not suspended.
		handicapEntities.clear();
		ohlcEntities.clear();
		maLines.clear();
		volumeEntities.clear();
		volumeMaLines.clear();
		lastClose = 0;
		lastVolume = 0;
		marketTime = null;
		minuteData = null;
		hasData = false;
		handicapState = 0;
		// chartMenu is null until initViews runs. Passing null to each override clears that chart.
		if (chartMenu != null) {
			chartMenu.overrideHandicapData(null);
			chartMenu.overrideKData(null, null);
			chartMenu.overrideMinuteData(null);
			chartMenu.overrideVData(null, null);
		}
	}
	
	/** 显示股票名称与代码 */
	private void refreshStockInfo() {
		// stockInfo is final and created with the fragment, so this check never fails. The
		// exchange-prefixed code is shown when present; otherwise the plain code is shown.
		if (stockInfo != null) {
			stockNameView().setText(stockInfo.stock_name);
			stockCodeView().setText(ResourceUtils.isEmpty(stockInfo.stock_code_shsz) ? stockInfo.stock_code : stockInfo.stock_code_shsz);
		}
	}
	
	private void resetPriceViews() {
		// The color for a zero change, used as the neutral color before any price is known.
		int color = ResourceUtils.getSignColor("0");
		refreshStockInfo();
		stockNameView().setTextColor(color);
		stockCodeView().setTextColor(color);
		currPriceView().setText("--");
		currPriceView().setTextColor(color);
		priceRatioView().setText("--");
		priceRatioView().setTextColor(color);
	}

	@Override
	public void onAttach(Activity activity) {
		// fromSell must be read before loadLocalData, because loadLocalData does nothing in sell
		// mode.
		super.onAttach(activity);
		if (getArguments() != null) {
			fromSell = getArguments().getBoolean("from_sell", false);
			orderStruct = (SfundbOrderStruct) getArguments().getSerializable("order_struct");
		}
		loadLocalData();
	}
	
	/**
	 * 请求未签协议，并加载本地缓存的方案数据
	 */
	private void loadLocalData() {
		// In sell mode neither agreements nor schemes are needed, because buying is not offered.
		if (!fromSell) {
			requestUnsignAgreement();
			// 加载本地缓存的方案数据
			loadCachedSchemes();
		}
	}
	
	/**
	 * 请求行情数据，包括昨收，现价等
	 */
	private void requestHQ() {
		// The reply arrives in onResponse as GET_HQ.
		GetHQInfo.doRequest(stockInfo.stock_code, this);
	}
	
	/** 请求分时数据 */
	private void requestMinute() {
		// Passes the last market time taken from the previous minute reply; this is null after
		// resetData.
		SfundbMinute.doRequest(stockInfo.stock_code, marketTime, this);
	}
	
	/**
	 * 请求盘口数据
	 */
	private void requestHandicap() {
		SfundbHandicap.doRequest(stockInfo.stock_code, this);
	}

	/** 请求当日K线数据 */
	private void requestSingleDayK() {
		// The "single_day" tag marks this as the one-day request, as opposed to the "119_days" tag
		// used by requestKLine.
		SfundbK.doRequest(stockInfo.stock_code, "1", this, "single_day");
	}

	/**
	 * 验证展期
	 */
	private void verifyDefer() {
		// Only sell mode can defer. A successful STF_DEFER_VERIFY reply opens DeferConfirmActivity
		// with the verify result and the order.
		if (fromSell) {
			SfundbDeferVerify.Params params = new SfundbDeferVerify.Params();
			params.token = 1;
			params.p_id = orderStruct.id;
			params.uid = UserPrefs.getInstance(getActivity()).getUid();
			SfundbDeferVerify.doRequest(params, this);
			showWaitDialog(RequestInfo.STF_DEFER_VERIFY.getOperationType());
		}
	}

	/**
	 * 查询个股禁售、停牌
	 */
	private void checkForbid() {
		// The STF_FORBID reply decides whether the buy button is blocked for today.
		SfundbForbid.Params params = new SfundbForbid.Params();
		params.stock_code = stockInfo.stock_code;
		SfundbForbid.doRequest(params, this);
	}

	/** 保存当前基金信息，以便下次恢复 */
	public void saveLastSfundb() {
		// Stores the current fund so restoreLastSfundb can bring it back. An empty code or name
		// stores "", which makes restoreLastSfundb return false next time. On IOException the old
		// value stays in place, but commit still runs.
		final UserPrefs prefs = UserPrefs.getInstance(getActivity());
		if (ResourceUtils.isEmpty(stockInfo.stock_code) || ResourceUtils.isEmpty(stockInfo.stock_name)) {
			prefs.setLastSfundb("");
		} else {
			ByteArrayOutputStream baos;
			try {
				baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(stockInfo);
				prefs.setLastSfundb(new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		prefs.commit();
	}
	
	/** 恢复股票数据，如果本地有保存的话，会恢复 */
	public boolean restoreLastSfundb() {
		// Returns true whenever a non-empty saved string exists, even if reading it fails. The
		// caught exceptions are only printed, so true means a value was found, not that it was
		// applied. A value that is applied goes through applyStockInfo, which resets the screen
		// only when the fund differs.
		final UserPrefs prefs = UserPrefs.getInstance(getActivity());
		String base64SavedDatabase = prefs.getLastSfundb();
		if (!ResourceUtils.isEmpty(base64SavedDatabase)) {
			byte[] base64Bytes = Base64.decode(base64SavedDatabase, Base64.DEFAULT);
			ByteArrayInputStream bais;
			try {
				bais = new ByteArrayInputStream(base64Bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				applyStockInfo((SfundbInfo) ois.readObject());
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 保存方案，null值将清除已有数据。
	 * 
	 * @param schemes
	 */
	private void saveSchemes(SfundbSchemes schemes) {
		// Same Base64 serialization as saveLastSfundb, under the "sfundb_scheme" key. Passing null
		// stores "", which loadCachedSchemes treats as no cache.
		final UserPrefs prefs = UserPrefs.getInstance(getActivity());
		if (schemes != null) {
			ByteArrayOutputStream baos;
			try {
				baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(schemes);
				prefs.setPref("sfundb_scheme", new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			prefs.setPref("sfundb_scheme", "");
		}
		prefs.commit();
	}

	/**
	 * 加载本地方案数据。
	 * 
	 * @return 成功或失败
	 */
	private boolean loadCachedSchemes() {
		// A cached scheme list is kept only when save_time has the form "<today as
		// yyyyMMdd>-<number>" and the number is at least 845. For example, today's date with 930
		// is kept, while 800, or yesterday's date, is dropped. Any exception while reading the
		// value, such as a missing dash or a non-numeric part, also drops it, and the finally
		// block then clears the stored value. If no string is stored, the static cache keeps
		// whatever it held before.
		boolean result = false;
		UserPrefs prefs = UserPrefs.getInstance(getActivity());
		String base64SavedFile = prefs.getPref("sfundb_scheme");
		if (!ResourceUtils.isEmpty(base64SavedFile)) {
			byte[] base64Bytes = Base64.decode(base64SavedFile, Base64.DEFAULT);
			ByteArrayInputStream bais;
			try {
				bais = new ByteArrayInputStream(base64Bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				cachedSchemes = (SfundbSchemes) ois.readObject();
				String[] timeStamps = cachedSchemes.save_time.trim().split("-");
				// 数据不是在一天之内的或不是在有效时段内的
				if (!new SimpleDateFormat("yyyyMMdd").format(new Date()).trim().equals(timeStamps[0])
						|| Long.parseLong(timeStamps[1]) < 845) {
					cachedSchemes = null;
				}
			} catch (Exception e) {
				cachedSchemes = null;
				e.printStackTrace();
			} finally {
				if (cachedSchemes != null) {
					result = true;
				} else {
					prefs.setPref("sfundb_scheme", "");
					prefs.commit();
				}
			}
		}
		return result;
	}
	
	private void showFullName() {
		// The positive listener does nothing; the dialog only shows stockInfo.stock_full_name.
		new CAlertDialog.Builder(getActivity()).setTitle("基金名称").setMessage(stockInfo.stock_full_name)
			.setPositiveListener(new CAlertDialog.onPositiveListener() {
				@Override
				public void onPositive() {}
			}).show();
	}
	
	private void showReferenceGains(float referenceGains) {
		// The number is formatted with grouping and two decimals (1234.5 gives 1,234.50), then
		// signed by withSign. It is then put into the template. indexOf finds the first place the
		// number appears in the text, and the color and size spans are placed there. The template
		// must contain "[number]", or the start index is -1.
		String sReferenceGains = ResourceUtils.formatNumber("###,##0.00", (double) referenceGains);
		sReferenceGains = ResourceUtils.withSign(sReferenceGains);
		int gainsColor = ResourceUtils.getSignColor(sReferenceGains);
		String referenceGainsText = referenceGainsTemplate.replace("[number]", sReferenceGains);
		int gainsStartIndex = referenceGainsText.indexOf(sReferenceGains);
		int gainsEndIndex = gainsStartIndex + sReferenceGains.length();
		SpannableString styleContent = new SpannableString(referenceGainsText);
		// 整体文字颜色，收益数字单独着色并放大
		styleContent.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_848484)), 0,
				referenceGainsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		styleContent.setSpan(new ForegroundColorSpan(gainsColor), gainsStartIndex,
				gainsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styleContent.setSpan(new AbsoluteSizeSpan(ResourceUtils.dpToPx(26f)), gainsStartIndex,
				gainsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		referenceGainsView().setText(styleContent);
	}
	
	/**
	 * 更新现价，涨跌幅等
	 * 
	 * @param handicapState 停牌状态
	 * @param currentPrice
	 * @param yclose
	 */
	private void updatePriceDisplay(int handicapState, float currentPrice, float yclose) {
		// currentPrice is stored even for a suspended fund, which is called with 0.
		// SubscribeConfirmActivity receives whatever was stored last. In state 1 no view is
		// changed.
		this.currentPrice = currentPrice;
		if (1 != handicapState) {
			priceRatioView().setVisibility(View.VISIBLE);
			delistDescView().setVisibility(View.GONE);
			// gain is the absolute change and absGain is the signed percentage change. For
			// example, price 1.10 against yclose 1.00 gives gain 0.10 and absGain 10. A yclose of
			// 0 makes the percentage non-finite.
			float gain = currentPrice - yclose;
			float absGain = gain / yclose * 100;
			int priceColor = ResourceUtils.getSignColor(String.valueOf((double) gain));
			stockNameView().setTextColor(priceColor);
			stockCodeView().setTextColor(priceColor);
			// In buy mode the listener is reattached on every price update, replacing the previous
			// one.
			if (!fromSell) {
				stockNameView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showFullName();
					}
				});
			}
			currPriceView().setText(ResourceUtils.formatPrice(currentPrice));
			currPriceView().setTextColor(priceColor);
			priceRatioView().setText(ResourceUtils.withSign(ResourceUtils.formatPrice(gain)) + "\t\t"
					+ ResourceUtils.withSign(ResourceUtils.formatPrice(absGain)) + "%");
			priceRatioView().setTextColor(priceColor);
			// Buying is blocked for state 2 (no buying today), or when the move is 8 percent or
			// more in either direction. With the 10 percent example above, the button is disabled
			// with the temporary-block text.
			if (!fromSell) {
				if (2 == handicapState) {
					nextStepBtn().setEnabled(false);
					nextStepBtn().setText(R.string.sfundb_forbid_buy_today);
				} else {
					if (Math.abs(absGain) >= 8) {
						nextStepBtn().setEnabled(false);
						nextStepBtn().setText(R.string.sfundb_forbid_buy_temp);
					} else {
						nextStepBtn().setEnabled(true);
						nextStepBtn().setText(R.string.btn_buy_text);
					}
				}
			}
		}
	}
	
	/**
	 * 初始化界面控件。
	 */
	private void initViews(View rootView) {
		// Sell mode opens on the handicap chart and buy mode on the minute chart.
		chartMenu = (StockChartMenuContainer) rootView.findViewById(R.id.chart_menu_container);
		chartMenu.setDefaultChart(fromSell ? R.id.menu_chart_handicap : R.id.menu_chart_minute);
		nextStepBtn().setOnClickListener(this);
		sellBtn().setOnClickListener(this);
		deferBtn().setOnClickListener(this);
		if (fromSell) {
			nextStepBtn().setVisibility(View.GONE);
			sellBtn().setVisibility(View.VISIBLE);
			deferBtn().setVisibility(View.VISIBLE);
			referenceGainsView().setVisibility(View.VISIBLE);
			
			// The defer button is hidden when sub_type is 0 or equals defered_times. If it stays
			// shown but defered_today is 1, it is disabled and relabeled.
			if (orderStruct.sub_type == 0
					|| orderStruct.sub_type == orderStruct.defered_times) {
				deferBtn().setVisibility(View.GONE);
			} else if (orderStruct.defered_today == 1) {
				deferBtn().setEnabled(false);
				deferBtn().setText(R.string.btn_defered_text);
			}
			
			// State 18 relabels the sell button, and onClick then routes to InstructModifyActivity
			// instead of SellConfirmActivity.
			if (orderStruct.state == 18) {
				sellBtn().setText(R.string.btn_modify_trigger);
			}
			fullNameImageView().setVisibility(View.GONE);
		} else {
			nextStepBtn().setVisibility(View.VISIBLE);
			sellBtn().setVisibility(View.GONE);
			deferBtn().setVisibility(View.GONE);
			referenceGainsView().setVisibility(View.INVISIBLE);
			fullNameImageView().setVisibility(View.VISIBLE);
		}
		// Must run before showReferenceGains, which is called below in sell mode.
		referenceGainsTemplate = ResourceUtils.getString(R.string.reference_gains_text);
		View chooseStock = rootView.findViewById(R.id.choose_stock);
		chooseStock.setBackgroundResource(R.drawable.choose_stf);
		chooseStock.setVisibility(fromSell ? View.INVISIBLE : View.VISIBLE);
		chooseStock.setOnClickListener(this);
		
		if (fromSell && orderStruct != null) {
			// The order's code becomes stock_code and its long code becomes stock_code_shsz. The
			// empty third argument leaves abs blank.
			setStock(
					orderStruct.stock_name,
					orderStruct.code,
					"",
					orderStruct.long_stock_code,
					orderStruct.full_name
					); // 持仓赎回页面SfundbOrderStruct对象可提供像此处需要的数据。
			showReferenceGains(orderStruct.profit);
		} else {
			// The fund is chosen in this order: the argument passed in, then the fund recorded in
			// App.userPrefs, then the saved preference.
			SfundbInfo argStock = getArguments() == null ? null : (SfundbInfo) getArguments().getSerializable("sfundb_info"); // 实时买基传入基金信息
			if (argStock != null) {
				applyStockInfo(argStock);
			} else {
				SfundbInfo lastStock = App.userPrefs.getSfundbInfo(); // 应用中记录的基金信息
				if (lastStock != null) {
					applyStockInfo(lastStock);
				} else {
					restoreLastSfundb();// 尝试从保存中恢复
				}
			}
		}
	}
	
	/**
	 * 更新盘口数据
	 * 
	 * @param handicap
	 */
	private void updateHandicap(SfundbHandicap handicap) {
		// Suspension is detected only while not already suspended. If the last or total volume is
		// zero and open, high and low are all zero, state 1 is set. Once suspended, every price
		// and volume cell shows "--" except the previous close.
		if (handicap != null) {
			if (!isSuspended()) {
				hasData = true;
				if ((handicap.New == 0 || handicap.volume == 0) && handicap.Open == 0
						&& handicap.High == 0 && handicap.Low == 0) {
					handicapState = 1;
				}
			}
			HandicapEntity he = new HandicapEntity();
			int themeColor = ResourceUtils.getColor(R.color.text_color_424242);
			int riseColor = ResourceUtils.getColor(R.color.profit_gain_red); // 上涨颜色
			int fallColor = ResourceUtils.getColor(R.color.profit_loss_green); // 下跌颜色
			List<HandicapDataEntity> sells = new ArrayList<HandicapDataEntity>();
			// Volumes are shown divided by 100. The volumes are added into an int below, so this
			// division truncates: 250 shows as 2. Each price is colored by the sign of its
			// difference from YClose.
			sells.add(new HandicapDataEntity(
					new ValueColor("卖一", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Sell1),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Sell1 - handicap.YClose))),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.SellVol1 / 100),
							themeColor)));

			sells.add(new HandicapDataEntity(
					new ValueColor("卖二", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Sell2),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Sell2 - handicap.YClose))),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.SellVol2 / 100),
							themeColor)));
			sells.add(new HandicapDataEntity(
					new ValueColor("卖三", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Sell3),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Sell3 - handicap.YClose))),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.SellVol3 / 100),
							themeColor)));
			sells.add(new HandicapDataEntity(
					new ValueColor("卖四", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Sell4),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Sell4 - handicap.YClose))),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.SellVol4 / 100),
							themeColor)));
			sells.add(new HandicapDataEntity(
					new ValueColor("卖五", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Sell5),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Sell5 - handicap.YClose))),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.SellVol5 / 100),
							themeColor)));
			he.setSellFive(sells);
			List<HandicapDataEntity> buys = new ArrayList<HandicapDataEntity>();
			buys.add(new HandicapDataEntity(
					new ValueColor("买一", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Buy1),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Buy1 - handicap.YClose))),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.BuyVol1 / 100),
							themeColor)));
			buys.add(new HandicapDataEntity(
					new ValueColor("买二", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Buy2),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Buy2 - handicap.YClose))),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.BuyVol2 / 100),
							themeColor)));
			buys.add(new HandicapDataEntity(
					new ValueColor("买三", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Buy3), 
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Buy3 - handicap.YClose))),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.BuyVol3 / 100), 
							themeColor)));
			buys.add(new HandicapDataEntity(
					new ValueColor("买四", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Buy4),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Buy4 - handicap.YClose))),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.BuyVol4 / 100),
							themeColor)));
			buys.add(new HandicapDataEntity(
					new ValueColor("买五", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Buy5),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Buy5 - handicap.YClose))),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.BuyVol5 / 100),
							themeColor)));
			he.setBuyFive(buys);

			List<HandicapDataEntity> details = new ArrayList<HandicapDataEntity>();
			int buyCount = handicap.BuyVol1;
			buyCount += handicap.BuyVol2;
			buyCount += handicap.BuyVol3;
			buyCount += handicap.BuyVol4;
			buyCount += handicap.BuyVol5;
			
			int sellCount = handicap.SellVol1;
			sellCount += handicap.SellVol2;
			sellCount += handicap.SellVol3;
			sellCount += handicap.SellVol4;
			sellCount += handicap.SellVol5;
			
			// Bid-ask volume difference in hundreds. With bid volumes summing to 1500 and ask
			// volumes to 500, this gives "10.0". The ratio below is then (1500-500)/2000*100 = 50,
			// which is formatted and given a "%" sign.
			String weiCha = String.valueOf((buyCount - sellCount) / 100.0); // 买卖委差
			int weiChaColor = ResourceUtils.getSignColor(weiCha);
			String weiBi; // 买卖委比
			// Avoids division by zero when all ten levels are empty; the ratio then shows "0%".
			// Both cells use the color of the difference.
			if (sellCount + buyCount != 0) {
				weiBi = ResourceUtils.formatPrice((float) (buyCount - sellCount) / (sellCount + buyCount) * 100);
			} else {
				weiBi = "0";
			}
			weiBi = weiBi + "%";
			details.add(new HandicapDataEntity(
					new ValueColor("总额", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.amount * 100),
							themeColor), null));
			details.add(new HandicapDataEntity(
					new ValueColor("总量", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", handicap.volume),
							themeColor), null));
			details.add(new HandicapDataEntity(
					new ValueColor("委差", themeColor),
					new ValueColor(isSuspended() ? "--" : weiCha, weiChaColor), null));
			details.add(new HandicapDataEntity(
					new ValueColor("委比", themeColor),
					new ValueColor(isSuspended() ? "--" : weiBi, weiChaColor), null));
			details.add(new HandicapDataEntity(
					new ValueColor("跌停", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.price_min),
							ResourceUtils.getSignColor("-1")), null));
			details.add(new HandicapDataEntity(
					new ValueColor("涨停", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.price_max),
							ResourceUtils.getSignColor("1")), null));
			details.add(new HandicapDataEntity(
					new ValueColor("最低", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Low),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Low - handicap.YClose))), null));
			details.add(new HandicapDataEntity(
					new ValueColor("最高", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.High),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.High - handicap.YClose))), null));
			// The previous close is shown even when suspended.
			details.add(new HandicapDataEntity(
					new ValueColor("昨收", themeColor),
					new ValueColor(ResourceUtils.formatPrice(handicap.YClose), themeColor),
					null));
			details.add(new HandicapDataEntity(
					new ValueColor("开盘", themeColor),
					new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(handicap.Open),
							ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap.Open - handicap.YClose))), null));
			he.setDetail(details);
			// The handicap chart takes a list with a single entry.
			ListChartData<HandicapEntity> hed = new ListChartData<HandicapEntity>();
			hed.add(he);
			chartMenu.overrideHandicapData(hed);
		}
	}
	
	/** 更新K线数据 */
	private void updateKLine(SfundbK kdata) {
		// Bars with any zero open, high, low, close or volume are skipped. Both date fields must
		// parse as int; if parsing throws, DataLoadTask catches the exception and the chart keeps
		// its old data.
		if (kdata != null) {
			List<DateValueEntity> ma5Data = new ArrayList<DateValueEntity>();
			List<DateValueEntity> ma10Data = new ArrayList<DateValueEntity>();
			List<DateValueEntity> ma20Data = new ArrayList<DateValueEntity>();
			List<DateValueEntity> ma60Data = new ArrayList<DateValueEntity>();

			float preCloses[] = new float[5];
			int maCount;
			
			ohlcEntities.clear();
			maCount = kdata.records.size();
			
			// The ring slot is the kept bar's position modulo 5, so it always holds the closes of the
			// last five kept bars. The first MA5 point appears at the sixth kept bar.
			for (int i = 0; i < maCount; i++) {
				SfundbK.KStruct ks = kdata.records.get(i);
				if (ks.New != 0 && ks.Volume != 0 && ks.Open != 0 && ks.High != 0 && ks.Low != 0) {
					float newestPrice = ks.New;
					OHLCEntity oe = new OHLCEntity(ks.Open, ks.High, ks.Low, newestPrice, Integer.parseInt(String.valueOf(ks.date)));
					ohlcEntities.add(oe);
					if (ohlcEntities.size() <= 5) {
						preCloses[ohlcEntities.size() - 1] = newestPrice;
					} else {
						preCloses[(ohlcEntities.size() - 1) % 5] = newestPrice;
						double avg = 0;
						for (float p : preCloses) {
							avg += p;
						}
						ma5Data.add(new DateValueEntity(avg/5, Integer.parseInt(DateFormats.formatCompactDate(ks.date))));
					}
				}
			}
			// Taken from the last raw record, even one the filter skipped, because updateLastBar
			// compares today's bar against it.
			if (maCount > 0) {
				lastClose = kdata.records.get(maCount - 1).New;
				lastVolume = kdata.records.get(maCount - 1).Volume;
			}
			// The average of two neighbouring, non-overlapping MA5 values equals the 10-bar mean.
			// For example, MA5 values 10 at i-5 and 12 at i give MA10 11. Starting at 5 means the
			// first MA10 point is built from the sixth MA5 point.
			for (int i = 5; i < ma5Data.size(); i++) {
				double ma10 = ma5Data.get(i-5).getValue() + ma5Data.get(i).getValue();
				ma10Data.add(new DateValueEntity(ma10/2, ma5Data.get(i).getDate()));
			}
			// Two MA10 values 10 positions apart cover 20 consecutive bars, so their mean is MA20.
			for (int i = 10; i < ma10Data.size(); i++) {
				double ma20 = ma10Data.get(i-10).getValue() + ma10Data.get(i).getValue();
				ma20Data.add(new DateValueEntity(ma20/2, ma10Data.get(i).getDate()));
			}
			// Three MA20 values at i-40, i-20 and i cover 60 consecutive bars, so their mean is
			// MA60. With 119 days requested, only a few points appear at most.
			for (int i = 40; i < ma20Data.size(); i++) {
				double ma60 = ma20Data.get(i-40).getValue() + ma20Data.get(i-20).getValue() + ma20Data.get(i).getValue();
				ma60Data.add(new DateValueEntity(ma60/3, ma20Data.get(i).getDate()));
			}
			
			List<DateValueEntity> vma5Data = new ArrayList<DateValueEntity>();
			List<DateValueEntity> vma10Data = new ArrayList<DateValueEntity>();
			long preVolumes[] = new long[5];
			
			// Volume MA5 and MA10 use the same ring-buffer and pairing scheme as the price
			// averages.
			volumeEntities.clear();
			for (int i = 0; i < maCount; i++) {
				SfundbK.KStruct ks = kdata.records.get(i);
				// The same filter as the price bars, so each volume bar lines up with its candle.
				if (ks.New != 0 && ks.Volume != 0 && ks.Open != 0 && ks.High != 0 && ks.Low != 0) {
					long vol = ks.Volume;
					VolumeEntity oe = new VolumeEntity(vol, ks.Open, ks.New, Integer.parseInt(String.valueOf(ks.date)));
					volumeEntities.add(oe);
					if (volumeEntities.size() <= 5) {
						preVolumes[volumeEntities.size() - 1] = vol;
					} else {
						preVolumes[(volumeEntities.size() - 1) % 5] = vol;
						double avg = 0;
						for (long v : preVolumes) {
							avg += v;
						}
						vma5Data.add(new DateValueEntity(avg/5, Integer.parseInt(DateFormats.formatCompactDate(ks.date))));
					}
				}
			}
			for (int i = 5; i < vma5Data.size(); i++) {
				double vma10 = vma5Data.get(i-5).getValue() + vma5Data.get(i).getValue();
				vma10Data.add(new DateValueEntity(vma10/2, vma5Data.get(i).getDate()));
			}
			
			// updateLastBar depends on this fixed order: MA5, MA10, MA20, MA60 at indexes 0 to 3.
			maLines.clear();
			maLines.add(new LineEntity<DateValueEntity>(ma5Data, "MA5", ResourceUtils.getColor(R.color.line_ma5_color)));
			maLines.add(new LineEntity<DateValueEntity>(ma10Data, "MA10", ResourceUtils.getColor(R.color.line_ma10_color)));
			maLines.add(new LineEntity<DateValueEntity>(ma20Data, "MA20", ResourceUtils.getColor(R.color.line_ma20_color)));
			maLines.add(new LineEntity<DateValueEntity>(ma60Data, "MA60", ResourceUtils.getColor(R.color.line_ma60_color)));
			chartMenu.overrideKData(new ListChartData<IStickEntity>(ohlcEntities), maLines);
			volumeMaLines.clear();
			volumeMaLines.add(new LineEntity<DateValueEntity>(vma5Data, "MA5", ResourceUtils.getColor(R.color.line_ma10_color)));
			volumeMaLines.add(new LineEntity<DateValueEntity>(vma10Data, "MA10", ResourceUtils.getColor(R.color.line_ma20_color)));
			chartMenu.overrideVData(new ListChartData<IStickEntity>(volumeEntities), volumeMaLines);
		}
	}
	
	/** 更新分时数据。 */
	private void updateMinute(SfundbMinute minuteInfo) {
		// Uses the same suspension test as updateHandicap, without the volume check. For a
		// suspended fund, every price field is set to the previous close so the line is drawn
		// flat.
		if (minuteInfo != null) {
			if (!isSuspended()) {
				hasData = true;
				if (minuteInfo.Open == 0 && minuteInfo.New == 0 && minuteInfo.High == 0 && minuteInfo.Low == 0) {
					this.handicapState = 1;
				}
			}
			if (isSuspended()) {
				minuteInfo.Open = minuteInfo.New = minuteInfo.High = minuteInfo.Low = minuteInfo.Yclose;
			}
			
			MinuteEntity me = new MinuteEntity();
			ListChartData<Float> dvel = new ListChartData<Float>();
			// Saved so the next requestMinute asks relative to this reply's market time.
			marketTime = DateFormats.toUnixSeconds(minuteInfo.markettime);
			// Each record's first value is the minute price and its second is the volume. The wave
			// line uses the prices, and minuteEntities uses both for the volume bars.
			for (float[] md : minuteInfo.records) {
				dvel.add(md[0]);
			}
			me.setWaveData(dvel);
			me.setOpen(minuteInfo.Open);
			me.setCurr(minuteInfo.New);
			me.setYClose(minuteInfo.Yclose);
			me.setHigh(minuteInfo.High);
			me.setLow(minuteInfo.Low);
			ListChartData<MinuteEntity> minuteEntityList = new ListChartData<MinuteEntity>();
			minuteEntityList.add(me);
			
			minuteEntities.clear();
			for (float[] md : minuteInfo.records) {
				MinuteEntity vme = new MinuteEntity();
				vme.setVolume((long) md[1]);
				vme.setYClose(minuteInfo.Yclose);
				vme.setCurr(md[0]);
				minuteEntities.add(vme);
			}
			
			chartMenu.overrideMinuteData(minuteEntityList);
			chartMenu.overrideVData(minuteEntities);
		}
	}
	
	/**
	 * 用当日K线更新最后一根K线、成交量及各均线。
	 * 
	 * @param temporaryK 当日K线
	 */
	@SuppressWarnings("unchecked")
	private void updateLastBar(SfundbK temporaryK) {
		// Runs only after a full K load has filled ohlcEntities. That load also creates the four
		// maLines and the two volumeMaLines read below, so their indexes exist. If the last
		// one-day record has a zero price field, the whole update is dropped.
		if (!ohlcEntities.isEmpty() && temporaryK != null && !temporaryK.records.isEmpty()) {
			SfundbK.KStruct oe = temporaryK.records.get(temporaryK.records.size() - 1);
			// 一旦无效，全部抛弃
			if (oe.Open == 0 || oe.New == 0 || oe.High == 0 || oe.Low == 0) {
				return;
			}
			OHLCEntity coe = (OHLCEntity) ohlcEntities.get(ohlcEntities.size() - 1);
			coe.setClose(oe.New);
			coe.setHigh(oe.High);
			coe.setLow(oe.Low);
			// Replacing the newest close in an N-bar mean moves it by (new - old) / N. For
			// example, lastClose 1.00 and today 1.05 raise MA5 by 0.01 and MA10 by 0.005.
			List<DateValueEntity> lined = (List<DateValueEntity>) maLines.get(0).getLineData();
			if (!lined.isEmpty()) {
				DateValueEntity dve = lined.get(lined.size() - 1);
				dve.setValue(dve.getValue() + (oe.New - lastClose) / (5f));
			}
			lined = (List<DateValueEntity>) maLines.get(1).getLineData();
			if (!lined.isEmpty()) {
				DateValueEntity dve = lined.get(lined.size() - 1);
				dve.setValue(dve.getValue() + (oe.New - lastClose) / (10f));
			}
			lined = (List<DateValueEntity>) maLines.get(2).getLineData();
			if (!lined.isEmpty()) {
				DateValueEntity dve = lined.get(lined.size() - 1);
				dve.setValue(dve.getValue() + (oe.New - lastClose) / (20f));
			}
			lined = (List<DateValueEntity>) maLines.get(3).getLineData();
			if (!lined.isEmpty()) {
				DateValueEntity dve = lined.get(lined.size() - 1);
				dve.setValue(dve.getValue() + (oe.New - lastClose) / (60f));
			}
			VolumeEntity coev = (VolumeEntity) volumeEntities.get(volumeEntities.size() - 1);
			coev.setClose(oe.New);
			coev.setVolume(oe.Volume);
			
			// These deltas use integer arithmetic on volumes, so a change of 12 moves volume MA5
			// by 2.
			lined = (List<DateValueEntity>) volumeMaLines.get(0).getLineData();
			if (!lined.isEmpty()) {
				DateValueEntity dve = lined.get(lined.size() - 1);
				dve.setValue(dve.getValue() + (oe.Volume - lastVolume) / 5);
			}
			lined = (List<DateValueEntity>) volumeMaLines.get(1).getLineData();
			if (!lined.isEmpty()) {
				DateValueEntity dve = lined.get(lined.size() - 1);
				dve.setValue(dve.getValue() + (oe.Volume - lastVolume) / 10);
			}
			chartMenu.overrideKData(new ListChartData<IStickEntity>(ohlcEntities), maLines);
			chartMenu.overrideVData(new ListChartData<IStickEntity>(volumeEntities), volumeMaLines);
			
			// Updated last, so the next tick adds only the change since this tick rather than
			// since the multi-day load.
			lastClose = oe.New;
			lastVolume = oe.Volume;
		}
	}
	
	/**
	 * 请求多日K线数据
	 */
	private void requestKLine(String period) {
		// The period comes from the caller; the K timer passes "119".
		SfundbK.doRequest(stockInfo.stock_code, period, this, "119_days");
	}

	private void requestTodoOrderState() {
		SellToDoOrderState.Params params = new SellToDoOrderState.Params();
		// Only the current order's id is queried. The reply is handled in onRawResponse, which
		// refreshes the displayed profit.
		params.p_id_arr = String.valueOf(orderStruct.id);
		SellToDoOrderState.doRequest(params, this);
	}

	private void requestUnsignAgreement(){
		// Skipped when not logged in, so unsignAgreements stays as it was.
		if(App.isLogin()){
			UnsignAgreement.doRequest("7", "1", this);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is treated as a fund choice from ChooseSfundbActivity, which is the only
		// activity this fragment starts for a result. The returned intent must carry
		// "sfundb_info".
		if (resultCode == Activity.RESULT_OK) {
			SfundbInfo sfundbInfo = (SfundbInfo) data.getSerializableExtra("sfundb_info");
			applyStockInfo(sfundbInfo);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 判断是否停牌 */
	private boolean isSuspended() {
		// State 1 means suspended; state 2 (no buying today) does not count as suspended.
		return this.handicapState == 1;
	}

	/**
	 * 应用股票，需要重置所有信息。
	 * 
	 * @param stock
	 */
	private void applyStockInfo(SfundbInfo stock) {
		// A null fund is ignored and the current one is kept.
		if (stock != null) {
			setStock(stock.stock_name, stock.stock_code, stock.abs, stock.stock_code_shsz, stock.stock_full_name);
		}
	}

	/**
	 * stock_code and stock_name must be non-null because equals is called on them. Choosing the
	 * same fund again keeps all loaded data. After the switch, resetData runs before
	 * resetPriceViews so the views show "--" until new quotes arrive. The forbid check runs only
	 * in buy mode.
	 */
	private void setStock(String stock_name, String stock_code, String abs,	String stock_code_shsz, String stock_full_name) {
		// The fund is switched and all data reset when either the code or the name differs from
		// the current ones.
		if (!stock_code.equals(stockInfo.stock_code) || !stock_name.equals(stockInfo.stock_name)) {
			stockInfo.stock_code = stock_code;
			stockInfo.stock_code_shsz = stock_code_shsz;
			stockInfo.stock_name = stock_name;
			stockInfo.abs = abs;
			stockInfo.stock_full_name = stock_full_name;
			resetData();
			if (!fromSell) {
				checkForbid();
			}
			resetPriceViews();
		}
	}
	
	private void gotoSubscribe(HashMap<String, SfundbSchemes.Scheme> schemes) {
		// Besides the schemes, the confirm screen receives the unsigned agreements, the last
		// stored price and the current fund.
		Intent intent = new Intent(getActivity(), SubscribeConfirmActivity.class);
		intent.putExtra("stock_scheme", schemes);
		intent.putExtra("unsign_agreement", unsignAgreements);
		intent.putExtra("curr_price", currentPrice);
		intent.putExtra("sfundb_info", stockInfo);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_stock:
			Intent intent = new Intent(getActivity(), ChooseSfundbActivity.class);
			intent.putExtra("from_stock_activity", true);
			// Request code 0; the choice comes back through onActivityResult.
			startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.anim_up, R.anim.anim_no);
			break;
		case R.id.next_step:
			requestSchemes();
			break;
		case R.id.btn_sell:
			Intent sellIntent = new Intent();
			if (orderStruct.state == 18) {
				sellIntent.setClass(getActivity(), InstructModifyActivity.class);
				sellIntent.putExtra("operation_direction", false);
			} else {
				sellIntent.setClass(getActivity(), SellConfirmActivity.class);
			}
			sellIntent.putExtra("order_struct", orderStruct);
			startActivity(sellIntent);
			break;
		case R.id.btn_defer:
			verifyDefer();
			break;
		}
	}

	/** 有缓存方案时直接进入申购，否则请求方案 */
	private void requestSchemes() {
		// A cached scheme list skips the network. Otherwise the wait dialog stays until
		// onRawResponse hides it, and that reply both opens the subscribe screen and caches the
		// schemes.
		if(cachedSchemes == null)  {
			SfundbSchemes.doRequest(this, BuyFragment.class.toString());
			showWaitDialog(RequestInfo.STF_SFUNDB_SCHEME.getOperationType());
		} else {
			gotoSubscribe(cachedSchemes.stock_schemes);
		}
	}

	/**
	 * One instance per timer; taskId selects which request each tick sends.
	 */
	class RefreshTimerAction implements TickTimer.Listener {
		public static final int TASK_HQ = 0;
		public static final int TASK_MINUTE = 1;
		public static final int TASK_HANDICAP = 2;
		public static final int TASK_K = 3;
		public static final int TASK_DEFER = 4;
		private int taskId;
		
		public RefreshTimerAction(int taskId) {
			this.taskId = taskId;
		}

		@Override
		public void onTick() {
			switch (taskId) {
			case TASK_HQ:
				requestHQ();
				break;
			case TASK_MINUTE:
				requestMinute();
				break;
			case TASK_HANDICAP:
				requestHandicap();
				break;
			case TASK_K:
				// The first K tick, or the first after a fund switch, loads 119 days. Later ticks
				// fetch only today's bar to update the last candle.
				if (!ohlcEntities.isEmpty()) {
					requestSingleDayK();
				} else {
					requestKLine("119");
				}
				break;
			case TASK_DEFER:
				requestTodoOrderState();
				break;
			}
		}
	}

	@Override
	public void onResponse(String type, BaseRes netObj, String netString) {
		// Chart replies with an error code are dropped here, so DataLoadTask only sees successful
		// ones.
		if (RequestInfo.GET_K.getOperationType().equals(type)
				|| RequestInfo.GET_HANDICAP.getOperationType().equals(type)
				|| RequestInfo.GET_MINUTE.getOperationType().equals(type)) {
			// Only successful chart responses are handed to the loader. Failures keep the last
			// drawn data.
			if (netObj.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				messageHandler.post(new DataLoadTask(netObj, type, netString));
			}
		} else if (RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(type)) { //未签协议
			// A failed reply leaves the previous agreement list in place.
			final UnsignAgreement ua = (UnsignAgreement) netObj;
			if (ua.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				unsignAgreements = ua.res_data;
			}
		} else if (RequestInfo.STF_SFUNDB_STATUS.getOperationType().equals(type)) { //获取基金停牌或退市等状态
			SfundbStatus result = (SfundbStatus) netObj;
			if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// Only "1" means suspended; any other state clears both suspension and any no-buy
				// state. Suspension stops quote, handicap and K polling, while minute polling
				// keeps running. Any other state starts them again.
				this.handicapState = result.state.equals("1") ? 1 : 0;
				hasData = true;
				if (isSuspended()) {
					updatePriceDisplay(this.handicapState, 0, 0);
					toggleTimer(hqTimer, false);
					toggleTimer(handicapTimer, false);
					toggleTimer(kLineTimer, false);
				} else {
					toggleTimer(hqTimer, true);
					toggleTimer(handicapTimer, true);
					toggleTimer(kLineTimer, true);
				}
			}
		} else if (RequestInfo.GET_HQ.getOperationType().equals(type)) { //行情
			GetHQInfo at = (GetHQInfo) netObj;
			if (at.error_code == NetworkResultInfo.SUCCESS.getValue() && at.records.size() > 0) {
				hqInfo = at.records.get(0);
				// The price line is redrawn only after some data has confirmed the fund's state,
				// and never while suspended.
				if (hasData && !isSuspended()) {
					updatePriceDisplay(this.handicapState, hqInfo.New, hqInfo.YClose);
				}
				
				//如果接口返回的分时数据不全，强行再添加一个最新的
				if (minuteData != null && chartMenu != null 
						&& minuteData.records.size() < chartMenu.getMinuteChart().getMaxDisplayNumber()
						&& minuteData.records.size() > 1 && hqInfo.New > 0) {
					MinuteEntity me = new MinuteEntity();
					ListChartData<Float> dvel = new ListChartData<Float>();
					for (float[] md : minuteData.records) {
						dvel.add(md[0]);
					}
					dvel.add(hqInfo.New);
					me.setWaveData(dvel);
					me.setOpen(minuteData.Open);
					me.setCurr(minuteData.New);
					me.setYClose(minuteData.Yclose);
					me.setHigh(minuteData.High);
					me.setLow(minuteData.Low);
					ListChartData<MinuteEntity> minuteEntityList = new ListChartData<MinuteEntity>();
					minuteEntityList.add(me);
					chartMenu.overrideMinuteData(minuteEntityList);
				}
			}
		} else if (RequestInfo.STF_FORBID.getOperationType().equals(type)) { //个股是否封停
			SfundbForbid forbid = (SfundbForbid) netObj;
			if (forbid.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// A suspended state is left alone; the forbid result can only move between 0 and
				// 2.
				if (!isSuspended()) {
					if ("N".equalsIgnoreCase(forbid.result)) { //不解停，直接设置禁止买入状态
						this.handicapState = 2;
					} else { //去查是否解停
						SfundbAllowForbid.Params params = new SfundbAllowForbid.Params();
						params.stock_code = stockInfo.stock_code;
						SfundbAllowForbid.doRequest(params, this);
						this.handicapState = 0;
					}
				}
				// Redraws with the last quote so the buy button reflects the new state at once.
				if (hasData && hqInfo != null) {
					updatePriceDisplay(this.handicapState, hqInfo.New, hqInfo.YClose);
				}
			}
		} else if (RequestInfo.STF_ALLOW_FORBID.getOperationType().equals(type)) { //个股解禁状态查询
			SfundbAllowForbid allowForbid = (SfundbAllowForbid) netObj;
			if (allowForbid.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// As with the forbid reply, suspension takes priority over the allow-forbid
				// result.
				if (!isSuspended()) {
					//解停则是正常状态，否则禁止买入
					this.handicapState = "N".equalsIgnoreCase(allowForbid.result) ? 2 : 0;
				}
				if (hasData && hqInfo != null) {
					updatePriceDisplay(this.handicapState, hqInfo.New, hqInfo.YClose);
				}
			}
		} else if (RequestInfo.STF_DEFER_VERIFY.getOperationType().equals(type)) { //验证展期
			SfundbDeferVerify verify = (SfundbDeferVerify) netObj;
			// On failure no screen opens.
			if (verify.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				Intent deferIntent = new Intent();
				deferIntent.setClass(getActivity(), DeferConfirmActivity.class);
				deferIntent.putExtra("defer_verify", verify);
				deferIntent.putExtra("order_struct", orderStruct);
				startActivity(deferIntent);
			}
		}
	}
	
	@Override
	public void onRawResponse(String type, String netString, String requqstArgment) {
		// The wait dialog is hidden before parsing, so it also closes when the JSON is malformed.
		// On success the subscribe screen opens and then the schemes are cached.
		if (RequestInfo.STF_SFUNDB_SCHEME.getOperationType().equals(type)) {
			hideWaitDialog(type);
			SfundbSchemesParse schemesParse = new SfundbSchemesParse();
			try {
				SfundbSchemes sfundbSchemes = (SfundbSchemes) schemesParse.parse(new JSONObject(netString));
				if (sfundbSchemes.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					gotoSubscribe(sfundbSchemes.stock_schemes);
					saveSchemes(sfundbSchemes);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (RequestInfo.STF_TODO_ORDER_STATE.getOperationType().equals(type)) {
			SellToDoOrderStateParse tophbbParse = new SellToDoOrderStateParse();
			try {
				SellToDoOrderState sfundbTodoOrderState = (SellToDoOrderState) tophbbParse.parse(new JSONObject(netString));
				// Only the first record is used, matching the single id sent by
				// requestTodoOrderState.
				if (sfundbTodoOrderState.error_code == NetworkResultInfo.SUCCESS.getValue() && !sfundbTodoOrderState.records.isEmpty()) {
					showReferenceGains(sfundbTodoOrderState.records.get(0).profit);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing is restarted while the fragment is hidden; onHiddenChanged handles showing it
		// later.
		if (!this.isHidden()) {
			loadLocalData();
			if (!fromSell) {
				requestUnsignAgreement();
			}
			toggleTimer(hqTimer, true);
			toggleTimer(handicapTimer, true);
			toggleTimer(kLineTimer, true);
			toggleTimer(minuteTimer, true);
			// The defer timer polls order state and runs only in sell mode.
			if (fromSell) {
				toggleTimer(deferTimer, true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every timer is stopped here, regardless of hidden state. The host activity must be a
		// SuperActivity.
		toggleTimer(hqTimer, false);
		toggleTimer(handicapTimer, false);
		toggleTimer(kLineTimer, false);
		toggleTimer(minuteTimer, false);
		if (fromSell) {
			toggleTimer(deferTimer, false);
		}
		((SuperActivity) getActivity()).hideLoadingWait();
	}
	
	/**
	 * Safe to call repeatedly: a running timer is not restarted and a stopped one is not stopped
	 * again. A null timer is ignored.
	 */
	private void toggleTimer(TickTimer timer, boolean open) {
		if (timer != null) {
			if (open) {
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

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		((SuperActivity) getActivity()).hideLoadingWait();
		// Runs on both hide and show, so hiding in buy mode also requests agreements and reloads
		// cached schemes.
		loadLocalData();
		toggleTimer(hqTimer, !hidden);
		toggleTimer(handicapTimer, !hidden);
		toggleTimer(kLineTimer, !hidden);
		toggleTimer(minuteTimer, !hidden);
		if (fromSell) {
			toggleTimer(deferTimer, !hidden);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// In buy mode the current fund is saved so initViews can restore it on the next visit.
		if (!fromSell) {
			saveLastSfundb();
		}
	}
	
	/**
	 * The text views are looked up on each call, unlike the three buttons below, which are cached
	 * after the first lookup.
	 */
	private TextView referenceGainsView() {
		return (TextView) findViewById(R.id.reference_gains);
	}
	
	private TextView stockNameView() {
		return (TextView) findViewById(R.id.stock_name);
	}

	private TextView stockCodeView() {
		return (TextView) findViewById(R.id.stock_code);
	}

	private ImageView fullNameImageView() {
		return (ImageView) findViewById(R.id.stock_full_name_image);
	}
	
	private TextView currPriceView() {
		return (TextView) findViewById(R.id.stock_curr_price);
	}
	private TextView priceRatioView() {
		return (TextView) findViewById(R.id.stock_price_ratio);
	}
	
	private TextView delistDescView() {
		return (TextView) findViewById(R.id.stock_delist_dec);
	}
	
	private Button nextStepBtn() {
		if (nextStepButton == null) {
			nextStepButton = (Button) findViewById(R.id.next_step);
		}
		return nextStepButton;
	}
	
	private Button sellBtn() {
		if (sellButton == null) {
			sellButton = (Button) findViewById(R.id.btn_sell);
		}
		return sellButton;
	}
	
	private Button deferBtn() {
		if (deferButton == null) {
			deferButton = (Button) findViewById(R.id.btn_defer);
		}
		return deferButton;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews picks the fund and sets up the buttons. resetPriceViews then shows the fund's
		// name and code with "--" prices.
		App.getInstance().productPageOpened = true;
		initViews(view);
		resetPriceViews();
	}
	
	
	/**
	 * Runs on the main thread for each successful K, handicap or minute response. A failure inside
	 * only prints the stack trace.
	 */
	class DataLoadTask implements Runnable {
		/**
		 * Holds one chart reply until the handler runs it.
		 */
		private BaseRes result;
		private String operationType;
		private String extraData;
		
		/**
		 * extraData receives the string passed third by onResponse. run compares it with
		 * "single_day" to choose between a last-bar update and a full K rebuild.
		 */
		public DataLoadTask(BaseRes result, String operationType, String requestArgment) {
			super();
			this.result = result;
			this.operationType = operationType;
			this.extraData = requestArgment;
		}

		@Override
		public void run() {
			// Any exception thrown while updating a chart is caught and printed, so that chart
			// keeps its previous data.
			try {
				if (RequestInfo.GET_MINUTE.getOperationType().equals(operationType)) {
					// Stored before updating so the quote handler's extra-point step sees the
					// newest minute reply.
					minuteData = (SfundbMinute) result;
					updateMinute(minuteData);
				} else if (RequestInfo.GET_K.getOperationType().equals(operationType)) {
					if ("single_day".equals(extraData)) {
						updateLastBar((SfundbK) result);
					} else {
						updateKLine((SfundbK) result);
					}
				} else if (RequestInfo.GET_HANDICAP.getOperationType().equals(operationType)) {
					updateHandicap((SfundbHandicap) result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
