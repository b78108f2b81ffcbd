/*
 * Shows the step-by-step progress of a futures order instruction and polls the server until the
 * order completes or fails. onCreate reads the type and order id from the intent, configure picks
 * the title and string arrays for that type, and initViews builds one row holder per step title.
 * The call updateState(1, 0, 0) then draws the first waiting step and sends the first status
 * request. Each successful reply comes back through netFinishOk into updateState, which redraws
 * rows when the encoded state changes. It then asks again, or on completion or failure posts a
 * delayed message that opens another screen and finishes this one.
 */
package com.renvevan.qfgj.product.future.activity;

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
import com.renvevan.qfgj.mode.product.future.FutureFeedBackStatus;
import com.renvevan.qfgj.mode.product.future.FutureFeedBackStatusParse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceUtils;

/**
 * 指令进度界面
 *
 */
public class FutureFeedbackDialog extends BaseActivity implements View.OnClickListener {

	/**
	 * Row containers for up to four steps. initViews indexes this by title position, so each
	 * step-title array must have at most four entries.
	 */
	private static int[] feedbackRowIds = { R.id.feedback_row_01, R.id.feedback_row_02, R.id.feedback_row_03, R.id.feedback_row_04 };

	/**
	 * Numbered icons drawn beside each row title, matched to rows by the same index.
	 */
	private static int[] stateDrawableIds = { 
		R.drawable.feedback_instruct_serial1, 
		R.drawable.feedback_instruct_serial2,
		R.drawable.feedback_instruct_serial3, 
		R.drawable.feedback_instruct_serial4, };

	/**
	 * Order kind from the intent extra feedback_type. It selects the resources in configure, the
	 * step mapping in updateState, the status request and the target screen; value 3 is the sell
	 * trigger.
	 */
	private int feedbackType;
	/**
	 * Starts at 1, which encodeState never returns for a step of 1 or more because its smallest
	 * result is 2, so the first updateState call always redraws.
	 */
	private int currentState = 1;//当前已显示的编码状态，见 encodeState
	
	private int titleRes;
	private int stateTitlesRes;
	private int stateResultsRes;
	private int finalResultsRes;
	
	private String orderId;
	
	/**
	 * Two entries per step: the even index holds the success text and the odd index the failure
	 * text. finalResults holds the overall success text at 0 and the failure text at 1.
	 */
	private String[] stateResults;
	private String[] finalResults;
	
	private TextView finalResultView;
	private View waitingView;
	private View bottomContainer;

	/**
	 * One animation object, built in initViews and shared by every spinner view.
	 */
	private RotateAnimation spinAnimation;
	
	/**
	 * One holder per step in display order; updateState addresses step n as rows.get(n - 1).
	 */
	private final ArrayList<FeedbackRowHolder> rows = new ArrayList<FeedbackRowHolder>();
	
	private class FeedbackRowHolder {
		public TextView titleView;
		public ImageView stateIcon;
		public TextView stateText;
	}
	
	/**
	 * 将步骤与状态编码为单个位
	 * @param step 步骤
	 * @param state 所处状态，0为等待中，1为成功，2为失败
	 * @return
	 */
	private int encodeState(int step, int state){
		// Each step gets three bit positions, one per state, shifted up by one, so every step and
		// state pair gives a distinct power of two. For example, step 1 waiting gives 1 << 1 = 2,
		// step 2 success gives 1 << (3 + 1 + 1) = 32, and step 4 failure gives 1 << 12.
		return 1 << ((step - 1) * 3 + state + 1);
	}

	private void initViews() {
		
		// Close control: clicking it finishes the activity through onClick. The handler makes it
		// visible 15 seconds after onCreate.
		findViewById(R.id.feedback_title_image).setOnClickListener(this);
		((TextView) findViewById(R.id.feedback_title_text)).setText(titleRes);
		
		stateResults = ResourceUtils.getStringArray(stateResultsRes);
		finalResults = ResourceUtils.getStringArray(finalResultsRes);

		String[] titles = ResourceUtils.getStringArray(stateTitlesRes);
		// The number of rows comes from the title array. Rows past its length are not bound here
		// and keep their layout state.
		for (int i = 0; i < titles.length; i++) {
			addRow(findViewById(feedbackRowIds[i]));
			rows.get(i).titleView.setText(titles[i]);
			rows.get(i).titleView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(stateDrawableIds[i]),
					null, null, null);
		}

