/*
 * Shows one stock's live price, five-level handicap, minute chart and daily K-line. From there the
 * user either starts a buy through a scheme, or, when the fragment was opened with an order to
 * sell, sells, defers or modifies a trigger price. Five TickTimers poll the network while the
 * fragment is visible, each wrapping a RefreshAction with its own numeric code. Chart and handicap
 * results are posted to uiHandler, and the other replies are handled directly in onResponse or
 * onRawResponse. The data handlers update hqStatus, hasQuote, forbidBuy and hqInfo, which decide
 * what showPriceInfo, the title bar and the buy button do. The chosen stock and the fetched
 * schemes are Java-serialized, Base64 encoded and kept in UserPrefs.
 */
package com.renvevan.qfgj.product.stock.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.comm.Schemes2;
import com.renvevan.qfgj.comm.Schemes2Detail;
import com.renvevan.qfgj.comm.sqlite.DBManager;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CStockKLineChart;
import com.renvevan.qfgj.customview.CStockMinuteChart;
import com.renvevan.qfgj.customview.CTitleBar;
import com.renvevan.qfgj.customview.HandicapPopupWindow;
import com.renvevan.qfgj.customview.SlipView;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrderState;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.stock.StockDeferVerify;
import com.renvevan.qfgj.mode.product.stock.StockForbid;
import com.renvevan.qfgj.mode.product.stock.StockHandicap;
import com.renvevan.qfgj.mode.product.stock.StockK;
import com.renvevan.qfgj.mode.product.stock.StockMinute;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.stock.StockInfo;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.activity.DeferConfirmActivity;
import com.renvevan.qfgj.product.stock.activity.InstructModifyActivity;
import com.renvevan.qfgj.product.stock.activity.SellConfirmActivity;
import com.renvevan.qfgj.product.stock.activity.SubscribeConfirmActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormats;
import unnamed.OwnChooseStockStore;
import unnamed.ResourceUtils;
import unnamed.TickTimer;
import unnamed.UserPrefs;

/**
 * 股票买入
 */
public class StockBuyFragment extends FragmentBase implements View.OnClickListener{

	/**股票买入信息*/
	private final StockInfo stockInfo = new StockInfo();
	
	/**查询到的方案*/
	private static Schemes2 cachedSchemes;
	
	/**按钮：下一步*/
	private Button btnNextStep;
	/**按钮：委托卖出*/
	private Button btnSell;
	/**按钮：延期*/
	private Button btnDefer;
	/**现价*/
	private TextView tvCurrPrice;
	/**涨跌*/
	private TextView tvGainLose;
	/**涨跌比例*/
	private TextView tvGainLoseRatio;
	/**最高价*/
	private TextView tvHighPrice;
	/**最低价*/
	private TextView tvLowPrice;
	/**开盘价*/
	private TextView tvOpenPrice;
	/**昨收*/
	private TextView tvYClosePrice;
	/**分时图与日K线图切换*/
	private SlipView slipChart;
	
	/**参考盈亏*/
	private RelativeLayout rlReferenceGains;
	/**参考盈亏文本*/
	private TextView tvReferenceGains;
	/**分时图*/
	private CStockMinuteChart minuteChart;
	/**手机委托下单界面盘口数据*/
	private CStockMinuteChart entrustMinuteChart;
	/**日K图*/
	private CStockKLineChart kLineChart;
	/**手机委托下单界面日K数据*/
	private CStockKLineChart entrustKLineChart;
	
	/**实时行情*/
	private GetHQInfo.HQInfo hqInfo;
	/**时分线数据*/
	private StockMinute stockMinute;
	/**当前时间*/
	private String marketTime;
	/**是否从委托卖出进入*/
	private boolean fromSell;
	/**手机委托卖出传过来的下单结构体*/
	private StockOrderStruct orderStruct;
	/**未签署协议列表*/
	private ArrayList<UnsignAgreement.Agreement> unsignAgreements;
	/**当前价*/
	private float currPrice;
	/**盘口弹出*/
	private HandicapPopupWindow handicapPopup;
	
	/**实时刷新行情时间间隔, 3秒*/
	private static final int HQ_REFRESH_INTERVAL = 3 * 1000;
	/**股票分时请求时间间隔, 1分钟*/
	private static final int MINUTE_REFRESH_INTERVAL = 60 * 1000;
	
	/**行情显示正常-0*/
	private static final int HQ_STATUS_NORMAL = 0;
	/**行情显示为空-1*/
	private static final int HQ_STATUS_EMPTY = 1;
	/**涨跌幅过大的高风险票, 禁止买入-3*/
	private static final int HQ_STATUS_FORBID_HIGH_RISK = 3;
	
	/**盘口数据-多概念委托交易中使用-刷新频率不固定*/
	private StockHandicap lastHandicap;
	/**行情显示状态表示, 0 正常, 1 为空, 3 高风险禁止买入*/
	private int hqStatus = HQ_STATUS_NORMAL;
	
	/**是否获取到行情数据*/
	private boolean hasQuote = false;
	
	/**是否为禁止买入的高风险票*/
	private boolean forbidBuy = false;
	
	/**
	 * 实时行情
	 */
	private TickTimer hqTimer = new TickTimer(new RefreshAction(0), HQ_REFRESH_INTERVAL);
	/**
	 * 日K数据
	 */
	private TickTimer kLineTimer = new TickTimer(new RefreshAction(3), MINUTE_REFRESH_INTERVAL);
	/**
	 * 五档盘口数据-轮询的方式
	 */
	private TickTimer handicapTimer = new TickTimer(new RefreshAction(2), HQ_REFRESH_INTERVAL);
	/**
	 * 股票分时数据
	 */
	private TickTimer minuteTimer = new TickTimer(new RefreshAction(1), MINUTE_REFRESH_INTERVAL);
	/**
	 * 持股查询
	 * */
	private TickTimer orderStateTimer = new TickTimer(new RefreshAction(4), HQ_REFRESH_INTERVAL);
	
