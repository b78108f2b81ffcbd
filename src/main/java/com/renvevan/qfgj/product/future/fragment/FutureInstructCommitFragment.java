/*
 * Shows the confirmation screen for one futures buy order and submits it once the user has agreed
 * to the terms. The direction, pool info and pre-order come from the arguments in onAttach. The
 * constructor starts the trigger-range and article-list requests, and onResponse routes each reply
 * by operation type: it stores the range, renders article links, refreshes the counterparty price
 * row, or opens a feedback screen after an order succeeds. While the fragment is shown, a
 * 60-second countdown drives the commit button text and then redirects to the buy tab. A 3-second
 * timer also polls the quote while the fragment is shown and resumed.
 */
package com.renvevan.qfgj.product.future.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.renvevan.qfgj.mode.product.comm.TriggerRange;
import com.renvevan.qfgj.mode.product.future.FutureBuyOrder;
import com.renvevan.qfgj.mode.product.future.FutureHandicap;
import com.renvevan.qfgj.mode.product.future.FuturePreOrder;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.PoolInfo;
import com.renvevan.qfgj.product.future.activity.FutureActivity;
import com.renvevan.qfgj.product.future.activity.FutureFeedbackDialog;
import com.renvevan.qfgj.product.ui.PageViewContainer;

import java.util.ArrayList;

import unnamed.CountdownTimer;
import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.TickTimer;

/**
 * 点买
 */
