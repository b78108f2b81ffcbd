/*
 * Shows the live progress of a submitted order, then sends the user to the next screen. onCreate
 * reads feedback_type and order_id. Type 4 runs a defer flow: it polls the defer status and shows
 * a result dialog, with a 15 s fallback to the main sell screen. Other types build up to four step
 * rows from resource arrays, then loop requestStatus → netFinishOk → updateProgress, which redraws
 * the rows and either polls again or posts a delayed message. The handler turns messages 0–3 into
 * actions: reveal the close image, open the refreshed list, open the failure page, or go to the
 * main screen.
 */
package com.renvevan.qfgj.product.sfundb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.mode.product.sfundb.FeedBackStatus;
import com.renvevan.qfgj.mode.product.sfundb.FeedBackStatusParse;
import com.renvevan.qfgj.mode.product.sfundb.SfundbDeferStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceUtils;

public class FeedbackDialog extends BaseActivity implements View.OnClickListener
{
    /**
     * View ids of the four step rows. initViews pairs entry i with title i and with
     * stepIconIds[i], so a title array longer than four would run past both arrays.
     */
    private final static int[] rowIds = new int[]
    {
            R.id.feedback_row_01, R.id.feedback_row_02, R.id.feedback_row_03, R.id.feedback_row_04};
    private final static int[] stepIconIds = new int[]
    {
            R.drawable.feedback_instruct_serial1, R.drawable.feedback_instruct_serial2, R.drawable.feedback_instruct_serial3, R.drawable.feedback_instruct_serial4};
    /**
     * Taken from the feedback_type extra. Values 0, 1, 2, 3, 5 and 6 choose the step-row resources
     * and the row mapping; 4 selects the defer flow (see isDeferFlow).
     */
    private int feedbackType;
    /**
     * Order whose status is polled, and also the key into the returned status map as
     * String.valueOf(orderId). It is -1 when the extra is missing.
     */
    private int orderId;
    /**
     * This and the next three resource ids are set by configureByType and read by initViews; they
     * stay 0 in the defer flow, which calls neither.
     */
    private int titleRes;
    private int stateTitleArrayRes;
    private int stateResultArrayRes;
    private int finalResultArrayRes;
    private RotateAnimation mRotateAnimation;
    /**
     * Per-row result texts: entry 2*i is row i's success text and entry 2*i+1 its failure text.
     */
    private String[] mStateResult;
    /**
     * Index 0 is the overall success text, index 1 the overall failure text.
     */
    private String[] mFinalResult;
    private View bottomContainer;
    /**
     * Assigned only for trigger sell (type 3); updateProgress touches it only behind
     * isTriggerSell.
     */
    private View waitingView;
    private TextView resultText;
    /**
     * Last encoding drawn by updateProgress. It starts at 1, i.e. 1 << 0, which encodeState never
     * returns for process >= 1 and state >= 0, so the first update always redraws.
     */
    private int currentStep = 1;
    private final ArrayList<RowHolder> rows = new ArrayList<RowHolder>();
    /**
     * Every delayed action of the screen passes through this handler and is posted by
     * sendDelayedMessage; finish clears it.
     */
    private Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 0:
                        // Reveals the close image. Clicking it calls finish through onClick, while
                        // the back key is ignored.
                        findViewById(R.id.feedback_title_image).setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        openRefreshedList();
                        break;
                    case 2:
                        openTargetPage();
                        break;
                    case 3:
                        // Fallback timeout of the defer flow. A non-defer flow never posts 3, and
                        // any later sendDelayedMessage call removes it first.
                        if(isDeferFlow())
                        {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(FeedbackDialog.this, SellMainOtherActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
            }

        };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        feedbackType = getIntent().getIntExtra("feedback_type", 0);
        orderId = getIntent().getIntExtra("order_id", -1);
        if(isDeferFlow())
        {
            // The defer flow uses its own layout and has no step rows. The 15 s navigation to the
            // main screen is armed before the first request, and a later result dialog cancels it.
            setContentView(R.layout.activity_feedback_defer);
            scheduleNavigateToMain(15 * 1000);
            requestStatus();
        }
        else
        {
            setContentView(R.layout.activity_feedback);
            // Order matters: configureByType picks the ids that initViews reads, and initViews
            // must build the rows and the animation before updateProgress uses them.
            configureByType();
            initViews();
            sendDelayedMessage(0, 15 * 1000);
            // Draws step 1 as waiting. Because that is not the final encoding, it also sends the
            // first status request, which starts the polling loop.
            updateProgress(1, 0, 0);
        }
    }

    /**
     * Handles the defer status. State 0 means still pending and polls again. State 1 shows the
     * success text and later opens the refreshed list (message 1). State 2 shows the failure text
     * and opens the target page (message 2), which for type 4 is DeferConfirmActivity. Outside the
     * defer flow it does nothing.
     */
    private void showResultDialog(int state)
    {
        if(isDeferFlow())
        {
            if(state == 0)
            {
                requestStatus();
                return;
            }
            int msg = 0;
            final int dialgState;
            if(state == 1)
            {
                msg = R.string.defer_success_hint_text;
            }
            else if(state == 2)
            {
                msg = R.string.defer_fail_hint_text;
            }
            
            // Any state other than 2 routes like success.
            if(state == 2)
            {
                dialgState = 2;
            }
            else
            {
                dialgState = 1;
            }
            
            new CAlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_text)
                .setButtonPositiveText(R.string.btn_confirm_text)
                .setMessage(msg)
                .setDrawableLeft(R.drawable.alert_success)
                .setPositiveListener(new CAlertDialog.onPositiveListener()
                {
                    @Override
                    public void onPositive()
                    {
                        // Confirm and close act the same way. Posting 1 or 2 also removes the
                        // pending message 3, so the 15 s fallback cannot fire as well.
                        sendDelayedMessage(dialgState, 0);
                    }
                })
                .setCloseListener(new CAlertDialog.onCloseListener()
                {
                    @Override
                    public void onClose()
                    {
                        sendDelayedMessage(dialgState, 0);
                    }
                })
                .show();
            // Replaces the defer layout with an empty view, so only the dialog remains visible.
            setContentView(new View(getApplicationContext()));
        }
    }
    
    /**
     * Maps a (process, state) pair to one bit. The exponent is (process - 1) * 3 + state + 1,
     * because shifting binds looser than + and *. Example: (2, 1) gives 3 + 1 + 1 = 5, so 32;
     * encodeState(3, 1), the final value for three rows, is 1 << 8 = 256.
     */
    private int encodeState(int process, int state)
    {
        return 1 << (process - 1) * 3 + state + 1;
    }

    /**
     * Folds the server's process and state onto this type's rows, redraws when the encoding
     * changed, then fails, finishes or polls again. State 0 is waiting, 1 done and 2 failed;
     * detailState is not read.
     */
    private void updateProgress(int process, int state, int detailState)
    {
        switch (feedbackType)
        {
            case 0:
                // Server step 4 is drawn on row 3, so a done step 3 still shows row 3 waiting, and
                // (4, 1) becomes (3, 1).
                if (process == 3 && state == 1)
                {
                    state = 0;
                }
                if (process == 4)
                {
                    process = 3;
                }
                break;
            case 1:
                // (2, 1) is redrawn as (2, 0). Step 3 is drawn on row 2 with its own state, and
                // step 4 in any state becomes (3, 1) and then (2, 1).
                if (process == 2 && state == 1)
                {
                    state = 0;
                }
                if (process == 4)
                {
                    process = 3;
                    state = 1;
                }
                if (process == 3)
                {
                    process = 2;
                }
                break;
            case 2:
                // All steps fold onto row 1. A done step 1 or 2 still shows waiting, while steps 3
                // and 4 keep their own state, e.g. (3, 1) becomes (1, 1).
                if ((process == 1 || process == 2) && state == 1)
                {
                    state = 0;
                }
                if (process > 1)
                {
                    process = 1;
                }
                break;
            case 3:
                // With process 0, a done state encodes as encodeState(0, 1). That equals
                // encodeState(rows.size(), 1) when no rows were built, so the state alone then
                // picks fail, finish or poll below.
                process = 0;
                break;
            case 5:
                // (3, 1) is first turned into (3, 0). Any step above 2 is then drawn on row 2 with
                // its state, so (4, 1) becomes (2, 1).
                if (process == 3 && state == 1)
                {
                    state = 0;
                }
                if (process > 2)
                {
                    process = 2;
                }
                break;
            case 6:
                // (2, 1) shows as waiting. Steps above 2 are drawn on row 2 with their own state,
                // e.g. (3, 1) becomes (2, 1).
                if (process == 2 && state == 1)
                {
                    state = 0;
                }
                if (process > 2)
                {
                    process = 2;
                }
                break;
        }

        // Example: type 0 with three rows and a reply of (2, 1) gives encoding 32. Rows 1 and 2
        // turn to success and row 3 starts spinning; since 32 differs from 256, the status is
        // requested again.
        int encoding = encodeState(process, state);

        //数据有改变
        if (currentStep != encoding && rows.size() > 0)
        {
            //刷新已完成的步骤为成功状态
            for (int i = 0; i < process - 1; i++)
            {
                RowHolder row = rows.get(i);
                row.stateText.setVisibility(View.VISIBLE);
                // Completed rows get their success text at index 2*i.
                row.stateText.setText(mStateResult[i * 2]);
                row.stateIcon.setVisibility(View.VISIBLE);
                row.stateIcon.clearAnimation();
                row.stateIcon.setImageResource(R.drawable.feedback_state_s);
            }
            // Recorded before the row updates, so an identical later reply skips the redraw and
            // only runs the checks below.
            currentStep = encoding;

            // Process must be at least 1 here, because it indexes rows from 0.
            RowHolder row = rows.get(process - 1);
            if (state == 0)
            {
                //刷新当前步骤到等待状态
                row.stateIcon.setVisibility(View.VISIBLE);
                row.stateIcon.setImageResource(R.drawable.waiting);
                // Starts the shared infinite rotation; clearAnimation on a later success or
                // failure stops it.
                row.stateIcon.startAnimation(mRotateAnimation);
            }
            else if (state == 1)
            {
                //刷新当前步骤到完成状态
                row.stateText.setVisibility(View.VISIBLE);
                row.stateText.setText(mStateResult[(process - 1) * 2]);
                row.stateIcon.setVisibility(View.VISIBLE);
                row.stateIcon.clearAnimation();
                row.stateIcon.setImageResource(R.drawable.feedback_state_s);
                //未到最后一步时，下一步骤设置为等待状态
                if (encodeState(rows.size(), 1) != encoding)
                {
                    row = rows.get(process);
                    row.stateIcon.setVisibility(View.VISIBLE);
                    row.stateIcon.setImageResource(R.drawable.waiting);
                    row.stateIcon.startAnimation(mRotateAnimation);
                }
            }
            else if (state == 2)
            {
                //刷新当前步骤到失败状态
                row.stateText.setVisibility(View.VISIBLE);
                row.stateText.setText(mStateResult[(process - 1) * 2 + 1]);
                row.stateIcon.setVisibility(View.VISIBLE);
                row.stateIcon.clearAnimation();
                row.stateIcon.setImageResource(R.drawable.feedback_state_f);

                //显示 错误结束文字
                bottomContainer.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(mFinalResult[1]);

                // Message 2 opens the failure page after 3 s. Returning here ends polling, since
                // no further request is sent.
                sendDelayedMessage(2, 3000);
                return;
            }
        }
        // Trigger sell shows its failure in the bottom spinner area; this also runs when the
        // encoding has not changed.
        if (isTriggerSell() && state == 2)
        {
            waitingView.clearAnimation();
            waitingView.setVisibility(View.GONE);

            //显示 错误结束文字
            resultText.setVisibility(View.VISIBLE);
            resultText.setText(mFinalResult[1]);

            sendDelayedMessage(2, 3000);
        }
        else if (encodeState(rows.size(), 1) != encoding)
        {
            //未到最终状态，重新查询
            requestStatus();

            // The reply re-enters updateProgress through netFinishOk, so polling lasts until a
            // final or failed state arrives.
            return;
        }
        else
        {
            if (isTriggerSell())
            {
                waitingView.clearAnimation();
                waitingView.setVisibility(View.GONE);
            }
            //最终状态
            bottomContainer.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.VISIBLE);
            resultText.setText(mFinalResult[0]);

            // Message 1 opens the refreshed list after 3 s.
            sendDelayedMessage(1, 3000);
        }
    }

    /**
     * Each message posted here first removes a pending message 3, so any next step cancels the
     * defer flow's 15 s fallback. Other codes are not deduplicated.
     */
    private void sendDelayedMessage(int what, long delayTime)
    {
        if (handler != null)
        {
            if(handler.hasMessages(3))
            {
                handler.removeMessages(3);
            }
            handler.sendEmptyMessageDelayed(what, delayTime);
        }
    }
    
    private void scheduleNavigateToMain(long delayTime)
    {
        sendDelayedMessage(3, delayTime);
    }

    /**
     * Binds one row's title, icon and state views and hides the icon and text until updateProgress
     * reaches that row. Rows are appended, so list index i matches rowIds[i].
     */
    private void addRow(View baseView)
    {
        baseView.setVisibility(View.VISIBLE);
        RowHolder row = new RowHolder();
        row.titleText = (TextView) baseView.findViewById(R.id.feedback_item_title);
        row.stateIcon = (ImageView) baseView.findViewById(R.id.feedback_state_img);
        row.stateText = (TextView) baseView.findViewById(R.id.feedback_state_text);
        row.stateIcon.setVisibility(View.INVISIBLE);
        row.stateText.setVisibility(View.INVISIBLE);
        rows.add(row);
    }

    private void initViews()
    {
        findViewById(R.id.feedback_title_image).setOnClickListener(this);

        ((TextView) findViewById(R.id.feedback_title_text)).setText(titleRes);
        // Loaded here because updateProgress indexes these arrays; they depend on the ids chosen
        // in configureByType.
        mStateResult = ResourceUtils.getStringArray(stateResultArrayRes);
        mFinalResult = ResourceUtils.getStringArray(finalResultArrayRes);

        String[] stateTitle = ResourceUtils.getStringArray(stateTitleArrayRes);

        for (int i = 0; i < stateTitle.length; i++)
        {
            addRow(findViewById(rowIds[i]));
            rows.get(i).titleText.setText(stateTitle[i]);
            rows.get(i).titleText.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(stepIconIds[i]), null,
                    null, null);
        }

        bottomContainer = findViewById(R.id.feedback_bottom_container);
        bottomContainer.setVisibility(View.INVISIBLE);
        resultText = (TextView) findViewById(R.id.feedback_final_result);
        resultText.setVisibility(View.INVISIBLE);

        // Turns 180 degrees counterclockwise about the view centre every 350 ms, linearly and
        // without end. One instance is shared by every spinning view.
        mRotateAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(350);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);

        // Trigger sell gets its own background and margins, and shows the bottom area with a
        // spinner and waiting text at once. updateProgress hides the spinner on a final or failed
        // reply.
        if (isTriggerSell())
        {
            RelativeLayout rootView = (RelativeLayout) findViewById(R.id.feedback_root);
            rootView.setBackgroundResource(R.drawable.feedback_bg_1);
            // The cast requires the root's parent to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            lp.setMargins(0, ResourceUtils.getDimensionPixelSize(R.dimen.feedback_mragin_top_1), 0, ResourceUtils.getDimensionPixelSize(R.dimen.feedback_mragin_bottom_1));
            rootView.setLayoutParams(lp);

            bottomContainer.setVisibility(View.VISIBLE);
            waitingView = findViewById(R.id.feedback_final_waiting);
            waitingView.setVisibility(View.VISIBLE);
            waitingView.startAnimation(mRotateAnimation);
            resultText.setVisibility(View.VISIBLE);
            resultText.setText("请稍后...");
        }
    }

    /**
     * Type 4 has no case and leaves the ids at 0. Types 5 and 6 share the step arrays and reuse
     * the buy or sell title and final texts.
     */
    private void configureByType()
    {
        switch (feedbackType)
        {
            case 0:
                titleRes = R.string.feedback_buy_market_title;
                stateTitleArrayRes = R.array.feedback_buy_market_state_title;
                stateResultArrayRes = R.array.feedback_buy_market_state_result;
                finalResultArrayRes = R.array.feedback_buy_market_final_result;
                break;
            case 1:
                titleRes = R.string.feedback_buy_tigger_title;
                stateTitleArrayRes = R.array.feedback_buy_tigger_state_title;
                stateResultArrayRes = R.array.feedback_buy_tigger_state_result;
                finalResultArrayRes = R.array.feedback_buy_tigger_final_result;
                break;
            case 2:
                titleRes = R.string.feedback_sell_market_title;
                stateTitleArrayRes = R.array.feedback_sell_market_state_title;
                stateResultArrayRes = R.array.feedback_sell_market_state_result;
                finalResultArrayRes = R.array.feedback_sell_market_final_result;
                break;
            case 3:
                titleRes = R.string.feedback_sell_tigger_title;
                stateTitleArrayRes = R.array.feedback_sell_tigger_state_title;
                stateResultArrayRes = R.array.feedback_sell_tigger_state_result;
                finalResultArrayRes = R.array.feedback_sell_tigger_final_result;
                break;
            case 5:
                titleRes = R.string.feedback_buy_market_title;
                stateTitleArrayRes = R.array.feedback_market_from_tigger_state_title;
                stateResultArrayRes = R.array.feedback_market_from_tigger_state_result;
                finalResultArrayRes = R.array.feedback_buy_market_final_result;
                break;
            case 6:
                titleRes = R.string.feedback_sell_market_title;
                stateTitleArrayRes = R.array.feedback_market_from_tigger_state_title;
                stateResultArrayRes = R.array.feedback_market_from_tigger_state_result;
                finalResultArrayRes = R.array.feedback_sell_market_final_result;
                break;
        }
    }

    private boolean isTriggerSell()
    {
        return feedbackType == 3;
    }

    /**
     * Failure destination, reached through message 2. Types 0 and 1 open the buy-fail tab, 2 and 3
     * SellConfirmActivity, 4 DeferConfirmActivity, and 5 and 6 the pending buy or sell tab. The
     * flags clear any activities above an existing instance of the target.
     */
    private void openTargetPage()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (feedbackType)
        {
            case 0:
            case 1:
                intent.setClass(this, SfundbActivity.class);
                intent.putExtra("which_fragment", R.id.tab_buy_fail);
                break;
            case 2:
            case 3:
                intent.setClass(this, SellConfirmActivity.class);
                break;
            case 4:
                intent.setClass(this, DeferConfirmActivity.class);
                break;
            case 5:
                intent.setClass(this, SfundbActivity.class);
                intent.putExtra("which_fragment", R.id.tab_buy_undeal);
                break;
            case 6:
                intent.setClass(this, SfundbActivity.class);
                intent.putExtra("which_fragment", R.id.tab_sell_undeal);
                break;
        }

        startActivity(intent);
        finish();
    }

    /**
     * Success destination, reached through message 1. Every listed type except 1 opens the sell
     * tab; type 1 opens the pending buy tab. force_refresh and from_feedback are passed along as
     * extras.
     */
    private void openRefreshedList()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("force_refresh", true);
        intent.putExtra("from_feedback", true);
        switch (feedbackType)
        {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                intent.setClass(this, SfundbActivity.class);
                intent.putExtra("which_fragment", R.id.tab_sell);
                break;
            case 1:
                intent.setClass(this, SfundbActivity.class);
                intent.putExtra("which_fragment", R.id.tab_buy_undeal);
                break;
        }

        startActivity(intent);
        finish();
    }

    /**
     * Chooses the request by type: 0, 1 and 5 the buy status, 2, 3 and 6 the sell status, and 4
     * the defer status with the id as a string. This activity is passed as the callback for the
     * reply.
     */
    private void requestStatus()
    {
        switch (feedbackType)
        {
            case 0:
            case 1:
            case 5:
                FeedBackStatus.Params params = new FeedBackStatus.Params();
                params.p_id = orderId;
                FeedBackStatus.doRequest(params, RequestInfo.STF_BUY_STATUS.getOperationType(), this);
                break;
            case 2:
            case 3:
            case 6:
                params = new FeedBackStatus.Params();
                params.p_id = orderId;
                FeedBackStatus.doRequest(params, RequestInfo.STF_SELL_STATUS.getOperationType(), this);
                break;
            case 4:
                SfundbDeferStatus.Params sdParams = new SfundbDeferStatus.Params();
                sdParams.id_arr = String.valueOf(orderId);
                SfundbDeferStatus.doRequest(sdParams, this);
                break;
        }
    }
    
    public boolean isDeferFlow()
    {
        return feedbackType == 4;
    }

    /**
     * Back is ignored while the status is pending; leaving goes through the close image or the
     * automatic navigation.
     */
    @Override
    public void onBackPressed()
    {
        //什么都不做

    }

    /**
     * A failed status request of any of the three kinds is sent again at once and returns 0
     * instead of the base handling. Other operations go to the base class.
     */
    @Override
    public int netErr(String operationType, int errorCode, String message, String extra)
    {
        if (RequestInfo.STF_BUY_STATUS.getOperationType().equals(operationType) ||
                RequestInfo.STF_SELL_STATUS.getOperationType().equals(operationType) ||
                RequestInfo.STF_DEFER_STATUS.getOperationType().equals(operationType))
        {
            requestStatus();
            return 0;
        }
        return super.netErr(operationType, errorCode, message, extra);
    }

    @Override
    public void netFinishOk(String operationType, String response, String extra)
    {
        // The reply holds a status map keyed by the order id, and its process, state and detail
        // feed updateProgress. On a JSON error or a non-success code, no new request is made.
        if (RequestInfo.STF_BUY_STATUS.getOperationType().equals(operationType) || RequestInfo.STF_SELL_STATUS.getOperationType().equals(operationType))
        {
            FeedBackStatusParse feedBackStatusParse = new FeedBackStatusParse();

            FeedBackStatus baseobj;
            try
            {
                baseobj = (FeedBackStatus) feedBackStatusParse.parse(new JSONObject(response));
                if (baseobj.error_code == NetworkResultInfo.SUCCESS
                        .getValue() && baseobj.status != null)
                {
                    updateProgress(
                            baseobj.status.get(String.valueOf(orderId)).process,
                            baseobj.status.get(String.valueOf(orderId)).state,
                            baseobj.status.get(String.valueOf(orderId)).detail);
                    return;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (RequestInfo.STF_DEFER_STATUS.getOperationType().equals(operationType))
        {
            // The defer reply is read with the same parser, and only this order's state is used.
            FeedBackStatusParse parse = new FeedBackStatusParse();
            FeedBackStatus baseobj;
            try
            {
                baseobj = (FeedBackStatus) parse.parse(new JSONObject(response));
                if (baseobj.error_code == NetworkResultInfo.SUCCESS.getValue() && baseobj.status != null)
                {
                    showResultDialog(baseobj.status.get(String.valueOf(orderId)).state);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish()
    {
        // Every call to finish, from the close image or from a navigation, returns RESULT_OK with
        // an empty intent.
        setResult(RESULT_OK, new Intent());
        super.finish();
        // Pending messages 0, 1, 2 and 3 are removed, so none can fire after finish.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v)
    {
        finish();
    }

    /**
     * Views of one step row, filled by addRow.
     */
    private class RowHolder
    {
        public TextView titleText;
        public ImageView stateIcon;
        public TextView stateText;
    }
}
