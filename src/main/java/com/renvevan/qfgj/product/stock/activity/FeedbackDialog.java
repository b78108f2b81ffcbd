/*
 * Shows the progress of a buy, sell or defer order as a modal screen and polls the server until
 * the order reaches a final success or failure, then routes to a result screen. onCreate reads the
 * type and order id, picks resources, builds up to four progress rows and marks row 1 as waiting.
 * updateState then calls requestStatus, and each reply in netFinishOk feeds updateState again,
 * while errors retry at once, so polling runs until a final step. Every exit goes through the
 * shared handler, and the defer type (4) skips the rows and shows an alert dialog instead.
 */
package com.renvevan.qfgj.product.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.mode.product.stock.FeedBackStatus;
import com.renvevan.qfgj.mode.product.stock.FeedBackStatusParse;
import com.renvevan.qfgj.mode.product.stock.StockDeferStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormats;
import unnamed.ResourceUtils;
import unnamed.TickTimer;

/**
 * 操作反馈Activity
 */
public class FeedbackDialog extends BaseActivity implements View.OnClickListener {

    /**
     * Row container ids and their numbered icons, matched by index; initViews indexes both with
     * the state-title array, so that array must hold at most four entries.
     */
    private static int rowIds[] = new int[] { R.id.feedback_row_01,
            R.id.feedback_row_02, R.id.feedback_row_03, R.id.feedback_row_04 };
    private static int rowIcons[] = new int[] { R.drawable.feedback_instruct_serial1,
            R.drawable.feedback_instruct_serial2, R.drawable.feedback_instruct_serial3,
            R.drawable.feedback_instruct_serial4 };

    /**
     * Resource ids set by initResources from feedbackType; types without a case there, such as 4,
     * leave them at 0, which is why the defer path never calls initViews.
     */
    private int titleRes;
    private int stateTitlesRes;
    private int stateResultsRes;
    private int finalResultRes;

    /**
     * stateResultTexts holds a success/failure pair per row, so 1-based row r uses index (r-1)*2
     * for success and (r-1)*2+1 for failure; finalResultTexts uses 0 for success and 1 for
     * failure.
     */
    private String[] stateResultTexts;
    private String[] finalResultTexts;

    /**
     * Last step drawn by updateState, as an encodeStep value; starting at 1, which encodeStep
     * never returns for a state of 1 or more, forces the first updateState call to draw.
     */
    private int currentStep = 1;

    /**
     * Read from the intent; 4 selects the defer flow, 3 the waiting layout, and 2, 3 and 6 the
     * sell-status requests with a countdown.
     */
    private int feedbackType;
    private int orderId;
    private TextView finalResultText;
    private TextView tipsText;
    private View waitingView;
    private View bottomContainer;
    private View loadingTips;
    private TextView linkText;
    private TextView countdownText;
    private TickTimer countdownTimer;
    private RotateAnimation rotateAnim;
    /**
     * Keeps startCountdown from building a second timer, since every sell status reply calls it.
     */
    private boolean countdownStarted;

    /**
     * Filled in order by addRow, so index i is row i+1 of the server's 1-based state.
     */
    private final ArrayList<FeedbackRow> rows = new ArrayList<FeedbackDialog.FeedbackRow>();

    /**
     * Only sendDelayedMessage posts here, and the what values 1 and 2 double as the steps
     * showDeferResult passes for success and failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // 一段时间无反应时显示右上角关闭按钮
                    findViewById(R.id.feedback_title_image).setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // 打开刷新后的持仓页面
                    openRefreshedStock();
                    break;
                case 2:
                    // 打开失败界面
                    openFailPage();
                    break;
                // Posted only by scheduleFinish in the defer flow; other types ignore it.
                case 3: {
                    // 递延自动关闭，跳转到卖出页面
                    if (isDeferType()) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setClass(FeedbackDialog.this, SellMainOtherActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Packs a 1-based row and a sub-state (0 to 2) into one bit, three bit positions per row, so
     * steps compare by equality. Example: row 2 success gives 1 << (3 + 1 + 1) = 32; row 1 waiting
     * gives 1 << 1 = 2.
     */
    private int encodeStep(int state, int result) {
        return 1 << ((state - 1) * 3 + result + 1);
    }