	/**
	 * The hashcode is handed straight to FragmentBase.
	 */
	public StockBuyFragment(int hashcode) {
		super(hashcode);
	}

	/**
	 * The no-argument form uses R.id.tab_buy as that value.
	 */
	public StockBuyFragment() {
		this(R.id.tab_buy);
	}
	
	/**
	 * 显示当前价
	 * @param status
	 * @param curr
	 * @param previous
	 */
	private void showPriceInfo(int status, float curr, float previous){
		// Stored first, even for an empty quote, so startSubscribeConfirm always sends the last
		// price seen here.
		currPrice = curr;
		
		if(HQ_STATUS_EMPTY == status){
			tvCurrPrice.setText(ResourceUtils.getString(R.string.number_default_value));		// "--"
			tvCurrPrice.setTextColor(ResourceUtils.getColor(R.color.text_color_222222));		// dark
			tvGainLose.setText(ResourceUtils.getString(R.string.number_default_value));	// "--"
			tvGainLose.setTextColor(ResourceUtils.getColor(R.color.text_color_222222));	// dark
			tvGainLoseRatio.setText(ResourceUtils.getString(R.string.number_default_value));	// "--"
			tvGainLoseRatio.setTextColor(ResourceUtils.getColor(R.color.text_color_222222)); 	// dark
		}else{
			// Needs a SuperActivity host; any other activity makes this cast throw.
			CTitleBar titleBar = ((SuperActivity)getActivity()).getTitleBar();
			
			// Example: curr 10.80, previous 10.00 gives diff 0.80 and ratio 8.0, which reaches the
			// high-risk branch below; previous 0 makes ratio infinite, which also counts as at
			// least 8.
			float diff = curr - previous;
			float ratio = ((diff) / previous) * 100;
			// One colour, chosen from the sign of diff, is applied to all three price texts.
			int changeColor = ResourceUtils.getSignColor(String.valueOf(diff));
			tvCurrPrice.setText(ResourceUtils.formatPrice(curr));
			tvCurrPrice.setTextColor(changeColor);
			tvGainLose.setText(ResourceUtils.withSign(ResourceUtils.formatPrice(diff)));	// X.XX 或者 +X.XX
			tvGainLose.setTextColor(changeColor);
			tvGainLoseRatio.setText(ResourceUtils.withSign(ResourceUtils.formatPrice(ratio)) + "%");	// X.XX% 或者 +X.XX%
			tvGainLoseRatio.setTextColor(changeColor);
			
			// In sell mode only the texts change; the buy button and the risk badge are left
			// alone.
			if(fromSell == false){
				// Stocks matched by OwnChooseStockStore.isHighRisk never show the badge, and
				// hqStatus is not touched for them.
				if(isHighRiskStock()){
					titleBar.showHighRisk(false);
				}else{
					if(forbidBuy){
						// With forbidBuy set, the button stays enabled; onClick then shows the
						// risk dialog instead of requesting schemes.
						btnNextStep.setEnabled(true);
						btnNextStep.setText(R.string.btn_buy_text);
						titleBar.showHighRisk(true);
					}else if(Math.abs(ratio) >= 8){
						// 大于等于8%的涨跌幅
						hqStatus = HQ_STATUS_FORBID_HIGH_RISK;
						// A move of 8% or more in either direction marks the stock forbidden, so a
						// later click on next step shows the warning dialog.
						btnNextStep.setEnabled(true);
						btnNextStep.setText(R.string.btn_buy_text);
						titleBar.showHighRisk(true);
					} else {
						// Reached only for a non-empty quote under 8%, so an earlier forbidden
						// status is lifted once the ratio falls back.
						hqStatus = HQ_STATUS_NORMAL;
						btnNextStep.setEnabled(true);
						btnNextStep.setText(R.string.btn_buy_text);
						if(forbidBuy){
							titleBar.showHighRisk(true);
						}else{
							titleBar.showHighRisk(false);
						}
					}
				}
			}
		}
		
		((SuperActivity)getActivity()).hideLoadingWait();
	}
	
