/*
 * Shows a buy-confirmation screen for one order and submits it. Five confirmation rows are filled
 * from the fragment arguments, the stock name and code, and a live price that a three-second timer
 * keeps refreshing with quote requests. A countdown runs on the commit button; when it finishes,
 * the screen returns to the buy tab of SfundbActivity and closes the current activity. Committing
 * needs the agreement box to be checked. For deal way 1, the trigger price must also lie in a band
 * around yesterday's close, and that band's percentages come from a trigger-range request. Every
 * network reply goes through onResponse, which dispatches on the operation type, and initViews
 * relies on preOrder having been read in onAttach.
 */
package com.renvevan.qfgj.product.sfundb.fragment;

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
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.comm.TriggerRange;
import com.renvevan.qfgj.mode.product.sfundb.SfundbBuyOrder;
import com.renvevan.qfgj.mode.product.sfundb.SfundbHQInfo;
import com.renvevan.qfgj.mode.product.sfundb.SfundbPreOrder;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.sfundb.SfundbInfo;
import com.renvevan.qfgj.product.sfundb.activity.FeedbackDialog;
import com.renvevan.qfgj.product.sfundb.activity.SfundbActivity;
import com.renvevan.qfgj.product.ui.PageViewContainer;

import java.util.ArrayList;

import unnamed.CountdownTimer;
import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.TickTimer;

public class InstructCommitFragment extends FragmentBase implements View.OnClickListener {
	/**
	 * Row views for the confirmation items, in the order of the confirmation string array;
	 * initConfirmItems indexes this array by string position, so the string array may have at most
	 * five entries.
	 */
	private static int[] rowIds = { R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, R.id.row_05 };

	private Button commitButton;
	private CCheckBox agreeCheckBox;
	private PageViewContainer pageContainer;
	private ArrayList<TextPairHolder> confirmItems;
	private LinearLayout articleListContainer;
	private ArrayList<GetArticleList.Article> articles;

	/**
	 * The countdown created with 60; its ticks rewrite the commit button label, and its finish
	 * leaves the screen.
	 */
	private final CountdownTimer countdown = new CountdownTimer(60);
	/**
	 * Label template holding a "[count]" placeholder, loaded in initViews; showCommitCount needs
	 * it loaded first.
	 */
	private String commitCountText;

	/**
	 * Quote polling timer, created in initViews but started only through controlTimer, which
	 * ignores calls while it is still null.
	 */
	private TickTimer timer;
	private SfundbPreOrder preOrder;
	private SfundbInfo sfundbInfo;
	/**
	 * Both prices stay 0 until the first successful quote reply reaches showPriceChange.
	 */
	private float latestPrice;
	private float yClosePrice;

	/**
	 * Default band of plus or minus 8 percent, used until a trigger-range reply replaces it.
	 */
	private float maxPercent = 0.08f;
	private float minPercent = -0.08f;

	public InstructCommitFragment() {
		// Requests start in the constructor, before any view exists; their results only touch
		// fields or views that later code reads, and an article list that arrives first is shown
		// once the view is built.
		requestTriggerRange();
		requestArticles();
	}

	public InstructCommitFragment(int fragmentCmd) {
		super(fragmentCmd);
		requestTriggerRange();
		requestArticles();
	}

	/**
	 * Replaces each "[count]" in the template with the value, so the button shows the remaining
	 * count.
	 */
	private void showCommitCount(int value) {
		String showtext = commitCountText.replace("[count]", value + "");
		commitButton.setText(showtext);
	}

