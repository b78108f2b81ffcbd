/*
 * Shows a confirmation screen for deferring a stock order, built from the "order_struct" and
 * "defer_verify" intent extras. showOrder fills labelled rows and, when the verify result is not
 * "Y", sets errorCode to the reason and adjusts the message and buttons; onClick then either sends
 * the defer request or acts on that code. Replies arrive in netFinishOk: a successful defer opens
 * FeedbackDialog, a defer-info reply fills and shows the rules popup opened from the title bar's
 * right button, and an unsigned-agreement reply opens DeferAgreeActivity. netErr starts that
 * agreement query when the defer request fails with error 30002.
 */
package com.renvevan.qfgj.product.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.mode.product.comm.DeferInfo;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.mode.product.stock.StockDeferOrder;
import com.renvevan.qfgj.mode.product.stock.StockDeferVerify;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.activity.DeferAgreeActivity;
import com.renvevan.qfgj.product.stock.StockOrderStruct;

import java.util.ArrayList;

import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.UserPrefs;

public class DeferConfirmActivity extends SuperActivity implements
		View.OnClickListener {
	/**
	 * Read in onCreate and appended as session_id to the web page URLs built in onClick.
	 */
	private String sessionId;
	private int orderId;
	/**
	 * Row holders in the order of the titles array; showOrder fills values into indexes 0 to 5.
	 */
	private ArrayList<TextPairHolder> itemViews = null;
	/**
	 * Prefix used only for the recharge page URL.
	 */
	private String serviceHost = null;
	/**
	 * 0 means deferral is allowed; otherwise it holds verify.errReason, which both showOrder and
	 * onClick read.
	 */
	private int errorCode = 0;

	private TextView ruleContentView;
	private View anchorView;
	private PopupWindow rulePopup;
	private String ruleContent;

	/**
	 * Seven row ids, so the titles array may hold at most seven entries or rowIds[i] throws.
	 */
	private static int[] rowIds = { R.id.row_01, R.id.row_02, R.id.row_03,
			R.id.row_04, R.id.row_05, R.id.row_06, R.id.row_07 };

	/**
	 * Makes the row visible and wraps its name and content views; rows that are never bound keep
	 * the visibility set in the layout.
	 */
	private TextPairHolder bindRow(View row) {
		row.setVisibility(View.VISIBLE);

		TextPairHolder item = new TextPairHolder();

		item.titleView = (TextView) row.findViewById(R.id.item_name);
		item.subtitleView = (TextView) row.findViewById(R.id.item_content);

		return item;
	}

	private void showOrder() {
		StockOrderStruct order = (StockOrderStruct) getIntent()
				.getSerializableExtra("order_struct");
		StockDeferVerify verify = (StockDeferVerify) getIntent()
				.getSerializableExtra("defer_verify");

		// Kept for requestDefer; if the order extra is missing, this dereference throws.
		orderId = order.id;

		// 初始化显示项
		itemViews = new ArrayList<TextPairHolder>();

		String[] titles = ResourceUtils
				.getStringArray(R.array.defer_confirm_text_array);

		// Binds one row per title string, in array order.
		for (int i = 0; i < titles.length; i++) {
			TextPairHolder item = bindRow(findViewById(rowIds[i]));
			item.titleView.setText(titles[i]);

			itemViews.add(item);
		}

		// 显示对应参数
		itemViews.get(0).subtitleView
				.setText(formatStockLabel(order.stock_name, order.code));
		itemViews.get(1).subtitleView
				.setText(ResourceUtils.formatPrice(order.fund));
		itemViews
				.get(2)
				.subtitleView
				.setText(
						ResourceUtils.formatNumber("0", order.amount) + "股");
		
		// Shows the number of the coming deferral; for example, deferTimes 2 displays 3.
		itemViews.get(4).subtitleView.setText("本次为第"+String.valueOf((verify.deferTimes+1))+"次递延");
		String DeferText = "递延至下交易日 14:54:59";
		new SpannableString(DeferText);
		itemViews.get(3).subtitleView.setText(DeferText);

		String fee = ResourceUtils.formatPrice(verify.fee);
		// Only the amount is colored, not the trailing currency character: the span covers 0 to
		// fee.length(). For example, a fee of "12.50" colors the first five characters.
		SpannableString feeText = new SpannableString(fee + "元");
		feeText.setSpan(new ForegroundColorSpan(
				ResourceUtils.getColor(R.color.profit_gain_red)), 0,
				fee.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		itemViews.get(5).subtitleView.setText(feeText);

		// The check ignores case; any other value, including null, counts as a refusal and takes
		// errReason.
		boolean result = "Y".equalsIgnoreCase(verify.result);
		errorCode = result ? 0 : verify.errReason;
		

		// 显示申请递延或充值按钮
		Button deferApply = (Button) findViewById(R.id.defer_apply);
		// Enabled by default; only codes 2 and 4 disable it below.
		deferApply.setEnabled(true);
		deferApply.setOnClickListener(this);
	
		View layoutApply = findViewById(R.id.defer_recharge);
		TextView btnRecharge = (TextView) findViewById(R.id.tv_defer_recharge);
		layoutApply.setOnClickListener(this);
		TextView errerMagNote = (TextView) findViewById(R.id.errer_msg_note);
		
		// Codes 5 and 1 hide the apply button and show the secondary layout with its own label; 2
		// and 4 disable apply; 3 relabels it. Any other nonzero code only shows the note without
		// setting its text.
		if (errorCode != 0) {
			// 显示错误提示及对应按钮
			errerMagNote.setVisibility(View.VISIBLE);
			if(errorCode == 5){
				errerMagNote.setText("操盘宝余额不足");
				deferApply.setVisibility(View.INVISIBLE);
				btnRecharge.setText("去充值");
				layoutApply.setVisibility(View.VISIBLE);
				
			}else if(errorCode == 1){
				errerMagNote.setText("该股今日风险较高, 投资人不接受递延, 请及时点卖");
				deferApply.setVisibility(View.INVISIBLE);
				btnRecharge.setText("风险警示股名单");
				layoutApply.setVisibility(View.VISIBLE);
			}else if(errorCode == 2){
				errerMagNote.setText("当前非申请递延时间,请稍后再来");
				deferApply.setText("确认");
				deferApply.setEnabled(false);
			}else if(errorCode == 3){
				errerMagNote.setText("申请递延时间已截止");
				deferApply.setText("返回点卖");
			}else if(errorCode == 4){
				errerMagNote.setText("当前浮亏过大, 投资人不接受递延, 请稍后重试或及时点卖");
				deferApply.setText("确认");
				deferApply.setEnabled(false);
			}
		} else {
			
			errerMagNote.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the label as name, tab, then code, each part with its own color, and treats a null
	 * name or code as empty. For example, name "AB" and code "123" give a name span of 0 to 2, a
	 * tab at 2, and a code span of 3 to 6.
	 */
	private CharSequence formatStockLabel(String stockName, String code) {
		SpannableStringBuilder sb = new SpannableStringBuilder(
				ResourceUtils.nullToEmpty(stockName));
		int start = 0;
		int end = start
				+ ResourceUtils.nullToEmpty(stockName).length();

		sb.setSpan(new ForegroundColorSpan(
				ResourceUtils.getColor(R.color.text_color_666666)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append("\t");

		start = sb.length();
		// end is computed from the code length before the append, so the span covers exactly the
		// code.
		end = start + ResourceUtils.nullToEmpty(code).length();
		sb.append(ResourceUtils.nullToEmpty(code));
		sb.setSpan(
				new ForegroundColorSpan(
						ResourceUtils.getColor(R.color.text_color_ced6e2)),
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sb;
	}

	private void requestDefer() {
		StockDeferOrder.Params info = new StockDeferOrder.Params();
		// The order id is the only parameter sent.
		info.p_id = orderId;

		StockDeferOrder.doRequest(info, this);
	}
	
	/**
	 * Builds a fresh popup on every call. The rule text is fetched once and cached in ruleContent,
	 * so on the first call only a wait dialog appears, and the popup is shown when the DeferInfo
	 * reply arrives.
	 */
	private void showDeferRule(View view) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.defer_rule_layout, null);

		ruleContentView = (TextView) contentView
				.findViewById(R.id.defer_rule_content);
		rulePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rulePopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.remark_content_bg));
		rulePopup.setFocusable(true);
		rulePopup.setOutsideTouchable(true);

		// Stored so that the reply handler can anchor the popup to the same view.
		anchorView = view;

		if (ResourceUtils.isEmpty((CharSequence) ruleContent)) {
			showWaitDialog(null,
					RequestInfo.S_DEFER_INFO
							.getOperationType());

			DeferInfo.Params params = new DeferInfo.Params();

			params.p_type = "stock";

			DeferInfo.doRequest(params, this);
		} else {
			rulePopup.showAsDropDown(view);
			ruleContentView.setText(Html.fromHtml(ruleContent));
		}
	}
	
	public void openWebPage(String title, String url) {
		Intent i = new Intent(this, WebActivity.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		this.startActivity(i);
	}

	@Override
	protected void initBar() {
		super.initBar();

		getTitleBar().setTitle("申请递延");
		getTitleBar().setLeftImage(R.drawable.btn_back);
		getTitleBar().setRightImage(R.drawable.remark_new);
	}

	@Override
	public int netErr(String methodID, int errorCode, String errorMessage,
			String requestID) {
		// A 30002 failure of the defer request also starts an unsigned-agreement query; the base
		// error handling still runs afterwards.
		if (RequestInfo.S_DEFER_ORDER
				.getOperationType().equals(methodID) && errorCode == 30002){
			UnsignAgreement.doRequest("8",
					"1", this);
		}
		
		return super.netErr(methodID, errorCode, errorMessage, requestID);
	}

	@Override
	public void netFinishOk(String methodID, BaseRes response, String requestID) {
		if (RequestInfo.S_DEFER_ORDER
				.getOperationType().equals(methodID)) {
			StockDeferOrder res = (StockDeferOrder) response;

			// Success needs both the success code and a result of "Y"; anything else shows the
			// server's error_msg in a dialog.
			if (res.error_code == NetworkResultInfo.SUCCESS.getValue()
					&& "Y".equalsIgnoreCase(res.result)) {
				Intent feedback = new Intent();
				feedback.setClass(this, FeedbackDialog.class);
				feedback.putExtra("order_id", res.id);
				// Opens feedback type 4 with the returned order id, started for a result with
				// request code 0.
				feedback.putExtra("feedback_type", 4);

				startActivityForResult(feedback, 0);
			} else {
				new CAlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_text)
						.setButtonPositiveText(
								R.string.btn_confirm_text)
						.setMessage(res.error_msg)
						.setDrawableLeft(R.drawable.alert_warn).show();
			}
		}else if (RequestInfo.S_DEFER_INFO
				.getOperationType().equals(methodID)) {
			DeferInfo info = (DeferInfo) response;
			ruleContent = info.res_data;
			// Turns list items into paragraphs and strips newlines, carriage returns and tabs
			// before Html.fromHtml. For example, "<ul><li>a</li></ul>" becomes "<p>a</p>".
			ruleContent = ruleContent.replace("<ul>", "").replace("</ul>", "")
					.replace("<li>", "<p>").replace("</li>", "</p>")
					.replace("\n", "").replace("\r", "").replace("\t", "");
			// Uses the popup and anchor set up by the showDeferRule call that sent this request.
			ruleContentView.setText(Html.fromHtml(ruleContent));
			rulePopup.showAsDropDown(anchorView);
		}else if (RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(methodID)) {
			UnsignAgreement info = (UnsignAgreement) response;
			int returnCode = info.error_code;
			if(returnCode == NetworkResultInfo.SUCCESS.getValue()){
				
			    ArrayList<UnsignAgreement.Agreement> Agreements = info.res_data;
			    // A null or empty agreement list opens nothing.
			    if(Agreements == null) return;
			    if(Agreements.size() == 0) return;
			    
			    Intent intent = new Intent(this, DeferAgreeActivity.class);
			    intent.putExtra("unsign_agreement",Agreements);
			    intent.putExtra("from_defer", true);
			    startActivity(intent);
			}

		}
	}

	@Override
	public void onRightClick(View view) {
		showDeferRule(view);
	}

	@Override
	public void onClick(View view) {
		// Shared by the apply button and the secondary layout. With errorCode 0, any click sends
		// the defer request; codes 5 and 1 open web pages, 3 closes the screen, and other codes do
		// nothing.
		if (errorCode != 0) {
			if(errorCode == 5){    //操盘宝余额不足进入充值页面
				// The URL is serviceHost, then the PROD_URL path, then type=1 and the session id.
				openWebPage("充值", serviceHost + RequestInfo.PROD_URL.getOperationType() + "?type=1&session_id=" + sessionId);
				
			}else if(errorCode == 1){   //风险警示股点击跳转至风险警示股页面
				openWebPage(ResourceUtils.getString(R.string.stock_list_forbidden_title),RequestInfo.S_DISALLOW_LIST
								.getOperationType() + "?type=1&session_id=" + sessionId);
				
			}else if(errorCode == 3){
				finish();
			}
		} else {
			requestDefer();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 读取用户SessionId
		UserPrefs userPrefs = UserPrefs.getInstance(this);
		sessionId = userPrefs.getSessionId();
		// Read before showOrder so that onClick can build its URLs.
		serviceHost = ResourceUtils.getString(R.string.service_bind);

		setContentView(R.layout.activity_defer_confirm);

		// Must follow setContentView because it looks up views by id.
		showOrder();
	}
}