		bottomContainer = findViewById(R.id.feedback_bottom_container);
		bottomContainer.setVisibility(View.INVISIBLE);
		finalResultView = (TextView) findViewById(R.id.feedback_final_result);
		finalResultView.setVisibility(View.INVISIBLE);
		
		// Turns half a revolution counterclockwise around the view centre every 350 ms, repeating
		// without end, so the icon appears to spin continuously.
		spinAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setDuration(350);
		spinAnimation.setFillAfter(true);
		spinAnimation.setRepeatCount(Animation.INFINITE);
		
		// 卖出触发单使用底部的等待动画
		if (isSellTrigger()) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.feedback_root);
			rl.setBackgroundResource(R.drawable.feedback_bg_1);
			// The cast requires the root's parent to lay it out as a FrameLayout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl.getLayoutParams();
			params.setMargins(0, ResourceUtils.getDimensionPixelSize(R.dimen.feedback_mragin_top_1), 0,
					ResourceUtils.getDimensionPixelSize(R.dimen.feedback_mragin_bottom_1));
			rl.setLayoutParams(params);
			bottomContainer.setVisibility(View.VISIBLE);
			waitingView = findViewById(R.id.feedback_final_waiting);
			waitingView.setVisibility(View.VISIBLE);
			waitingView.startAnimation(spinAnimation);
			finalResultView.setVisibility(View.VISIBLE);
			finalResultView.setText("请稍后...");
		}
	}
	
	/**
	 * Takes the server step (process) and status (0 waiting, 1 success, 2 failure); detail is not
	 * read. It first remaps these onto the rows this type shows, then redraws on change and
	 * decides whether to finish or poll again.
	 */
	private void updateState(int process, int status, int detail) {
		int nextState;
		// 按单据类型将接口返回的进度映射为界面中的步骤
		switch (feedbackType) {
		// Server step 3 success is shown as still waiting, and step 4 is drawn on row 3. So row 3
		// only turns to success when the server reports step 4 with status 1.
		case 0:
			if (process == 3 && status == 1) {
				status = 0;
			}
			if (process == 4) {
				process = 3;
			}
			break;
		// Step 4 is forced to success and then, by the next check, folded onto row 2 together with
		// step 3. For example, server (4, 0) ends as (2, 1), while server (2, 1) is held at
		// waiting.
		case 1:
			if (process == 2 && status == 1) {
				status = 0;
			}
			if (process == 4) {
				status = 1;
				process = 3;
			}
			if (process == 3) {
				process = 2;
			}
			break;
		// Every step past 1 collapses onto row 1, and success at server steps 1 or 2 shows as
		// waiting. For example, (2, 1) becomes (1, 0), while (3, 1) becomes (1, 1).
		case 2:
			if ((process == 1 || process == 2) && status == 1) {
				status = 0;
			}
			if (process > 1) {
				process = 1;
			}
			break;
		case 3:
			process = 0;
			break;
		// (3, 1) becomes (2, 0), and any step above 2 is capped at row 2, so (4, 1) becomes (2,
		// 1).
		case 5:
			if (process == 3 && status == 1) {
				status = 0;
			}
			if (process > 2) {
				process = 2;
			}
			break;
		// (2, 1) shows as waiting, and steps above 2 map to row 2 with their own status, so (3, 1)
		// becomes (2, 1).
		case 6:
			if (process == 2 && status == 1) {
				status = 0;
			}
			if (process > 2) {
				process = 2;
			}
			break;
		default:
			break;
		}
		nextState = encodeState(process, status);
		// Redraws only when the encoded state differs from the one drawn last, so repeated
		// identical replies go straight to the polling decision below.
		if (currentState != nextState && rows.size() > 0) {// 状态变化时更新各步骤
			// Every row before the current step is marked successful with its even-index text, and
			// any spinner on it is stopped.
			for (int i = 0; i < process - 1; ++i) {
				FeedbackRowHolder row = rows.get(i);
				row.stateText.setVisibility(View.VISIBLE);
				row.stateText.setText(stateResults[i * 2]);
				row.stateIcon.setVisibility(View.VISIBLE);
				row.stateIcon.clearAnimation();
				row.stateIcon.setImageResource(R.drawable.feedback_state_s);
			}
			
			currentState = nextState;
			// The current step sits at index process - 1 in zero-based row order.
			FeedbackRowHolder row = rows.get(process - 1);
			if (status == 0) {// 等待中
				row.stateIcon.setVisibility(View.VISIBLE);
				row.stateIcon.setImageResource(R.drawable.waiting);
				row.stateIcon.startAnimation(spinAnimation);
			} else if (status == 1) {// 成功
				row.stateText.setVisibility(View.VISIBLE);
				row.stateText.setText(stateResults[(process - 1) * 2]);//偶数下标为成功文案
				row.stateIcon.setVisibility(View.VISIBLE);
				row.stateIcon.clearAnimation();
				row.stateIcon.setImageResource(R.drawable.feedback_state_s);
				// Unless this is success on the last row, the following row starts spinning as the
				// step now in progress. For example, with three rows, (2, 1) starts a spinner on
				// rows.get(2).
				if (encodeState(rows.size(), 1) != nextState) {//中间步骤
					FeedbackRowHolder nextRow = rows.get(process);
					nextRow.stateIcon.setVisibility(View.VISIBLE);
					nextRow.stateIcon.setImageResource(R.drawable.waiting);
					nextRow.stateIcon.startAnimation(spinAnimation);
				}
			} else if (status == 2) {// 失败
				row.stateText.setVisibility(View.VISIBLE);
				row.stateText.setText(stateResults[(process - 1) * 2 + 1]);//奇数下标为失败文案
				row.stateIcon.setVisibility(View.VISIBLE);
				row.stateIcon.clearAnimation();
				row.stateIcon.setImageResource(R.drawable.feedback_state_f);
				
				// A failure ends the flow here: the overall failure text appears, the return to
				// the order screen is scheduled, and the polling decision below is skipped.
				bottomContainer.setVisibility(View.VISIBLE);
				finalResultView.setVisibility(View.VISIBLE);
				finalResultView.setText(finalResults[1]);
				sendDelayedMessage(MSG_RETURN_TO_FUTURE, 3000);
				return;
			}
		}

		// For the sell trigger, a failure that did not redraw rows because the encoded state was
		// unchanged still stops the bottom spinner and schedules the return.
		if (isSellTrigger() && status == 2) {
			waitingView.clearAnimation();
			waitingView.setVisibility(View.GONE);
			finalResultView.setVisibility(View.VISIBLE);
			finalResultView.setText(finalResults[1]);
			sendDelayedMessage(MSG_RETURN_TO_FUTURE, 3000);
		} else if (encodeState(rows.size(), 1) == nextState) {// 全部完成
			if(isSellTrigger()){
				waitingView.clearAnimation();
				waitingView.setVisibility(View.GONE);
			}
			bottomContainer.setVisibility(View.VISIBLE);
			finalResultView.setVisibility(View.VISIBLE);
			finalResultView.setText(finalResults[0]);
			sendDelayedMessage(MSG_REFRESH_FUTURE, 3000);
		} else {
			// Any other state asks the server again. The reply re-enters updateState through
			// netFinishOk, so polling continues with no delay between requests.
			requestFeedbackStatus();
		}
	}
	
	/**
	 * Binds one included row layout and hides its icon and text until updateState fills them.
	 * Holders are appended, so their order in rows matches the call order.
	 */
	private void addRow(View v) {
		v.setVisibility(View.VISIBLE);
		FeedbackRowHolder row = new FeedbackRowHolder();
		row.titleView = (TextView) v.findViewById(R.id.feedback_item_title);
		row.stateIcon = (ImageView) v.findViewById(R.id.feedback_state_img);
		row.stateText = (TextView) v.findViewById(R.id.feedback_state_text);
		row.stateIcon.setVisibility(View.INVISIBLE);
		row.stateText.setVisibility(View.INVISIBLE);
		rows.add(row);
	}
	
	private static final int MSG_REMOVE_IMAGE = 0;
	private static final int MSG_REFRESH_FUTURE = 1;
	private static final int MSG_RETURN_TO_FUTURE = 2;
	
	/**
	 * Posts an empty message with the given code to the handler after the delay in milliseconds.
	 */
	private void sendDelayedMessage(int what, long delay){
		if(handler != null){
			if(handler.hasMessages(3)){
				handler.removeMessages(3);
			}
			handler.sendEmptyMessageDelayed(what, delay);
		}
	}

	/**
	 * Created without a looper argument, so it runs on the thread that built the activity.
	 * MSG_REMOVE_IMAGE shows the close control, and the other two codes open another screen and
	 * finish this one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REMOVE_IMAGE:
				findViewById(R.id.feedback_title_image).setVisibility(View.VISIBLE);
				break;
			case MSG_REFRESH_FUTURE:
				refreshFutureActivity();
				break;
			case MSG_RETURN_TO_FUTURE:
				returnToFutureActivity();
			default:
				break;
			}
		};
	};
	
	/**
	 * Types 5 and 6 reuse the buy and sell market titles and final texts, with a step set shared
	 * by both.
	 */
	private void configure(){
		switch (feedbackType) {
		case 0:
			titleRes = R.string.feedback_buy_market_title;
			stateTitlesRes = R.array.feedback_buy_market_state_title;
			stateResultsRes = R.array.feedback_buy_market_state_result;
			finalResultsRes = R.array.feedback_buy_market_final_result;
			break;
		case 1:
			titleRes = R.string.feedback_buy_tigger_title;
			stateTitlesRes = R.array.feedback_buy_tigger_state_title;
			stateResultsRes = R.array.feedback_buy_tigger_state_result;
			finalResultsRes = R.array.feedback_buy_tigger_final_result;
			break;
		case 2:
			titleRes = R.string.feedback_sell_market_title;
			stateTitlesRes = R.array.feedback_sell_market_state_title;
			stateResultsRes = R.array.feedback_sell_market_state_result;
			finalResultsRes = R.array.feedback_sell_market_final_result;
			break;
		case 3:
			titleRes = R.string.feedback_sell_tigger_title;
			stateTitlesRes = R.array.feedback_sell_tigger_state_title;
			stateResultsRes = R.array.feedback_sell_tigger_state_result;
			finalResultsRes = R.array.feedback_sell_tigger_final_result;
			break;
		case 5:
			titleRes = R.string.feedback_buy_market_title;
			stateTitlesRes = R.array.feedback_market_from_tigger_state_title;
			stateResultsRes = R.array.feedback_market_from_tigger_state_result;
			finalResultsRes = R.array.feedback_buy_market_final_result;
			break;
		case 6:
			titleRes = R.string.feedback_sell_market_title;
			stateTitlesRes = R.array.feedback_market_from_tigger_state_title;
			stateResultsRes = R.array.feedback_market_from_tigger_state_result;
			finalResultsRes = R.array.feedback_sell_market_final_result;
			break;
		default:
			break;
		}
	}
	
	private boolean isSellTrigger() {
		return feedbackType == 3;
	}
	
	@Override
	public void finish() {
		// Always reports RESULT_OK with an empty intent to the caller, whatever the outcome.
		setResult(RESULT_OK, new Intent());
		super.finish();
		// Removing the pending messages stops the handler from touching views or opening a screen
		// after the dialog closes.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Left empty so the back key cannot close the screen; the only user exit is the title image.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		feedbackType = getIntent().getIntExtra("feedback_type", 0);
		orderId = getIntent().getStringExtra("order_id");
		
		setContentView(R.layout.activity_feedback);
		// configure must run before initViews, which reads the resource ids it sets.
		configure();
		initViews();
		// Fifteen seconds later the handler shows the close image.
		sendDelayedMessage(MSG_REMOVE_IMAGE, 15000);
		
		//初始状态
		updateState(1, 0, 0);
		
	}
	
	/**
	 * Runs after a failure. CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
	 * and closes the activities above it. Types 0 and 1 open tab_buy_fail, 5 opens tab_buy_undeal,
	 * 6 opens tab_sell, and 2 and 3 open the sell confirmation screen.
	 */
	private void returnToFutureActivity(){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		switch (feedbackType) {
		case 0:
		case 1:
			intent.setClass(this, FutureActivity.class);
			intent.putExtra("which_fragment", R.id.tab_buy_fail);
			break;
		case 5:
			intent.setClass(this, FutureActivity.class);
			intent.putExtra("which_fragment", R.id.tab_buy_undeal);
			break;
		case 6:
			intent.setClass(this, FutureActivity.class);
			intent.putExtra("which_fragment", R.id.tab_sell); // FutureActivity has no sell-undeal page: pending trigger sells are held orders
			break;
		case 2:
		case 3:
			intent.setClass(this, FutureSellConfirmActivity.class);
			break;
			
		default:
			break;
		}
		
		startActivity(intent);
		finish();
	}
	
	/**
	 * Runs after success and passes force_refresh and from_feedback to the target. Type 1 opens
	 * tab_buy_undeal, and the other listed types open tab_sell.
	 */
	private void refreshFutureActivity(){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("force_refresh", true);
		intent.putExtra("from_feedback", true);
		switch (feedbackType) {
		case 0:
		case 2:
		case 3:
		case 5:
		case 6:
			intent.setClass(this, FutureActivity.class);
			intent.putExtra("which_fragment", R.id.tab_sell);
			break;
		case 1:
			intent.setClass(this, FutureActivity.class);
			intent.putExtra("which_fragment", R.id.tab_buy_undeal);
			break;
		default:
			break;
		}
		
		startActivity(intent);
		finish();
	}
	
	/**
	 * Types 0, 1 and 5 query the buy status operation, and 2, 3 and 6 query the sell one, both
	 * keyed by orderId. Passing this routes the reply to netFinishOk or netErr.
	 */
	private void requestFeedbackStatus() {
		switch (feedbackType) {
		case 0:
		case 1:
		case 5:
			FutureFeedBackStatus.Params bParams = new FutureFeedBackStatus.Params();
			bParams.p_id = orderId;
			FutureFeedBackStatus.doRequest(bParams, RequestInfo.F_BUY_STATUS.getOperationType(), this);
			break;
		case 2:
		case 3:
		case 6:
			FutureFeedBackStatus.Params sParams = new FutureFeedBackStatus.Params();
			sParams.p_id = orderId;
			FutureFeedBackStatus.doRequest(sParams, RequestInfo.F_SELL_STATUS.getOperationType(), this);
			break;
		default:
			break;
		}
	}
	
	@Override
	public int netErr(String operationType, int errorCode, String errorMessage,
			String errorData) {
		// A failed status request is retried at once and reported with 0; other operations fall
		// back to the base handling.
		int result = 0;
		if(RequestInfo.F_BUY_STATUS.getOperationType().equals(operationType) || RequestInfo.F_SELL_STATUS.getOperationType().equals(operationType)){
			requestFeedbackStatus();
		}else{
			result = super.netErr(operationType, errorCode, errorMessage, errorData);
		}
		return result;
	}
	
	@Override
	public void netFinishOk(String operationType, String data, String errMsg) {
		if(RequestInfo.F_BUY_STATUS.getOperationType().equals(operationType) || RequestInfo.F_SELL_STATUS.getOperationType().equals(operationType)){
			FutureFeedBackStatusParse fp = new FutureFeedBackStatusParse();
			try {
				FutureFeedBackStatus result = (FutureFeedBackStatus) fp.parse(new JSONObject(data));
				// Only a success code with a status map reaches updateState, which is the only
				// path that sends the next request. The entry is looked up by the order id as a
				// string.
				if(result.error_code == NetworkResultInfo.SUCCESS.getValue() && result.status != null){
					updateState(result.status.get(String.valueOf(orderId)).process,result.status.get(String.valueOf(orderId)).state,result.status.get(String.valueOf(orderId)).detail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
