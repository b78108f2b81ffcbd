/*
 * Shows one stock's quote, order book, minute chart and daily K-line chart, either for buying a
 * chosen stock or, when the arguments carry from_sell, for selling or deferring an existing order.
 * TickTimer instances fire RequestTrigger, which sends the matching network request. Responses
 * come back through onResponse and onRawResponse; chart responses are posted to uiHandler as
 * ResultTask, which builds chart entities and hands them to StockChartMenuContainer. handicapState
 * and statusReceived are shared by all response paths and decide whether prices are drawn and
 * which buttons are enabled. onAttach must read the arguments before the view is built, and the
 * timers run only between resume or unhide and pause or hide; the chosen stock and the scheme list
 * are kept in preferences as Base64 serialized objects.
 */
package com.renvevan.qfgj.product.stock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrderState;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.stock.StockDeferVerify;
import com.renvevan.qfgj.mode.product.stock.StockForbid;
import com.renvevan.qfgj.mode.product.stock.StockHandicap;
import com.renvevan.qfgj.mode.product.stock.StockK;
import com.renvevan.qfgj.mode.product.stock.StockMinute;
import com.renvevan.qfgj.mode.product.stock.StockSchemes;
import com.renvevan.qfgj.mode.product.stock.StockSchemesParse;
import com.renvevan.qfgj.mode.product.stock.StockStatus;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.stock.StockInfo;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.activity.ChooseStockActivity;
import com.renvevan.qfgj.product.stock.activity.DeferConfirmActivity;
import com.renvevan.qfgj.product.stock.activity.InstructModifyActivity;
import com.renvevan.qfgj.product.stock.activity.SellConfirmActivity;
import com.renvevan.qfgj.product.stock.activity.SubscribeConfirmActivity;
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

import unnamed.UserPrefs;
import unnamed.ResourceUtils;
import unnamed.DateUtil;
import unnamed.TickTimer;

public class BuyFragment extends FragmentBase implements View.OnClickListener {

	/**
	 * Slot codes given to RequestTrigger so that one listener class can tell which request to send
	 * on each tick.
	 */
	static final int QUOTE = 0x0;
	static final int MINUTE = 0x1;
	static final int HANDICAP = 0x2;
	static final int K = 0x3;
	static final int SELL_STATE = 0x4;

	/**
	 * Message code for uiHandler only; it is compared just with msg.what there, so sharing the
	 * value 3 with the K slot does not clash.
	 */
	static final int PRICE_UPDATE = 0x3;

	/**
	 * Values of handicapState: STATE_SUSPENDED puts "--" in market fields and stops some polling,
	 * while STATE_DELIST comes from the forbid response and disables the buy button.
	 */
	static final int STATE_NORMAL = 0;
	static final int STATE_SUSPENDED = 1;
	static final int STATE_DELIST = 2;

	/**
	 * Selects the sell layout, the handicap chart as default, sell-state polling, and skips the
	 * buy-side requests and the saving of the chosen stock.
	 */
	private boolean fromSell;

	private View rootView;

	/**
	 * The stock on screen; its code keys every quote, chart and forbid request, and it is the
	 * object saveStockInfo serializes. Its fields are overwritten in place rather than the object
	 * replaced.
	 */
	private final StockInfo stockInfo = new StockInfo();
	/**
	 * Latest quote record, kept so that a forbid response can redraw the price without waiting for
	 * the next quote tick; cleared on a stock change.
	 */
	private GetHQInfo.HQInfo latestQuote;
	private int handicapState = STATE_NORMAL;
	private ArrayList<UnsignAgreement.Agreement> unsignAgreements;
	/**
	 * Order passed in sell mode; its id, sub_type, defered_times, defered_today, state and profit
	 * drive the sell layout and the sell, defer and sell-state requests.
	 */
	private StockOrderStruct orderStruct;
	/**
	 * Last price given to updateQuote, passed to the subscribe screen; 0 after a suspended status.
	 */
	private float currPrice;
	/**
	 * Set once a status, handicap or minute response has shown whether the stock is suspended.
	 * Quote and forbid responses redraw prices only after that, so a suspended stock is not first
	 * drawn with live colours.
	 */
	private boolean statusReceived = false;
	/**
	 * Formatted market time from the last minute response, sent with the next minute request; null
	 * after a stock change.
	 */
	private String marketTime;

	private Button nextStepButton;
	private Button sellButton;
	private Button deferButton;
	/**
	 * Localized text with a "[number]" placeholder that updatePriceText replaces; it is loaded in
	 * initViews, so updatePriceText cannot run before that.
	 */
	private String gainsTemplate;

	/**
	 * Bound to the looper of the thread that constructs the fragment; onResponse posts ResultTask
	 * through it, and a PRICE_UPDATE message carries a Float that replaces the gains text.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PRICE_UPDATE:
				float price = (Float) msg.obj;
				BuyFragment.this.updatePriceText(price);
				break;
			}
		}
	};

	/**
	 * Kept daily bars, volume bars and their moving-average lines; updateKLine fills them and
	 * updateLatestKBar edits their last elements in place, so both depend on the same order of
	 * lines.
	 */
	private final List<IStickEntity> kStickEntities = new ArrayList<IStickEntity>();
	private final List<IStickEntity> volumeEntities = new ArrayList<IStickEntity>();
	private final List<LineEntity<DateValueEntity>> kLineEntities = new ArrayList<LineEntity<DateValueEntity>>();
	private final List<LineEntity<DateValueEntity>> volumeLineEntities = new ArrayList<LineEntity<DateValueEntity>>();
	/**
	 * Close and volume of the last record of the previous K response; updateLatestKBar shifts the
	 * last average points by the difference from these.
	 */
	private float lastClose = 0;
	private long lastVolume = 0;

	private final ListChartData<MinuteEntity> minuteEntities = new ListChartData<MinuteEntity>();
	/**
	 * Last minute response stored by ResultTask; the quote response appends the newest price to
	 * its series to move the minute wave between minute ticks.
	 */
	private StockMinute minuteData;

	private final List<HandicapDataEntity> handicapList = new ArrayList<HandicapDataEntity>();

	private StockChartMenuContainer chartMenu;

	/**
	 * Quote, handicap and sell-state requests fire every 3000 ms, K and minute every 60000 ms;
	 * they are started and stopped only through setTimerRunning.
	 */
	private TickTimer quoteTimer = new TickTimer(new RequestTrigger(QUOTE), 3000);
	private TickTimer kTimer = new TickTimer(new RequestTrigger(K), 60000);
	private TickTimer handicapTimer = new TickTimer(new RequestTrigger(HANDICAP), 3000);
	private TickTimer minuteTimer = new TickTimer(new RequestTrigger(MINUTE), 60000);
	private TickTimer sellStateTimer = new TickTimer(new RequestTrigger(SELL_STATE), 3000);