	/**
	 * Needs the charts made in onCreateView. It sets up the buttons for buy or sell mode, then
	 * picks the stock in priority order: the order struct, the "stock_info" argument, the app's
	 * current stock, and finally the last saved stock.
	 */
	private void bindViews(View view){
		tvCurrPrice = (TextView) view.findViewById(R.id.stock_curr_price);
		tvGainLose = (TextView) view.findViewById(R.id.stock_price_gain_lose);
		tvGainLoseRatio = (TextView) view.findViewById(R.id.stock_price_ratio);
		
		tvOpenPrice = (TextView) view.findViewById(R.id.stock_open_price);
		tvHighPrice = (TextView) view.findViewById(R.id.stock_heigh_price);
		tvLowPrice = (TextView) view.findViewById(R.id.stock_low_price);
		tvYClosePrice = (TextView) view.findViewById(R.id.stock_yclose_price);
		
		slipChart = (SlipView) view.findViewById(R.id.stock_chart);
		// Two tab labels go with four chart views; the entrust charts are passed alongside the
		// plain ones.
		slipChart.setContent(new String[]{ResourceUtils.getString(R.string.chart_minute), ResourceUtils.getString(R.string.chart_day_kline)}, //
				new View[]{entrustKLineChart, minuteChart, kLineChart, entrustMinuteChart});
		
		rlReferenceGains = (RelativeLayout) view.findViewById(R.id.rl_reference_gains);
		tvReferenceGains = (TextView) view.findViewById(R.id.reference_gains2);
		btnNextStep = (Button) view.findViewById(R.id.next_step);
		btnSell = (Button) view.findViewById(R.id.btn_sell);
		btnDefer = (Button) view.findViewById(R.id.btn_defer);
		View handicapInfo = view.findViewById(R.id.stock_handicap_info);
		
		btnNextStep.setOnClickListener(this);
		btnSell.setOnClickListener(this);
		btnDefer.setOnClickListener(this);

		handicapInfo.setOnClickListener(this);
		
		if(fromSell){
			btnNextStep.setVisibility(View.GONE);
			btnSell.setVisibility(View.VISIBLE);
			btnDefer.setVisibility(View.VISIBLE);
			rlReferenceGains.setVisibility(View.VISIBLE);
			// Example: sub_type 3 and defered_times 3 hide the defer button, as does sub_type 0;
			// otherwise a defer already done today only disables it.
			if(orderStruct.sub_type == 0 || orderStruct.sub_type == orderStruct.defered_times){
				btnDefer.setVisibility(View.GONE);
			}else if(orderStruct.defered_today == 1){
				// 延期不可点击
				btnDefer.setEnabled(false);
				btnDefer.setText(R.string.btn_defered_text);
			}
			// The same state 18 check in onClick sends the sell button to InstructModifyActivity
			// instead of SellConfirmActivity.
			if(orderStruct.state == 18){
				//修改触发价
				btnSell.setText(R.string.btn_modify_trigger);
			}
		}else{
			btnNextStep.setVisibility(View.VISIBLE);
			btnSell.setVisibility(View.GONE);
			btnDefer.setVisibility(View.GONE);
			rlReferenceGains.setVisibility(View.GONE);
		}
		
		// 手机委托卖出-买入
		if(fromSell && orderStruct != null){
			// An order struct carries no abs, so an empty one is passed.
			setStock(orderStruct.stock_name, orderStruct.code, "", orderStruct.long_stock_code);
			// The profit shown here is replaced later by the order-state poll in onRawResponse.
			showReferenceGains(orderStruct.profit);
			return;
		}
		
		// 概念里列表中选择的股票
		StockInfo currSi = (StockInfo)getArguments().getSerializable("stock_info");
		if(currSi != null){
			setStock(currSi.stock_name, currSi.stock_code, currSi.abs, currSi.stock_code_shsz);
			return ;
		}
		
		// 当前股票
		StockInfo csi = App.userPrefs.getStockInfo();
		if(csi != null){
			setStock(csi.stock_name, csi.stock_code, csi.abs, csi.stock_code_shsz);
			return;
		}
		
		// 上次保存的股票
		restoreStockInfo();
	}
	
