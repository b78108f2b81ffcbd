/*
 * Shows a confirmation screen for a precious-metal buy order, filled from the fragment arguments
 * read in onAttach. It builds six label/value rows, lists agreement articles as tappable links,
 * and polls the handicap every 3 seconds while visible to show the counterparty price. The commit
 * button counts down from 60, and when the countdown ends the screen returns to the buy tab and
 * finishes its activity. A commit needs the agreement box ticked and passes a 2-second tap
 * debounce, then sends the order at the last shown price and opens the feedback dialog on success.
 * onResponse routes every reply by request path.
 */
package com.renvevan.qfgj.product.auag.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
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
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CCheckBox;
import com.renvevan.qfgj.mode.product.auag.AuagBuyHoldTime;
import com.renvevan.qfgj.mode.product.auag.AuagBuyOrder;
import com.renvevan.qfgj.mode.product.auag.AuagHandicap;
import com.renvevan.qfgj.mode.product.auag.AuagPreOrder;
import com.renvevan.qfgj.mode.product.comm.GetArticleContent;
import com.renvevan.qfgj.mode.product.comm.GetArticleList;
import com.renvevan.qfgj.mode.product.comm.TriggerRange;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.auag.activity.AgActivity;
import com.renvevan.qfgj.product.auag.activity.AuActivity;
import com.renvevan.qfgj.product.auag.activity.AuagFeedbackDialog;
import com.renvevan.qfgj.product.comm.PoolInfo;

import java.util.ArrayList;

import unnamed.CountdownTimer;
import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.TickTimer;

/**
 * 贵金属点买确认Fragment.
 */
public class AuagInstructCommitFragment extends FragmentBase implements View.OnClickListener {
	/**
	 * Row view ids that bindItems indexes by label position, so the label array can have at most
	 * six entries, and later code reads rows 0 to 5 by fixed index.
	 */
	private static int[] rowIds = { R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, R.id.row_05, R.id.row_06 };

	/**
	 * Read from the arguments with a default of true; picks 看多/看空, whether Sell1 or Buy1 is shown,
	 * and the buyDirection sent with article params.
	 */
	private boolean lookBullish;
	/**
	 * Stays null until the hold-time reply arrives, so an article opened earlier gets a null
	 * holdType.
	 */
	private String holdTime;
	/**
	 * Last handicap New value; showHandicap(null) in bindItems resets it to 0, and it is sent as
	 * the order price.
	 */
	private float latestPrice;
	private ArrayList<TextPairHolder> rows;
	private Button commitButton;
	private PoolInfo poolInfo;
	private AuagPreOrder preOrder;
	private int buyAmount;
	private CCheckBox agreeCheck;
	private LinearLayout articleContainer;
	private ArrayList<GetArticleList.Article> articles;

	private float maxPercent = 0.08f;
	private float minPercent = -0.08f;

	/**
	 * Created in initViews, so setRefreshing does nothing before the view exists.
	 */
	private TickTimer refreshTimer;


	/**
	 * The article list is requested as soon as the fragment is constructed, before any view
	 * exists; a reply that comes first is kept and shown once articleContainer is set.
	 */
	public AuagInstructCommitFragment() {
		requestArticleList();
	}

