/*
 * Drives the stock buy-confirmation screen. Its constructors request the trigger-price range and
 * the article list, and onResponse stores both whenever they arrive. Once the view exists it fills
 * the confirmation rows from the arguments, shows a 60-step countdown on the commit button and
 * polls quotes through a TickTimer to refresh the latest-price row. The commit button is
 * debounced, checks the agreement box and, for deal way 1, checks the trigger price against limits
 * built from yClose and the percent range before sending the buy order; a successful order opens
 * FeedbackDialog.
 */
package com.renvevan.qfgj.product.stock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CCheckBox;
import com.renvevan.qfgj.mode.product.comm.GetArticleContent;
import com.renvevan.qfgj.mode.product.comm.GetArticleList;
import com.renvevan.qfgj.mode.product.comm.GetArticleList.Article;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.TriggerRange;
import com.renvevan.qfgj.mode.product.stock.StockBuyOrder;
import com.renvevan.qfgj.mode.product.stock.StockHQInfo;
import com.renvevan.qfgj.mode.product.stock.StockPreOrder;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.stock.StockInfo;
import com.renvevan.qfgj.product.stock.activity.FeedbackDialog;
import com.renvevan.qfgj.product.stock.activity.StockActivity;
import com.renvevan.qfgj.product.ui.PageViewContainer;

import java.util.ArrayList;

import unnamed.CountdownTimer;
import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.TickTimer;

/**
 * The arguments bundle must carry "pre_order", "stock_info", "buy_fund", "buy_amount",
 * "position_type", "zy" and "zs", because they are read without checks once the view exists or an
 * article is tapped.
 */
public class InstructCommitFragment extends FragmentBase implements View.OnClickListener
{
	/**
	 * Null until initViews runs, which tells onResponse whether article views can be added now or
	 * must wait for initViews.
	 */
	private LinearLayout articleListContainer;
	private ArrayList<Article> articleList;
	private ArrayList<TextPairHolder> instructRows;
	private StockInfo stockInfo;
	private StockPreOrder preOrder;
	
	/**
	 * Both stay 0 until the first quote response, so trigger limits computed before then are built
	 * from a zero close.
	 */
	private float newPrice;
	private float yClose;
	
	/**
	 * Gives one view id per confirmation row, so the confirmation string array may have at most
	 * five entries, and updatePriceInfo needs the fifth.
	 */
	private static int[] rowIds = { R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, R.id.row_05 };
	/**
	 * Sixty matches the setCommitCount(60) call in initViews, so the button label starts at the
	 * same count the timer ticks down from.
	 */
	private final CountdownTimer countdownTimer = new CountdownTimer(60);
	/**
	 * Template with a "[count]" placeholder, filled on every tick by setCommitCount.
	 */
	private String commitCountText;

	private TickTimer hqRefreshTimer;
	private Button commitButton;
	private CCheckBox agreeCheckBox;
	private PageViewContainer pageContainer;
	/**
	 * Defaults used until the trigger-range response replaces them.
	 */
	private float maxPercent = (float) 0.08, minPercent = (float) -0.08;
	
