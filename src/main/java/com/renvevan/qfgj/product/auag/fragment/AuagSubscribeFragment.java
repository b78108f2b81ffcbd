/*
 * Lets the user pick a lot quantity and a stop-loss level for a long or short order on the current
 * pool product, shows the matching take-profit, fee and deposit, and submits a pre-order. Scheme
 * data arrives in two steps: the basic scheme response is parked in pendingSchemes, then the
 * detail response triggers applySchemes, which rebuilds the quantity and loss lists and calls
 * onAmountSelected. Every display refresh then goes through findSelectedScheme, which matches
 * buyAmount and lossValues at lossIndex. onResume binds the rows before applying the schemes
 * passed in the arguments, and a TickTimer refreshes the current price only while the fragment is
 * visible. In au mode, operation paths are rewritten between "/au/" and "/ag/" so one set of
 * RequestInfo constants serves both products.
 */
package com.renvevan.qfgj.product.auag.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.comm.Schemes2;
import com.renvevan.qfgj.comm.Schemes2Detail;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CCheckBox;
import com.renvevan.qfgj.customview.PopupWindowSelectView;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.mode.product.auag.AuagBuyHoldTime;
import com.renvevan.qfgj.mode.product.auag.AuagPreOrder;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.GetPool;
import com.renvevan.qfgj.mode.product.comm.GetPoolParse;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.mode.settings.AccountInfo;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.auag.activity.AuagInstructCommitActivity;
import com.renvevan.qfgj.product.comm.PoolInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.TickTimer;
import unnamed.UserPrefs;

/**
 * The fragment handles clicks on the two selector rows and the submit button. Each
 * PopupWindowSelectView is built with this fragment as its listener, so the fragment also handles
 * the popup's commit and close buttons.
 */
public class AuagSubscribeFragment extends FragmentBase implements View.OnClickListener {

	private RelativeLayout amountLayout; // 批量控件
	private RelativeLayout lossLayout;// 止损控件
	private TextView buyAmountText;// 显示购买数量
	private TextView stopLossText;// 显示止损点位
	private ImageView selectAmountIcon;// 选择购买图标
	private ImageView selectLossIcon;// 选择止损点位图标
	private TextView handlingCharge;// 手续费金额
	private TextView amountGuaranteed;// 保证金
	private LayoutInflater inflater;
	/**
	 * Lot quantity in force, read from amountList at amountIndex. It multiplies the per-lot fee
	 * and deposit, filters the loss levels in the detail path, and is sent as times.
	 */
	private int buyAmount;
	/**
	 * Selectable quantities. In the detail path these are only the funds of details that match the
	 * current direction; otherwise they are the whole fund list.
	 */
	private List<Integer> amountList = new ArrayList<Integer>();
	/**
	 * Distinct zs values of every scheme for the current direction, sorted descending. The loss
	 * popup lists these.
	 */
	private List<Integer> lossList = new ArrayList<Integer>();
	/**
	 * zs values available for buyAmount, sorted descending. lossIndex indexes this list, not
	 * lossList.
	 */
	private List<Integer> lossValues = new ArrayList<Integer>();
	private boolean lookBullish;
	private PoolInfo poolInfo;
	private int amountIndex = 0;
	private int lossIndex = 0;
	private static final String emptyTag = null;
	private PopupWindowSelectView popupSelect;// 选择批量数量或止损点位的弹窗
	private float currentPrice;
	/**
	 * initRows binds one row per title in the string array, so that array may hold at most five
	 * entries.
	 */
	private static int[] rowIds = { R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, R.id.row_05 };
	private ArrayList<TextPairHolder> rowViews;
	private String balance = "";
	/**
	 * Fee total for the current selection, feeshow times buyAmount. It is sent with the pre-order
	 * only when the points checkbox is checked.
	 */
	private float integral = 0.0F;
	private CCheckBox jfCheckBox;// 积分抵扣
	private Schemes2 schemes;
	private Schemes2Detail schemeDetail;
	private String serviceBindUrl;// 充值和绑定服务器地址
	private String sessionId;// 充值链接使用的sessionId
	private String serviceChargeText;
	private String amountGuaranteedText;
	private TickTimer countdownTimer;
	/**
	 * Holds the basic scheme response until its detail response arrives, and is cleared once both
	 * are applied.
	 */
	private Schemes2 pendingSchemes;
	/**
	 * Full fund list from the basic scheme. The quantity popup displays it and marks the entries
	 * that are also in amountList.
	 */
	private List<Integer> fundList = new ArrayList<Integer>();
	/**
	 * Each tick requests the current price, so currentPrice stays fresh for submitPreOrder.
	 */
	private TickTimer.Listener timerCallback = new TickTimer.Listener() {

		@Override
		public void onTick() {
			requestHqInfo();
		}
	};