	public AuagInstructCommitFragment(int fragmentId) {
		super(fragmentId);
		requestArticleList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_auag_instruct_commit, null);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);
		// Each new view starts its own countdown on the commit button.
		startCountdown();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Stops the countdown so its finish handler, which touches the button and the activity,
		// does not run for a destroyed view.
		stopCountdown();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Visibility drives both the countdown and the handicap polling, so a hidden confirm
		// screen neither expires nor keeps requesting prices.
		if (!hidden) {
			((SuperActivity) getActivity()).getTitleBar().setTitle("点买确认");
			startCountdown();
		} else {
			stopCountdown();
		}

		super.onHiddenChanged(hidden);
		setRefreshing(!hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		setRefreshing(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Polling and the hold-time request run only for a visible fragment; the hold-time reply
		// needs the rows built in initViews.
		if (isHidden() == false) {
			setRefreshing(true);
			requestHoldTime();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Arguments are read here, before onCreateView, because initViews and bindItems use
		// preOrder, poolInfo and buyAmount right away.
		lookBullish = getArguments().getBoolean("look_bullish", true);
		poolInfo = (PoolInfo) getArguments().getSerializable("pool_info");
		preOrder = (AuagPreOrder) getArguments().getSerializable("pre_order");
		buyAmount = getArguments().getInt("buy_amount");

		((SuperActivity) activity).getTitleBar().setTitle("点买确认");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.instruct_commit:
			// clickTime moves on every tap, even a rejected one, so taps at 0, 1500 and 3000 ms
			// commit only once (3000 − 1500 < 2000).
			lastClickTime = clickTime;
			clickTime = System.currentTimeMillis();
			if (clickTime - lastClickTime >= clickIntervalMs) {
				checkAndBuy();
			}
			break;
		case R.id.article_item:
			if (getFragmentCallback() != null) {
				Bundle bundle = new Bundle();
				// The id and name tags are the ones showArticles set on each article TextView.
				bundle.putInt("article_id", (Integer) v.getTag(R.id.key_1));
				bundle.putString("article_name", (String) v.getTag(R.id.key_2));
				bundle.putInt("switch_id", R.id.instruct_fragment);
				GetArticleContent.Params params = new GetArticleContent.Params();
				params.id = (Integer) v.getTag(R.id.key_1);
				params.nickname_t = preOrder.pos_nickname;
				params.uid_t = "" + preOrder.pos_invester_id;
				params.stockName = poolInfo.stock_name;
				params.stockCode = poolInfo.stock_code;
				params.amount = buyAmount + "手";
				params.buyDirection = lookBullish ? "看多" : "看空";
				params.holdType = holdTime;
				// zy and zs are passed straight from the arguments and may be null if the caller
				// did not set them.
				params.zy = getArguments().getString("zy");
				params.zs = getArguments().getString("zs");
				bundle.putSerializable("articleContentParams", params);
				getFragmentCallback().onFragmentChange(R.id.agreement_fragment, bundle);
			}
			break;
		}

	}

	@Override
	public void onResponse(String mPath, BaseRes baseRes, String json) {
		// When not in the ag product, "/au/" paths are rewritten to "/ag/" so one set of
		// RequestInfo operation types matches replies for both products.
		if(!App.isAg() && mPath.startsWith("/au/")){
			mPath = mPath.replace("/au/", "/ag/");
		}
		if (RequestInfo.GET_HANDICAP.getOperationType().equals(mPath)) {
			AuagHandicap result = (AuagHandicap) baseRes;
			// A failed handicap reply is ignored, leaving the previous price and latestPrice in
			// place.
			if (result.error_code == NetworkResultInfo.SUCCESS.getValue())
				showHandicap(result);
		} else if (RequestInfo.A_BUY_ORDER.getOperationType().equals(mPath)) {
			// The wait dialog is closed before the result is checked, so a failed order also
			// clears it.
			hideWaitDialog(null);
			AuagBuyOrder result = (AuagBuyOrder) baseRes;
			if (result.error_code == NetworkResultInfo.SUCCESS.getValue())
				openFeedback(ResourceUtils.join(",", result.p_id));
		} else if (RequestInfo.P_TRIGGER_RANGE.getOperationType().equals(mPath)) {
			TriggerRange result = (TriggerRange) baseRes;
			if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				maxPercent = Float.valueOf(result.max_percent);
				minPercent = Float.valueOf(result.min_percent);
				// Out-of-range limits fall back to the defaults: a max of 0.15 becomes 0.08, while
				// exactly 0.1 is kept.
				if (maxPercent > 0.1f) {
					maxPercent = 0.08f;
				}

				if (minPercent < -0.1f) {
					minPercent = -0.08f;
				}
			}
		} else if (RequestInfo.P_ARTICLE_LIST.getOperationType().equals(mPath)) {
			GetArticleList result = (GetArticleList) baseRes;
			if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				articles = result.list;
				// A reply that arrives before the view exists is only stored; initViews renders it
				// later.
				if (articleContainer != null) {
					showArticles(result.list);
				}
			}
		}else if (RequestInfo.PUBLIC_HOLD_TIME.getOperationType().equals(mPath)){
			AuagBuyHoldTime result = (AuagBuyHoldTime) baseRes;
			// Row 3 is the hold-time row; this reply is used without an error_code check, and its
			// time is also kept for article params.
			rows.get(3).subtitleView.setText(result.time);
			rows.get(3).subtitleView.setTextColor(ResourceUtils.getColor(R.color.profit_gain_red));
			holdTime = result.time;
        }
	}

	/**
	 * Built with 60, the same count the button shows before the first tick.
	 */
	private final CountdownTimer countdown = new CountdownTimer(60);

	private void updateCommitText(int countdown) {
		// countText is a template whose "[count]" placeholder is replaced by the remaining
		// seconds.
		String commit = countText.replace("[count]", String.valueOf(countdown));
		commitButton.setText(commit);
	}

	private void initViews(View view) {
		agreeCheck = (CCheckBox) view.findViewById(R.id.agree_prompt_check);
		agreeCheck.setCheck_box(R.drawable.check_box_unchecked);
		agreeCheck.setCheck_box_checked(R.drawable.check_box_checked);
		agreeCheck.setChecked(true);
		articleContainer = (LinearLayout) view.findViewById(R.id.article_list_container);
		// articles is null here unless the list reply came before the view was created.
		showArticles(articles);
		commitButton = (Button) view.findViewById(R.id.instruct_commit);
		commitButton.setOnClickListener(this);
		countText = ResourceUtils.getString(R.string.btn_commit_count_text);
		updateCommitText(60);

		// The note template's "[investor_info]" placeholder becomes "nickname(ID:id)" from the
		// pre-order.
		String investor = ResourceUtils.getString(R.string.investor_note).replace("[investor_info]", preOrder.pos_nickname
				+ "(ID:" + preOrder.pos_invester_id + ")");
		((TextView) view.findViewById(R.id.investor_note)).setText(investor);

		bindItems(view);

		// The timer is only created here; onResume or onHiddenChanged(false) starts it through
		// setRefreshing.
		refreshTimer = new TickTimer(refreshListener, 3000);
	}

	private TickTimer.Listener refreshListener = new TickTimer.Listener() {
		@Override
		public void onTick() {
			requestHandicap();
		}
	};

	private void showHandicap(AuagHandicap handicap) {
		// A null handicap, as passed from bindItems, shows "--" and sets the price to 0.
		latestPrice = handicap == null ? 0 : handicap.New;
		// 设置交易状况（近期趋势）
		int color = ResourceUtils.getSignColor(ResourceUtils.formatPrice(handicap == null ? 0 : handicap.New - handicap.YClose));
		// Bullish orders show Sell1 and bearish ones Buy1, matching the row title set in
		// bindItems.
		String percentText = handicap == null ? "--" : ResourceUtils.formatPrice(lookBullish ? handicap.Sell1 : handicap.Buy1);

		SpannableString text = new SpannableString(percentText);
		text.setSpan(new ForegroundColorSpan(color), 0, percentText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		rows.get(4).subtitleView.setText(text);
	}

	private void showArticles(ArrayList<GetArticleList.Article> articles) {
		// Views are appended without clearing the container; a null list adds nothing.
		if (articles != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			lp.bottomMargin = ResourceUtils.dpToPx(5.0f);
			for (GetArticleList.Article article : articles) {
				TextView articleText = new TextView(getActivity());
				articleText.setTextAppearance(getActivity(), R.style.font_0c80ff_15);
				articleText.setText(article.name);
				// Every article view shares the id article_item, so onClick routes all of them to
				// one case and tells them apart by their tags.
				articleText.setId(R.id.article_item);
				articleText.setTag(R.id.key_1, article.id);
				articleText.setTag(R.id.key_2, article.name);
				articleText.setOnClickListener(AuagInstructCommitFragment.this);
				articleContainer.addView(articleText, lp);
			}
		}
	}

	/**
	 * Debounce state for the commit button; both times start at 0, so the first tap always passes.
	 */
	private long lastClickTime = 0;
	private long clickTime = 0;
	private final long clickIntervalMs = 2 * 1000;

	private CountdownTimer.Listener countdownListener = new CountdownTimer.Listener() {
		@Override
		public void onFinish() {
			updateCommitText(0);
			// 退出到买入界面
			Intent intent = new Intent(getActivity(), App.isAg() ? AgActivity.class
					: AuActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing target activity on the buy tab and
			// drops activities above it; this activity is then finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("which_fragment", R.id.tab_buy);
			startActivity(intent);
			getActivity().finish();
		}

		@Override
		public void onTick(int elapsedSecs, int remainSecs) {
			updateCommitText(remainSecs);
		}
	};

	private String countText;

	private void setRefreshing(boolean flag) {
		// The isRunning checks keep start and stop from being called twice when pause, resume and
		// hide events overlap.
		if (refreshTimer != null) {
			if (flag) {
				if (!refreshTimer.isRunning())
					refreshTimer.start();
			} else {
				if (refreshTimer.isRunning())
					refreshTimer.stop();
			}
		}
	}

	private TextPairHolder createItemHolder(View root) {
		// Rows are made visible only as they are bound, so ids beyond the label count stay as the
		// layout sets them.
		root.setVisibility(View.VISIBLE);

		TextPairHolder holder = new TextPairHolder();
		holder.titleView = (TextView) root.findViewById(R.id.item_name);
		holder.subtitleView = (TextView) root.findViewById(R.id.item_content);

		return holder;
	}

	private void bindItems(View root) {
		rows = new ArrayList<TextPairHolder>();
		String[] labels = ResourceUtils.getStringArray(R.array.auag_instruct_commit_text_array);
		for (int index = 0; index < labels.length; index++) {
			TextPairHolder holder = createItemHolder(root.findViewById(rowIds[index]));
			holder.titleView.setText(labels[index]);
			rows.add(holder);
		}

		// Row order: 0 name and code, 1 lots, 2 direction, 3 hold time, 4 counterparty price, 5
		// order type.
		rows.get(0).subtitleView.setText(buildStockLabel());
		rows.get(1).subtitleView.setText(buyAmount + "手");
		if (lookBullish) {
			rows.get(2).subtitleView.setText("看多");
			rows.get(4).titleView.setText("对手价(卖价)");
		} else {
			rows.get(2).subtitleView.setText("看空");
			rows.get(4).titleView.setText("对手价(买价)");
		}
		// Placeholder until the hold-time reply replaces it in red.
		rows.get(3).subtitleView.setText(R.string.auag_trade_close_time);
		rows.get(5).subtitleView.setText("即时买入");
		showHandicap(null);

	}

	private void openFeedback(String commitId) {
		Intent detail = new Intent();
		detail.setClass(getActivity(), AuagFeedbackDialog.class);
		detail.putExtra("order_id", commitId);
		detail.putExtra("feedback_type", 0);
		startActivity(detail);
	}

	private CharSequence buildStockLabel() {
		// nullToEmpty keeps the span end equal to the text actually inserted, so a null name gives
		// an empty span instead of an out-of-range one.
		SpannableStringBuilder builder = new SpannableStringBuilder(ResourceUtils.nullToEmpty(poolInfo.stock_name));
		int start = 0;
		int end = start + ResourceUtils.nullToEmpty(poolInfo.stock_name).length();
		builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		builder.append("\t\t");

		start = builder.length();
		// end is worked out before the append, from the code's length, so the span covers exactly
		// the appended code.
		end = start + ResourceUtils.nullToEmpty(poolInfo.stock_code).length();
		builder.append(poolInfo.stock_code);
		builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return builder;
	}

	private void requestHoldTime(){
		AuagBuyHoldTime.Params params = new AuagBuyHoldTime.Params();
        // The product type follows App.isAg(), like the other requests here.
        params.p_type = App.isAg() ? "ag" : "au";
        AuagBuyHoldTime.doRequest(params, this);
	}

	private void checkAndBuy() {
		// The box starts ticked in initViews, so the prompt appears only if the user unticks it.
		if (agreeCheck.isChecked())
			submitBuyOrder();
		else {
			// 未签署协议

			new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text).setMessage("请签署协议")
					.setDrawableLeft(R.drawable.alert_warn).show();
		}
	}

	private void requestArticleList() {
		GetArticleList.Params params = new GetArticleList.Params();
		params.product_type = App.isAg() ? 4 : 3;
		params.user_type = 1;
		GetArticleList.doRequest(params, this);
	}

	private void requestHandicap() {
		// Polled every 3 seconds by refreshTimer; replies are handled in onResponse.
		AuagHandicap.doRequest(poolInfo.stock_code, this);
	}

	private void submitBuyOrder() {
		AuagBuyOrder.Params params = new AuagBuyOrder.Params();
		params.buy_way = 0;
		// The pre-order's match ids are sent as one comma-joined string.
		params.match_ids = ResourceUtils.join(",", preOrder.pos_match_ids);
		// If no handicap reply has arrived yet, this price is still 0 from bindItems.
		params.price = latestPrice;
		params.integral = 0;
		AuagBuyOrder.doRequest(params, this);
        String url = RequestInfo.A_BUY_ORDER.getOperationType();
		// The wait dialog is keyed by the path as the product sends it, the reverse of the rewrite
		// in onResponse, so hideWaitDialog can match it.
		showWaitDialog(App.isAg()?url:url.replace("/ag/", "/au/"));
	}

	private void startCountdown() {
		// The listener is set again on every start, so a restart after being hidden reports to the
		// same handler.
		countdown.setListener(countdownListener);
		countdown.start(1000);
	}

	private void stopCountdown() {
		countdown.stop();
	}
}