	/**
	 * 存储方案
	 * @param schemes
	 */
	private void saveSchemes(Schemes2 schemes){
		// restoreSchemes reads the same "stock_scheme_v2" key back. Base64.DEFAULT output may
		// contain line breaks, and decode accepts them. A null schemes clears the entry. On an
		// IOException nothing is written, but commit still runs.
		UserPrefs up = UserPrefs.getInstance(getActivity());
		if(schemes != null){
			ByteArrayOutputStream bos = null;
			ObjectOutputStream oos = null;
			try {
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				oos.writeObject(schemes);
				up.setPref("stock_scheme_v2", new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			up.setPref("stock_scheme_v2", "");
		}
		up.commit();
	}
	
	/**
	 * 跳转委托买入确认界面
	 * @param schemes
	 * @param detail
	 */
	private void startSubscribeConfirm(Schemes2 schemes, Schemes2Detail detail){
		// Every extra must be Serializable for putExtra. currPrice is 0 until showPriceInfo has
		// run, and unsignAgreements is null until its request succeeds.
		Intent intent = new Intent(getActivity(), SubscribeConfirmActivity.class);
		intent.putExtra("stock_scheme", schemes);
		intent.putExtra("stock_scheme_detail", detail);
		intent.putExtra("unsign_agreement", unsignAgreements);
		intent.putExtra("curr_price", currPrice);
		intent.putExtra("stock_info", stockInfo);
		startActivity(intent);
	}
	
	/**
	 * 显示五档
	 * @param sh
	 */
	private void showHandicap(StockHandicap sh){
		// An empty quote disables buying and blanks open, high and low, but still shows
		// yesterday's close from the handicap.
		if(isEmptyQuote()){
			// 请求回来的数据为空
			btnNextStep.setEnabled(false);
			int color = ResourceUtils.getColor(R.color.text_color_757575);
			tvOpenPrice.setText(R.string.number_default_value);				// --
			tvOpenPrice.setTextColor(color);
			tvHighPrice.setText(R.string.number_default_value);			// --
			tvHighPrice.setTextColor(color);
			tvLowPrice.setText(R.string.number_default_value);			// --
			tvLowPrice.setTextColor(color);
			tvYClosePrice.setText(ResourceUtils.formatPrice(sh.YClose));	// X.XX
			tvYClosePrice.setTextColor(ResourceUtils.getColor(R.color.text_color_222222));	// dark
			
			// Both minute charts drop their handicap overlay so no stale levels remain.
			minuteChart.clearHandicap();
			entrustMinuteChart.clearHandicap();
		}else{
			tvOpenPrice.setText(ResourceUtils.formatPrice(sh.Open));					// X.XX
			// Colour comes from the sign of the formatted difference to yesterday's close.
			// Example: Open 10.20, YClose 10.00 gives "0.20", a rising colour. High and Low below
			// follow the same rule.
			tvOpenPrice.setTextColor(ResourceUtils.getSignColor(ResourceUtils.formatPrice(sh.Open - sh.YClose)));					// 颜色
			 
			tvHighPrice.setText(ResourceUtils.formatPrice(sh.High));					// X.XX
			tvHighPrice.setTextColor(ResourceUtils.getSignColor(ResourceUtils.formatPrice(sh.High - sh.YClose)));					// 颜色
			
			tvLowPrice.setText(ResourceUtils.formatPrice(sh.Low));					// X.XX
			tvLowPrice.setTextColor(ResourceUtils.getSignColor(ResourceUtils.formatPrice(sh.Low - sh.YClose)));					// 颜色
			
			tvYClosePrice.setText(ResourceUtils.formatPrice(sh.YClose));				// X.XX
			tvYClosePrice.setTextColor(ResourceUtils.getColor(R.color.text_color_222222));	// dark
			
			minuteChart.setData(sh);
			entrustMinuteChart.setData(sh);
		}
		// Only a popup that is showing is refreshed, so each handicap poll keeps an open popup
		// current.
		if(handicapPopup != null && handicapPopup.isShowing()){
			handicapPopup.setData(sh, isEmptyQuote(), isHighRiskStock());
		}
	}
	
	/**
	 * 显示数据K数据
	 * @param stock
	 */
	private void showKData(StockK stock){
		// Replaces the full history on both K-line charts; a null reply is ignored.
		if(stock != null){
			kLineChart.assignKData(stock);
			entrustKLineChart.assignKData(stock);
		}
	}
	
	/**
	 * 显示分时数据
	 * @param sm
	 */
	private void showMinuteData(StockMinute sm){
		if(sm != null){
			// The first non-empty minute reply sets hasQuote. A reply with open, new, high and low
			// all zero switches the status to empty.
			if(!isEmptyQuote()){
				hasQuote = true;
				if(sm.Open == 0 && sm.New == 0 && sm.High == 0 && sm.Low == 0){
					hqStatus = HQ_STATUS_EMPTY;
				}
			}
			
			// 行情为空-表示当前有可能是停牌或者错误的股票代码
			if(isEmptyQuote()){
				// In an empty quote, every price takes yesterday's close so the charts draw a flat
				// line at that level.
				sm.Open = sm.Yclose;
				sm.New = sm.Yclose;
				sm.High = sm.Yclose;
				sm.Low = sm.Yclose;
			}
			
			// Stored for RefreshAction code 1, which sends it as the time argument of the next
			// minute request.
			marketTime = DateFormats.toUnixSeconds(sm.markettime);
			minuteChart.assignMinuteData(sm);
			entrustMinuteChart.assignMinuteData(sm);
		}
	}
	
	private void setStockInfo(StockInfo si){
		// A null stock, such as a failed restore, leaves the current stock unchanged.
		if(si != null){
			setStock(si.stock_name, si.stock_code, si.abs, si.stock_code_shsz);
		}
	}
	
	/**
	 * 设置股票
	 * @param name
	 * @param code
	 * @param abs
	 * @param shsz
	 */
	private void setStock(String name, String code, String abs, String shsz){
		// Fields are replaced when the code or the name differs from the current stock;
		// otherwise only the title bar is refreshed. A null code or name throws here.
		if(!code.equals(stockInfo.stock_code) || !name.equals(stockInfo.stock_name)){
			stockInfo.stock_code = code;
			stockInfo.stock_code_shsz = shsz;
			stockInfo.stock_name = name;
			stockInfo.abs = abs;
			
			// Clears hasQuote, forbidBuy and hqStatus before the new forbid check, so the old
			// stock's flags never apply to the new one.
			resetPriceViews();
			
			if(fromSell == false){
				// The forbid request is sent with the code as given, before the two index entries
				// are rewritten below.
				requestForbidCheck();
			}
			
			// Later polls and saveStockInfo use these fixed codes for the two index entries held
			// by OwnChooseStockStore.
			if(OwnChooseStockStore.SH_INDEX.stock_code_shsz.equals(stockInfo.stock_code_shsz)){
				stockInfo.stock_code = "sh.999999";
			}else if(OwnChooseStockStore.SZ_INDEX.stock_code_shsz.equals(stockInfo.stock_code_shsz)){
				stockInfo.stock_code = "399001";
			}
		}
		// 设置是否自选
		OwnChooseStockStore ocss = new OwnChooseStockStore(getActivity());
		CTitleBar titleBar = ((SuperActivity)getActivity()).getTitleBar();
		// For matched stocks the add/remove button, the handicap overlay and the buy button are
		// hidden, and the prices get a smaller font and wider fields.
		if(isHighRiskStock()){
			// 当为上证和深成指时
			titleBar.setRightVisibility(View.GONE);
			
			minuteChart.showHandicap(false);
			entrustMinuteChart.showHandicap(false);
			
			btnNextStep.setVisibility(View.INVISIBLE);
			
			tvCurrPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_xhdpi_24));
			
			tvOpenPrice.setEms(4);
			tvYClosePrice.setEms(4);
			tvHighPrice.setEms(4);
			tvLowPrice.setEms(4);
			titleBar.showHighRisk(false);
		}else{
			// The icon offers removal when stock_code is already in the store, and adding
			// otherwise.
			if (ocss.getStockCodes().contains(stockInfo.stock_code)) {
				titleBar.setRightImage(R.drawable.own_choose_delete);
			} else {
				titleBar.setRightImage(R.drawable.own_choose_add);
			}
			
			minuteChart.showHandicap(true);
			entrustMinuteChart.showHandicap(true);
			
			if(fromSell == false){
				btnNextStep.setVisibility(View.VISIBLE);
			}
			
			tvCurrPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_xhdpi_28));

			tvOpenPrice.setEms(3);
			tvYClosePrice.setEms(3);
			tvHighPrice.setEms(3);
			tvLowPrice.setEms(3);
			