	/**
	 * Only the previous click time is compared, so with taps at 0, 1500 and 3000 ms only the first
	 * submits: each tap is 1500 ms after the one before it.
	 */
	private long prevCommitClickTime = 0;
	private long commitClickTime = 0;
	private final long clickInterval = 2000; // 两次点击之间的间隔／ms
	private CountdownTimer.Listener countdownListener = new CountdownTimer.Listener()
	{
		@Override
		public void onFinish()
		{
			// When the countdown runs out, the screen returns to the buy tab of StockActivity.
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a new one,
			// and this activity is then finished.
			setCommitCount(0);
			Intent intent = new Intent(getActivity(), StockActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("which_fragment", R.id.tab_buy);
			InstructCommitFragment.this.startActivity(intent);
			getActivity().finish();
		}
		
		@Override
		public void onTick(int millisUntilFinished, int secondUntilFinished)
		{
			setCommitCount(secondUntilFinished);
		}
	};
	private TickTimer.Listener refreshListener = new TickTimer.Listener()
	{
		@Override
		public void onTick()
		{
			requestHQInfo();
		}
	};
	
	/**
	 * Both constructors start the two requests before any view exists, which is why onResponse
	 * caches the article list and clamps the percent range without touching views.
	 */
	public InstructCommitFragment(int index)
	{
		super(index);
		requestTriggerRange();
		requestArticleList();
	}
	
	public InstructCommitFragment()
	{
		requestTriggerRange();
		requestArticleList();
	}
	
	@Override
	public void onResponse(String stringOperationType, BaseRes oResponseInfo, String oRequestParams)
	{
		// Quote responses from S_HQ and GET_HQ both end in updatePriceInfo; GET_HQ uses only the
		// first record.
		if(RequestInfo.S_HQ.getOperationType().equals(stringOperationType)) {
			StockHQInfo res = (StockHQInfo) oResponseInfo;
			if(res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				updatePriceInfo(String.valueOf(res.New), String.valueOf(res.YClose));
			}
		}
		else if(RequestInfo.S_BUY_ORDER.getOperationType().equals(stringOperationType)) {
			// The wait dialog shown by submitBuyOrder is hidden before the result is checked, so
			// it also closes on failure.
			hideWaitDialog(stringOperationType);
			StockBuyOrder res = (StockBuyOrder) oResponseInfo;
			if(res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				openFeedbackDialog(res.p_id);
			}
		}
		else if(RequestInfo.P_ARTICLE_LIST.getOperationType().equals(stringOperationType)) {
			GetArticleList res = (GetArticleList) oResponseInfo;
			if(res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				articleList = res.list;
				// If the view is not built yet, the list waits in articleList and initViews adds
				// it.
				if (articleListContainer != null) {
					addArticleItems(res.list);
				}
			}
		}
		else if(RequestInfo.P_TRIGGER_RANGE.getOperationType().equals(stringOperationType)) {
			TriggerRange res = (TriggerRange) oResponseInfo;
			if(res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				maxPercent = Float.valueOf(res.max_percent);
				minPercent = Float.valueOf(res.min_percent);
				// A bound beyond ±0.1 is replaced by ±0.08. For example, a max of 0.15 becomes
				// 0.08, while 0.09 is kept.
				maxPercent = (maxPercent > (float) 0.1) ? (float) 0.08 : maxPercent;
				minPercent = (minPercent < (float) -0.1) ? (float) -0.08 : minPercent;
			}
		}
		else if(RequestInfo.GET_HQ.getOperationType().equals(stringOperationType)) {
			GetHQInfo res = (GetHQInfo) oResponseInfo;
			if(res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				updatePriceInfo(String.valueOf(res.records.get(0).New), String.valueOf(res.records.get(0).YClose));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		((SuperActivity)activity).getTitleBar().setTitle("点买确认");
		// preOrder must be set here, before initViews, because the investor note, article clicks
		// and submitBuyOrder all read it.
		preOrder = (StockPreOrder) getArguments().getSerializable("pre_order");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.item_remark:
			{
				new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text).setMessage(R.string.investor_note)
					.setButtonPositiveText(R.string.btn_confirm_text).show();
			}
			break;
			
			case R.id.instruct_commit:
			{
				// The previous time is updated even for ignored clicks, so steady rapid tapping
				// never submits.
				prevCommitClickTime = commitClickTime;
				commitClickTime = System.currentTimeMillis();
				if ((commitClickTime - prevCommitClickTime) >= clickInterval) {
					validateAndSubmit();
				}
			}
			break;
			
			case R.id.article_item:
			{
				// Builds the article-content parameters from the tapped view's tags and the
				// fragment arguments, then asks the host to switch to the agreement fragment.
				// Nothing happens when there is no callback.
				if(getFragmentCallback()!=null){
					Bundle bundle = new Bundle();
					bundle.putInt("article_id", (Integer)v.getTag(R.id.key_1));
					bundle.putString("article_name", (String)v.getTag(R.id.key_2));
					bundle.putInt("switch_id", R.id.instruct_fragment);
					
					GetArticleContent.Params bse = new GetArticleContent.Params();
					bse.id = (Integer)v.getTag(R.id.key_1);
					bse.nickname_t = preOrder.pos_nickname;
					bse.uid_t = ""+preOrder.pos_invester_id;
					bse.fund = getArguments().getString("buy_fund");
					// stockInfo is only set by buildStockLabel during initViews, so this relies on
					// the view having been built.
					bse.stockName = stockInfo.stock_name;
					bse.stockCode = stockInfo.stock_code;
					bse.amount = getArguments().getInt("buy_amount") +"股";
					bse.holdType = getArguments().getString("position_type");
					bse.zy = getArguments().getString("zy");
					bse.zs = getArguments().getString("zs");
					bundle.putSerializable("articleContentParams", bse);		
					getFragmentCallback().onFragmentChange(R.id.agreement_fragment ,bundle);
				}
			}			
			break;
			
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_instruct_commit, null);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		stopCountdown();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Showing the fragment resets the title and starts the countdown; hiding stops it. The
		// quote refresh follows the same visibility.
		if (!hidden) {
			((SuperActivity)getActivity()).getTitleBar().setTitle("点买确认");
			startCountdown();
		} else {
			stopCountdown();
		}
		setRefreshActive(!hidden);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		setRefreshActive(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A fragment that is hidden but resumed keeps its quote polling off, matching
		// onHiddenChanged.
		if (!isHidden()) {
			setRefreshActive(true);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		startCountdown();
	}
	
	private void addArticleItems(ArrayList<Article> list)
	{
		// A null list adds nothing. Each article becomes a centred TextView that carries its id
		// and name as tags for onClick.
		if (list != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			lp.bottomMargin = ResourceUtils.dpToPx(5.0F);
			for (Article article : list) {
				TextView view = new TextView(getActivity());
				view.setTextAppearance(getActivity(), R.style.font_0c80ff_15);
				view.setText(article.name);
				view.setId(R.id.article_item);
				view.setTag(R.id.key_1, article.id);
				view.setTag(R.id.key_2, article.name);
				view.setOnClickListener(this);
				articleListContainer.addView(view, lp);
			}
		}
	}
	
	private TextPairHolder createRow(View rowView)
	{
		// Rows are made visible only when a label exists for them, so unused rows keep their
		// layout visibility.
		rowView.setVisibility(View.VISIBLE);
		TextPairHolder row = new TextPairHolder();
		row.titleView = (TextView) rowView.findViewById(R.id.item_name);
		row.subtitleView = (TextView) rowView.findViewById(R.id.item_content);
		return row;
	}
	
	private void initViews(View rootView)
	{
		agreeCheckBox = (CCheckBox) rootView.findViewById(R.id.agree_prompt_check);
		
		agreeCheckBox.setCheck_box(R.drawable.check_box_unchecked);
		agreeCheckBox.setCheck_box_checked(R.drawable.check_box_checked);
		agreeCheckBox.setChecked(true);
		
		articleListContainer = (LinearLayout) rootView.findViewById(R.id.article_list_container);
		// Adds any article list that arrived before the view existed.
		addArticleItems(articleList);
		commitButton = (Button) rootView.findViewById(R.id.instruct_commit);
		commitButton.setOnClickListener(this);
		commitCountText = ResourceUtils.getString(R.string.btn_commit_count_text);
		setCommitCount(60);
		
		TextView tv = (TextView) rootView.findViewById(R.id.investor_note);
		tv.setText(ResourceUtils.getString(R.string.investor_note).replace("[investor_info]", preOrder.pos_nickname + "(ID:" + preOrder.pos_invester_id + ")"));
		
		// Must run before the TickTimer is created, because buildStockLabel sets the stockInfo
		// that requestHQInfo reads.
		initInstructRows(rootView);
		pageContainer = (PageViewContainer) rootView.findViewById(R.id.page_container);
		//最新价行的信息获取
		
		hqRefreshTimer = new TickTimer(refreshListener, 3000);
	}

	private void setCommitCount(int secondUntilFinished)
	{
		String text = commitCountText.replace("[count]", "" + secondUntilFinished);
		commitButton.setText(text);
	}
	
	private void setRefreshActive(boolean active)
	{
		// Does nothing before initViews; the isRunning checks keep repeated calls from starting or
		// stopping the timer twice.
		if (hqRefreshTimer != null) {
			if (active) {
				if (!hqRefreshTimer.isRunning())
					hqRefreshTimer.start();
			} else {
				if (hqRefreshTimer.isRunning())
					hqRefreshTimer.stop();
			}
		}
	}
	
	private void initInstructRows(View rootView)
	{
		instructRows = new ArrayList<TextPairHolder>();
		String[] itemTexts = ResourceUtils.getStringArray(R.array.instruct_confirm_text_array);
		for (int i = 0; i < itemTexts.length; ++i) {
			TextPairHolder row = createRow(rootView.findViewById(rowIds[i]));
			row.titleView.setText(itemTexts[i]);
			instructRows.add(row);
		}
		
		// Rows 0 to 3 come from the arguments; row 4 is left for the latest price from
		// updatePriceInfo.
		instructRows.get(0).subtitleView.setText(buildStockLabel());
		instructRows.get(1).subtitleView.setText(getArguments().getString("buy_fund")); // 买入资金
		instructRows.get(2).subtitleView.setText(ResourceUtils.formatNumber("0", getArguments().getInt("buy_amount")) +"股"); // 买入数量
		instructRows.get(3).subtitleView.setText(getArguments().getString("position_type")); // 持仓类型
	}
	
	// 更新最新价和涨跌信息
	private void updatePriceInfo(String newPriceStr, String yColseStr)
	{
		newPrice = Float.valueOf(newPriceStr);
		yClose = Float.valueOf(yColseStr);
		
		// The colour comes from the sign of the new price minus the previous close, passed as a
		// string to getSignColor.
		instructRows.get(4).subtitleView.setTextColor(ResourceUtils.getSignColor(""+(newPrice - yClose)));
		instructRows.get(4).subtitleView.setText(ResourceUtils.formatPrice(newPrice));
	}
	
	private void requestHQInfo()
	{
		GetHQInfo.doRequest(stockInfo.stock_code, InstructCommitFragment.this);
	}

	private CharSequence buildStockLabel()
	{
		stockInfo = (StockInfo) getArguments().getSerializable("stock_info");
		// With name "ABCD" and code "600000" the name spans [0,4), a tab sits at 4 and the code
		// spans [5,11). The code's end is computed before it is appended, and equals the builder
		// length afterwards.
		SpannableStringBuilder sb = new SpannableStringBuilder(ResourceUtils.nullToEmpty(stockInfo.stock_name));
		int begin = 0;
		int end = ResourceUtils.nullToEmpty(stockInfo.stock_name).length() + begin;
		sb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append("\t");
		begin = sb.length();
		end = ResourceUtils.nullToEmpty(stockInfo.stock_code).length() + begin;
		sb.append(ResourceUtils.nullToEmpty(stockInfo.stock_code));
		sb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}
	
	// 校验协议勾选和触发价范围后提交买入
	private void validateAndSubmit()
	{
		if (agreeCheckBox.isChecked()) {
			if (pageContainer.getDealWay() == 1) {
				// With yClose 10 and the default ±0.08 the limits are 10.8 and 9.2. Each limit is
				// formatted first and then parsed back, so the check uses the same rounded values
				// the error message shows.
				String limitMaxStr = ResourceUtils.formatPrice(yClose * ((float) 1 + maxPercent));
				String limitMinStr = ResourceUtils.formatPrice(yClose * ((float) 1 + minPercent));
				Double limitMax = Double.valueOf(limitMaxStr);
				Double limitMin = Double.valueOf(limitMinStr);
				// The swap keeps limitMin below limitMax even if the percent range comes back
				// inverted.
				if (limitMax < limitMin) {
					double temp = limitMax;
					limitMax = limitMin;
					limitMin = temp;
				}
				String trigger = pageContainer.getTriggerPrice();
				// A lone "." is treated as no input, like an empty string.
				if (trigger.isEmpty() || ".".equals(trigger)) {
					new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text)//
						.setMessage("请输入触发价")//
						.setDrawableLeft(R.drawable.alert_warn)//
						.show();
				} else if ((Double.valueOf(trigger) < limitMin) || (Double.valueOf(trigger) > limitMax)) {
					String tip = ResourceUtils.getString(R.string.tigger_price_invaild).replace("[price_range]", "(" + limitMinStr + "," + limitMaxStr + ")");
					new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text)//
						.setMessage(tip)//
						.setDrawableLeft(R.drawable.alert_warn)//
						.setPositiveListener(new CAlertDialog.onPositiveListener()//
						{
							@Override
							public void onPositive()
							{
								// Confirming the range error clears the entered trigger price.
								pageContainer.setTriggerPrice(null);
							}
						}).show();
				} else {
					submitBuyOrder();
				}
			} else {
				submitBuyOrder();
			}
		} else {
			new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text)//
				.setMessage("请签署协议")//
				.setDrawableLeft(R.drawable.alert_warn)//
				.show();
		}
	}
	
