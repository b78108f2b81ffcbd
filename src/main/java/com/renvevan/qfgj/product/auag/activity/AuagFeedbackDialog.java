/*
 * Shows the step-by-step progress of one order after it is submitted, for the buy flow
 * (feedback_type 0) or the sell flow (feedback_type 2). onCreate picks the resources for the flow
 * type, builds one row per step title and draws step 1 as waiting. requestStatus then sends a
 * status request, and netFinishOk draws the reply through applyBuyStatus or applyState. Each draw
 * that is not final requests the status again, so the screen polls until a step fails or the flow
 * completes. Either outcome queues a handler message that opens the next screen three seconds
 * later and finishes this one.
 */
package com.renvevan.qfgj.product.auag.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.mode.product.auag.AuagBuyStatus;
import com.renvevan.qfgj.mode.product.auag.AuagBuyStatusParse;
import com.renvevan.qfgj.mode.product.auag.AuagSellStatus;
import com.renvevan.qfgj.mode.product.auag.AuagSellStatusParse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormats;
import unnamed.ResourceUtils;
import unnamed.TickTimer;

/**
 * Back is disabled, so before the flow ends the user can leave only by tapping the title image,
 * which the handler reveals fifteen seconds after onCreate.
 */
public class AuagFeedbackDialog extends BaseActivity implements View.OnClickListener {
    /**
     * Containers for at most four step rows; initViews indexes this with each step title, so a
     * title array longer than four would overflow it.
     */
    private static int[] rowIds = new int[] {
        R.id.feedback_row_01, R.id.feedback_row_02, R.id.feedback_row_03, R.id.feedback_row_04};
    
    private static int[] stateIcons = new int[] {
        R.drawable.feedback_instruct_serial1, R.drawable.feedback_instruct_serial2,
            R.drawable.feedback_instruct_serial3, R.drawable.feedback_instruct_serial4};
    
    /**
     * One animation shared by every row drawn as waiting: a 180-degree turn about the image centre
     * every 350 ms, repeated without end; clearAnimation on a row's image stops it for that row.
     */
    private RotateAnimation rotateAnimation;
    
    /**
     * 0 selects the buy_market resources and the buy-status request, 2 the sell_market resources
     * and the sell-status request.
     */
    private int feedbackType;
    private String orderId;

    private int titleRes;
    private int stateTitlesRes;
    private int stateResultsRes;
    private int finalResultsRes;
    
    private TextView finalResultView;
    private View bottomContainer;
    
    private View loadingView;
    private TextView tipsView;
    private TextView linkView;
    private TextView countdownView;
    
    private boolean countdownStarted;
    private TickTimer countdownTimer;
    
    /**
     * Two entries per step: index 2*i is the text for step i+1 succeeding, 2*i+1 the text for it
     * failing.
     */
    private String[] stateResults;
    /**
     * Index 0 is shown when the whole flow succeeds and index 1 when a step fails; applyBuyStatus
     * fills [success] and [fail] placeholders in index 0.
     */
    private String[] finalResults;
    
    /**
     * Last drawn encoded state; 1 is 1 << 0, which encodeState never yields for a process of 1 or
     * more and a state of 0 or more, so the first draw always happens.
     */
    private int currentState = 1;
    /**
     * One entry per visible step row, in step order, filled once by initViews.
     */
    private final ArrayList<FeedbackRow> rows = new ArrayList<FeedbackRow>();
    
    private static final int UPDATE_TITLE = 0;
    private static final int UPDATE_LIST = 1;
    