	public AuagSubscribeFragment() {
	}

	public AuagSubscribeFragment(int id) {
		super(id);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Defaults apply when an argument is absent: bullish, and a price of 1.0 until the first
		// price response.
		lookBullish = getArguments().getBoolean("look_bullish", true);
		poolInfo = (PoolInfo) getArguments().getSerializable("pool_info");
		currentPrice = getArguments().getFloat("curr_price", (float) 1.0);
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		((SuperActivity) activity).getTitleBar().setTitle("点买选项");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These are read here so that the recharge link built in showRechargeDialog has the
		// session id and the base address.
		sessionId = UserPrefs.getInstance(context).getSessionId();
		serviceBindUrl = ResourceUtils.getString(R.string.service_bind);
		return inflater.inflate(R.layout.fragment_auag_subscribe, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The price timer runs only while the fragment is shown.
		setTimerRunning(!hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		setTimerRunning(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			setTimerRunning(true);// 开启定时器:调现价接口
			// The scheme request goes out only on the first visible resume. Later resumes reuse
			// the schemes applied from the arguments.
			if (firstLoad) {
				requestSchemes();// 点买方案接口
				firstLoad = false;
			}
			// Rows must exist before applySchemes runs, because onAmountSelected writes the
			// take-profit into rowViews.get(3).
			initRows(getView());
			// Applies the schemes passed in by the caller. Both arguments must be present, because
			// applySchemes reads their lists directly.
			applySchemes((Schemes2) getArguments().getSerializable("auag_scheme"),
					(Schemes2Detail) getArguments().getSerializable("auag_scheme_detail"));

			// 查询账户信息
			requestAccount();
			// 查询持仓时间
			requestHoldTime();
		}
	}

	private void initViews(View v) {
		serviceChargeText = ResourceUtils.getString(R.string.service_charge_text);
		amountGuaranteedText = ResourceUtils.getString(R.string.amount_guaranteed_text);
		handlingCharge = (TextView) v.findViewById(R.id.handling_charge);
		amountGuaranteed = (TextView) v.findViewById(R.id.amount_guaranteed);
		jfCheckBox = (CCheckBox) v.findViewById(R.id.check_jf);
		jfCheckBox.setCheck_box(R.drawable.select_n);
		jfCheckBox.setCheck_box_checked(R.drawable.select_p);

		amountLayout = (RelativeLayout) v.findViewById(R.id.layout_amount);
		lossLayout = (RelativeLayout) v.findViewById(R.id.layout_loss);
		amountLayout.setOnClickListener(this);
		lossLayout.setOnClickListener(this);

		buyAmountText = (TextView) v.findViewById(R.id.buy_amount);
		stopLossText = (TextView) v.findViewById(R.id.stop_loss);
		selectAmountIcon = (ImageView) v.findViewById(R.id.select_amount);
		selectLossIcon = (ImageView) v.findViewById(R.id.select_loss);
		v.findViewById(R.id.subscribe_commit).setOnClickListener(this);
		// The timer is created only here, so setTimerRunning does nothing before views are
		// initialised. The period argument passed is 3000.
		countdownTimer = new TickTimer(timerCallback, 3000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_amount:
			popupSelect = new PopupWindowSelectView(getActivity(), this);
			popupSelect.setTitle("批量数量");
			// Preselects the current quantity by its position in fundList. Example: fundList [1,
			// 5, 10], amountList [5, 10] and amountIndex 0 give position 1. Type 3 marks this as
			// the quantity popup for the commit handler.
			popupSelect.setCurrentPosition(fundList.indexOf(amountList.get(amountIndex)));
			popupSelect.setContent(fundList, amountList, 3);
			popupSelect.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			popupSelect.setOnDismissListener(dismissListener);
			setWindowAlpha(0.5f);
			break;
		case R.id.layout_loss:
			popupSelect = new PopupWindowSelectView(getActivity(), this);
			popupSelect.setTitle(R.string.stop_loss);
			// Type 4 marks the loss popup. It lists lossList and marks the levels in lossValues,
			// which are those available for the current quantity.
			popupSelect.setCurrentPosition(lossList.indexOf(lossValues.get(lossIndex)));
			popupSelect.setContent(lossList, lossValues, 4);
			popupSelect.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			popupSelect.setOnDismissListener(dismissListener);
			setWindowAlpha(0.5f);
			break;
		case R.id.subscribe_commit:
			// A logged-in user submits directly. Otherwise the user logs in first, and the login
			// callback does not submit the order, so the user taps submit again.
			if (App.isLogin()) {
				submitPreOrder();
			} else {// 未登录，先登录
				((SuperActivity) getActivity()).showLoginActivity(new BaseActivity.LoginCallback() {

					// After login this refreshes the account and asks which agreements are
					// unsigned. The response handler opens the signing fragment if any remain. The
					// first argument depends on whether the app is in ag mode.
					@Override
					public void onLoginSuccess() {
						// 查询账户信息
						requestAccount();
						// 登录后请求协议签署情况，根据情况来决定是否补签协议
						UnsignAgreement.doRequest(App.isAg() ? "4" : "3", "1", AuagSubscribeFragment.this);
					}

					@Override
					public void onLoginCancel() {
					}
				});
			}
			break;

		case R.id.commit_popup_window: {
			switch (popupSelect.getCurrentType()) {
			case 3: {
				// Maps the popup position back through fundList to amountList. If the chosen fund
				// is not selectable, amountIndex keeps its previous value.
				int currentPosition = popupSelect.getCurrentPosition();
				int index = this.amountList.indexOf(fundList.get(currentPosition));
				if (index >= 0) {
					this.amountIndex = index;
				}
				break;
			}
			case 4:
				// If the chosen level is not in lossValues, indexOf gives -1. updateLossDisplay
				// then resets lossIndex to 0, the highest level.
				this.lossIndex = this.lossValues.indexOf(this.lossList.get(popupSelect.getCurrentPosition()));
				break;
			default:
				break;
			}
			// Both popup types end here, so the loss display, take-profit and charges are
			// recomputed for the new pair.
			onAmountSelected(this.amountIndex, this.lossIndex);
			popupSelect.dismiss();
			break;
		}
		case R.id.close_popup_window:
			popupSelect.dismiss();
			break;
		}
	}

	@Override
	public void onRawResponse(String operationType, String data, String tag) {

		// In au mode the response path is rewritten to its "/ag/" form so that it matches the
		// RequestInfo constants. For example, "/au/x" becomes "/ag/x".
		if (!App.isAg()) {
			if (operationType.startsWith("/au/")) {
				operationType = operationType.replace("/au/", "/ag/");
			}
		}

		// A pool response only updates the code and name in poolInfo. The rows are not rebuilt.
		if (RequestInfo.P_GET_POOL.getOperationType().equals(operationType)) {// 池子信息
			GetPoolParse parse = new GetPoolParse();
			try {
				GetPool poolData = (GetPool) parse.parse(new JSONObject(data));
				if (poolData.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					applyPool(poolData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (RequestInfo.A_AG_SCHEME_V2_DETAIL.getOperationType().equals(operationType)) {
			hideWaitDialog(operationType);// 点买方案详情
			Schemes2Detail.Schemes2DetailParse parse = new Schemes2Detail.Schemes2DetailParse();
			Schemes2Detail data1;
			try {
				data1 = (Schemes2Detail) parse.parse(new JSONObject(data));
				if (data1.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					// Second step of the scheme load. The parked basic response is combined with
					// this detail, the result is cached per product, and the parking slot is
					// cleared.
					applySchemes(pendingSchemes, data1);
					saveSchemeCache(schemes);
					pendingSchemes = null;// 点买方案基础信息应用完成
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 网络请求回调
	 */
	@Override
	public void onResponse(String operationType, BaseRes response, String tag) {

		// Same au-to-ag path rewrite as in onRawResponse, so the RequestInfo comparisons below
		// work in either mode.
		if (!App.isAg()) {
			if (operationType.startsWith("/au/")) {
				operationType = operationType.replace("/au/", "/ag/");
			}
		}

		if (RequestInfo.A_PER_ORDER.getOperationType().equals(operationType)) {
			// 点买方案预下单
			hideWaitDialog(null);
			AuagPreOrder data = (AuagPreOrder) response;
			if (data.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				this.openCommitActivity(data);
			}
		} else if (RequestInfo.GET_HQ.getOperationType().equals(operationType)) {
			// 现价
			GetHQInfo data = (GetHQInfo) response;
			if (data.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// Only the first record's New value is used. An empty record list leaves the
				// previous price in place.
				if (data.records.size() >= 1) {
					currentPrice = data.records.get(0).New;
				}
			}
		} else if (RequestInfo.MYACCOUNT_MOUNT_URL.getOperationType().equals(operationType)) {
			AccountInfo data = (AccountInfo) response;
			AccountInfo.getamount temp_getamount = new AccountInfo.getamount();
			temp_getamount = data.getamount;
			// Keeps the available points as text. It fills the [number] placeholder of the
			// insufficient-points dialog.
			balance = temp_getamount.jf.available;

		} else if (RequestInfo.PUBLIC_HOLD_TIME.getOperationType().equals(operationType)) {
			// 持仓时间
			AuagBuyHoldTime closeTimeInFo = (AuagBuyHoldTime) response;
			// Row 2 shows the hold time and replaces the preset text set in initRows.
			rowViews.get(2).subtitleView.setText(closeTimeInFo.time);
			rowViews.get(2).subtitleView.setTextColor(ResourceUtils.getColor(R.color.profit_gain_red));
		} else if (RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(operationType)) {
			// 获取协议签署信息
			UnsignAgreement data = (UnsignAgreement) response;
			if (data.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				ArrayList<UnsignAgreement.Agreement> agreeMents = data.res_data;
				// The signing fragment opens only when at least one unsigned agreement is
				// returned.
				if (null != agreeMents && agreeMents.size() != 0) {
					// 当没有签署此协议的时候，可以允许他补签协议
					Bundle bundle = new Bundle();
					bundle.putSerializable("unsign_agreement", agreeMents);
					getFragmentCallback().onFragmentChange(R.id.sign_agreement_fragment, bundle);
				}
			}
		} else if (RequestInfo.A_AG_SCHEME_V2.getOperationType().equals(operationType)) {
			// 点买方案基础信息
			hideWaitDialog(operationType);
			Schemes2 data = (Schemes2) response;
			if (data.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// First step of the scheme load. The detail request follows, and applySchemes runs
				// only when the detail response arrives.
				pendingSchemes = data;
				requestSchemeDetail();
			}
		}
	}

	public void openWebPage(String title, String url) {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@Override
	public int onRequestError(String op, int errorCode, String errorMessage, String tag) {

		// These two codes reload the schemes. 30014 offers a recharge, 30013 reloads pool info and
		// 30023 shows the points dialog. Handled codes return 0, and any other code goes to the
		// base class.
		if (errorCode == 30007 || errorCode == 30015) {
			requestSchemes();
		} else if (errorCode == 30014) {// 错误码 30014：提示充值
			showRechargeDialog();
		} else if (errorCode == 30013) {// 错误码 30013：重新获取池子信息
			requestPool();
		} else if (errorCode == 30023) {// 积分不足错误码 30023
			// 给提示，积分不足不能购买
			new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text).setMessage(ResourceUtils.getString(R.string.points_not_enough).replace("[number]", balance)).setDrawableLeft(R.drawable.alert_warn).setPositiveListener(new CAlertDialog.onPositiveListener() {

				@Override
				public void onPositive() {
					jfCheckBox.setChecked(false);
				}
			}).show();
		} else {
			return super.onRequestError(op, errorCode, errorMessage, tag);
		}

		return 0;
	}

	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			// 设置popwindow显示后后面屏幕的透明度
			setWindowAlpha(1.0f);
			// Restores full opacity and drops the popup reference. A new popup is built on each
			// selector click.
			if (popupSelect != null) {
				popupSelect = null;
			}
		}
	};
	private boolean firstLoad = true;

	/**
	 * Orders scheme items by scheme_num, then by rule_type when the numbers are equal. Example as
	 * (scheme_num, rule_type) pairs: (2,1), (1,3), (1,2) sorts to (1,2), (1,3), (2,1).
	 */
	class SchemeItemComparator implements Comparator {

		private SchemeItemComparator() {
		}

		public int compareItems(Schemes2.Scheme2Item a, Schemes2.Scheme2Item b) {
			int s = a.scheme_num - b.scheme_num;

			int t = a.rule_type - b.rule_type;

			return s == 0 ? t : s;
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareItems((Schemes2.Scheme2Item) arg0, (Schemes2.Scheme2Item) arg1);
		}
	}

	class DescendingIntComparator implements Comparator {

		private DescendingIntComparator() {
		}

		public int compareDescending(Integer a, Integer b) {
			// Negating the difference gives descending order, so [300, 800, 500] sorts to [800,
			// 500, 300].
			return (a - b) * -1;
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareDescending((Integer) arg0, (Integer) arg1);
		}
	}

	/**
	 * Called with 0.5 when a popup opens and with 1.0 on dismiss, which dims the screen behind the
	 * popup.
	 */
	public void setWindowAlpha(float alpha) {

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = alpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Reads amountList at selection, so amountList must be non-empty. The loss list is rebuilt
	 * first because updateGainText and updateCharges look up the scheme through lossValues and
	 * lossIndex.
	 */
	public void onAmountSelected(int selection, int loss) {
		AppLog.debug("cwx", "cwx mCurrAmount = " + amountIndex + " mCurrLoss = " + lossIndex);
		buyAmount = amountList.get(selection);
		// For each amount selection, update
		buyAmountText.setText(ResourceUtils.formatMoney(buyAmount));
		updateLossDisplay(buyAmount);
		updateGainText();
		updateCharges();
	}

	private void updateLossDisplay(int fund) {
		// 获得 同一手数 的止损列表，即返回 筛掉手数不等于fund的，且 降序排列的止损点位 的集合
		lossValues = buildLossList(fund);

		// When there is no level for this quantity, the loss selector is hidden, disabled and
		// blanked.
		if (lossValues.isEmpty()) {
			selectLossIcon.setVisibility(View.GONE);
			lossLayout.setEnabled(false);
			stopLossText.setText("");
		} else {
			// The new amount may offer fewer loss levels. An index outside the list falls back to
			// the highest level, because the list is sorted descending.
			if (lossIndex < 0 || lossIndex >= lossValues.size()) {
				lossIndex = 0;
			}
			// Only the leading digits are coloured. point is the plain number, for example
			// "1,200", so its length of 5 sets the end of the span at the start of the money text.
			String point = ResourceUtils.formatNumber("###,##0", lossValues.get(lossIndex));
			String numfive = "";
			numfive = ResourceUtils.formatMoney(lossValues.get(lossIndex));
			stopLossText.setText(ResourceUtils.highlight(numfive, 0, point.length(), ResourceUtils.getColor(R.color.profit_loss_green)));

			// This checks lossList, the levels for all quantities, so the selector stays enabled
			// whenever more than one level exists overall.
			if (lossList.size() == 1) {
				selectLossIcon.setVisibility(View.GONE);
				lossLayout.setEnabled(false);
			} else {
				selectLossIcon.setVisibility(View.VISIBLE);
				lossLayout.setEnabled(true);
			}
		}
	}

	private void updateGainText() {
		// 根据当前选择的 批量数量 和 止损点位，获取对应的 止盈止损 方案
		Schemes2.Scheme2Item schemeItem = findSelectedScheme();
		if (schemeItem != null) {
			// Row 3 shows zy for the selected scheme, highlighted the same way as the loss text.
			// Nothing changes when no scheme matches.
			String point = ResourceUtils.formatNumber("###,##0", Integer.valueOf(schemeItem.zy));
			String numfive = "";
			numfive = ResourceUtils.formatMoney(schemeItem.zy);
			rowViews.get(3).subtitleView.setText(ResourceUtils.highlight(numfive, 0, point.length(), ResourceUtils.getColor(R.color.profit_gain_red)));
		}
	}

	private void updateCharges() {
		// 根据当前选择的 批量数量 和 止损点位，获取对应的 止盈止损 方案
		Schemes2.Scheme2Item schemeItem = findSelectedScheme();
		if (schemeItem != null) {
			// The fee is feeshow times buyAmount. With feeshow 8 and buyAmount 5 the number is 40.
			// It is placed into the [number] template and highlighted from its position up to, but
			// not including, the last character of the text.
			String charges = ResourceUtils.formatPrice(Float.valueOf(schemeItem.feeshow * buyAmount));
			integral = (float) schemeItem.feeshow * (float) buyAmount;
			charges = serviceChargeText.replace("[number]", charges);
			handlingCharge.setText(ResourceUtils.highlight(charges, charges.indexOf(ResourceUtils.formatPrice(Float.valueOf(schemeItem.feeshow * buyAmount))), charges.length() - 1, ResourceUtils.getColor(R.color.text_color_007aff)));

			// The deposit follows the same pattern, using earnest times buyAmount.
			String guaranteed = ResourceUtils.formatPrice(Float.valueOf(schemeItem.earnest * buyAmount));
			guaranteed = amountGuaranteedText.replace("[number]", guaranteed);
			amountGuaranteed.setText(ResourceUtils.highlight(guaranteed, guaranteed.indexOf(ResourceUtils.formatPrice(Float.valueOf(schemeItem.earnest * buyAmount))), guaranteed.length() - 1, ResourceUtils.getColor(R.color.text_color_007aff)));
		}
	}

	private void requestAccount() {
		AccountInfo.Params params = new AccountInfo.Params();
		params.uid = App.userPrefs.getUid();
		AccountInfo.doRequest(params, this);
	}

	/**
	 * Needs poolInfo, which comes from the arguments or a pool response. The wait dialog key is
	 * built in the product's own path form.
	 */
	private void requestSchemeDetail() {
		String stockCode = poolInfo.stock_code;
		Schemes2Detail.doRequestAuag(this, stockCode);

		String opType = RequestInfo.A_AG_SCHEME_V2_DETAIL.getOperationType();
		if (!App.isAg()) {
			opType = opType.replace("/ag/", "/au/");
		}
		showWaitDialog(opType);
	}

	private void requestPool() {
		GetPool.Params params = new GetPool.Params();
		// The product type is "ag" or "au" depending on the app mode.
		params.p_type = App.isAg() ? "ag" : "au";
		GetPool.doRequest(params, this);
	}

	private void requestSchemes() {
		Schemes2.doRequestAuag(this, null);

		String opType = RequestInfo.A_AG_SCHEME_V2.getOperationType();
		if (!App.isAg()) {
			opType = opType.replace("/ag/", "/au/");
		}
		showWaitDialog(opType);
	}

	// 将点买方案序列化后按产品类型存入本地
	private void saveSchemeCache(Schemes2 schemes) {
		// There is one cache entry per product. The object is written with Java serialization and
		// stored as Base64 text, and null stores an empty string.
		UserPrefs prefs = UserPrefs.getInstance(getActivity());
		String key;
		if (App.isAg()) {
			key = "ag_scheme_v2";
		} else {
			key = "au_scheme_v2";
		}
		if (schemes != null) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				new ObjectOutputStream(stream).writeObject(schemes);
				prefs.setPref(key, new String(Base64.encode(stream.toByteArray(), 0)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			prefs.setPref(key, "");
		}
		// Persists whichever value was set above.
		prefs.commit();
	}

	/**
	 * Rebuilds fundList, lossList and amountList from the basic and detail responses for the
	 * current direction, then refreshes the display. Both arguments must be non-null.
	 */
	private void applySchemes(Schemes2 basic, Schemes2Detail detail) {
		this.schemes = basic;
		this.schemeDetail = detail;

		amountList.clear();
		fundList.clear();
		lossList.clear();
		for (int i = 0; i < this.schemes.fund.size(); i++) {
			fundList.add(this.schemes.fund.get(i));
		}
		for (int i = 0; i < this.schemes.schemes.size(); ++i) {
			Schemes2.Scheme2Item scheme = this.schemes.schemes.get(i);
			// Collects each distinct zs for the current direction. operationType gives 1 for
			// bullish and 2 otherwise.
			if (scheme.oper_type == operationType() && !lossList.contains(scheme.zs)) {
				lossList.add(scheme.zs);// 添加止损点位
			}
		}
		Collections.sort(lossList, new DescendingIntComparator());

		// 如果详情的list大于 0，按 index 排序后为每条详情补全方案，并存入数量集合；
		// 否则，按照 scheme_num 和 rule_type 排序全部方案，按基础信息的 fund 存入数量集合。
		if (this.schemeDetail.details.size() > 0) {
			// Details are processed in their index order, and this order sets the order of
			// amountList.
			Collections.sort(this.schemeDetail.details, new Comparator() {

				@Override
				public int compare(Object arg0, Object arg1) {
					return ((Schemes2Detail.Schemes2DetailItem) arg0).index - ((Schemes2Detail.Schemes2DetailItem) arg1).index;
				}
			});

			for (int i = 0; i < this.schemeDetail.details.size(); ++i) {
				// Each detail is joined to its basic scheme by scheme_num. The copy takes the
				// scheme's fields plus the detail's four fee fields, and is attached to the detail
				// for later lookups.
				Schemes2.Scheme2Item scheme = findScheme(this.schemes, this.schemeDetail.details.get(i).scheme_num);

				if (scheme != null && scheme.oper_type == operationType()) {
					Schemes2.Scheme2Item fullScheme = new Schemes2.Scheme2Item();
					fullScheme.zs = scheme.zs;
					fullScheme.zy = scheme.zy;
					fullScheme.earnest = scheme.earnest;
					fullScheme.rule_type = scheme.rule_type;
					fullScheme.sub_type = scheme.sub_type;
					fullScheme.oper_type = scheme.oper_type;
					fullScheme.scheme_num = scheme.scheme_num;
					fullScheme.feinong = scheme.feinong;
					fullScheme.amount = scheme.amount;
					fullScheme.fee = this.schemeDetail.details.get(i).fee;
					fullScheme.trade_fee = this.schemeDetail.details.get(i).trade_fee;
					fullScheme.feeshow = this.schemeDetail.details.get(i).feeshow;
					fullScheme.invert_fee = this.schemeDetail.details.get(i).invert_fee;
					this.schemeDetail.details.get(i).scheme = fullScheme;

					// The detail's fund becomes a selectable quantity. Duplicates are skipped, so
					// two details with fund 5 add 5 only once.
					int amount = this.schemeDetail.details.get(i).fund;
					if (!amountList.contains(amount)) {
						amountList.add(amount);// 添加批量数量
					}
				} else {
					// A missing scheme means the basic data does not cover this detail, so the
					// basic schemes are requested again and the display is not refreshed. A scheme
					// of the other direction is simply skipped.
					if (scheme == null) {// 找不到对应方案，重新请求基础方案
						requestSchemes();
						return;
					}
				}
			}
		} else {
			// Without details every fund is selectable, and the schemes are sorted so that later
			// lookups scan them in number order.
			Collections.sort(this.schemes.schemes, new SchemeItemComparator());

			for (int i = 0; i < this.schemes.fund.size(); i++) {
				amountList.add(this.schemes.fund.get(i));
			}
		}

		// 应用当前选方案 完成后，按当前选择更新界面
		onAmountSelected(amountIndex, lossIndex);
	}

	/**
	 * In the detail path this returns the zs of details whose fund equals the given amount and
	 * whose attached scheme has the current direction. The fallback ignores the amount and returns
	 * every level for the direction. Both paths return distinct values in descending order.
	 */
	private List<Integer> buildLossList(int fund) {
		List<Integer> losses = new ArrayList<Integer>();

		if (this.schemeDetail.details.size() > 0) {
			for (int i = 0; i < this.schemeDetail.details.size(); ++i) {
				// 筛掉手数不等于fund的
				Schemes2Detail.Schemes2DetailItem detail = this.schemeDetail.details.get(i);
				if (detail.scheme != null && detail.fund == fund && detail.scheme.oper_type == operationType() && !losses.contains(detail.scheme.zs)) {
					losses.add(detail.scheme.zs);
				}
			}
		} else {
			Collections.sort(this.schemes.schemes, new SchemeItemComparator());
			for (int i = 0; i < this.schemes.schemes.size(); ++i) {
				Schemes2.Scheme2Item scheme = this.schemes.schemes.get(i);
				if (scheme.oper_type == operationType() && !losses.contains(scheme.zs)) {
					losses.add(scheme.zs);
				}
			}
		}

		Collections.sort(losses, new DescendingIntComparator());// 降序排列列表
		return losses;
	}

	/**
	 * Returns the first scheme with the given number, or null.
	 */
	private Schemes2.Scheme2Item findScheme(Schemes2 schemes, int num) {
		Schemes2.Scheme2Item found = null;
		for (Iterator iterator = schemes.schemes.iterator(); iterator.hasNext();) {
			Schemes2.Scheme2Item scheme = (Schemes2.Scheme2Item) iterator.next();
			if (scheme.scheme_num == num) {
				found = scheme;
				break;
			}
		}
		return found;
	}

	/**
	 * The detail path matches quantity, direction and zs. The fallback matches only direction and
	 * zs and returns the first hit in the current order. Null means no match, and callers then do
	 * nothing.
	 */
	private Schemes2.Scheme2Item findSelectedScheme() {

		Schemes2.Scheme2Item scheme = new Schemes2.Scheme2Item();
		int zs = lossValues.get(lossIndex);

		if (this.schemeDetail.details.size() > 0) {
			for (int i = 0; i < this.schemeDetail.details.size(); ++i) {
				Schemes2.Scheme2Item item = this.schemeDetail.details.get(i).scheme;
				if ((this.schemeDetail.details.get(i)).scheme != null && (this.schemeDetail.details.get(i)).fund == buyAmount && (this.schemeDetail.details.get(i)).scheme.oper_type == operationType() && item.zs == zs) {
					return item;
				}
			}
		} else {
			for (int i = 0; i < this.schemes.schemes.size(); ++i) {
				Schemes2.Scheme2Item item = this.schemes.schemes.get(i);
				if (item.oper_type == operationType() && item.zs == zs) {
					return item;
				}
			}
		}
		return null;
	}

	// 看多为 1，看空为 2
	private int operationType() {
		return lookBullish ? 1 : 2;
	}

	/**
	 * Creates poolInfo if it is absent and copies only the code and name.
	 */
	private void applyPool(GetPool data) {
		if (data != null) {
			if (poolInfo == null) {
				poolInfo = new PoolInfo();
			}

			poolInfo.stock_code = data.poolInfo.stock_code;
			poolInfo.stock_name = data.poolInfo.stock_name;
		}
	}

	/**
	 * The commit screen receives the pre-order, pool, direction and quantity, plus zy and zs as
	 * whole numbers followed by the per-lot unit text. Nothing opens when no scheme matches.
	 */
	private void openCommitActivity(AuagPreOrder preOrder) {
		Schemes2.Scheme2Item schemeItem = findSelectedScheme();
		if (schemeItem != null) {
			Intent i = new Intent(getActivity(), AuagInstructCommitActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("pre_order", preOrder);
			i.putExtra("pool_info", poolInfo);
			i.putExtra("look_bullish", lookBullish);
			i.putExtra("buy_amount", buyAmount);

			// 止盈
			i.putExtra("zy", ResourceUtils.formatNumber("0", Integer.valueOf(schemeItem.zy)) + " " + "元/手");
			// 止损
			i.putExtra("zs", ResourceUtils.formatNumber("0", Integer.valueOf(schemeItem.zs)) + " " + "元/手");
			startActivity(i);
		}
	}

	/**
	 * Rebuilt on each resume. Rows 0 to 2 get the name and code, the direction, and the preset
	 * close time; rows 2 and 3 are later overwritten by responses and selections.
	 */
	private void initRows(View v) {
		rowViews = new ArrayList<TextPairHolder>();

		String[] titles = ResourceUtils.getStringArray(R.array.auag_subscribe_text_array);
		for (int i = 0; i < titles.length; i++) {
			View row = v.findViewById(rowIds[i]);
			TextPairHolder holder = bindRow(row);
			holder.titleView.setText(titles[i]);
			rowViews.add(holder);
		}

		// 名称和代码
		rowViews.get(0).subtitleView.setText(buildTitleText());

		// 看多看空
		if (this.lookBullish) {
			rowViews.get(1).subtitleView.setText("看多");
			rowViews.get(1).subtitleView.setTextColor(ResourceUtils.getColor(R.color.profit_gain_red));
		} else {
			rowViews.get(1).subtitleView.setText("看空");
			rowViews.get(1).subtitleView.setTextColor(ResourceUtils.getColor(R.color.profit_loss_green));
		}

		// 预设值
		rowViews.get(2).subtitleView.setText(R.string.auag_trade_close_time);
	}

	/**
	 * Builds the name, two tabs, then the code, both in the same colour; null parts become empty.
	 * Example: name "X" and code "Y1" give "X\t\tY1" with spans 0–1 and 3–5.
	 */
	private CharSequence buildTitleText() {
		SpannableStringBuilder koanBuilder = new SpannableStringBuilder(ResourceUtils.nullToEmpty(poolInfo.stock_name));
		int koanBegin = 0;
		int koanEnd = koanBegin + ResourceUtils.nullToEmpty(poolInfo.stock_name).length();
		koanBuilder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_222222)), koanBegin, koanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		koanBuilder.append("\t\t");

		int maieBegin = koanBuilder.length();
		int maieEnd = maieBegin + ResourceUtils.nullToEmpty(poolInfo.stock_code).length();
		koanBuilder.append(ResourceUtils.nullToEmpty(poolInfo.stock_code));
		koanBuilder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_222222)), maieBegin, maieEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return koanBuilder;
	}

	/**
	 * Makes the row visible and returns its title and content views.
	 */
	private TextPairHolder bindRow(View v) {
		v.setVisibility(View.VISIBLE);

		TextPairHolder row = new TextPairHolder();
		row.titleView = (TextView) v.findViewById(R.id.item_name);
		row.subtitleView = (TextView) v.findViewById(R.id.item_content);
		return row;
	}

	private void requestHoldTime() {
		AuagBuyHoldTime.Params params = new AuagBuyHoldTime.Params();
		params.p_type = App.isAg() ? "ag" : "au";
		AuagBuyHoldTime.doRequest(params, this);
	}

	/**
	 * Uses poolInfo's code, so poolInfo must be set before the timer ticks.
	 */
	private void requestHqInfo() {
		GetHQInfo.doRequest(poolInfo.stock_code, this);
	}

	/**
	 * isRunning is checked first, so repeated lifecycle calls never start or stop the timer twice.
	 */
	private void setTimerRunning(boolean start) {
		if (countdownTimer != null) {
			if (start) {
				if (!countdownTimer.isRunning()) {
					countdownTimer.start();
				}
			} else {
				if (countdownTimer.isRunning()) {
					countdownTimer.stop();
				}
			}
		}
	}

	private void showRechargeDialog() {
		new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text).setDrawableLeft(R.drawable.alert_warn).setMessage("操盘宝余额不足,请先充值!").setButtonNegativeText("取消").setButtonPositiveText("立即充值").setPositiveListener(new CAlertDialog.onPositiveListener() {

			@Override
			public void onPositive() {
				// The link is the base address, then the PROD_URL path, then a query with type=1
				// and the session id read in onCreateView.
				String url = serviceBindUrl + RequestInfo.PROD_URL.getOperationType() + "?type=1&session_id=" + sessionId;
				openWebPage("充值", url);
			}
		}).show();
	}

	/**
	 * Nothing is sent when no scheme matches. The fee account type is 6 with points and 4 without,
	 * and integral carries the fee total only when the box is checked. The price comes from the
	 * latest timer refresh.
	 */
	private void submitPreOrder() {
		Schemes2.Scheme2Item schemeItem = findSelectedScheme();
		if (schemeItem != null) {
			AuagPreOrder.Params params = new AuagPreOrder.Params();
			params.stock_name = poolInfo.stock_name;
			params.stock_code = poolInfo.stock_code;
			params.scheme_num = schemeItem.scheme_num;
			params.fee_account_type = jfCheckBox.isChecked() ? 6 : 4;
			params.earnest_account_type = 4.0F;
			params.integral = jfCheckBox.isChecked() ? integral : 0;
			params.stock_amount = schemeItem.amount;

			params.price = currentPrice;
			params.buy_type = this.lookBullish ? 1 : 2;
			params.times = this.buyAmount;
			params.fee = schemeItem.feeshow;

			AuagPreOrder.doRequest(params, this);

			String opType = RequestInfo.A_PER_ORDER.getOperationType();
			if (!App.isAg()) {
				opType = opType.replace("/ag/", "/au/");
			}
			showWaitDialog(opType);
		}
	}
}