			if(forbidBuy){
				titleBar.showHighRisk(true);
			}else{
				titleBar.showHighRisk(false);
			}
		}
		
		// 标题
		titleBar.setTitleDouble(stockInfo.stock_name, ResourceUtils.isEmpty(stockInfo.stock_code_shsz) ? getShszCode(stockInfo.stock_code) : stockInfo.stock_code_shsz);
	}
	
	/**
	 * Start and stop are checked against isRunning, so onResume, onPause and onHiddenChanged may
	 * call this repeatedly without starting a timer twice.
	 */
	private void toggleTimer(TickTimer runnble, boolean toggle){
		if(runnble == null){
			return;
		}
		
		if(toggle){
			if(!runnble.isRunning()){
				runnble.start();
			}
		}else{
			if(runnble.isRunning()){
				runnble.stop();
			}
		}
	}
	
	/**
	 * 显示参考盈亏
	 * @param mes
	 */
	private void showReferenceGains(float mes){
		// Example: 1234.5 formats as "1,234.50" before withSign is applied, and the colour follows
		// the sign of that string.
		String str = ResourceUtils.withSign(ResourceUtils.formatNumber("###,##0.00", mes));
		int color = ResourceUtils.getSignColor(str);
		String content = getResources().getString(R.string.reference_gains_text2, str);
		tvReferenceGains.setText(content);
		tvReferenceGains.setTextColor(color);
	}
	
	/**
	 * 盘口数据处理
	 * @param r 
	 */
	private void onHandicapReceived(StockHandicap r){
		if(r != null){
			// Kept so showHandicapPopup can show the latest levels even between polls.
			lastHandicap = r;
			if(!isEmptyQuote()){
				hasQuote = true;
				// With a non-empty status, a handicap with no trade (New or volume zero) and zero
				// open, high and low switches to empty.
				if((r.New == 0 || r.volume == 0) && r.Open == 0 && r.High == 0 && r.Low == 0){
					hqStatus = HQ_STATUS_EMPTY;
				}
			}else{
				// 不为0, 恢复正常行情
				if((r.New != 0 || r.volume != 0) && r.Open != 0 && r.High != 0 && r.Low != 0){
					hqStatus = HQ_STATUS_NORMAL;
				}
			}
			// What 2 must match the case in uiHandler.
			Message.obtain(uiHandler, 2, r).sendToTarget();
		}
	}
	
	private void showSingleDayK(StockK stock){
		// Only the plain K-line chart takes the one-day update; the entrust chart keeps its full
		// load.
		kLineChart.assignKDataSingle(stock);
	}
	
	/**
	 * 通过证券名称号码获取深沪代码
	 * @param stockCode
	 * @return
	 */
	private String getShszCode(String stockCode){
		// Reads from the local stock database through DBManager.
		return DBManager.getInstance().getDBHelperStock().getStockCodeShsz(stockCode);
	}
	
	/**
	 * 判断是否为空行情-是否为停牌行情
	 * @return
	 */
	private boolean isEmptyQuote(){
		// Only status 1 counts; a forbidden high-risk status is treated as a normal quote here.
		return hqStatus == HQ_STATUS_EMPTY;
	}
	
	/**
	 * 根据股票代码判断当前股票
	 * @return
	 */
	private boolean isHighRiskStock(){
		return stockInfo != null && OwnChooseStockStore.isHighRisk(stockInfo.stock_code_shsz);
	}
	
	private void loadCachedState(){
		// Sell mode needs neither agreements nor schemes. This runs from onAttach, onHiddenChanged
		// and onResume.
		if(!fromSell){
			// 加载未签署协议
			requestUnsignAgreement();
			// 加载本地缓存的方案
			restoreSchemes();
		}
	}
	
	/**
	 * 加载本地存储的方案
	 * @return
	 */
	private boolean restoreSchemes(){
		// Set to true as soon as an entry exists, and reset in finally if the cache is dropped.
		boolean result = false;
		UserPrefs up = UserPrefs.getInstance(getActivity());
		// 本地缓存方案
		String scheme = up.getPref("stock_scheme_v2");
		if(!ResourceUtils.isEmpty(scheme)){
			result = true;
			byte[] data = Base64.decode(scheme, Base64.DEFAULT);
			ByteArrayInputStream bio = null;
			ObjectInputStream ois = null;
			try {
				bio = new ByteArrayInputStream(data);
				ois = new ObjectInputStream(bio);
				// Writes the static cache, which is shared by every instance of this fragment.
				Schemes2 schemes = (Schemes2) ois.readObject();
				cachedSchemes = schemes;
				
				// save_time is expected as a yyyyMMdd date, then "-", then a number. The cache is
				// kept only when the date is today and the number is at least 845. Example:
				// today's date with "0900" parses to 900 and is kept; "0800" or any earlier date
				// drops it. A value without "-" throws and is caught below.
				String[] timeStamp = cachedSchemes.save_time.trim().split("-");
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				String currDate = format.format(new Date()).trim();
				if(!currDate.equals(timeStamp[0]) || Long.parseLong(timeStamp[1]) < 845){
					cachedSchemes = null;
				}
			} catch (Exception e) {
				cachedSchemes = null;
				e.printStackTrace();
			}finally{
				// Any dropped or unreadable cache also erases the stored entry, so the next
				// restore finds nothing.
				if(cachedSchemes == null){
					up.setPref("stock_scheme_v2", "");
					up.commit();
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * 重置数据显示部分
	 */
	private void resetPriceViews(){
		// 初始化数据内容
		marketTime = null;
		// Called from setStock before any new data arrives. The charts exist by then because
		// onCreateView creates them first.
		stockMinute = null;
		hasQuote = false;
		forbidBuy = false;
		hqStatus = HQ_STATUS_NORMAL;
		
		int color = ResourceUtils.getColor(R.color.text_color_757575);
		tvCurrPrice.setText(R.string.number_default_value);		// --
		tvCurrPrice.setTextColor(color);
		tvGainLose.setText(R.string.number_default_value);	// --
		tvGainLose.setTextColor(color);
		tvGainLoseRatio.setText(R.string.number_default_value);		// --
		tvGainLoseRatio.setTextColor(color);
		
		tvOpenPrice.setText(R.string.number_default_value);		// --
		tvOpenPrice.setTextColor(color);
		tvHighPrice.setText(R.string.number_default_value);
		tvHighPrice.setTextColor(color);
		tvLowPrice.setText(R.string.number_default_value);
		tvLowPrice.setTextColor(color);
		tvYClosePrice.setText(R.string.number_default_value);
		tvYClosePrice.setTextColor(color);
		
		if(minuteChart != null){
			minuteChart.clear();
			entrustMinuteChart.clear();
		}
		
		if(kLineChart != null){
			kLineChart.clear();
			entrustKLineChart.clear();
		}
		
		slipChart.clear();
	}
	
	/**
	 * 获取高风险状态
	 */
	private void requestForbidCheck(){
		// The answer arrives in onResponse under S_FORBID and sets forbidBuy.
		StockForbid.Params p = new StockForbid.Params();
		p.stock_code = stockInfo.stock_code;
		StockForbid.doRequest(p, this);
	}
	
	private boolean restoreStockInfo(){
		// Returns true whenever an entry exists, even if it fails to deserialize; a failure leaves
		// the stock unchanged.
		boolean result = false;
		UserPrefs up = UserPrefs.getInstance(getActivity());
		// 加载本地存储的股票
		String pref = up.getLastStock();
		if(!ResourceUtils.isEmpty(pref)){
			result = true;
			byte[] data = Base64.decode(pref, Base64.DEFAULT);
			ByteArrayInputStream bio = null;
			ObjectInputStream ois = null;
			try {
				bio = new ByteArrayInputStream(data);
				ois = new ObjectInputStream(bio);
				StockInfo s = (StockInfo) ois.readObject();
				setStockInfo(s);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 请求未签署协议列表
	 */
	private void requestUnsignAgreement(){
		// Only logged-in users are queried. The reply fills unsignAgreements for the confirm
		// screen.
		if(App.isLogin()){
			// 登陆了就要查询是否需要签署协议类文书
			UnsignAgreement.doRequest("1", "1", this);
		}
	}
	
	/**
	 * 请求方案, 有缓存方案时直接请求方案详情
	 */
	private void requestSchemes(){
		// cachedSchemes is static and kept for the day by restoreSchemes. Without it, the list is
		// fetched and its reply in onResponse chains to the detail request; both paths end in
		// onRawResponse opening the confirm screen.
		if(cachedSchemes == null){
			Schemes2.doRequestStock(this, StockBuyFragment.class.toString());
			showWaitDialog(RequestInfo.S_STOCK_SCHEME_V2.getOperationType());
		}else{
			requestSchemeDetail();
		}
	}
	
	private void requestSchemeDetail(){
		// The detail is fetched for the current stock_code, which is the rewritten code for the
		// two index entries.
		Schemes2Detail.doRequestStock(this, stockInfo.stock_code);
		showWaitDialog(RequestInfo.S_STOCK_SCHEME_V2_DETAIL.getOperationType());
	}
	
	/**
	 * 延期校验
	 */
	private void requestDeferVerify(){
		// 持股才需要请求校验
		if(fromSell == true){
			// Relies on orderStruct, which only sell mode provides. A successful reply opens
			// DeferConfirmActivity with the order.
			StockDeferVerify.Params params = new StockDeferVerify.Params();
			params.token = 1;
			params.p_id = orderStruct.id;
			params.uid = UserPrefs.getInstance(getActivity()).getUid();
			StockDeferVerify.doRequest(params, this);
		}
	}
	
	/**
	 * 显示盘口弹出界面
	 */
	private void showHandicapPopup(){
		// 点击盘口
		handicapPopup = new HandicapPopupWindow(getActivity(), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(handicapPopup != null && handicapPopup.isShowing()){
					handicapPopup.dismiss();
					handicapPopup = null;
				}
			}
		});
		// lastHandicap stays null until the first handicap reply arrives.
		handicapPopup.setData(lastHandicap, isEmptyQuote(), isHighRiskStock());
		handicapPopup.show(getView());
		// The window stays dimmed to half until the popup is dismissed.
		setWindowAlpha(0.5f);
		handicapPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1);
				handicapPopup = null;
			}
		});
	}
	
	public void setWindowAlpha(float alpha) {
		// Restoring alpha 1 later does not clear FLAG_DIM_BEHIND, which stays set on the window.
		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		params.alpha = alpha;
		getActivity().getWindow().setAttributes(params);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	public void onResponse(String operation, BaseRes res, String jsonData) {
		// Chart and handicap replies are posted to uiHandler as a ResultTask. Failed replies are
		// dropped, so the charts keep their last data until a later tick succeeds.
		if(RequestInfo.GET_K.getOperationType().equals(operation)
				|| RequestInfo.GET_HANDICAP.getOperationType().equals(operation)
				|| RequestInfo.GET_MINUTE.getOperationType().equals(operation)){
			if(res.error_code == NetworkResultInfo.SUCCESS.getValue()){
				uiHandler.post(new ResultTask(res, operation, jsonData));
			}
		}else if(RequestInfo.S_DEFER_VERIFY.getOperationType().equals(operation)){
			StockDeferVerify r = (StockDeferVerify) res;
			if(r.error_code == NetworkResultInfo.SUCCESS.getValue()){
				Intent intent = new Intent();
				intent.setClass(getActivity(), DeferConfirmActivity.class);
				intent.putExtra("defer_verify", r);
				intent.putExtra("order_struct", orderStruct);
				startActivity(intent);
			}
		}else if(RequestInfo.S_FORBID.getOperationType().equals(operation)){
			// 禁止买入检查状态
			StockForbid r = (StockForbid) res;
			if(r.error_code == NetworkResultInfo.SUCCESS.getValue()){
				// forbidBuy is true exactly when the result is "N", compared case-insensitively.
				forbidBuy = "N".equalsIgnoreCase(r.result);
				// 请求回来显示数据
				if(hasQuote && hqInfo != null){
					showPriceInfo(hqStatus, hqInfo.New, hqInfo.YClose);
				}
			}
		}else if(RequestInfo.GET_HQ.getOperationType().equals(operation)){
			GetHQInfo r = (GetHQInfo)res;
			if(r.error_code == NetworkResultInfo.SUCCESS.getValue()){
				// Only the first record is used.
				hqInfo = r.records.get(0);
				
				// Prices are shown only after a minute or handicap reply has set hasQuote and the
				// quote is not empty; otherwise only the loading view and the risk badge are
				// updated.
				if(hasQuote && !isEmptyQuote()){
					showPriceInfo(hqStatus, hqInfo.New, hqInfo.YClose);
				}else{
					((SuperActivity)getActivity()).hideLoadingWait();
					
					CTitleBar titleBar = ((SuperActivity)getActivity()).getTitleBar();
					if(isHighRiskStock()){
						titleBar.showHighRisk(false);
					}else{
						if(forbidBuy){
							titleBar.showHighRisk(true);
						}else{
							titleBar.showHighRisk(false);
						}
					}
				}
				
				// Only the plain minute chart merges live quotes; stockMinute stays null until the
				// first minute reply.
				minuteChart.assignMinuteDataNew(stockMinute, hqInfo);
			}
		}else if(RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(operation)){
			UnsignAgreement r = (UnsignAgreement) res;
			if(r.error_code == NetworkResultInfo.SUCCESS.getValue()){
				unsignAgreements = r.res_data;
			}
		}else if(RequestInfo.S_STOCK_SCHEME_V2.getOperationType().equals(operation)){
			// The wait dialog closes whatever the outcome. On success the list is cached in memory
			// and in prefs, and the detail is requested.
			hideWaitDialog(operation);
			Schemes2 r = (Schemes2) res;
			if(r.error_code == NetworkResultInfo.SUCCESS.getValue()){
				cachedSchemes = r;
				requestSchemeDetail();
				saveSchemes(r);
			} 
		}
	}

	@Override
	public void onRawResponse(String operation, String json, String tag) {
		// This reply arrives as raw JSON and is parsed here. Only the first record's profit is
		// shown.
		if(RequestInfo.S_TODO_ORDER_STATE.getOperationType().equals(operation)){
			// 待执行委托状态查询
			SellToDoOrderStateParse p = new SellToDoOrderStateParse();
			try {
				SellToDoOrderState state = (SellToDoOrderState) p.parse(new JSONObject(json));
				if(state.error_code == NetworkResultInfo.SUCCESS.getValue()
						&& state.records != null && !state.records.isEmpty()){
					this.showReferenceGains(state.records.get(0).profit);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(RequestInfo.S_STOCK_SCHEME_V2_DETAIL.getOperationType().equals(operation)){
			hideWaitDialog(operation);
			// 方案内容
			Schemes2Detail.Schemes2DetailParse dp = new Schemes2Detail.Schemes2DetailParse();
			Schemes2Detail detail = null;
			try {
				detail = (Schemes2Detail) dp.parse(new JSONObject(json));
				// A failed detail reply ends the flow silently; the cached list is kept.
				if(detail.error_code == NetworkResultInfo.SUCCESS.getValue()){
					startSubscribeConfirm(cachedSchemes, detail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 保存当前股票的信息
	 */
	public void saveStockInfo(){
		// Both code and name must be non-empty, or the saved stock is cleared. For the two index
		// entries the rewritten code is what gets stored.
		UserPrefs up = UserPrefs.getInstance(getActivity());
		if(!ResourceUtils.isEmpty(stockInfo.stock_code) && !ResourceUtils.isEmpty(stockInfo.stock_name)){
			ByteArrayOutputStream bpst = null;
			ObjectOutputStream oos = null;
			try {
				bpst = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bpst);
				oos.writeObject(stockInfo);
				up.setLastStock(new String(Base64.encode(bpst.toByteArray(), Base64.DEFAULT)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			up.setLastStock("");
		}
		up.commit();
	}
	
	
	//--------------------------------------------------------------------------------
	// Fragment override methods 
	//--------------------------------------------------------------------------------
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read before any view exists, because bindViews and loadCachedState depend on these
		// values.
		if(getArguments() != null){
			// 是否从委托卖出进入
			fromSell = getArguments().getBoolean("from_sell", false);
			orderStruct = (StockOrderStruct) getArguments().getSerializable("order_struct");
		}
		
		// 查找本地缓存
		loadCachedState();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			// 弹出风险提示框
			if(!forbidBuy && hqStatus != HQ_STATUS_FORBID_HIGH_RISK){
				// 不是高风险票
				if(hqStatus == HQ_STATUS_NORMAL){
					requestSchemes();
				}
			}else{
				CAlertDialog high = new CAlertDialog.Builder(getActivity()) //
				.setTitle(R.string.stock_high_rish_dialog_title) //
				.setMessage(R.string.stock_high_rish_dialog_msg) //
				.setButtonPositiveText(R.string.stock_high_rish_dialog_positive_button) //
				.create();
				high.show();
				// The icon is set after show().
				high.setIconId(0);
			}
			break;
		case R.id.btn_defer:
			// 延期持股
			requestDeferVerify();
			break;
		case R.id.btn_sell:
			// 委托卖出-点击事件
			Intent i = new Intent();
			// Mirrors the button text chosen in bindViews.
			if(orderStruct.state == 18){
				//修改触发价
				i.setClass(getActivity(), InstructModifyActivity.class);
				i.putExtra("operation_direction", false);
			}else{
				i.setClass(getActivity(), SellConfirmActivity.class);
			}
			i.putExtra("order_struct", orderStruct);
			startActivity(i);
			break;
		case R.id.stock_handicap_info:
			// 显示盘口弹出界面
			showHandicapPopup();
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before inflating so bindViews, run from onViewCreated, can hand them to
		// slipChart.
		minuteChart = new CStockMinuteChart(getActivity());
		entrustMinuteChart = new CStockMinuteChart(getActivity());
		kLineChart = new CStockKLineChart(getActivity());
		entrustKLineChart = new CStockKLineChart(getActivity());
		return inflater.inflate(R.layout.fragment_stock_buy_new, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//　保存用户选择的股票
		if(fromSell == false){
			saveStockInfo();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if(!hidden){
			// 切换交易菜单
			((SuperActivity)getActivity()).showLoadingWait();
			// The argument is used once and cleared, so later shows keep whatever stock is
			// current.
			if(getArguments().getSerializable("stock_info") != null){
				setStockInfo((StockInfo) getArguments().getSerializable("stock_info"));
				getArguments().clear();
			}
			loadCachedState();
		}else{
			((SuperActivity)getActivity()).hideLoadingWait();
		}
		
		// Polling follows visibility. The order-state poll runs only in sell mode, since its tick
		// reads orderStruct.
		toggleTimer(hqTimer, !hidden);
		toggleTimer(handicapTimer, !hidden);
		toggleTimer(kLineTimer, !hidden);
		toggleTimer(minuteTimer, !hidden);
		
		if(fromSell == true){
			toggleTimer(orderStateTimer, !hidden);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Stops all polling while paused, whether the fragment is hidden or not.
		toggleTimer(hqTimer, false);
		toggleTimer(handicapTimer, false);
		toggleTimer(kLineTimer, false);
		toggleTimer(minuteTimer, false);
		if(fromSell == true){
			toggleTimer(orderStateTimer, false);
		}
		
		((SuperActivity)getActivity()).hideLoadingWait();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A hidden fragment stays idle on resume; onHiddenChanged starts its timers when it is
		// shown.
		if(!isHidden()){
			((SuperActivity)getActivity()).showLoadingWait();
			
			// 主要是用来重新获取缓存中的数据-主要是方案
			loadCachedState();
			
			// 请求未签署协议列表
			if(fromSell == false){
				requestUnsignAgreement();
			}
			// 实时刷新候启动
			toggleTimer(hqTimer, true);
			toggleTimer(handicapTimer, true);
			toggleTimer(kLineTimer, true);
			toggleTimer(minuteTimer, true);
			
			if(fromSell == true){
				toggleTimer(orderStateTimer, true);
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	//--------------------------------------------------------------------------------
	// inner class defined 
	//--------------------------------------------------------------------------------
	class ResultTask implements Runnable{
		private BaseRes result;
		private String operation;
		private String data;
		
		/**
		 * For K-line replies, data is compared with the tag passed by RefreshAction code 3.
		 */
		public ResultTask(BaseRes result, String operation, String data){
			this.result = result;
			this.operation = operation;
			this.data = data;
		}

		/**
		 * Runs on uiHandler's thread, where the handicap branch hands its result on to uiHandler
		 * and the minute and K-line branches update fields and charts directly.
		 * Any exception thrown while handling a response is printed and dropped, so one bad
		 * payload never stops later ticks.
		 */
		@Override
		public void run() {
			try {
				if(RequestInfo.GET_MINUTE.getOperationType().equals(operation)){
					// 请求回来的时分线数据
					stockMinute = (StockMinute) result;
					showMinuteData(stockMinute);
				}else if(RequestInfo.GET_K.getOperationType().equals(operation)){
					// 请求日k图
					if("single_day".equals(data)){
						// "single_day" replies come once the chart holds data; any other tag
						// reloads the full history.
						showSingleDayK((StockK)result);
					}else{
						// 整个界面显示时
						showKData((StockK)result);
					}
				}else if(RequestInfo.GET_HANDICAP.getOperationType().equals(operation)){
					// 请求回来的五档数据
					onHandicapReceived((StockHandicap) result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	class RefreshAction implements TickTimer.Listener{
		private int action;
		
		/**
		 * Codes: 0 live quote, 1 minute data, 2 handicap, 3 K-line, 4 order state, matching the
		 * timers created in the fields. Each tick reads stockInfo at that moment, so a stock
		 * change takes effect on the next tick.
		 */
		public RefreshAction(int flag){
			action = flag;
		}
	
		@Override
		public void onTick() {
			switch (action) {
				case 0:
					// 实时行情
					GetHQInfo.doRequest(stockInfo.stock_code, StockBuyFragment.this);
					break;
				case 1:
					// 股票分时数据
					StockMinute.doRequest(stockInfo.stock_code, marketTime, StockBuyFragment.this);
					break;
				case 3:
					// 日K数据
					if(!kLineChart.isEmpty()){
						StockK.doRequest(stockInfo.stock_code, "1", StockBuyFragment.this, "single_day");
					}else{
						StockK.doRequest(stockInfo.stock_code, "119", StockBuyFragment.this, "119_days");
					}
					break;
				case 2:
					// 五档盘口数据-轮询
					StockHandicap.doRequest(stockInfo.stock_code, StockBuyFragment.this);
					break;
				case 4:
					// 待执行委托状态查询,单个
					SellToDoOrderState.Params p = new SellToDoOrderState.Params();
					// Asks about this one order only; its reply updates the reference gains in
					// onRawResponse.
					p.p_id_arr = String.valueOf(orderStruct.id);
					SellToDoOrderState.doRequest(p, StockBuyFragment.this);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that constructs the
	 * fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 2, sent by onHandicapReceived, is handled; other messages are ignored.
			case 2:
				// 五档盘口数据更新
				showHandicap((StockHandicap) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
}