    private static final int TO_RESULT_PAGE = 2;
    private static final int REQUEST_NEXT = 3;
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            // Reveals the image whose click, through onClick, finishes the screen.
            case UPDATE_TITLE: {
                findViewById(R.id.feedback_title_image).setVisibility(View.VISIBLE);
                break;
            }
            // Queued 3 s after the final success text is shown.
            case UPDATE_LIST: {
                gotoSellTab();
                break;
            }
            // Queued 3 s after a failed step is drawn.
            case TO_RESULT_PAGE: {
                gotoResultPage();
                break;
            }
            }
        }
    };
    
    /**
     * Views of one step row: its title, the status icon (spinner, success or failure) and the
     * result text.
     */
    class FeedbackRow {
        public TextView title;
        public ImageView stateImage;
        public TextView stateText;

        private FeedbackRow() {
        }
    }
    
    // Encodes the process step and its state as a single bit flag
    private int encodeState(int process, int state) {
        // Shift binds after + and *, so the exponent is (process-1)*3 + state + 1: process 1 state
        // 0 gives 1<<1 = 2, process 2 state 1 gives 1<<5 = 32, process 3 state 1 gives 1<<8 = 256,
        // and each step takes three bits, one per state 0, 1 and 2.
        return 1 << (process - 1) * 3 + state + 1; 
    }
    
    /**
     * Needs loadResourceIds to have run first, since it reads the resource ids that method sets.
     */
    private void initViews() {
        findViewById(R.id.feedback_title_image).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.feedback_title_text);
        titleView.setText(titleRes);
        
        stateResults = ResourceUtils.getStringArray(stateResultsRes);
        finalResults = ResourceUtils.getStringArray(finalResultsRes);
        String[] itemTitles = ResourceUtils.getStringArray(stateTitlesRes);
        
        // Only as many row containers as there are step titles are made visible and added to rows.
        for (int i = 0; i < itemTitles.length; i++) {
            addRow(findViewById(rowIds[i]));
            rows.get(i).title.setText(itemTitles[i]);
            rows.get(i).title.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(stateIcons[i]), null, null, null);
        }
        
        bottomContainer = findViewById(R.id.feedback_bottom_container);
        bottomContainer.setVisibility(View.INVISIBLE);
        finalResultView = (TextView) findViewById(R.id.feedback_final_result);
        finalResultView.setVisibility(View.INVISIBLE);
        
        // Sell flow only: the countdown, tips and customer-service link views used later by
        // startCountdown.
        if (feedbackType == 2) {
            countdownStarted = false;
            loadingView = findViewById(R.id.feedback_loading_tips);
            loadingView.setVisibility(View.GONE);
            
            tipsView = (TextView) findViewById(R.id.feedback_tips);
            // The time placeholder shows dashes until startCountdown fills in the order's create
            // time.
            String tipsStr = ResourceUtils.getString(R.string.feedback_tips).replace("[now_time]", "--");
            tipsView.setText(tipsStr);
            
            linkView = (TextView) findViewById(R.id.feedback_link);
            linkView.setText(Html.fromHtml("<u>" + ResourceUtils.getString(R.string.feedback_link) + "</u>"));
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AuagFeedbackDialog.this, WebActivity.class);
                    intent.putExtra("title", "我的客服");
                    // Opens the customer-service web page for the current session.
                    intent.putExtra("url", RequestInfo.CUSTOM_SERVICE.getOperationType()  + "?type=1&session_id=" + App.userPrefs.getSessionId());
                    startActivity(intent);
                }
            });
            linkView.setVisibility(View.GONE);
            
            countdownView = (TextView) findViewById(R.id.feedback_countdown);
            countdownView.setVisibility(View.VISIBLE);
        }
        
        rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(350);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }
    
    /**
     * Draws a sell-status reply; detail is not read. It uses the same per-type mapping and row
     * drawing as applyBuyStatus, but treats the flow as done when the encoded state equals the
     * last row succeeding rather than when a query count reaches zero.
     */
    private void applyState(int process, int state, int detail) {
        switch (feedbackType) {
        // Buy flow: a success on step 3 is still drawn as waiting, and step 4 is drawn on row 3.
        case 0: {
            if (process == 3 && state == 1) {
                state = 0;
            }
            
            if (process == 4) {
                process = 3;
            }
            
            break;
        }

        // Sell flow: every step is drawn on row 1, and a success on step 1 or 2 is drawn as
        // waiting, so only a failure, or a success reported at step 3 or later, moves row 1 out of
        // waiting.
        case 2: {
            if ((process == 1 || process == 2) && state == 1) {
                state = 0;
            }
            
            if (process > 1) {
                process = 1;
            }
            
            break;
        }
        }
        
        int newState = encodeState(process, state);
        
        // Redraws only when the encoded state changed, so repeated identical replies leave the
        // spinner running; the size check covers an empty title array.
        if (currentState != newState && rows.size() > 0) {
            // Every step before the current one is shown as succeeded.
            for (int i = 0; i < process - 1; i++) {
                FeedbackRow row = rows.get(i);
                row.stateText.setVisibility(View.VISIBLE);
                row.stateText.setText(stateResults[i * 2]);
                row.stateImage.setVisibility(View.VISIBLE);
                row.stateImage.clearAnimation();
                row.stateImage.setImageResource(R.drawable.feedback_state_s);
            }
            
            currentState = newState;
            FeedbackRow currentRow = rows.get(process - 1);
            
            // State 0: the current step is in progress.
            if (state == 0) {
                currentRow.stateImage.setVisibility(View.VISIBLE);
                currentRow.stateImage.setImageResource(R.drawable.waiting);
                currentRow.stateImage.startAnimation(rotateAnimation);
            } else if (state == 1) {
                currentRow.stateText.setVisibility(View.VISIBLE);
                currentRow.stateText.setText(stateResults[(process - 1) * 2]);
                currentRow.stateImage.setVisibility(View.VISIBLE);
                currentRow.stateImage.clearAnimation();
                currentRow.stateImage.setImageResource(R.drawable.feedback_state_s);
                
                // rows.get(process) is the next row; it is skipped when the last row succeeded,
                // where no next row exists.
                if (encodeState(rows.size(), 1) != newState) {
                    FeedbackRow nextRow = rows.get(process);
                    nextRow.stateImage.setVisibility(View.VISIBLE);
                    nextRow.stateImage.setImageResource(R.drawable.waiting);
                    nextRow.stateImage.startAnimation(rotateAnimation);
                }
            } else if (state == 2) {
                currentRow.stateText.setVisibility(View.VISIBLE);
                currentRow.stateText.setText(stateResults[(process - 1) * 2 + 1]);
                currentRow.stateImage.setVisibility(View.VISIBLE);
                currentRow.stateImage.clearAnimation();
                currentRow.stateImage.setImageResource(R.drawable.feedback_state_f);
                
                bottomContainer.setVisibility(View.VISIBLE);
                finalResultView.setVisibility(View.VISIBLE);
                finalResultView.setText(finalResults[1]);
                sendDelayedMessage(TO_RESULT_PAGE, 3000);
                // Returns before the polling below, so no further status request is sent.
                return;
            }
        }
        
        // Unchanged states also reach this point, so the status is requested again at once, with
        // no delay between polls.
        if (encodeState(rows.size(), 1) == newState) {
            bottomContainer.setVisibility(View.VISIBLE);
            finalResultView.setVisibility(View.VISIBLE);
            finalResultView.setText(finalResults[0]);
            sendDelayedMessage(UPDATE_LIST, 3000);
        } else {
            requestStatus();
        }
    }
    
    /**
     * Any queued REQUEST_NEXT message is dropped before the new message is queued.
     */
    private void sendDelayedMessage(int what, long delayMillis) {
        if (handler != null) {
            if (handler.hasMessages(REQUEST_NEXT)) {
                handler.removeMessages(REQUEST_NEXT);
            }
            
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }
    
    /**
     * Wraps a row container in a FeedbackRow, with its icon and text hidden until a status is
     * drawn.
     */
    private void addRow(View row) {
        row.setVisibility(View.VISIBLE);
        
        FeedbackRow feedbackRow = new FeedbackRow();
        feedbackRow.title = (TextView) row.findViewById(R.id.feedback_item_title);
        feedbackRow.stateImage = (ImageView) row.findViewById(R.id.feedback_state_img);
        feedbackRow.stateText = (TextView) row.findViewById(R.id.feedback_state_text);
        
        feedbackRow.stateImage.setVisibility(View.INVISIBLE);
        feedbackRow.stateText.setVisibility(View.INVISIBLE);
        rows.add(feedbackRow);
    }
    
    /**
     * Draws a buy-status reply, or the starting state when status is null (row 1 waiting, one
     * query pending). It ends when queryCount reaches zero, filling the success text with
     * successCount and failCount; otherwise it requests the status again.
     */
    private void applyBuyStatus(AuagBuyStatus status) {
        int process = 1;
        int state = 0;
        int queryCount = 1;
        int successCount = 0;
        int failCount = 0;
        
        if (status != null) {
            process = status.process;
            state = status.state;
            
            queryCount = status.queryCount;
            failCount = status.failCount;
            successCount = status.successCount;
        }
        
        // A process of 0 is treated as step 1 still pending, so polling continues.
        if (process == 0) {
            process = 1;
            queryCount = 1;
        }
        
        switch (feedbackType) {
        case 0: {
            if (process == 3 && state == 1) {
                state = 0;
            }
            
            if (process == 4) {
                process = 3;
            }
            
            break;
        }

        case 2: {
            if ((process == 1 || process == 2) && state == 1) {
                state = 0;
            }
            
            if (process > 1) {
                process = 1;
            }
            
            break;
        }
        }
        
        int newState = encodeState(process, state);
        
        if (currentState != newState && rows.size() > 0) {
            for (int i = 0; i < process - 1; i++) {
                FeedbackRow row = rows.get(i);
                row.stateText.setVisibility(View.VISIBLE);
                row.stateText.setText(stateResults[i * 2]);
                row.stateImage.setVisibility(View.VISIBLE);
                row.stateImage.clearAnimation();
                row.stateImage.setImageResource(R.drawable.feedback_state_s);
            }
            
            currentState = newState;
            FeedbackRow currentRow = rows.get(process - 1);
            
            if (state == 0) {
                currentRow.stateImage.setVisibility(View.VISIBLE);
                currentRow.stateImage.setImageResource(R.drawable.waiting);
                currentRow.stateImage.startAnimation(rotateAnimation);
            } else if (state == 1) {
                currentRow.stateText.setVisibility(View.VISIBLE);
                currentRow.stateText.setText(stateResults[(process - 1) * 2]);
                currentRow.stateImage.setVisibility(View.VISIBLE);
                currentRow.stateImage.clearAnimation();
                currentRow.stateImage.setImageResource(R.drawable.feedback_state_s);
                
                if (encodeState(rows.size(), 1) != newState) {
                    FeedbackRow nextRow = rows.get(process);
                    nextRow.stateImage.setVisibility(View.VISIBLE);
                    nextRow.stateImage.setImageResource(R.drawable.waiting);
                    nextRow.stateImage.startAnimation(rotateAnimation);
                }
            } else if (state == 2) {
                currentRow.stateText.setVisibility(View.VISIBLE);
                currentRow.stateText.setText(stateResults[(process - 1) * 2 + 1]);
                currentRow.stateImage.setVisibility(View.VISIBLE);
                currentRow.stateImage.clearAnimation();
                currentRow.stateImage.setImageResource(R.drawable.feedback_state_f);
                
                bottomContainer.setVisibility(View.VISIBLE);
                finalResultView.setVisibility(View.VISIBLE);
                finalResultView.setText(finalResults[1]);
                sendDelayedMessage(TO_RESULT_PAGE, 3000);
                return;
            }
        }
        
        // Completion depends on queryCount alone, whatever row was last drawn, unless a failure
        // already returned above.
        if (queryCount == 0) {
            bottomContainer.setVisibility(View.VISIBLE);
            finalResultView.setVisibility(View.VISIBLE);
            
            // Example: successCount 2 and failCount 1 turn [success] into 2 and [fail] into 1.
            String finalStr = finalResults[0].replace("[success]", "" + successCount).replace("[fail]", "" + failCount);
            finalResultView.setText(finalStr);
            sendDelayedMessage(UPDATE_LIST, 3000);
        } else {
            requestStatus();
        }
    }
    
    /**
     * Picks the title string and the step-title, step-result and final-result arrays for the flow
     * type.
     */
    private void loadResourceIds() {
        switch (feedbackType) {
        case 0: {
            titleRes = R.string.feedback_buy_market_title;
            stateTitlesRes = R.array.feedback_buy_market_state_title;
            stateResultsRes = R.array.feedback_buy_market_state_result;
            finalResultsRes = R.array.feedback_auag_buy_market_final_result;
            
            break;
        }
        
        case 2: {
            titleRes = R.string.feedback_sell_market_title;
            stateTitlesRes = R.array.feedback_sell_market_state_title;
            stateResultsRes = R.array.feedback_sell_market_state_result;
            finalResultsRes = R.array.feedback_sell_market_final_result;
            
            break;
        }
        }
    }
    
    /**
     * Called on every sell reply, but starts the countdown only once and only when waitTime is 0;
     * createTime is formatted into the tips and predictTime counts seconds.
     */
    private void startCountdown(int createTime, int waitTime, final int predictTime) {
        if (waitTime == 0 && !countdownStarted) {
            loadingView.setVisibility(View.VISIBLE);
            String tipsStr = ResourceUtils.getString(R.string.feedback_tips).replace("[now_time]", DateFormats.formatTime(Long.valueOf(createTime)));
            tipsView.setText(tipsStr);
            
            // The countdown is measured from when it starts on this device, not from createTime.
            final long startTime = System.currentTimeMillis();
            countdownTimer = new TickTimer(new TickTimer.Listener() {
                @Override
                public void onTick() {
                    // Integer division gives whole seconds: predictTime 60 after 15,400 ms gives
                    // 60 - 15 = 45.
                    long leftTime = predictTime - (System.currentTimeMillis() - startTime) / 1000; 
                    // At zero the countdown gives way to the customer-service link and the timer
                    // stops itself.
                    if (leftTime <= 0) {
                        linkView.setVisibility(View.VISIBLE);
                        countdownView.setVisibility(View.GONE);
                        countdownTimer.stop();
                    } else {
                        String countdownStr = ResourceUtils.getString(R.string.feedback_countdown).replace("[time]", "" + leftTime);
                        countdownView.setText(countdownStr);
                    }
                }
            }, 500);
            countdownTimer.start();
            // Set after starting so later replies, which also call this method, don't start a
            // second timer.
            countdownStarted = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Defaults to the buy flow when no type is passed.
        feedbackType = getIntent().getIntExtra("feedback_type", 0);
        orderId = getIntent().getStringExtra("order_id");
        
        setContentView(R.layout.activity_feedback);
        
        loadResourceIds();
        initViews();
        
        // 0 is UPDATE_TITLE, so the title image that closes the screen appears after 15 s.
        sendDelayedMessage(0, 15000);
        
        // Draws row 1 as waiting right away, before any network result arrives; that call also sends the
        // first status request.
        applyBuyStatus(null);
    }
    
    @Override
    public void finish() {
        // Every exit reports RESULT_OK to the caller with an empty intent.
        setResult(Activity.RESULT_OK, new Intent());
        super.finish();
        
        // The pending messages are dropped so the handler doesn't touch views or open a page after
        // finishing.
        handler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Failure destination: the buy flow opens the buy-fail tab of AgActivity or AuActivity, as
     * App.isAg() selects, and the sell flow opens AuagSellConfirmActivity. CLEAR_TOP with
     * SINGLE_TOP reuses an existing instance in the task instead of stacking a new one.
     */
    private void gotoResultPage() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        switch (feedbackType) {
        case 0: {
            intent.setClass(AuagFeedbackDialog.this, App.isAg() ? AgActivity.class : AuActivity.class);
            intent.putExtra("which_fragment", R.id.tab_buy_fail);
            break;
        }
        
        case 2: {
            intent.setClass(AuagFeedbackDialog.this, AuagSellConfirmActivity.class);
            break;
        }
        }
        
        startActivity(intent);
        finish();
    }
    
    /**
     * Success destination for both flows: the sell tab of AgActivity or AuActivity, with
     * force_refresh set.
     */
    private void gotoSellTab() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("force_refresh", true);
        
        switch (feedbackType) {
        case 0:
        case 2: {
            intent.setClass(AuagFeedbackDialog.this, App.isAg() ? AgActivity.class : AuActivity.class);
            intent.putExtra("which_fragment", R.id.tab_sell);
            break;
        }
        
        }
        
        startActivity(intent);
        finish();
    }
    
    /**
     * Sends the status request for orderId; the reply comes back to this activity through
     * netFinishOk or netErr.
     */
    private void requestStatus() {
        switch (feedbackType) {
        case 0: {
            AuagBuyStatus.Params params = new AuagBuyStatus.Params();
            params.p_id = orderId;
            AuagBuyStatus.doRequest(params, this);
            break;
        }
        
        case 2: {
            AuagSellStatus.Params params = new AuagSellStatus.Params();
            params.p_id = orderId;
            AuagSellStatus.doRequest(params, this);
            break;
        }
        }
    }
    
    @Override
    public int netErr(String action, int actionType, String result, String errorCode) {
        // Outside the Ag variant a /au/ path is rewritten to /ag/, so it is compared against the
        // same RequestInfo operation types.
        if (!App.isAg() && action.startsWith("/au/")) {
            action = action.replace("/au/", "/ag/");
        }
        
        int nextActionType = 0;
        
        // A failed status request is retried at once and 0 is returned; other actions get the base
        // handling.
        if (RequestInfo.A_SELL_STATUS.getOperationType().equals(action)) {
            requestStatus();
        } else if (RequestInfo.A_BUY_STATUS.getOperationType().equals(action)) {
            requestStatus();
        } else {
            nextActionType = super.netErr(action, actionType, result, errorCode);
        }
        
        return nextActionType;
    }
    
    @Override
    public void netFinishOk(String action, String result, String errorCode) {
        if (!App.isAg() && action.startsWith("/au/")) {
            action = action.replace("/au/", "/ag/");
        }
        
        if (RequestInfo.A_BUY_STATUS.getOperationType().equals(action)) {
            AuagBuyStatusParse parse = new AuagBuyStatusParse();
            
            try {
                JSONObject object = new JSONObject(result);
                AuagBuyStatus status = (AuagBuyStatus) parse.parse(object);
                
                // A non-success code, a missing detail or bad JSON sends no new request, so
                // polling stops there.
                if (status.error_code == NetworkResultInfo.SUCCESS.getValue() && status.detail != null) {
                    applyBuyStatus(status);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (RequestInfo.A_SELL_STATUS.getOperationType().equals(action)) {
            AuagSellStatusParse parse = new AuagSellStatusParse();
            new AuagSellStatus();

            try {
                JSONObject object = new JSONObject(result);
                AuagSellStatus bean = (AuagSellStatus) parse.parse(object);

                // The reply holds statuses keyed by order id; this order's entry feeds both the
                // row drawing and the countdown.
                if (bean.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                    applyState(bean.status.get(String.valueOf(orderId)).process,
                            bean.status.get(String.valueOf(orderId)).state,
                            bean.status.get(String.valueOf(orderId)).detail);
                    startCountdown(bean.status.get(String.valueOf(orderId)).create_time,
                            bean.status.get(String.valueOf(orderId)).wait_time,
                            bean.status.get(String.valueOf(orderId)).predict_time);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Left empty so the back key can't leave the screen.
     */
    @Override
    public void onBackPressed() {
    }
    
    @Override
    public void onClick(View v) {
        finish();
    }

}