	private void initViews(View rootView) {
		agreeCheckBox = (CCheckBox) rootView.findViewById(R.id.agree_prompt_check);
		agreeCheckBox.setCheck_box(R.drawable.check_box_unchecked);
		agreeCheckBox.setCheck_box_checked(R.drawable.check_box_checked);
		agreeCheckBox.setChecked(true);

		articleListContainer = (LinearLayout) rootView.findViewById(R.id.article_list_container);
		// Articles that arrived before the view existed are shown here; later arrivals are added
		// by onResponse.
		showArticleList(articles);

		commitButton = (Button) rootView.findViewById(R.id.instruct_commit);
		commitButton.setOnClickListener(this);
		commitCountText = ResourceUtils.getString(R.string.btn_commit_count_text);
		// Shows 60 before the first tick, matching the countdown length.
		showCommitCount(60);

		String text = ResourceUtils.getString(R.string.investor_note);
		// Reads preOrder, so onAttach must already have run.
		text = text.replace("[investor_info]", preOrder.pos_nickname + "(ID:" + preOrder.pos_invester_id + ")");
		TextView investorNote = (TextView) rootView.findViewById(R.id.investor_note);
		investorNote.setText(text);

		TextView tradeNoteText = (TextView) rootView.findViewById(R.id.trade_risk_note);
		tradeNoteText.setText(R.string.trade_risk_note_other2);

		initConfirmItems(rootView);

		pageContainer = (PageViewContainer) rootView.findViewById(R.id.page_container);

		// Each tick, every 3000 ms, requests a fresh quote.
		timer = new TickTimer(timerListener, 3 * 1000);
	}

	private final CountdownTimer.Listener countdownListener = new CountdownTimer.Listener() {

		@Override
		public void onTick(int elapsedTime, int showedTime) {
			showCommitCount(showedTime);
		}

		@Override
		public void onFinish() {
			showCommitCount(0);

			Intent intent = new Intent(getActivity(), SfundbActivity.class);
			// With CLEAR_TOP and SINGLE_TOP together, an existing SfundbActivity in the task is
			// brought forward and the activities above it are cleared, instead of a new copy being
			// stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("which_fragment", R.id.tab_buy);
			startActivity(intent);
			// The hosting activity is closed after the buy tab is opened, so the confirmation
			// cannot be returned to.
			getActivity().finish();
		}
	};

	private final TickTimer.Listener timerListener = new TickTimer.Listener() {

		@Override
		public void onTick() {
			requestQuote();
		}
	};

	/**
	 * Parses the quoted strings back to floats and stores them for the trigger band check. The
	 * stored difference, for example 10.5 minus 10.0 giving 0.5, is passed as a string so its sign
	 * picks the colour. Index 4 is the fifth row, which only this method fills.
	 */
	private void showPriceChange(String newStr, String yCloseStr) {
		latestPrice = Float.valueOf(newStr);
		yClosePrice = Float.valueOf(yCloseStr);
		double percent = latestPrice - yClosePrice;
		confirmItems.get(4).subtitleView.setTextColor(ResourceUtils.getSignColor(String.valueOf(percent)));
		confirmItems.get(4).subtitleView.setText(ResourceUtils.formatPrice(latestPrice));
	}

	private void showArticleList(ArrayList<GetArticleList.Article> articleList) {
		if (articleList != null) {
			// One layout params object is shared by every article view: centred, with a 5 dp
			// bottom gap.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER;
			llp.bottomMargin = ResourceUtils.dpToPx(5.0f);

			TextView articleItem;
			for (GetArticleList.Article article : articleList) {
				articleItem = new TextView(getActivity());
				articleItem.setTextAppearance(getActivity(), R.style.font_0c80ff_15);
				articleItem.setText(article.name);
				// All article views share one id, so onClick treats them alike and tells them
				// apart by the id and name stored in their tags.
				articleItem.setId(R.id.article_item);
				articleItem.setTag(R.id.key_1, article.id);
				articleItem.setTag(R.id.key_2, article.name);
				articleItem.setOnClickListener(this);

				articleListContainer.addView(articleItem, llp);
			}
		}
	}