public class FutureInstructCommitFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Previous close from the latest successful quote, and 0 until one arrives. validateAndSubmit
     * scales it by the two percentages to get the trigger-price range.
     */
    private float preClose;
    /**
     * Upper percentage for the trigger range. The default is kept when the range request fails,
     * and onResponse replaces it with the server value, resetting anything above 0.1 back to 0.08.
     */
    private float maxPercent = 0.08f;
    /**
     * Lower percentage for the trigger range, clamped by onResponse the same way: anything below
     * -0.1 is reset to -0.08.
     */
    private float minPercent = -0.08f;
    /**
     * Read from the arguments with a default of true. It picks Sell1 or Buy1 as the counterparty
     * price and sets the direction text in both the row and the article params.
     */
    private boolean lookBullish; // 看多/看空标志
    private PoolInfo poolInfo;
    private FuturePreOrder preOrder;
    /**
     * Row holders by position: 0 instrument, 1 lot count, 2 direction, 3 holding time, 4
     * counterparty price. updateHandicap writes to index 4.
     */
    private ArrayList<TextPairHolder> itemRows;
    private CCheckBox agreeCheckBox;
    private LinearLayout articleContainer;
    private Button commitButton;
    private PageViewContainer pageContainer;
    private TickTimer handicapTimer;
    /**
     * Commit button text with a "[count]" placeholder. updateCommitCount fills it with the
     * remaining seconds.
     */
    private String commitTextTemplate;
    /**
     * Article list that arrived before articleContainer was bound. onViewCreated renders it and
     * clears this field.
     */
    private ArrayList<GetArticleList.Article> pendingArticles;

    /**
     * Both times move on every commit click, even ignored ones, so the two-second gap is measured
     * from the previous click. Example: clicks at 10000 and 11500 ms give a gap of 1500, so the
     * second is ignored; a click at 12400 ms is ignored too, because its gap is 900. The first
     * click passes, since prevClickTime starts at 0.
     */
    private long prevClickTime = 0;
    private long lastClickTime = 0;
    private final long commitIntervalMs = 2000;

    /**
     * The trigger-range and article requests start in the constructor, before the view exists.
     * showArticles therefore keeps the list until articleContainer has been bound, and
     * onViewCreated shows it then.
     */
    public FutureInstructCommitFragment() {
        requestTriggerRange();
        requestArticles();
    }

    /**
     * Starts the same two requests as the no-argument constructor, so replies can arrive before
     * any view exists.
     */
    public FutureInstructCommitFragment(int layoutResId) {
        super(layoutResId);
        requestTriggerRange();
        requestArticles();
    }

    /* ==================== commit countdown and redirect to the buy tab ==================== */

    private final CountdownTimer countdown = new CountdownTimer(60);

    /**
     * Feeds the remaining seconds to the commit button. When the countdown finishes, it leaves
     * this screen.
     */
    private CountdownTimer.Listener countdownListener = new CountdownTimer.Listener() {

        @Override
        public void onTick(int elapsedSeconds, int remainingSeconds) {
            updateCommitCount(remainingSeconds);
        }

        @Override
        public void onFinish() {
            updateCommitCount(0);
            // CLEAR_TOP with SINGLE_TOP brings an existing FutureActivity in the task to the front
            // and clears the activities above it. The which_fragment extra asks it for the buy
            // tab, and the host activity is then finished.
            Intent intent = new Intent(getActivity(), FutureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("which_fragment", R.id.tab_buy);
            startActivity(intent);
            getActivity().finish();
        }
    };

    /**
     * Called from onViewCreated and whenever the fragment becomes visible again. The listener is
     * attached before start so the first tick reaches updateCommitCount.
     */
    private void startCountdown() {
        countdown.setListener(countdownListener);
        countdown.start(1000);
    }

    /**
     * Called when the fragment is hidden or its view is destroyed, which keeps the countdown tied
     * to the visible view.
     */
    private void stopCountdown() {
        countdown.stop();
    }

    /**
     * Needs initViews to have run, because the template and the button are assigned there. Every
     * "[count]" in the template is replaced, for example by "45" when 45 seconds remain.
     */
    private void updateCommitCount(int second) {
        String text = commitTextTemplate.replace("[count]", "" + second);
        commitButton.setText(text);
    }

    // initial view parameters
    private void initViews(View contentView) {
        // The agreement box starts checked, so validateAndSubmit only shows the signing prompt if
        // the user unchecks it.
        agreeCheckBox = (CCheckBox) contentView.findViewById(R.id.agree_prompt_check);
        agreeCheckBox.setCheck_box(R.drawable.check_box_unchecked);
        agreeCheckBox.setCheck_box_checked(R.drawable.check_box_checked);
        agreeCheckBox.setChecked(true);
        articleContainer = (LinearLayout) contentView.findViewById(R.id.article_list_container);

        commitButton = (Button) contentView.findViewById(R.id.instruct_commit);
        commitButton.setOnClickListener(this);
        commitTextTemplate = ResourceUtils.getString(R.string.btn_commit_count_text);
        // Shows 60 before the first tick, matching the countdown length.
        updateCommitCount(60);

        // investor info
        String investorText = ResourceUtils.getString(R.string.investor_note);
        // Needs preOrder from onAttach. The placeholder becomes the nickname followed by "(ID:"
        // and the investor id.
        investorText = investorText.replace("[investor_info]", preOrder.pos_nickname + "(ID:" + preOrder.pos_invester_id + ")");
        TextView investorNote = (TextView) contentView.findViewById(R.id.investor_note);
        investorNote.setText(investorText);

        pageContainer = (PageViewContainer) contentView.findViewById(R.id.page_container);
        bindItemRows(contentView);
        // The quote timer is created but not started here. onResume and onHiddenChanged start it
        // through toggleHandicapTimer, which guards against it still being null before this runs.
        handicapTimer = new TickTimer(timerListener, 3000);
    }

    /**
     * Each tick sends one quote request. Its reply reaches updateHandicap only when the error code
     * is success.
     */
    private TickTimer.Listener timerListener = new TickTimer.Listener() {

        @Override
        public void onTick() {
            requestHandicap();
        }
    };

    /**
     * The reply comes back to onResponse under the GET_HANDICAP operation type.
     */
    private void requestHandicap() {
        FutureHandicap.doRequest(poolInfo.stock_code, this);
    }

    /**
     * A null quote draws the placeholder "--" with preClose set to 0, which is the state set up by
     * bindItemRows. A real quote stores YClose as preClose. The colour comes from the formatted
     * change New minus YClose; for example, New 3510 against YClose 3500 passes "10"-style
     * positive text to getSignColor.
     */
    private void updateHandicap(FutureHandicap handicap) {
        preClose = handicap == null ? 0 : handicap.YClose;
        float diffPrice = handicap == null ? 0 : handicap.New - handicap.YClose;
        int stockColor = ResourceUtils.getSignColor(ResourceUtils.formatPrice(diffPrice));
        // When bullish, the sell-side price is shown, because a long order trades against sellers;
        // when bearish, the buy-side price is shown.
        String endPrice = handicap == null ? "--" : ResourceUtils.formatPrice(lookBullish ? handicap.Sell1 : handicap.Buy1);
        SpannableString issuePrice = new SpannableString(endPrice);
        issuePrice.setSpan(new ForegroundColorSpan(stockColor), 0, endPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemRows.get(4).subtitleView.setText(issuePrice);
    }

    /**
     * Makes the row visible and caches its two text views so later updates skip findViewById.
     */
    private TextPairHolder createItemRow(View contentView) {
        contentView.setVisibility(View.VISIBLE);
        TextPairHolder viewCache = new TextPairHolder();
        viewCache.titleView = (TextView) contentView.findViewById(R.id.item_name);
        viewCache.subtitleView = (TextView) contentView.findViewById(R.id.item_content);
        return viewCache;
    }

    /**
     * Five row ids, matched by position to the entries of the title string array.
     */
    private static int[] rowIds = new int[]{
            R.id.row_01,
            R.id.row_02,
            R.id.row_03,
            R.id.row_04,
            R.id.row_05
    };

    /**
     * The string array must have exactly five entries. More would index past rowIds, and fewer
     * would leave the fixed indices up to 4 out of range.
     */
    private void bindItemRows(View contentView) {
        itemRows = new ArrayList<TextPairHolder>();
        String[] items = ResourceUtils.getStringArray(R.array.future_instruct_commit_text_array);
        for (int i = 0; i < items.length; i++) {
            TextPairHolder viewCache = createItemRow(contentView.findViewById(rowIds[i]));
            viewCache.titleView.setText(items[i]);
            itemRows.add(viewCache);
        }
        // 投资标的
        itemRows.get(0).subtitleView.setText(buildStockTitle());
        // 手数
        itemRows.get(1).subtitleView.setText("1手");
        // 方向
        if (lookBullish) {
            itemRows.get(2).subtitleView.setText("看多");
            itemRows.get(4).titleView.setText("对手价(卖价)");
        } else {
            itemRows.get(2).subtitleView.setText("看空");
            itemRows.get(4).titleView.setText("对手价(买价)");
        }
        itemRows.get(3).subtitleView.setText(R.string.future_trade_close_time);

        // Shows "--" as the price until the first quote arrives.
        updateHandicap(null);
    }

    /**
     * Builds the instrument name in one colour, two tabs, then the code in another. Example: name
     * "AB" and code "C1" give a name span of 0–2, tabs at 2–4, codeStart 4 and codeEnd 6. Lengths
     * go through nullToEmpty, so a null name yields an empty span.
     */
    private CharSequence buildStockTitle() {
        SpannableStringBuilder items = new SpannableStringBuilder(ResourceUtils.nullToEmpty(poolInfo.stock_name));
        int nameEnd = ResourceUtils.nullToEmpty(poolInfo.stock_name).length() + 0;
        items.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)), 0, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        items.append("\t\t");
        int codeStart = items.length();
        int codeEnd = ResourceUtils.nullToEmpty(poolInfo.stock_code).length() + codeStart;
        items.append(poolInfo.stock_code);
        items.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)), codeStart, codeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return items;
    }

    /**
     * Runs before onViewCreated, so initViews can read preOrder and poolInfo. The arguments bundle
     * must be present, and the host must be a SuperActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = getArguments();
        // Without the flag, the screen defaults to the bullish direction.
        lookBullish = arguments.getBoolean("look_bullish", true);
        poolInfo = (PoolInfo) arguments.getSerializable("pool_info");
        preOrder = (FuturePreOrder) arguments.getSerializable("pre_order");
        SuperActivity hostActivity = (SuperActivity) activity;
        hostActivity.getTitleBar().setTitle("点买确认");
    }

    /**
     * Handles the commit button and the article links created in showArticles. Both register this
     * fragment as their click listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.instruct_commit:
                // 提交确认
                prevClickTime = lastClickTime;
                lastClickTime = System.currentTimeMillis();
                if (lastClickTime - prevClickTime >= commitIntervalMs) {
                    validateAndSubmit();
                }
                break;
            // Article views carry their id in key_1 and their name in key_2, set in showArticles.
            // Nothing happens when no fragment callback is set.
            case R.id.article_item:
                if (getFragmentCallback() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("article_id", (Integer) view.getTag(R.id.key_1));
                    bundle.putString("article_name", (String) view.getTag(R.id.key_2));
                    bundle.putInt("switch_id", R.id.instruct_fragment);

                    GetArticleContent.Params params = new GetArticleContent.Params();
                    params.id = (Integer) view.getTag(R.id.key_1);
                    params.nickname_t = preOrder.pos_nickname;
                    params.uid_t = preOrder.pos_invester_id + "";
                    params.stockName = poolInfo.stock_name;
                    params.stockCode = poolInfo.stock_code;
                    // The lot count, direction and holding time repeat the values shown in the
                    // rows, so the agreement page describes the same order. zy and zs are passed
                    // through from the arguments unchanged.
                    params.amount = "1手";
                    params.buyDirection = lookBullish ? "看多" : "看空";
                    params.holdType = ResourceUtils.getString(R.string.future_trade_close_time);
                    params.zy = getArguments().getString("zy");
                    params.zs = getArguments().getString("zs");
                    bundle.putSerializable("articleContentParams", params);
                    getFragmentCallback().onFragmentChange(R.id.agreement_fragment, bundle);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from XML are not applied.
        return inflater.inflate(R.layout.fragment_future_instruct_commit, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCountdown();
    }

    /**
     * On becoming visible, the title is restored and the countdown restarted; on hiding, the
     * countdown stops. The quote timer follows the same visibility.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            ((SuperActivity) getActivity()).getTitleBar().setTitle("点买确认");
            startCountdown();
        } else {
            stopCountdown();
        }
        super.onHiddenChanged(hidden);
        toggleHandicapTimer(!hidden);
    }

    /**
     * Checks isRunning before starting or stopping, so repeated calls from lifecycle and
     * visibility changes don't start or stop the timer twice.
     */
    private void toggleHandicapTimer(boolean switchOn) {
        if (handicapTimer != null) {
            if (switchOn) {
                if (!handicapTimer.isRunning()) {
                    handicapTimer.start();
                }
            } else {
                if (handicapTimer.isRunning()) {
                    handicapTimer.stop();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        toggleHandicapTimer(false);
    }

    /**
     * Polling resumes only when the fragment is not hidden, so a hidden fragment in a resumed
     * activity stays idle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            toggleHandicapTimer(true);
        }
    }

    /**
     * initViews must run first so articleContainer is bound before the deferred articles are
     * drawn.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        if (pendingArticles != null) {
            ArrayList<GetArticleList.Article> articles = pendingArticles;
            // The field is cleared before rendering, so a later view creation does not add the
            // same links again.
            pendingArticles = null;
            showArticles(articles);
        }
        startCountdown();
    }

    /**
     * A checked agreement is required. Deal way 1, which is also mapped to the trigger feedback
     * type, gets its trigger price checked; any other deal way submits directly.
     */
    private void validateAndSubmit() {
        if (agreeCheckBox.isChecked()) {
            if (pageContainer.getDealWay() == 1) {
                // Example: preClose 3500 with +0.08 and -0.08 gives limits of 3780 and 3220, both
                // parsed back from their formatted strings.
                String maxTriggerPrice = ResourceUtils.formatPrice(preClose * (1 + maxPercent));
                String minTriggerPrice = ResourceUtils.formatPrice(preClose * (1 + minPercent));
                Double max_limit = Double.valueOf(maxTriggerPrice);
                Double min_limit = Double.valueOf(minTriggerPrice);
                // order the two limits so that lowerLimit <= upperLimit
                Double lowerLimit;
                Double upperLimit;
                // Sorts the limits in case the upper percentage comes out below the lower one.
                // Either way, lowerLimit holds the smaller value.
                if (max_limit < min_limit) {
                    lowerLimit = max_limit + 0.0 * min_limit;
                    upperLimit = min_limit;
                } else {
                    lowerLimit = min_limit;
                    upperLimit = max_limit;
                }

                String price = pageContainer.getTriggerPrice();
                // An empty field or a lone decimal point is rejected before parsing.
                if (price.isEmpty() || ".".equals(price)) {
                    new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text)
                            .setMessage("请输入触发价").setDrawableLeft(R.drawable.alert_warn)
                            .show();
                } else {
                    Double dprice = Double.valueOf(price);
                    // The price must be a multiple of 0.2: it is scaled to hundredths, rounded,
                    // and tested modulo 20. For example, 3500.4 gives 350040, remainder 0,
                    // accepted; 3500.3 gives 350030, remainder 10, rejected.
                    long temp = Math.round(dprice * 100);
                    if (temp % 20 != 0) {
                        new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text)
                                .setMessage("输入格式有误，需为0.2的倍数!").setDrawableLeft(R.drawable.alert_warn)
                                .show();
                    } else if (dprice < lowerLimit || dprice > upperLimit) {
                        // Both limits themselves are accepted. The message lists the min and max
                        // strings as "(min,max)" in that order, even when they were swapped above.
                        String text = ResourceUtils.getString(R.string.tigger_price_invaild);
                        text = text.replace("[price_range]", "(" + minTriggerPrice + "," + maxTriggerPrice + ")");
                        new CAlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_title_text)
                                .setMessage(text)
                                .setDrawableLeft(R.drawable.alert_warn).setPositiveListener(new CAlertDialog.onPositiveListener() {

                                    @Override
                                    public void onPositive() {
                                        // Confirming the range warning clears the entered trigger
                                        // price.
                                        pageContainer.setTriggerPrice(null);
                                    }
                                })
                                .show();

                    } else {
                        submitBuyOrder();
                    }
                }
            } else {
                // Other deal ways send whatever price field value submitBuyOrder reads, with "0"
                // used when it is empty.
                submitBuyOrder();
            }
        } else {
            new CAlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_text)
                    .setMessage("请签署协议").setDrawableLeft(R.drawable.alert_warn)
                    .show();
        }
    }

    /**
     * The reply sets maxPercent and minPercent in onResponse. Until it arrives, the ±0.08 defaults
     * apply.
     */
    private void requestTriggerRange() {
        TriggerRange.Params params = new TriggerRange.Params();
        params.p_type = "spif";
        params.type = "buy";
        TriggerRange.doRequest(params, this);
    }

    private void requestArticles() {
        GetArticleList.Params params = new GetArticleList.Params();
        params.product_type = 2;
        params.user_type = 1;
        GetArticleList.doRequest(params, this);
    }

    /**
     * Sends one order for the pre-order's match ids, joined by commas. The deal way is read again
     * from the page container at send time.
     */
    private void submitBuyOrder() {
        String price = pageContainer.getTriggerPrice();
        // Float.valueOf throws on an empty string, so an empty or null price is sent as 0.
        if (price == null || price.isEmpty()) {
            price = "0";
        }
        FutureBuyOrder.Params params = new FutureBuyOrder.Params();
        params.buy_way = pageContainer.getDealWay();
        params.match_ids = ResourceUtils.join(",", preOrder.pos_match_ids);
        params.price = Float.valueOf(price);
        params.integral = 0;
        FutureBuyOrder.doRequest(params, this);
        // The wait dialog is dismissed in onResponse using the same operation type.
        showWaitDialog(RequestInfo.F_BUY_ORDER.getOperationType());
    }

    @Override
    public void onResponse(String operate_type, BaseRes parsed, String rawData) {
        if (RequestInfo.GET_HANDICAP.getOperationType().equals(operate_type)) {
            FutureHandicap handicap = (FutureHandicap) parsed;
            // A failed quote leaves the previous price and preClose in place.
            if (handicap.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                updateHandicap(handicap);
            }
        } else if (RequestInfo.F_BUY_ORDER.getOperationType().equals(operate_type)) {
            // The wait dialog is hidden before the result is checked, so it closes on failure too.
            hideWaitDialog(operate_type);
            FutureBuyOrder result = (FutureBuyOrder) parsed;
            if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                openFeedbackDialog(ResourceUtils.join(",", result.p_id));
            }
        } else if (RequestInfo.P_TRIGGER_RANGE.getOperationType().equals(operate_type)) {
            TriggerRange result = (TriggerRange) parsed;
            if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                // Both values are parsed from strings. Example: 0.15 is reset to 0.08, while 0.09
                // is kept.
                maxPercent = Float.valueOf(result.max_percent);
                minPercent = Float.valueOf(result.min_percent);
                if (maxPercent > 0.1f) {
                    maxPercent = 0.08f;
                }
                if (minPercent < -0.1f) {
                    minPercent = -0.08f;
                }
            }

        } else if (RequestInfo.P_ARTICLE_LIST.getOperationType().equals(operate_type)) {
            GetArticleList result = (GetArticleList) parsed;
            if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                showArticles(result.list);
            }
        }
    }

    /**
     * Stores the list and returns if the view or activity isn't ready; a later call replaces any
     * list stored earlier. Otherwise each article becomes a centred TextView with a 5 dp bottom
     * margin, sharing one layout params object.
     */
    private void showArticles(ArrayList<GetArticleList.Article> articles) {
        if (articleContainer == null || getActivity() == null) {
            pendingArticles = articles;
            return;
        }
        // A null list adds nothing. Links are appended to any already in the container.
        if (articles != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.bottomMargin = ResourceUtils.dpToPx(5);
            for (GetArticleList.Article item : articles) {
                TextView textView = new TextView(getActivity());
                textView.setTextAppearance(getActivity(), R.style.font_0c80ff_15);
                textView.setText(item.name);
                textView.setId(R.id.article_item);
                textView.setTag(R.id.key_1, item.id);
                textView.setTag(R.id.key_2, item.name);
                textView.setOnClickListener(this);
                articleContainer.addView(textView, layoutParams);
            }
        }
    }

    /**
     * Passes the comma-joined order ids. The feedback type is 1 for deal way 1 and 0 for every
     * other way.
     */
    private void openFeedbackDialog(String order_ids) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FutureFeedbackDialog.class);
        intent.putExtra("order_id", order_ids);
        intent.putExtra("feedback_type", pageContainer.getDealWay() == 1 ? 1 : 0); // 触发点买
        startActivity(intent);
    }

}