	/**
	 * Static, so the scheme list outlives this fragment instance; restoreSchemesCache refills or
	 * clears it, and requestSchemes uses it to skip the network.
	 */
	private static StockSchemes cachedSchemes;

	/**
	 * Defaults to the buy tab as container.
	 */
	public BuyFragment() {
		super(com.renvevan.qfgj.R.id.tab_buy);
	}

	public BuyFragment(int containerViewId) {
		super(containerViewId);
	}

	/**
	 * Shows the name and dashes in the colour ResourceUtils gives for "0"; used after a stock
	 * change until the first quote is drawn.
	 */
	private void resetQuoteViews() {
		int clr = ResourceUtils.getSignColor("0");
		updateNameView();
		getNameCodeView().setTextColor(clr);
		getPriceView().setText("--");
		getPriceView().setTextColor(clr);
		getRatioView().setText("--");
		getRatioView().setTextColor(clr);
	}

	/**
	 * Reads the Base64 serialized StockSchemes stored under "stock_scheme" and splits save_time at
	 * "-" into a yyyyMMdd date and a number compared with 845. Bad Base64, a deserialization
	 * error, a save_time without "-" or a non-numeric part all leave cachedSchemes null; an empty
	 * preference returns false and leaves the static cache as it was.
	 */
	private boolean restoreSchemesCache() {
		UserPrefs sp = UserPrefs.getInstance(this.getActivity());
		String str = sp.getPref("stock_scheme");
		if (!ResourceUtils.isEmpty(str)) {
			byte[] data = Base64.decode(str, Base64.DEFAULT);
			ObjectInputStream input = null;
			try {
				ByteArrayInputStream binput = new ByteArrayInputStream(data);
				input = new ObjectInputStream(binput);
				cachedSchemes = (StockSchemes) input.readObject();
				String savetime = cachedSchemes.save_time;
				String[] tmparr = savetime.trim().split("-");
				String duedate = new SimpleDateFormat("yyyyMMdd").format(new Date());
				// only a cache saved today at 845 or later is kept
				if (!duedate.trim().equals(tmparr[0])
						|| Long.parseLong(tmparr[1]) < 845l) {
					cachedSchemes = null;
				}
			} catch (Exception e) {
				cachedSchemes = null;
				e.printStackTrace();
			} finally {
				// The return inside finally overrides the true below, so a rejected or broken
				// cache always clears the preference and yields false.
				if (null == cachedSchemes) {
					sp.setPref("stock_scheme", "");
					sp.commit();
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * rootView is set in onCreateView, so every view getter works only after the layout is
	 * inflated.
	 */
	private View findRootView(int resId) {
		return rootView.findViewById(resId);
	}

	/**
	 * Name at 18dp, two tabs, then code at 10dp. With a 4-char name and a 6-char code the name
	 * span covers 0..4, the tabs 4..6 and the code span 6..12; start is read from span.length()
	 * before the code is appended so the code span begins after the tabs. Null parts become empty.
	 */
	private CharSequence buildTitleSpan(String name, String code) {
		SpannableStringBuilder span = new SpannableStringBuilder(
				ResourceUtils.nullToEmpty(name));
		int start = 0;
		int end = start + ResourceUtils.nullToEmpty(name).length();
		span.setSpan(new AbsoluteSizeSpan(ResourceUtils.dpToPx(18.0F)), start, end,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		span.append("\t\t");

		start = span.length();
		end = start + ResourceUtils.nullToEmpty(code).length();
		span.append(ResourceUtils.nullToEmpty(code));
		span.setSpan(new AbsoluteSizeSpan(ResourceUtils.dpToPx(10.0F)), start, end,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Formats the value with two decimals and grouping, so 1234.5 becomes "1,234.50" before
	 * withSign adds a sign. All text turns grey, then the first place where that number appears is
	 * recoloured by its sign and set to 26dp.
	 */
	private void updatePriceText(float gains) {
		String strg = ResourceUtils.formatNumber("###,##0.00", gains);
		strg = ResourceUtils.withSign(strg);
		int cg = ResourceUtils.getSignColor(strg);

		String s = gainsTemplate;
		s = s.replace("[number]", strg);

		int si = s.indexOf(strg);
		int ei = si + strg.length();
		SpannableString span = new SpannableString(s);
		span.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_848484)),
				0, s.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(cg), si, ei,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(ResourceUtils.dpToPx(26.0F)), si, ei,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		getGainsView().setText(span);
	}

	/**
	 * A suspended state only stores currPrice and leaves all views unchanged. Otherwise the change
	 * is taken against yesterday's close: 10.50 against 10.00 gives gains 0.50 and ratio 5, which
	 * keeps buying enabled, while 10.90 gives ratio 9 and turns the button to forbid_buy_temp. In
	 * sell mode the buy button is not touched.
	 */
	private void updateQuote(int state, float curprice, float yesterdclose) {
		currPrice = curprice;
		if (STATE_SUSPENDED != state) {
			getRatioView().setVisibility(View.VISIBLE);
			getDelistView().setVisibility(View.GONE);
			float gains = curprice - yesterdclose;
			float ratio = gains / yesterdclose * 100;
			int rgs = ResourceUtils.getSignColor(String.valueOf(gains));
			getNameCodeView().setTextColor(rgs);
			getPriceView().setText(ResourceUtils.formatPrice(curprice));
			getPriceView().setTextColor(rgs);
			getRatioView().setText(ResourceUtils.withSign(ResourceUtils.formatPrice(gains)) + "\t\t"
					+ ResourceUtils.withSign(ResourceUtils.formatPrice(ratio)) + "%");
			getRatioView().setTextColor(rgs);
			if (!fromSell) {
				// A delisted stock is blocked before the 8 percent check is reached.
				if (STATE_DELIST == state) {
					getNextStepButton().setEnabled(false);
					getNextStepButton().setText(R.string.forbid_buy_today);
				} else if (Math.abs(ratio) >= 8) {
					getNextStepButton().setEnabled(false);
					getNextStepButton().setText(R.string.forbid_buy_temp);
				} else {
					getNextStepButton().setEnabled(true);
					getNextStepButton().setText(R.string.btn_buy_text);
				}
			}
		}
	}

	/**
	 * Needs orderStruct in sell mode; onAttach reads it from the arguments before the view exists.
	 */
	private void initViews(View rootView) {
		chartMenu = (StockChartMenuContainer) rootView
				.findViewById(R.id.chart_menu_container);
		chartMenu.setDefaultChart(!fromSell ? R.id.menu_chart_minute
				: R.id.menu_chart_handicap);
		
		getNextStepButton().setOnClickListener(this);
		getSellButton().setOnClickListener(this);
		getDeferButton().setOnClickListener(this);
		
		if (fromSell) {
			getNextStepButton().setVisibility(View.GONE);
			getSellButton().setVisibility(View.VISIBLE);
			getDeferButton().setVisibility(View.VISIBLE);
			getGainsView().setVisibility(View.VISIBLE);
			
			// No defer button when sub_type is 0 or equals defered_times; when deferring is still
			// possible but defered_today is 1, the button stays visible but disabled.
			if(orderStruct.sub_type==0||orderStruct.sub_type==orderStruct.defered_times){
			  getDeferButton().setVisibility(View.GONE);
			}else if(orderStruct.defered_today==1){
				getDeferButton().setEnabled(false);
				getDeferButton().setText(R.string.btn_defered_text);
			}
			
			// State 18 orders get the modify-trigger label, and onClick then opens
			// InstructModifyActivity instead of SellConfirmActivity.
			if(orderStruct.state==18){
				getSellButton().setText(R.string.btn_modify_trigger);			
			}				
		} else {
			getNextStepButton().setVisibility(View.VISIBLE);
			getSellButton().setVisibility(View.GONE);
			getDeferButton().setVisibility(View.GONE);
			getGainsView().setVisibility(View.INVISIBLE);
		}
		// Loaded here so that updatePriceText below and later price updates find the template.
		gainsTemplate = ResourceUtils.getString(R.string.reference_gains_text);
		View chooseStock = rootView.findViewById(R.id.choose_stock);
		chooseStock
				.setVisibility((!fromSell ? View.VISIBLE : View.INVISIBLE));
		chooseStock.setOnClickListener(this);
		

		// Sell mode shows the order's stock and its stored profit. Buy mode takes the stock from
		// the "stock_info" argument, then from App.userPrefs, then from the "stock_info"
		// preference, the first non-null source winning.
		if (fromSell && null != orderStruct) {
			applyStock(orderStruct.stock_name, orderStruct.code, "",
					orderStruct.long_stock_code);
			updatePriceText(orderStruct.profit);
		} else {			
			StockInfo stockInfo = (StockInfo) getArguments().getSerializable(
					"stock_info");
			if (null != stockInfo) {
				applyStockInfo(stockInfo);
			} else {
				StockInfo savedInfo = App.userPrefs.getStockInfo();			
				if (null != savedInfo) {
					applyStockInfo(savedInfo);
				} else {
					restoreStockInfo();
				}
			}
		}
	}

	/**
	 * Runs on the main thread through ResultTask. A stock not already suspended is marked
	 * suspended when the latest price or volume is 0 and open, high and low are all 0; either way
	 * statusReceived is set.
	 */
	private void updateHandicap(final StockHandicap obj) {
		if (null == obj) {
			return;
		}
		if (!isSuspended()) {
			statusReceived = true;
			if (0 == obj.New || 0 == obj.volume) {
				if (0 == obj.Open && 0 == obj.High && 0 == obj.Low) {
					handicapState = STATE_SUSPENDED;
				}
			}
		}

		final HandicapEntity data = new HandicapEntity();
		final int txtColor = ResourceUtils.getColor(R.color.text_color_424242);
		final int allColor = ResourceUtils.getColor(R.color.profit_gain_red);
		final int drops = ResourceUtils.getColor(R.color.profit_loss_green);

		// Each level shows its price coloured by the difference from yesterday's close and its
		// volume divided by 100 in integer arithmetic, so 1250 shows as 12; while suspended both
		// show "--".
		List<HandicapDataEntity> tmps = new ArrayList<HandicapDataEntity>();
		tmps.add(new HandicapDataEntity(new ValueColor("卖一", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils
						.formatPrice(obj.Sell1),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Sell1 - obj.YClose))),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", obj
						.SellVol1 / 100), txtColor)));
		tmps.add(new HandicapDataEntity(new ValueColor("卖二", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils
						.formatPrice(obj.Sell2),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Sell2 - obj.YClose))),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", obj
						.SellVol2 / 100), txtColor)));
		tmps.add(new HandicapDataEntity(new ValueColor("卖三", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils
						.formatPrice(obj.Sell3),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Sell3 - obj.YClose))),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", obj
						.SellVol3 / 100), txtColor)));
		tmps.add(new HandicapDataEntity(new ValueColor("卖四", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils
						.formatPrice(obj.Sell4),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Sell4 - obj.YClose))),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", obj
						.SellVol4 / 100), txtColor)));
		tmps.add(new HandicapDataEntity(new ValueColor("卖五", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils
						.formatPrice(obj.Sell5),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Sell5 - obj.YClose))),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", obj
						.SellVol5 / 100), txtColor)));
		data.setSellFive(tmps);

		tmps = new ArrayList<HandicapDataEntity>();
		tmps.add(new HandicapDataEntity(new ValueColor("买一", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils
						.formatPrice(obj.Buy1),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Buy1 - obj.YClose))),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", obj
						.BuyVol1 / 100), txtColor)));
		tmps.add(new HandicapDataEntity(new ValueColor("买二", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils
						.formatPrice(obj.Buy2),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Buy2 - obj.YClose))),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", obj
						.BuyVol2 / 100), txtColor)));
		tmps.add(new HandicapDataEntity(new ValueColor("买三", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils
						.formatPrice(obj.Buy3),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Buy3 - obj.YClose))),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", obj
						.BuyVol3 / 100), txtColor)));
		tmps.add(new HandicapDataEntity(new ValueColor("买四", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils
						.formatPrice(obj.Buy4),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Buy4 - obj.YClose))),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", obj
						.BuyVol4 / 100), txtColor)));
		tmps.add(new HandicapDataEntity(new ValueColor("买五", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils
						.formatPrice(obj.Buy5),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Buy5 - obj.YClose))),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0", obj
						.BuyVol5 / 100), txtColor)));
		data.setBuyFive(tmps);

		// Compares buy and sell volume over the five levels: buy 300 and sell 100 show a
		// difference of "2" (200/100) and a ratio of 200/400*100 = 50%. When both totals are 0 the
		// ratio is "0%", avoiding a division by zero; both values take the sign colour of the
		// difference.
		tmps = new ArrayList<HandicapDataEntity>();
		final int sellTotalVol = obj.SellVol1 + obj.SellVol2 + obj.SellVol3
				+ obj.SellVol4 + obj.SellVol5;
		final int buyTotalVol = obj.BuyVol1 + obj.BuyVol2 + obj.BuyVol3
				+ obj.BuyVol4 + obj.BuyVol5;
		final String purchase = String
				.valueOf((buyTotalVol - sellTotalVol) / 100);
		final int pc = ResourceUtils.getSignColor(purchase);
		final int allVol = buyTotalVol + sellTotalVol;
		String purchaseRatio = (allVol == 0 ? "0" : ResourceUtils.formatPrice((float) (buyTotalVol
				- sellTotalVol)
				/ allVol * 100))
				+ "%";
		// amount is multiplied by 100 before formatting.
		tmps.add(new HandicapDataEntity(new ValueColor("总额", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(obj.amount * 100),
						txtColor), null));
		tmps.add(new HandicapDataEntity(new ValueColor("总量", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatNumber("0",
						obj.volume), txtColor), null));
		tmps.add(new HandicapDataEntity(new ValueColor("委差", txtColor),
				new ValueColor(isSuspended() ? "--" : purchase, pc), null));
		tmps.add(new HandicapDataEntity(new ValueColor("委比", txtColor),
				new ValueColor(isSuspended() ? "--" : purchaseRatio, pc), null));
		tmps.add(new HandicapDataEntity(new ValueColor("跌停", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(obj.price_min),
						ResourceUtils.getSignColor("-1")), null));
		tmps.add(new HandicapDataEntity(new ValueColor("涨停", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(obj.price_max),
						ResourceUtils.getSignColor("1")), null));
		tmps.add(new HandicapDataEntity(new ValueColor("最低", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(obj.Low),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice((obj.Low - obj.YClose)))), null));
		tmps.add(new HandicapDataEntity(new ValueColor("最高", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(obj.High),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice((obj.High - obj.YClose)))), null));
		// Yesterday's close is shown even while suspended, since every other colour is measured
		// against it.
		tmps.add(new HandicapDataEntity(new ValueColor("昨收", txtColor),
				new ValueColor(ResourceUtils.formatPrice(obj.YClose), txtColor), null));
		tmps.add(new HandicapDataEntity(new ValueColor("开盘", txtColor),
				new ValueColor(isSuspended() ? "--" : ResourceUtils.formatPrice(obj.Open),
						ResourceUtils.getSignColor(ResourceUtils.formatPrice(obj.Open - obj.YClose))), null));
		data.setDetail(tmps);

		final ListChartData<HandicapEntity> cd = new ListChartData<HandicapEntity>();
		cd.add(data);

		// A one-entry chart data replaces the previous order book in the chart container.
		chartMenu.overrideHandicapData(cd);

	}

	/**
	 * Rebuilds the whole daily chart from a full response. Records with a zero close, volume,
	 * open, high or low are skipped.
	 */
	private void updateKLine(final StockK obj) {
		if (null == obj) {
			return;
		}
		List<DateValueEntity> tmps = new ArrayList<DateValueEntity>();
		List<DateValueEntity> tmps10 = new ArrayList<DateValueEntity>();
		List<DateValueEntity> tmps20 = new ArrayList<DateValueEntity>();
		List<DateValueEntity> tmps60 = new ArrayList<DateValueEntity>();

		float[] avgTmp = new float[5];
		kStickEntities.clear();
		for (int i = 0, size = obj.records.size(); i < size; i++) {
			final StockK.KStruct data = obj.records.get(i);
			if (0 != data.New && 0 != data.Volume && 0 != data.Open
					&& 0 != data.High && 0 != data.Low) {
				OHLCEntity oe = new OHLCEntity(data.Open, data.High, data.Low,
						data.New, Integer.parseInt(String.valueOf(data.date)));
				kStickEntities.add(oe);

				// avgTmp is a ring of the last five kept closes indexed by the kept position modulo 5;
				// e.g. the eighth kept bar overwrites slot 2, then all five slots are summed and
				// divided by 5.
				int tmpIndex = (kStickEntities.size() - 1) % 5;
				// The first five kept bars only fill the ring, so the first MA5 point belongs to
				// the sixth kept bar: with closes 1 to 6, close 6 overwrites slot 0 and the point
				// is (6+2+3+4+5)/5 = 4.
				if (kStickEntities.size() <= 5) {
					avgTmp[tmpIndex] = data.New;
				} else {
					avgTmp[tmpIndex] = data.New;
					double total = 0;
					for (float f : avgTmp) {
						total += f;
					}

					tmps.add(new DateValueEntity(total / 5, Integer.parseInt(DateUtil
							.formatDate(data.date))));
				}
			}
		}

		// The last record, whether kept or not, becomes the base that updateLatestKBar compares
		// against.
		if (obj.records.size() > 0) {
			lastClose = obj.records.get(obj.records.size() - 1).New;
			lastVolume = obj.records.get(obj.records.size() - 1).Volume;
		}

		// Two MA5 points five apart cover ten consecutive kept bars, so their mean is the 10-bar
		// average; tmps10 is five points shorter than tmps.
		for (int i = 5, size = tmps.size(); i < size; i++) {
			DateValueEntity pre = tmps.get(i - 5);
			DateValueEntity cur = tmps.get(i);
			double total = pre.getValue() + cur.getValue();
			tmps10.add(new DateValueEntity(total / 2, cur.getDate()));
		}

		// Likewise two MA10 points ten apart give the 20-bar average.
		for (int i = 10, size = tmps10.size(); i < size; i++) {
			DateValueEntity pre = tmps10.get(i - 10);
			DateValueEntity cur = tmps10.get(i);
			double total = pre.getValue() + cur.getValue();
			tmps20.add(new DateValueEntity(total / 2, cur.getDate()));
		}

		// Three MA20 points 20 apart give the 60-bar average, so at least 41 MA20 points are
		// needed. With 119 kept bars MA5 has 114 points, MA10 109, MA20 99 and MA60 59; fewer than
		// 61 kept bars leave the MA60 line empty.
		for (int i = 40, size = tmps20.size(); i < size; i++) {
			DateValueEntity _20pre = tmps20.get(i - 20);
			DateValueEntity _40pre = tmps20.get(i - 40);
			DateValueEntity cur = tmps20.get(i);
			double total = _40pre.getValue() + _20pre.getValue() + cur.getValue();
			tmps60.add(new DateValueEntity(total / 3, cur.getDate()));
		}

		List<DateValueEntity> tmps5V = new ArrayList<DateValueEntity>();
		List<DateValueEntity> tmps10V = new ArrayList<DateValueEntity>();

		// Volume averages use the same five-slot ring, and MA10 volume is again the mean of two
		// MA5 points five apart.
		long[] vtmp = new long[5];
		volumeEntities.clear();
		for (int i = 0, size = obj.records.size(); i < size; i++) {
			final StockK.KStruct data = obj.records.get(i);
			// The same filter as the price sticks, so volume sticks and price sticks line up.
			if (0 != data.New && 0 != data.Volume && 0 != data.Open
					&& 0 != data.High && 0 != data.Low) {
				VolumeEntity ve = new VolumeEntity(data.Volume, data.Open,
						data.New, Integer.parseInt(String.valueOf(data.date)));
				volumeEntities.add(ve);

				int tmpIndex = (volumeEntities.size() - 1) % 5;
				if (volumeEntities.size() <= 5) {
					vtmp[tmpIndex] = data.Volume;
				} else {
					vtmp[tmpIndex] = data.Volume;
					double total = 0;
					for (long f : vtmp) {
						total += f;
					}
					tmps5V.add(new DateValueEntity(total / 5, Integer
							.parseInt(DateUtil.formatDate(data.date))));
				}
			}
		}

		for (int i = 5, size = tmps5V.size(); i < size; i++) {
			DateValueEntity pre = tmps5V.get(i - 5);
			DateValueEntity cur = tmps5V.get(i);
			double total = pre.getValue() + cur.getValue();
			tmps10V.add(new DateValueEntity(total / 2, cur.getDate()));
		}

		// This order fixes the indices updateLatestKBar reads: 0 MA5, 1 MA10, 2 MA20, 3 MA60, and
		// in volumeLineEntities 0 MA5, 1 MA10.
		kLineEntities.add(new LineEntity<DateValueEntity>(tmps, "MA5", ResourceUtils
				.getColor(R.color.line_ma5_color)));
		kLineEntities.add(new LineEntity<DateValueEntity>(tmps10, "MA10", ResourceUtils
				.getColor(R.color.line_ma10_color)));
		kLineEntities.add(new LineEntity<DateValueEntity>(tmps20, "MA20", ResourceUtils
				.getColor(R.color.line_ma20_color)));
		kLineEntities.add(new LineEntity<DateValueEntity>(tmps60, "MA60", ResourceUtils
				.getColor(R.color.line_ma60_color)));

		chartMenu.overrideKData(new ListChartData<IStickEntity>(kStickEntities),
				kLineEntities);

		volumeLineEntities.add(new LineEntity<DateValueEntity>(tmps5V, "MA5", ResourceUtils
				.getColor(R.color.line_ma10_color)));
		volumeLineEntities.add(new LineEntity<DateValueEntity>(tmps10V, "MA10", ResourceUtils
				.getColor(R.color.line_ma20_color)));

		chartMenu.overrideVData(new ListChartData<IStickEntity>(volumeEntities),
				volumeLineEntities);

	}

	/**
	 * Suspension is detected as in updateHandicap but from prices alone. When suspended, open,
	 * latest, high and low are all set to yesterday's close so that the chart draws a flat line;
	 * this changes the response object itself, which is the same object ResultTask stored in
	 * minuteData.
	 */
	private void updateMinute(final StockMinute obj) {
		if (null == obj) {
			return;
		}
		if (!isSuspended()) {
			statusReceived = true;
			if (0 == obj.Open && 0 == obj.New && 0 == obj.High && 0 == obj.Low) {
				handicapState = STATE_SUSPENDED;
			}
		}
		if (isSuspended()) {
			obj.Open = obj.Yclose;
			obj.New = obj.Yclose;
			obj.High = obj.Yclose;
			obj.Low = obj.Yclose;
		}
		final MinuteEntity minuteData = new MinuteEntity();
		ListChartData<Float> tempData = new ListChartData<Float>();
		// Kept for the next requestMinute call.
		marketTime = DateUtil.formatMarketTime(obj.markettime);
		// Each record is a pair: index 0 is the price for the wave, index 1 the volume for the
		// volume sticks.
		for (float[] vals : obj.records) {
			tempData.add(vals[0]);
		}

		minuteData.setWaveData(tempData);
		minuteData.setOpen(obj.Open);
		minuteData.setCurr(obj.New);
		minuteData.setYClose(obj.Yclose);
		minuteData.setHigh(obj.High);
		minuteData.setLow(obj.Low);

		final ListChartData<MinuteEntity> mcd = new ListChartData<MinuteEntity>();
		mcd.add(minuteData);

		minuteEntities.clear();
		for (float[] vals : obj.records) {
			final MinuteEntity me = new MinuteEntity();
			me.setVolume((long) vals[1]);
			me.setYClose(obj.Yclose);
			me.setCurr(vals[0]);
			minuteEntities.add(me);
		}

		chartMenu.overrideMinuteData(mcd);
		chartMenu.overrideVData(minuteEntities);
	}

	/**
	 * Counterpart of restoreSchemesCache: stores the Base64 of the serialized object, or an empty
	 * string for null. commit runs even after an IOException, keeping whatever was set before it.
	 */
	private void saveSchemes(final StockSchemes val) {
		UserPrefs sp = UserPrefs.getInstance(this.getActivity());
		ObjectOutputStream output = null;
		try {
			if (val != null) {
				ByteArrayOutputStream array = new ByteArrayOutputStream();
				output = new ObjectOutputStream(array);
				output.writeObject(val);
				sp.setPref("stock_scheme", new String(Base64.encode(
						array.toByteArray(), Base64.DEFAULT)));
			} else {
				sp.setPref("stock_scheme", "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		sp.commit();
	}

	/**
	 * A null info is ignored.
	 */
	private void applyStockInfo(StockInfo info) {
		if (null != info) {
			applyStock(info.stock_name, info.stock_code, info.abs,
					info.stock_code_shsz);
		}
	}

	/**
	 * State changes only when both code and name differ from the current stock; otherwise nothing
	 * happens. On a change, chart data and suspension are reset, buy mode asks whether the stock
	 * is forbidden, and the views go back to dashes. code and name must be non-null.
	 */
	private void applyStock(String name, String code, String abs,
			String codeShsz) {
		if (!code.equals(stockInfo.stock_code)
				&& !name.equals(stockInfo.stock_name)) {
			stockInfo.stock_code = code;
			stockInfo.stock_code_shsz = codeShsz;
			stockInfo.stock_name = name;
			stockInfo.abs = abs;
			resetState();
			if (!fromSell) {
				requestForbid();
			}
			resetQuoteViews();
		}
	}

	/**
	 * The scheme map, unsigned agreements, last price and current stock all travel as extras to
	 * the subscribe screen.
	 */
	private void openSubscribeConfirm(final HashMap<String, StockSchemes.Scheme> val) {
		Intent intent = new Intent(this.getActivity(),
				SubscribeConfirmActivity.class);
		intent.putExtra("stock_scheme", val);
		intent.putExtra("unsign_agreement", unsignAgreements);
		intent.putExtra("curr_price", currPrice);
		intent.putExtra("stock_info", stockInfo);
		this.startActivity(intent);
	}

	/**
	 * Starting a running timer or stopping a stopped one does nothing, so lifecycle callbacks can
	 * call this repeatedly without double starts.
	 */
	private void setTimerRunning(TickTimer timer, boolean flag) {
		if (null != timer) {
			if (flag) {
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

	/**
	 * Applies a single-day K response to the last kept bar instead of rebuilding. It works only
	 * after updateKLine has filled the lists, which the K trigger ensures by asking for single
	 * days only once kStickEntities is non-empty, and only when the newest record has nonzero
	 * open, close, high and low.
	 */
	private void updateLatestKBar(final StockK data) {
		if (!kStickEntities.isEmpty() && null != data && !data.records.isEmpty()) {
			final StockK.KStruct d = data.records.get(data.records.size() - 1);
			if (0 != d.Open && 0 != d.New && 0 != d.High && 0 != d.Low) {
				int lastIndex = kStickEntities.size() - 1;

				OHLCEntity last = (OHLCEntity) kStickEntities.get(lastIndex);
				last.setClose(d.New);
				last.setHigh(d.High);
				last.setLow(d.Low);

				List<DateValueEntity> tmp = kLineEntities.get(0).getLineData();
				if (!tmp.isEmpty()) {
					DateValueEntity last5 = tmp.get(tmp.size() - 1);
					// The new close replaces the previous one inside each window, so every average
					// moves by the change divided by its length: a close going from 10.00 to 10.50
					// raises MA5 by 0.10 and MA10 by 0.05. lastClose is then updated so the next
					// tick adds only the further change.
					last5.setValue(last5.getValue() + (d.New - lastClose) / 5);
				}
				tmp = kLineEntities.get(1).getLineData();
				if (!tmp.isEmpty()) {
					DateValueEntity last10 = tmp.get(tmp.size() - 1);
					last10.setValue(last10.getValue() + (d.New - lastClose)
							/ 10);
				}
				tmp = kLineEntities.get(2).getLineData();
				if (!tmp.isEmpty()) {
					DateValueEntity last20 = tmp.get(tmp.size() - 1);
					last20.setValue(last20.getValue() + (d.New - lastClose)
							/ 20);
				}
				tmp = kLineEntities.get(3).getLineData();
				if (!tmp.isEmpty()) {
					DateValueEntity last60 = tmp.get(tmp.size() - 1);
					last60.setValue(last60.getValue()
							+ (d.New - lastClose) / 60);
				}

				VolumeEntity vlast = (VolumeEntity) volumeEntities
						.get(volumeEntities.size() - 1);
				vlast.setClose(d.New);
				vlast.setVolume(d.Volume);

				tmp = volumeLineEntities.get(0).getLineData();
				if (!tmp.isEmpty()) {
					DateValueEntity vlast5 = tmp.get(tmp.size() - 1);
					// The volume difference is integral, so the division truncates before it is
					// added: a rise of 7 moves MA5 volume by 1.
					vlast5.setValue(vlast5.getValue()
							+ (d.Volume - lastVolume) / 5);
				}

				tmp = volumeLineEntities.get(1).getLineData();
				if (!tmp.isEmpty()) {
					DateValueEntity vlast10 = tmp.get(tmp.size() - 1);
					vlast10.setValue(vlast10.getValue()
							+ (d.Volume - lastVolume) / 10);
				}

				// New ListChartData wrappers around the same lists push the edited values into the
				// charts.
				chartMenu
						.overrideKData(new ListChartData<IStickEntity>(kStickEntities),
								kLineEntities);
				chartMenu.overrideVData(new ListChartData<IStickEntity>(
						volumeEntities), volumeLineEntities);

				lastClose = d.New;
				lastVolume = d.Volume;
			}
		}
	}

	/**
	 * The tag "119_days" routes the response to the full rebuild in ResultTask.
	 */
	private void requestKLine(final String type) {
		StockK.doRequest(stockInfo.stock_code, type, this, "119_days");
	}

	/**
	 * Buy mode only: fetch unsigned agreements and reload the scheme cache. Called from onAttach,
	 * onResume and onHiddenChanged.
	 */
	private void initData() {
		if (!fromSell) {
			requestAgreement();
			restoreSchemesCache();
		}
	}

	private void requestQuote() {
		GetHQInfo.doRequest(stockInfo.stock_code, this);
	}

	/**
	 * marketTime is null until the first minute response arrives.
	 */
	private void requestMinute() {
		StockMinute.doRequest(stockInfo.stock_code, marketTime, this);
	}

	private void requestHandicap() {
		StockHandicap.doRequest(stockInfo.stock_code, this);
	}

	/**
	 * The tag "single_day" makes ResultTask update only the last bar.
	 */
	private void requestSingleDayK() {
		StockK.doRequest(stockInfo.stock_code, "1", this, "single_day");
	}

	/**
	 * Needs orderStruct.id, so only sell mode sends it; a successful response opens
	 * DeferConfirmActivity from onResponse.
	 */
	private void requestDeferVerify() {
		if (fromSell) {
			StockDeferVerify.Params params = new StockDeferVerify.Params();
			params.token = 1;
			params.p_id = orderStruct.id;
			params.uid = UserPrefs.getInstance(getActivity()).getUid();
			StockDeferVerify.doRequest(params, this);
		}
	}

	/**
	 * The response sets STATE_DELIST or STATE_NORMAL unless the stock is already suspended.
	 */
	private void requestForbid() {
		StockForbid.Params params = new StockForbid.Params();
		params.stock_code = stockInfo.stock_code;
		StockForbid.doRequest(params, this);
	}

	/**
	 * Asks about this one order; the raw JSON comes back in onRawResponse, which refreshes the
	 * gains text with the first record's profit.
	 */
	private void requestSellState() {
		SellToDoOrderState.Params params = new SellToDoOrderState.Params();
		params.p_id_arr = String.valueOf(orderStruct.id);
		SellToDoOrderState.doRequest(params, this);
	}

	/**
	 * The result is stored in unsignAgreements and later passed to the subscribe screen.
	 */
	private void requestAgreement() {
		UnsignAgreement.doRequest("1", "1", this);
	}

	/**
	 * With a cached list the confirm screen opens at once; otherwise the list is fetched and
	 * onRawResponse opens the screen and caches the result.
	 */
	private void requestSchemes() {
		// The wait dialog shown here is hidden when the raw scheme response arrives.
		if (null == cachedSchemes) {
			StockSchemes.doRequest(this, BuyFragment.class.toString());
			showWaitDialog(RequestInfo.S_STOCK_SCHEME_V2.getOperationType());
		} else {
			openSubscribeConfirm(cachedSchemes.stock_schemes);
		}
	}

	private TextView getGainsView() {
		return (TextView) this
				.findRootView(com.renvevan.qfgj.R.id.reference_gains);
	}

	private TextView getNameCodeView() {
		return (TextView) this.findRootView(R.id.stock_name_code);
	}

	private TextView getPriceView() {
		return (TextView) findRootView(R.id.stock_curr_price);
	}

	private TextView getRatioView() {
		return (TextView) this.findRootView(R.id.stock_price_ratio);
	}

	private TextView getDelistView() {
		return (TextView) this.findRootView(R.id.stock_delist_dec);
	}

	/**
	 * Buttons are cached after the first lookup; the text views are looked up on every call.
	 */
	private Button getNextStepButton() {
		if (null == nextStepButton) {
			nextStepButton = (Button) this.findRootView(R.id.next_step);
		}
		return nextStepButton;
	}

	private Button getSellButton() {
		if (null == sellButton) {
			sellButton = (Button) this.findRootView(R.id.btn_sell);
		}
		return sellButton;
	}

	private Button getDeferButton() {
		if (null == deferButton) {
			deferButton = (Button) this.findRootView(R.id.btn_defer);
		}
		return deferButton;
	}

	private boolean isSuspended() {
		return STATE_SUSPENDED == handicapState;
	}

	/**
	 * Called on every stock change. It clears all chart inputs, including the moving-average
	 * lists, so the next K tick does a full rebuild, and it starts the new stock as normal until a
	 * status arrives. chartMenu is null before initViews, so the chart reset is skipped then.
	 */
	private void resetState() {
		handicapList.clear();
		kStickEntities.clear();
		kLineEntities.clear();
		volumeEntities.clear();
		volumeLineEntities.clear();
		lastClose = 0;
		lastVolume = 0;
		marketTime = null;
		minuteData = null;
		latestQuote = null;
		minuteEntities.clear();
		statusReceived = false;
		handicapState = STATE_NORMAL;
		if (null != chartMenu) {
			chartMenu.overrideHandicapData(null);
			chartMenu.overrideKData(null, null);
			chartMenu.overrideMinuteData(null);
			chartMenu.overrideVData(null, null);
		}
	}

	/**
	 * Shows stock_code_shsz when present, otherwise stock_code.
	 */
	private void updateNameView() {
		if (null != stockInfo) {
			getNameCodeView().setText(
					buildTitleSpan(
							stockInfo.stock_name,
							ResourceUtils.isEmpty(stockInfo.stock_code_shsz) ? stockInfo.stock_code
									: stockInfo.stock_code_shsz));
		}
	}

	/**
	 * Chart responses are turned into chart data on the main thread through ResultTask; the
	 * other responses are handled on the calling thread.
	 */
	@Override
	public void onResponse(final String operation, final BaseRes baseres,
			String tag) {
		if (RequestInfo.GET_K.getOperationType().equals(operation)
				|| RequestInfo.GET_HANDICAP.getOperationType().equals(operation)
				|| RequestInfo.GET_MINUTE.getOperationType().equals(operation)) {
			// Chart responses with an error code are ignored, leaving the charts as they were.
			if (baseres.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				uiHandler.post(
						new ResultTask(baseres, operation, tag));
			}
		} else if (RequestInfo.S_STOCK_STATUS.getOperationType().equals(
				operation)) {
			StockStatus res = (StockStatus) baseres;
			if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// State "1" marks the stock suspended, which stops quote, handicap and K polling
				// and calls updateQuote with zeros, leaving the price views unchanged; any other
				// state restarts those timers. The minute timer is not touched here.
				handicapState = res.state.equals("1") ? STATE_SUSPENDED
						: STATE_NORMAL;
				statusReceived = true;
				if (isSuspended()) {
					updateQuote(handicapState, 0, 0);
					setTimerRunning(quoteTimer, false);
					setTimerRunning(handicapTimer, false);
					setTimerRunning(kTimer, false);
				} else {
					setTimerRunning(quoteTimer, true);
					setTimerRunning(handicapTimer, true);
					setTimerRunning(kTimer, true);
				}
			}
		} else if (RequestInfo.S_DEFER_VERIFY.getOperationType().equals(operation)) {
			StockDeferVerify res = (StockDeferVerify) baseres;
			if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				Intent intent = new Intent();
				intent.setClass(this.getActivity(),
						DeferConfirmActivity.class);
				intent.putExtra("defer_verify", res);
				intent.putExtra("order_struct", orderStruct);
				this.startActivity(intent);
			}
		} else if (RequestInfo.S_FORBID.getOperationType().equals(operation)) {
			StockForbid res = (StockForbid) baseres;
			if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				if (!isSuspended()) {
					// A result of "N", in any case, marks the stock delisted; the price is redrawn
					// at once when the status and a quote are already known, so the buy button
					// reflects it.
					handicapState = "N".equalsIgnoreCase(res.result) ? STATE_DELIST
							: STATE_NORMAL;
				}
				if (statusReceived && null != latestQuote) {
					updateQuote(handicapState,
							latestQuote.New, latestQuote.YClose);
				}
			}
		} else if (RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(
				operation)) {
			UnsignAgreement res = (UnsignAgreement) baseres;
			if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				unsignAgreements = res.res_data;
			}
		} else if (RequestInfo.GET_HQ.getOperationType().equals(operation)) {
			GetHQInfo res = (GetHQInfo) baseres;
			if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// Only the first record is used.
				latestQuote = res.records.get(0);
				if (statusReceived && !isSuspended()) {
					updateQuote(handicapState,
							latestQuote.New, latestQuote.YClose);
				}
				// Adds the latest price as an extra wave point without waiting for the next minute
				// tick, but only when the stored series has at least 2 points and fewer than the
				// chart's maximum, and only for a positive price. The local minuteData shadows the
				// field; this.minuteData is the stored response and is not changed.
				if (null != minuteData && minuteData.records.size() < chartMenu.getMinuteChart()
						.getMaxDisplayNumber()
						&& minuteData.records.size() > 1) {
					if (latestQuote.New > 0) {
						MinuteEntity minuteData = new MinuteEntity();
						ListChartData<Float> tempData = new ListChartData<Float>();
						for (float[] vals : this.minuteData.records) {
							tempData.add(vals[0]);
						}
						tempData.add(latestQuote.New);
						minuteData.setWaveData(tempData);
						minuteData.setOpen(this.minuteData.Open);
						minuteData.setCurr(this.minuteData.New);
						minuteData.setYClose(this.minuteData.Yclose);
						minuteData.setHigh(this.minuteData.High);
						minuteData.setLow(this.minuteData.Low);

						final ListChartData<MinuteEntity> mcd = new ListChartData<MinuteEntity>();
						mcd.add(minuteData);
						chartMenu.overrideMinuteData(mcd);
					}
				}
			}
		}
	}

	@Override
	public void onRawResponse(final String operation, final String json, String tag) {
		if (RequestInfo.S_STOCK_SCHEME_V2.getOperationType().equals(operation)) {
			// The wait dialog is hidden before parsing, so a parse error does not leave it on
			// screen.
			hideWaitDialog(operation);
			StockSchemesParse sp = new StockSchemesParse();
			try {
				StockSchemes res = (StockSchemes) sp.parse(new JSONObject(json));
				if (res.error_code == NetworkResultInfo.SUCCESS
						.getValue()) {
					// The response is saved to preferences but cachedSchemes is not set here; the
					// next initData reloads it through restoreSchemesCache.
					openSubscribeConfirm(res.stock_schemes);
					saveSchemes(res);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (RequestInfo.S_TODO_ORDER_STATE.getOperationType().equals(
				operation)) {
			SellToDoOrderStateParse sp = new SellToDoOrderStateParse();
			try {
				SellToDoOrderState res = (SellToDoOrderState) sp.parse(new JSONObject(json));
				if (res.error_code == NetworkResultInfo.SUCCESS
						.getValue() && !res.records.isEmpty()) {
					updatePriceText(res.records.get(0).profit);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves only when code and name are both non-empty; otherwise it clears the preference, so an
	 * empty stock is never restored.
	 */
	public void saveStockInfo() {
		UserPrefs sp = UserPrefs.getInstance(this.getActivity());
		ObjectOutputStream output = null;
		try {
			if (!ResourceUtils.isEmpty(stockInfo.stock_code)
					&& !ResourceUtils.isEmpty(stockInfo.stock_name)) {
				ByteArrayOutputStream array = new ByteArrayOutputStream();
				output = new ObjectOutputStream(array);
				output.writeObject(stockInfo);
				sp.setPref("stock_info", new String(Base64.encode(array.toByteArray(),
						Base64.DEFAULT)));
			} else {
				sp.setPref("stock_info", "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		sp.commit();
	}

	/**
	 * Returns true whenever the preference is non-empty, even when decoding fails and no stock is
	 * applied.
	 */
	public boolean restoreStockInfo() {
		UserPrefs sp = UserPrefs.getInstance(this.getActivity());
		String str = sp.getPref("stock_info");
		if (!ResourceUtils.isEmpty(str)) {
			byte[] data = Base64.decode(str, Base64.DEFAULT);
			ObjectInputStream input = null;
			try {
				ByteArrayInputStream binput = new ByteArrayInputStream(data);
				input = new ObjectInputStream(binput);
				applyStockInfo((StockInfo) input.readObject());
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK is read as a stock picked in ChooseStockActivity with a "stock_info"
		// extra; other results go to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			applyStockInfo((StockInfo) data.getSerializableExtra("stock_info"));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Arguments are read here, before onCreateView and initViews, both of which depend on
		// fromSell and orderStruct.
		super.onAttach(activity);
		if (null != getArguments()) {
			fromSell = getArguments().getBoolean("from_sell", false);
			orderStruct = (StockOrderStruct) getArguments().getSerializable(
					"order_struct");
		}
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			// Opens the subscribe screen, from cache or after the scheme request returns.
			requestSchemes();
			break;
		case R.id.choose_stock:
			Intent intent = new Intent(this.getActivity(),
					ChooseStockActivity.class);
			intent.putExtra("from_stock_activity", true);
			// Request code 0; the picked stock comes back through onActivityResult.
			startActivityForResult(intent, 0);
			this.getActivity()
					.overridePendingTransition(R.anim.anim_up, R.anim.anim_no);
			break;
		case R.id.btn_sell:
			Intent _intent = new Intent();
			// State 18 orders go to the modify screen with operation_direction false; others go to
			// the sell confirmation, both with the order attached.
			if(orderStruct.state==18){
				_intent.setClass(this.getActivity(), InstructModifyActivity.class);
				_intent.putExtra("operation_direction", false);
			}
			else{
				_intent.setClass(this.getActivity(),SellConfirmActivity.class);			
			}
			_intent.putExtra("order_struct", orderStruct);
			this.startActivity(_intent);
			break;
		case R.id.btn_defer:
			requestDeferVerify();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; rootView is the base for every view lookup in this fragment.
		rootView = inflater.inflate(R.layout.fragment_stock_buy, null);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only buy mode persists the chosen stock, so a sell view does not replace it.
		if (!fromSell) {
			saveStockInfo();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Timers follow visibility, and initData runs on both hide and show.
		super.onHiddenChanged(hidden);
		((SuperActivity)this.getActivity()).hideLoadingWait();
		initData();
		setTimerRunning(quoteTimer, !hidden);
		setTimerRunning(handicapTimer, !hidden);
		setTimerRunning(kTimer, !hidden);
		setTimerRunning(minuteTimer, !hidden);
		if (fromSell) {
			setTimerRunning(sellStateTimer, hidden ? false : true);
		}
	}

	@Override
	public void onPause() {
		// Every timer stops on pause, so no requests are sent while the fragment is not in front.
		super.onPause();
		setTimerRunning(quoteTimer, false);
		setTimerRunning(handicapTimer, false);
		setTimerRunning(kTimer, false);
		setTimerRunning(minuteTimer, false);
		if (fromSell) {
			setTimerRunning(sellStateTimer, false);
		}
		((SuperActivity)this.getActivity()).hideLoadingWait();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment resumes without starting timers; onHiddenChanged starts them once it
		// is shown.
		if (!this.isHidden()) {
			initData();
			if (!fromSell) {
				requestAgreement();
			}
			setTimerRunning(quoteTimer, true);
			setTimerRunning(handicapTimer, true);
			setTimerRunning(kTimer, true);
			setTimerRunning(minuteTimer, true);
			if (fromSell) {
				setTimerRunning(sellStateTimer, true);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		App.getInstance().stockPageCreated = true;
		// initViews picks the stock before resetQuoteViews draws its name and dashes.
		initViews(view);
		resetQuoteViews();
	}

	/**
	 * Runs on the main thread and dispatches a chart response by operation and tag; any exception
	 * is only printed, so one bad response does not stop later ones.
	 */
	class ResultTask implements Runnable {
		private BaseRes response;
		private String operation;
		private String requestTag;

		public ResultTask(BaseRes response, String operation, String requestTag) {
			this.response = response;
			this.operation = operation;
			this.requestTag = requestTag;
		}

		@Override
		public void run() {
			try {
				if (RequestInfo.GET_MINUTE.getOperationType().equals(operation)) {
					// Stored before the update so that later quote responses can extend the same
					// wave.
					minuteData = (StockMinute) response;
					updateMinute(minuteData);
				} else if (RequestInfo.GET_K.getOperationType().equals(operation)) {
					// The tag set by requestSingleDayK or requestKLine decides between updating
					// the last bar and a full rebuild.
					if ("single_day".equals(requestTag)) {
						updateLatestKBar((StockK) response);
					} else {
						updateKLine((StockK) response);
					}
				} else if (RequestInfo.GET_HANDICAP.getOperationType()
						.equals(operation)) {
					updateHandicap((StockHandicap) response);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One instance per timer, each fixed to one slot. On the K slot ticks ask for 119 days until
	 * at least one bar has been kept, then for single days only.
	 */
	class RequestTrigger implements TickTimer.Listener {
		private int slot;

		public RequestTrigger(int slot) {
			this.slot = slot;
		}

		@Override
		public void onTick() {
			switch (slot) {
			case QUOTE:
				requestQuote();
				break;
			case K:
				if (!kStickEntities.isEmpty()) {
					requestSingleDayK();
				} else {
					requestKLine("119");
				}
				break;
			case HANDICAP:
				requestHandicap();
				break;
			case MINUTE:
				requestMinute();
				break;
			case SELL_STATE:
				requestSellState();
				break;
			}
		}
	}
}