	/**
	 * Starts or stops only when the state actually changes, so repeated calls from onResume,
	 * onPause and onHiddenChanged are harmless.
	 */
	private void controlTimer(boolean enableTimer) {
		if (timer != null) {
			if (enableTimer) {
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
	 * Makes the row visible and keeps its title and content views for later updates.
	 */
	private TextPairHolder bindConfirmItem(View rootView) {
		rootView.setVisibility(View.VISIBLE);

		TextPairHolder holder = new TextPairHolder();
		holder.titleView = (TextView) rootView.findViewById(R.id.item_name);
		holder.subtitleView = (TextView) rootView.findViewById(R.id.item_content);
		return holder;
	}

	private void openFeedback(int p_id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), FeedbackDialog.class);
		intent.putExtra("order_id", p_id);
		// Deal way 1 maps to feedback type 1; any other deal way maps to 0.
		int feedbackStyle = pageContainer.getDealWay() == 1 ? 1 : 0;
		intent.putExtra("feedback_type", feedbackStyle);
		startActivity(intent);
	}

	private void initConfirmItems(View rootView) {
		// Titles come from the string array; rows 0 to 3 get their content from the arguments
		// here, and row 4 is left for the live price.
		confirmItems = new ArrayList<TextPairHolder>();
		String[] items = ResourceUtils.getStringArray(R.array.instruct_confirm_text_array);
		for (int i = 0; i < items.length; i++) {
			TextPairHolder item = bindConfirmItem(rootView.findViewById(rowIds[i]));
			item.titleView.setText(items[i]);
			confirmItems.add(item);
		}

		// buildStockTitle also sets sfundbInfo, which requestQuote and the article click read, so
		// this must run before the quote timer starts.
		confirmItems.get(0).subtitleView.setText(buildStockTitle());
		confirmItems.get(1).subtitleView.setText(getArguments().getString("buy_fund"));
		confirmItems.get(2).subtitleView.setText(ResourceUtils.formatNumber("0", getArguments().getInt("buy_amount")) + "份");
		confirmItems.get(3).subtitleView.setText(getArguments().getString("position_type"));
	}

	/**
	 * 请求协议
	 */
	private void requestArticles() {
		GetArticleList.Params params = new GetArticleList.Params();
		params.product_type = 9;
		params.user_type = 1;
		GetArticleList.doRequest(params, this);
	}

	private void requestTriggerRange() {
		TriggerRange.Params params = new TriggerRange.Params();
		params.p_type = "stock";
		params.type = "buy";
		TriggerRange.doRequest(params, this);
	}

	/**
	 * Builds the stock name in one colour, then a tab, then the stock code in another colour. For
	 * a 4-character name, the first span covers 0 to 4, the tab sits at 4 and the code span starts
	 * at 5. Null name or code become empty, giving empty spans.
	 */
	private CharSequence buildStockTitle() {
		sfundbInfo = (SfundbInfo) getArguments().getSerializable("sfundb_info");
		SpannableStringBuilder text = new SpannableStringBuilder(ResourceUtils.nullToEmpty(sfundbInfo.stock_name));
		int start = 0;
		int end = start + ResourceUtils.nullToEmpty(sfundbInfo.stock_name).length();
		ForegroundColorSpan fc = new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666));
		text.setSpan(fc, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.append("\t");

		start = text.length();
		// The end is computed before appending, so it equals the text length after the code is
		// added.
		end = start + ResourceUtils.nullToEmpty(sfundbInfo.stock_code).length();
		text.append(ResourceUtils.nullToEmpty(sfundbInfo.stock_code));

		fc = new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2));
		text.setSpan(fc, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	/**
	 * Without the agreement box checked, only a prompt is shown. For deal way 1, the entered
	 * trigger price is checked against bounds built from yesterday's close; other deal ways submit
	 * at once.
	 */
	private void onCommitClicked() {
		if (agreeCheckBox.isChecked()) {
			if (pageContainer.getDealWay() == 1) {
				// Bounds are formatted and then parsed back, so the check uses the same precision
				// the user sees. For example, a close of 10.00 with plus and minus 0.08 gives a
				// high of 10.8 and a low of 9.2.
				String highStr = ResourceUtils.formatPrice(yClosePrice * (1 + maxPercent));
				String lowStr = ResourceUtils.formatPrice(yClosePrice * (1 + minPercent));

				Double high = Double.valueOf(highStr);
				Double low = Double.valueOf(lowStr);
				if (high < low) {// keep low as the lower bound
					Double tmp = low;
					low = high;
					high = tmp;
				}

				String triggerPriceInput = pageContainer.getTriggerPrice();
				// An empty input or a lone decimal point cannot be parsed, so the user is asked to
				// enter a price instead.
				if (triggerPriceInput.isEmpty() || ".".equals(triggerPriceInput)) {
					new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text).setMessage("请输入触发价").setDrawableLeft(R.drawable.alert_warn).show();
				} else {
					// Both bounds are inclusive: a price equal to low or high passes.
					boolean isPriveInvaild = Double.valueOf(triggerPriceInput) < low || Double.valueOf(triggerPriceInput) > high;
					if (isPriveInvaild) {
						String message = ResourceUtils.getString(R.string.tigger_price_invaild);
						message = message.replace("[price_range]", "(" + lowStr + "," + highStr + ")");
						new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text).setMessage(message).setDrawableLeft(R.drawable.alert_warn)
								.setPositiveListener(new CAlertDialog.onPositiveListener() {

									@Override
									public void onPositive() {
										// Clears the entered price after the out-of-range warning
										// is acknowledged.
										pageContainer.setTriggerPrice(null);
									}
								}).show();
					} else {
						submitBuyOrder();
					}
				}
			} else {
				submitBuyOrder();
			}
		} else {
			new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text).setMessage("请签署协议").setDrawableLeft(R.drawable.alert_warn).show();
		}
	}

	private void submitBuyOrder() {
		String triggerPrice = pageContainer.getTriggerPrice();
		// With no trigger price entered, the order is sent with price 0.
		if (triggerPrice == null || triggerPrice.isEmpty()) {
			triggerPrice = "0";
		}

		SfundbBuyOrder.Params params = new SfundbBuyOrder.Params();
		params.buy_way = pageContainer.getDealWay();
		// The pre-order's match ids are sent as one comma-separated string.
		params.match_ids = ResourceUtils.join(",", preOrder.pos_match_ids);
		params.price = Float.valueOf(triggerPrice);
		params.integral = 0;
		SfundbBuyOrder.doRequest(params, this);

		// The wait dialog is hidden in onResponse when the buy-order reply arrives, whether it
		// succeeded or not.
		showWaitDialog(RequestInfo.STF_BUY_ORDER.getOperationType());
	}

	private void startCountdown() {
		// Re-attaches the listener on every start, since starts happen on view creation, on resume
		// and on being shown again.
		countdown.setListener(countdownListener);
		countdown.start(1000);
	}

	private void stopCountdown() {
		countdown.stop();
	}

	private void requestQuote() {
		// Uses sfundbInfo, which buildStockTitle sets during initViews.
		GetHQInfo.doRequest(sfundbInfo.stock_code, this);
	}

	/****************** override methods *******************/

	@Override
	public void onResponse(String operationType, BaseRes result, String url) {
		// Two quote reply types update the price: this one carries a single quote, while GET_HQ
		// uses only the first record of its list.
		if (RequestInfo.STF_HQ.getOperationType().equals(operationType)) {
			SfundbHQInfo quote = (SfundbHQInfo) result;
			if (quote.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				showPriceChange(String.valueOf(quote.New), String.valueOf(quote.YClose));
			}
		} else if (RequestInfo.STF_BUY_ORDER.getOperationType().equals(operationType)) {
			hideWaitDialog(operationType);
			SfundbBuyOrder order = (SfundbBuyOrder) result;
			// On success, the new order id opens the feedback screen; on failure, nothing beyond
			// hiding the dialog happens.
			if (order.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				openFeedback(order.p_id);
			}
		} else if (RequestInfo.P_ARTICLE_LIST.getOperationType().equals(operationType)) {
			GetArticleList articleList = (GetArticleList) result;
			if (articleList.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// The list is kept even without a view, so initViews can show it later; it is
				// drawn now only if the container already exists.
				articles = articleList.list;
				if (articleListContainer != null) {
					showArticleList(articleList.list);
				}
			}
		} else if (RequestInfo.P_TRIGGER_RANGE.getOperationType().equals(operationType)) {
			TriggerRange range = (TriggerRange) result;
			if (range.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// Percentages beyond 0.1 in either direction fall back to 0.08. For example, 0.12
				// becomes 0.08, 0.1 stays, and -0.15 becomes -0.08.
				maxPercent = Float.valueOf(range.max_percent);
				minPercent = Float.valueOf(range.min_percent);
				if (maxPercent > 0.1f) {
					maxPercent = 0.08f;
				}

				if (minPercent < -0.1f) {
					minPercent = -0.08f;
				}
			}
		} else if (RequestInfo.GET_HQ.getOperationType().equals(operationType)) {
			GetHQInfo quote = (GetHQInfo) result;
			if (quote.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				showPriceChange(String.valueOf(quote.records.get(0).New), String.valueOf(quote.records.get(0).YClose));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SuperActivity; the cast fails otherwise.
		SuperActivity superActivity = (SuperActivity) activity;
		superActivity.getTitleBar().setTitle("点买确认");

		// Read here so that initViews can use it during onViewCreated.
		preOrder = (SfundbPreOrder) getArguments().getSerializable("pre_order");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.article_item:
			// Without a fragment callback, clicking an article does nothing.
			if (getFragmentCallback() != null) {
				Bundle data = new Bundle();
				// The id and name come from the tags set in showArticleList.
				data.putInt("article_id", (Integer) v.getTag(R.id.key_1));
				data.putString("article_name", (String) v.getTag(R.id.key_2));
				data.putInt("switch_id", R.id.instruct_fragment);

				GetArticleContent.Params params = new GetArticleContent.Params();
				params.id = (Integer) v.getTag(R.id.key_1);
				params.nickname_t = preOrder.pos_nickname;
				params.uid_t = preOrder.pos_invester_id + "";
				params.fund = getArguments().getString("buy_fund");
				params.stockName = sfundbInfo.stock_name;
				params.stockCode = sfundbInfo.stock_code;
				params.amount = getArguments().getInt("buy_amount") + "份";
				params.holdType = ResourceUtils.getString(R.string.stock_trade_close_time) + ResourceUtils.nullToEmpty(getArguments().getString("stop_time"));
				params.zy = getArguments().getString("zy");
				params.zs = getArguments().getString("zs");
				data.putSerializable("articleContentParams", params);
				// Hands the article request parameters to the callback, which switches to the
				// agreement fragment; the switch id names this fragment.
				getFragmentCallback().onFragmentChange(R.id.agreement_fragment, data);
			}
			break;
		case R.id.item_remark:
			new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text).setMessage(R.string.investor_note).setButtonPositiveText(R.string.btn_confirm_text).show();
			break;
		case R.id.instruct_commit:
			onCommitClicked();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params come from the container only when
		// it is added.
		View rootView = inflater.inflate(R.layout.fragment_instruct_commit, null);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The countdown stops with the view; the quote timer is stopped in onPause instead.
		stopCountdown();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// When shown again, the title is reset and the countdown restarts; when hidden, the
		// countdown stops. The quote timer follows the same visibility below.
		if (!hidden) {
			SuperActivity superActivity = (SuperActivity) getActivity();
			superActivity.getTitleBar().setTitle("点买确认");
			startCountdown();
		} else {
			stopCountdown();
		}

		controlTimer(!hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		controlTimer(false);
		stopCountdown();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment keeps both the timer and the countdown off while resumed.
		if (!isHidden()) {
			controlTimer(true);
			startCountdown();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// The countdown starts as soon as the views are set up.
		startCountdown();
	}
}