	private void submitBuyOrder()
	{
		String price = pageContainer.getTriggerPrice();
		// A null or empty trigger price, which is possible when the deal way is not 1, is sent as
		// 0.
		price = (price != null && !price.isEmpty()) ? price : "0";
		StockBuyOrder.Params params = new StockBuyOrder.Params();
		params.buy_way = pageContainer.getDealWay();
		params.match_ids = ResourceUtils.join(",", preOrder.pos_match_ids);
		params.price = Float.valueOf(price);
		// integral is always sent as 0.
		params.integral = 0;
		StockBuyOrder.doRequest(params, this);
		// The wait dialog is keyed by the buy-order operation type. onResponse hides it under
		// the same key whether or not the order succeeded.
		showWaitDialog(RequestInfo.S_BUY_ORDER.getOperationType());
	}
	
	private void openFeedbackDialog(int orderId)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), FeedbackDialog.class);
		intent.putExtra("order_id", orderId);
		// feedback_type is 1 for deal way 1 and 0 for any other way.
		intent.putExtra("feedback_type",(pageContainer.getDealWay() == 1 ? 1 : 0));
		startActivity(intent);
	}
	
	private void startCountdown()
	{
		// The listener is set again on every start, so a restart after hiding keeps driving this
		// fragment's button.
		countdownTimer.setListener(countdownListener);
		countdownTimer.start(1000);
	}
	
	private void stopCountdown()
	{
		countdownTimer.stop();
	}
	
	private void requestTriggerRange()
	{
		TriggerRange.Params params = new TriggerRange.Params();
		// The range is requested for stock buys only; onResponse clamps its result.
		params.p_type = "stock";
		params.type = "buy";
		TriggerRange.doRequest(params, this);
	}
	
	private void requestArticleList()
	{
		GetArticleList.Params params = new GetArticleList.Params();
		params.product_type = 1;
		params.user_type = 1;
		GetArticleList.doRequest(params, this);
	}

}