    /**
     * Bound only to the title image, which handler message 0 reveals after 15 seconds; with back
     * blocked this is the user's exit from the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * State 0 means still processing and polls again; 1 shows the success text and later routes
     * through message 1, 2 shows the failure text and routes through message 2, and any other
     * state routes as success with no text. Either dialog button sends its message with no delay,
     * which also cancels the 15-second auto-close.
     */
    private void showDeferResult(int state) {
        if (!isDeferType()) {
            return;
        }

        if (state == 0) {
            // 正在处理中
            requestStatus();
            return;
        }

        int text = 0;
        final int step;
        if (state == 1) {
            text = R.string.defer_success_hint_text;
            step = 1;
        } else if (state == 2) {
            text = R.string.defer_fail_hint_text;
            step = 2;
        } else {
            step = 1;
        }
        new CAlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_text)
                .setButtonPositiveText(R.string.btn_confirm_text)
                .setMessage(text)
                .setDrawableLeft(R.drawable.alert_success)
                .setPositiveListener(new CAlertDialog.onPositiveListener() {
                    @Override
                    public void onPositive() {
                        sendDelayedMessage(step, 0);
                    }
                }).setCloseListener(new CAlertDialog.onCloseListener() {
                    @Override
                    public void onClose() {
                        sendDelayedMessage(step, 0);
                    }
                }).show();
        // Replaces the defer layout with an empty view, leaving only the dialog visible.
        setContentView(new View(getApplicationContext()));
    }

    /**
     * Starts only once the server reports a zero wait time; a non-zero wait time or a running
     * countdown returns early, so repeated polls don't restart it.
     */
    private void startCountdown(int createTime, int waitTime, final int predictTime) {
        if (waitTime != 0 || countdownStarted) {
            return;
        }
        loadingTips.setVisibility(View.VISIBLE);
        // Puts the order's create time in place of the [now_time] placeholder that initViews
        // filled with --.
        String tips = ResourceUtils.getString(R.string.feedback_tips).replace("[now_time]",
                DateFormats.formatTime(Long.valueOf(createTime)));
        tipsText.setText(tips);

        final long startTime = System.currentTimeMillis();
        countdownTimer = new TickTimer(new TickTimer.Listener() {
            @Override
            public void onTick() {
                // Remaining seconds are predictTime minus whole elapsed seconds: with predictTime
                // 30 and 12.7 s elapsed, 30 - 12 = 18 is shown. At zero or below the countdown
                // gives way to the customer-service link and the timer stops.
                long left = (System.currentTimeMillis() - startTime) / 1000;
                left = predictTime - left;
                if (left <= 0) {
                    linkText.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                    countdownTimer.stop();
                } else {
                    countdownText.setText(ResourceUtils.getString(R.string.feedback_countdown).replace(
                            "[time]", left + ""));
                }
            }
        }, 500);
        countdownTimer.start();
        countdownStarted = true;
    }

    /**
     * Removing message 3 first means any later transition, including the close-button message 0,
     * cancels the defer auto-close set by scheduleFinish.
     */
    private void sendDelayedMessage(int what, long delayMillis) {
        if (handler != null) {
            if (handler.hasMessages(3)) {
                handler.removeMessages(3);
            }
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    private void scheduleFinish(long delayMillis) {
        sendDelayedMessage(3, delayMillis);
    }

    /**
     * Shows the row container while its state image and text stay invisible until updateState
     * reaches that row.
     */
    private void addRow(View view) {
        view.setVisibility(View.VISIBLE);
        FeedbackRow row = new FeedbackRow();
        row.title = (TextView) view.findViewById(R.id.feedback_item_title);
        row.stateImage = (ImageView) view.findViewById(R.id.feedback_state_img);
        row.stateText = (TextView) view.findViewById(R.id.feedback_state_text);

        row.stateImage.setVisibility(View.INVISIBLE);
        row.stateText.setVisibility(View.INVISIBLE);

        rows.add(row);
    }

    /**
     * Needs initResources first, since it reads the resource ids set there.
     */
    private void initViews() {
        findViewById(R.id.feedback_title_image).setOnClickListener(this);
        ((TextView) findViewById(R.id.feedback_title_text)).setText(titleRes);

        stateResultTexts = ResourceUtils.getStringArray(stateResultsRes);
        finalResultTexts = ResourceUtils.getStringArray(finalResultRes);
        String[] stateTitles = ResourceUtils.getStringArray(stateTitlesRes);
        // Rows are created in title order, so rows.get(i) matches stateTitles[i], rowIds[i] and
        // rowIcons[i].
        for (int i = 0; i < stateTitles.length; i++) {
            addRow(findViewById(rowIds[i]));
            rows.get(i).title.setText(stateTitles[i]);
            rows.get(i).title.setCompoundDrawablesWithIntrinsicBounds(
                    ResourceUtils.getDrawable(rowIcons[i]), null, null, null);
        }

        bottomContainer = findViewById(R.id.feedback_bottom_container);
        bottomContainer.setVisibility(View.GONE);

        finalResultText = (TextView) findViewById(R.id.feedback_final_result);
        finalResultText.setVisibility(View.INVISIBLE);

        // The sell types (2, 3, 6) receive status with a countdown. startCountdown uses these
        // views, so they must be set up here.
        if (feedbackType == 2 || feedbackType == 3 || feedbackType == 6) {
            // 卖出市价
            countdownStarted = false;
            loadingTips = findViewById(R.id.feedback_loading_tips);
            loadingTips.setVisibility(View.GONE);
            tipsText = (TextView) findViewById(R.id.feedback_tips);
            String tips = ResourceUtils.getString(R.string.feedback_tips).replace("[now_time]", "--");
            tipsText.setText(tips);
            linkText = (TextView) findViewById(R.id.feedback_link);
            String content = ResourceUtils.getString(R.string.feedback_link);
            // The link text is underlined through HTML markup.
            linkText.setText(Html.fromHtml("<u>" + content + "</u>"));
            linkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FeedbackDialog.this, WebActivity.class);
                    intent.putExtra("title", "我的客服");
                    // The customer-service address is the operation type with the session id
                    // appended as a query parameter.
                    String urlString = RequestInfo.CUSTOM_SERVICE.getOperationType() + "?type=1&session_id="+App.userPrefs.getSessionId();
                    intent.putExtra("url", urlString);
                    startActivity(intent);
                }
            });
            linkText.setVisibility(View.GONE);
            countdownText = (TextView) findViewById(R.id.feedback_countdown);
            countdownText.setVisibility(View.VISIBLE);
        }

        // One counterclockwise half-turn about the view's centre every 350 ms, repeating forever
        // at a linear rate; the same instance is started on the bottom spinner and on every
        // waiting row icon.
        rotateAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(350);
        rotateAnim.setFillAfter(true);
        rotateAnim.setRepeatCount(Animation.INFINITE);

        // Type 3 switches to a card with changed margins, a bottom spinner and a please-wait line,
        // whose end states are handled at the bottom of updateState.
        if (isWaitingType()) {
            RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.feedback_root);
            rootContainer.setBackgroundResource(R.drawable.feedback_bg_1);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootContainer.getLayoutParams();
            params.setMargins(0, ResourceUtils.getDimensionPixelSize(R.dimen.feedback_mragin_top_1), 0,
                    ResourceUtils.getDimensionPixelSize(R.dimen.feedback_mragin_bottom_1));
            rootContainer.setLayoutParams(params);

            bottomContainer.setVisibility(View.VISIBLE);
            waitingView = findViewById(R.id.feedback_final_waiting);
            waitingView.setVisibility(View.VISIBLE);
            waitingView.startAnimation(rotateAnim);

            finalResultText.setVisibility(View.VISIBLE);
            finalResultText.setText("请稍后...");
        }
    }

    /**
     * Takes the server's process as the row and the sub-state as 0 waiting, 1 success or 2
     * failure, folds them into this type's rows, redraws only when the encoded step changes, then
     * either schedules a result page or polls again.
     */
    private void updateState(int state, int subState, int deployMode) {
        switch (feedbackType) {
            case 0:
                // Type 0: success of process 3 still shows as waiting and process 4 becomes row 3,
                // so (4, 1) is success on row 3.
                if (state == 3 && subState == 1) {
                    subState = 0;
                }
                if (state == 4) {
                    state = 3;
                }
                break;
            case 1:
                // Type 1: (2, 1) keeps row 2 waiting, process 4 becomes row 2 success, and process
                // 3 lands on row 2 with its own sub-state.
                if (state == 2 && subState == 1) {
                    subState = 0;
                }
                if (state == 4) {
                    state = 3;
                    subState = 1;
                }
                if (state == 3) {
                    state = 2;
                }
                break;
            case 2:
                // Type 2 puts every process on row 1 and shows success only from process 3 or
                // later, e.g. (2, 1) becomes (1, 0) but (3, 1) becomes (1, 1).
                if ((state == 1 || state == 2) && subState == 1) {
                    subState = 0;
                }
                if (state > 1) {
                    state = 1;
                }
                break;
            case 3:
                state = 0;
                break;
            case 5:
                // Type 5: success of process 3 still waits and everything past process 2 shows on
                // row 2, so (3, 1) becomes (2, 0) and (4, 1) becomes (2, 1).
                if (state == 3 && subState == 1) {
                    subState = 0;
                }
                if (state > 2) {
                    state = 2;
                }
                break;
            case 6:
                // Type 6: (2, 1) waits and later processes fold onto row 2, so (3, 1) becomes row
                // 2 success.
                if (state == 2 && subState == 1) {
                    subState = 0;
                }
                if (state > 2) {
                    state = 2;
                }
                break;
            default:
                break;
        }
        int step = encodeStep(state, subState);
        // Repeated identical replies change nothing in the rows; an empty row list skips drawing.
        if (currentStep != step && rows.size() > 0) {
            // Rows before the current one are forced to success, covering any stages skipped
            // between two polls.
            for (int i = 0; i < state - 1; i++) {
                FeedbackRow row = rows.get(i);
                row.stateText.setVisibility(View.VISIBLE);
                row.stateText.setText(stateResultTexts[i * 2]);
                row.stateImage.setVisibility(View.VISIBLE);
                row.stateImage.clearAnimation();
                row.stateImage.setImageResource(R.drawable.feedback_state_s);
            }
            currentStep = step;
            FeedbackRow row = rows.get(state - 1);
            if (subState == 0) {
                // 等待中
                row.stateImage.setVisibility(View.VISIBLE);
                row.stateImage.setImageResource(R.drawable.waiting);
                row.stateImage.startAnimation(rotateAnim);
            } else if (subState == 1) {
                // 成功
                row.stateText.setVisibility(View.VISIBLE);
                row.stateText.setText(stateResultTexts[(state - 1) * 2]);
                row.stateImage.setVisibility(View.VISIBLE);
                row.stateImage.clearAnimation();
                row.stateImage.setImageResource(R.drawable.feedback_state_s);
                // 如果不是最后一个状态，则设置下一个状态
                if (encodeStep(rows.size(), 1) != step) {
                    FeedbackRow nextRow = rows.get(state);
                    nextRow.stateImage.setVisibility(View.VISIBLE);
                    nextRow.stateImage.setImageResource(R.drawable.waiting);
                    nextRow.stateImage.startAnimation(rotateAnim);
                }
            } else if (subState == 2) {
                // 失败
                row.stateText.setVisibility(View.VISIBLE);
                row.stateText.setText(stateResultTexts[(state - 1) * 2 + 1]);
                row.stateImage.setVisibility(View.VISIBLE);
                row.stateImage.clearAnimation();
                row.stateImage.setImageResource(R.drawable.feedback_state_f);
                // 失败时不用继续等待结果，稍后跳转到失败页面
                bottomContainer.setVisibility(View.VISIBLE);
                finalResultText.setVisibility(View.VISIBLE);
                finalResultText.setText(finalResultTexts[1]);
                // Returning here sends no new request, so polling stops; message 2 opens the
                // failure page after 3 s.
                sendDelayedMessage(2, 3000);
                return;
            }
        }

        // Type 3 ends its spinner on failure here; the final step shows the success text and opens
        // the refreshed holdings after 3 s; any other step polls again, which keeps the loop
        // running.
        if (isWaitingType() && subState == 2) {
            waitingView.clearAnimation();
            waitingView.setVisibility(View.GONE);
            finalResultText.setVisibility(View.VISIBLE);
            finalResultText.setText(finalResultTexts[1]);
            sendDelayedMessage(2, 3000);
        } else if (encodeStep(rows.size(), 1) == step) {
            if (isWaitingType()) {
                waitingView.clearAnimation();
                waitingView.setVisibility(View.GONE);
            }
            bottomContainer.setVisibility(View.VISIBLE);
            finalResultText.setVisibility(View.VISIBLE);
            finalResultText.setText(finalResultTexts[0]);
            sendDelayedMessage(1, 3000);
        } else {
            requestStatus();
        }
    }

    /**
     * Types 5 and 6 reuse the market titles and final results but share the from-tigger row
     * arrays; type 4 and unlisted types leave every id at 0.
     */
    private void initResources() {
        switch (feedbackType) {
            case 0:
                titleRes = R.string.feedback_buy_market_title;
                stateTitlesRes = R.array.feedback_buy_market_state_title;
                stateResultsRes = R.array.feedback_buy_market_state_result;
                finalResultRes = R.array.feedback_buy_market_final_result;
                break;
            case 1:
                titleRes = R.string.feedback_buy_tigger_title;
                stateTitlesRes = R.array.feedback_buy_tigger_state_title;
                stateResultsRes = R.array.feedback_buy_tigger_state_result;
                finalResultRes = R.array.feedback_buy_tigger_final_result;
                break;
            case 2:
                titleRes = R.string.feedback_sell_market_title;
                stateTitlesRes = R.array.feedback_sell_market_state_title;
                stateResultsRes = R.array.feedback_sell_market_state_result;
                finalResultRes = R.array.feedback_sell_market_final_result;
                break;
            case 3:
                titleRes = R.string.feedback_sell_tigger_title;
                stateTitlesRes = R.array.feedback_sell_tigger_state_title;
                stateResultsRes = R.array.feedback_sell_tigger_state_result;
                finalResultRes = R.array.feedback_sell_tigger_final_result;
                break;
            case 5:
                titleRes = R.string.feedback_buy_market_title;
                stateTitlesRes = R.array.feedback_market_from_tigger_state_title;
                stateResultsRes = R.array.feedback_market_from_tigger_state_result;
                finalResultRes = R.array.feedback_buy_market_final_result;
                break;
            case 6:
                titleRes = R.string.feedback_sell_market_title;
                stateTitlesRes = R.array.feedback_market_from_tigger_state_title;
                stateResultsRes = R.array.feedback_market_from_tigger_state_result;
                finalResultRes = R.array.feedback_sell_market_final_result;
                break;
            default:
                break;
        }
    }

    private boolean isWaitingType() {
        return feedbackType == 3;
    }

    /**
     * Sends a failure back toward the screen that placed the order; CLEAR_TOP with SINGLE_TOP
     * reuses an instance already on the back stack and removes the activities above it.
     */
    private void openFailPage() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        switch (feedbackType) {
            case 0:
            case 1:
                intent.setClass(FeedbackDialog.this, StockActivity.class);
                intent.putExtra("which_fragment", R.id.tab_buy_fail);
                break;
            case 2:
            case 3:
                intent.setClass(FeedbackDialog.this, SellConfirmActivity.class);
                break;
            case 4:
                intent.setClass(FeedbackDialog.this, DeferConfirmActivity.class);
                break;
            case 5:
                intent.setClass(FeedbackDialog.this, StockActivity.class);
                intent.putExtra("which_fragment", R.id.tab_buy_undeal);
                break;
            case 6:
                intent.setClass(FeedbackDialog.this, StockActivity.class);
                intent.putExtra("which_fragment", R.id.tab_sell_undeal);
                break;
            default:
                break;
        }
        startActivity(intent);
        finish();
    }

    /**
     * Opens the stock screen with force_refresh and from_feedback set; type 1 lands on the
     * buy-undeal tab, every other listed type on the sell tab.
     */
    private void openRefreshedStock() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("force_refresh", true);
        intent.putExtra("from_feedback", true);
        switch (feedbackType) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                intent.setClass(FeedbackDialog.this, StockActivity.class);
                intent.putExtra("which_fragment", R.id.tab_sell);
                break;

            case 1:
                intent.setClass(FeedbackDialog.this, StockActivity.class);
                intent.putExtra("which_fragment", R.id.tab_buy_undeal);
                break;

            default:
                break;
        }
        startActivity(intent);
        finish();
    }

    /**
     * Replies arrive in netFinishOk and failures in netErr, with this activity as the callback;
     * the defer request sends the order id as a string in id_arr.
     */
    private void requestStatus() {
        switch (feedbackType) {
            case 0:
            case 1:
            case 5:
            {
                FeedBackStatus.Params params = new FeedBackStatus.Params();
                params.p_id = orderId;
                FeedBackStatus.doRequest(params, RequestInfo.S_BUY_STATUS.getOperationType(), this);
                break;
            }
            case 2:
            case 3:
            case 6:
            {
                FeedBackStatus.Params params = new FeedBackStatus.Params();
                params.p_id = orderId;
                FeedBackStatus.doRequest(params, RequestInfo.S_SELL_STATUS.getOperationType(), this);
                break;
            }
            case 4:
            {
                StockDeferStatus.Params params = new StockDeferStatus.Params();
                params.id_arr = String.valueOf(orderId);
                StockDeferStatus.doRequest(params, this);
                break;
            }
            default:
                break;
        }
    }

    public boolean isDeferType() {
        return (feedbackType == 4);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * Reports RESULT_OK with an empty intent to the caller whatever the outcome.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent());
        super.finish();
        // Pending messages are removed, so none can fire after finish.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras give type 0 and order id -1.
        feedbackType = getIntent().getIntExtra("feedback_type", 0);
        orderId = getIntent().getIntExtra("order_id", -1);

        // Defer orders skip the row UI: after 15 s message 3 opens the sell page unless a dialog
        // button has posted another message first.
        if (isDeferType()) {
            setContentView(R.layout.activity_feedback_defer);
            scheduleFinish(15000);
            requestStatus();
        } else {
            setContentView(R.layout.activity_feedback);
            initResources();
            initViews();
            // After 15 s message 0 reveals the close button.
            sendDelayedMessage(0, 15000);
            // 设置默认第一个状态
            updateState(1, 0, 0);
        }
    }

    /**
     * Status request failures retry at once with no delay and return 0; other operation types fall
     * back to the base handling.
     */
    @Override
    public int netErr(String operationType, int errorCode, String errorMsg, String exception) {
        if (RequestInfo.S_BUY_STATUS.getOperationType().equals(operationType)
                || RequestInfo.S_SELL_STATUS.getOperationType().equals(operationType)
                || RequestInfo.S_DEFER_STATUS.getOperationType().equals(operationType)) {
            requestStatus();
            return 0;
        }
        return super.netErr(operationType, errorCode, errorMsg, exception);
    }

    /**
     * Each reply reads this order's entry from the status map, keyed by the order id as a string.
     * A non-success code or a JSON error sends no new request, so polling stops there and the
     * close button is the remaining exit.
     */
    @Override
    public void netFinishOk(String operationType, String result, String orgResult) {
        if (RequestInfo.S_BUY_STATUS.getOperationType().equals(operationType)
                || RequestInfo.S_SELL_STATUS.getOperationType().equals(operationType)) {
            FeedBackStatusParse parse = new FeedBackStatusParse();
            FeedBackStatus status;
            try {
                status = (FeedBackStatus) parse.parse(new JSONObject(result));
                if (status.error_code == NetworkResultInfo.SUCCESS.getValue()
                        && status.status != null) {
                    updateState(status.status.get(String.valueOf(orderId)).process,
                            status.status.get(String.valueOf(orderId)).state,
                            status.status.get(String.valueOf(orderId)).detail);
                    // Only sell replies start the countdown, and requestStatus sends sell requests
                    // only for types 2, 3 and 6.
                    if (RequestInfo.S_SELL_STATUS.getOperationType().equals(operationType)) {
                        startCountdown(status.status.get(String.valueOf(orderId)).create_time,
                                status.status.get(String.valueOf(orderId)).wait_time,
                                status.status.get(String.valueOf(orderId)).predict_time);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (RequestInfo.S_DEFER_STATUS.getOperationType().equals(operationType)) {
            FeedBackStatusParse parse = new FeedBackStatusParse();
            try {
                FeedBackStatus status = (FeedBackStatus) parse.parse(new JSONObject(result));
                if (status.error_code == NetworkResultInfo.SUCCESS.getValue()
                        && status.status != null) {
                    showDeferResult(status.status.get(String.valueOf(orderId)).state);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the three views of one progress row; addRow fills the fields.
     */
    class FeedbackRow {
        public TextView title;
        public ImageView stateImage;
        public TextView stateText;

        private FeedbackRow() {}
    }

}
