/*
 * Shows a position's defer request before it is submitted. On creation it reads the order and the
 * defer verification from the launching intent, fills the labelled rows, and turns the
 * verification result into an error code. That code decides what the single button does: submit
 * the defer request, open a recharge dialog, close the screen, or nothing. Server replies arrive
 * through netFinishOk and netErr, keyed by operation type. They drive the follow-up feedback
 * screen, agreement signing, and the rule popup opened from the title bar.
 */
package com.renvevan.qfgj.product.sfundb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.renvevan.qfgj.mode.product.sfundb.SfundbDeferOrder;
import com.renvevan.qfgj.mode.product.sfundb.SfundbDeferVerify;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.activity.DeferAgreeActivity;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;

import java.util.ArrayList;

import unnamed.ResourceUtils;
import unnamed.TextPairHolder;
import unnamed.UserPrefs;

public class DeferConfirmActivity extends SuperActivity implements View.OnClickListener
{

	/**
	 * Read once in onCreate and appended to the recharge URL.
	 */
	private String sessionId;
	
	/**
	 * Base address for the recharge page, from a string resource; the operation path and query are
	 * appended in showRechargeDialog.
	 */
	private String serviceHost;
	
	private ArrayList<TextPairHolder> items;
	
	/**
	 * Id of the order being deferred, taken from the intent in showOrderDetails and sent as p_id
	 * on submit.
	 */
	private int orderId;
	
	/**
	 * Rows are filled by position. The title array may have at most seven entries or indexing past
	 * this table fails. It needs at least six, since rows 0 to 5 get content.
	 */
	private static int[] rowIds = 
					{R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, 
					R.id.row_05, R.id.row_06, R.id.row_07};
	
	private PopupWindow rulePopup;
	
	private TextView ruleContent;
	
	/**
	 * Cleaned rule text. While it is empty, each tap on the title bar's right button requests it
	 * again; once loaded it is reused for the activity's lifetime.
	 */
	private String ruleHtml;
	
	/**
	 * Where the popup drops down once the rule request returns, since netFinishOk has no view of
	 * its own to anchor to.
	 */
	private View anchorView;
	
	/**
	 * 0 means the defer may be submitted; any other value is the server's refusal reason and
	 * decides the button's behaviour in onClick.
	 */
	private int errorCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		sessionId = UserPrefs.getInstance(this).getSessionId();
		serviceHost = ResourceUtils.getString(R.string.service_bind);
		
		// The layout must be set before showOrderDetails, which looks up the rows, the button and
		// the note in it.
		setContentView(R.layout.activity_defer_confirm);
		
		showOrderDetails();
		
	}
	
	private TextPairHolder createItemHolder(View parent)
    {
        parent.setVisibility(View.VISIBLE);
        
        TextPairHolder results = new TextPairHolder();
        results.titleView = (TextView)parent.findViewById(R.id.item_name);
        results.subtitleView = (TextView)parent.findViewById(R.id.item_content);
        return results;
    }

	private void showOrderDetails()
	{
		// Both extras must be present. The order supplies the id and display values, and the
		// verification supplies the defer count, fee and result.
		SfundbOrderStruct order = (SfundbOrderStruct) getIntent().getSerializableExtra("order_struct");
		
		SfundbDeferVerify verify = (SfundbDeferVerify) getIntent().getSerializableExtra("defer_verify");
		
		orderId = order.id;
		
		items = new ArrayList<TextPairHolder>();
		
		String[] itemTexts = ResourceUtils.getStringArray(R.array.defer_confirm_text_array);
		
		// Title i goes to the row rowIds[i], so the order of the title array fixes which row is
		// which.
		for (int i = 0 ; i < itemTexts.length ; i ++)
		{
			TextPairHolder holder = createItemHolder(findViewById(rowIds[i]));
			holder.titleView.setText(itemTexts[i]);
			items.add(holder);
		}
		
		items.get(0).subtitleView.setText(buildStockLabel(order.stock_name, order.code));
		items.get(1).subtitleView.setText(ResourceUtils.formatPrice(order.fund));
		items.get(2).subtitleView.setText(ResourceUtils.formatNumber("0", order.amount) + "份");
		// The number shown is the upcoming defer: with deferTimes 2 it reads 第3次.
		items.get(4).subtitleView.setText("本次为第" + (verify.deferTimes + 1) + "次递延");
		
		SpannableString ss = new SpannableString("递延至下交易日 14:54:59");
		
		items.get(3).subtitleView.setText("递延至下交易日 14:54:59");
		
		String fee = ResourceUtils.formatPrice(verify.fee);
		
		SpannableString text = new SpannableString(fee + "元");
		
		// Only the amount is coloured; the trailing 元 keeps the default colour.
		text.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.profit_gain_red)), 
						0, fee.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		items.get(5).subtitleView.setText(text);
		
		// A result of Y in any letter case means no error. Otherwise errReason is taken as is, so
		// a non-Y result with errReason 0 is still treated as allowed.
		errorCode = "Y".equalsIgnoreCase(verify.result) ? 0 : verify.errReason;
		
		Button submit = (Button) findViewById(R.id.defer_apply);
		submit.setEnabled(true);
		submit.setOnClickListener(this);
		TextView errorMessage = (TextView) findViewById(R.id.errer_msg_note);
		// Codes 2 and 4 disable the button, 1 and 3 relabel it to leave the screen, and 5 relabels
		// it to recharge, matching onClick; other non-zero codes show the note without setting its
		// text here.
		if (errorCode != 0)
		{
			errorMessage.setVisibility(View.VISIBLE);
			errorMessage.setTextColor(ResourceUtils.getColor(R.color.profit_gain_red));
			if (errorCode == 5)
			{
				errorMessage.setText("操盘宝余额不足");
				submit.setText("立即充值");
			}
			else if (errorCode == 1)
			{
				errorMessage.setText("该基金在禁止递延名单中");
				submit.setText("返回点卖");
			}
			else if (errorCode == 2)
			{
				errorMessage.setText("当前非申请递延时间,请稍后再来");
				submit.setText("确认");
				submit.setEnabled(false);
			}
			else if (errorCode == 3)
			{
				errorMessage.setText("申请递延时间已截止");
				submit.setText("返回点卖");
			}
			else if (errorCode == 4)
			{
				errorMessage.setText("当前浮亏过大不符合递延条件");
				submit.setText("确认");
				submit.setEnabled(false);
			}
			
		}
		else
		{
			errorMessage.setVisibility(View.GONE);
		}
	}
	
	private CharSequence buildStockLabel(String name, String code)
	{
		// Name and code get separate colours. For name AB and code 123456, the name span covers 0
		// to 2, the tab sits at 2, and the code span covers 3 to 9. Null parts become empty and
		// give empty spans.
		SpannableStringBuilder builder = new SpannableStringBuilder(ResourceUtils.nullToEmpty(name));
		
		int end = 0 + ResourceUtils.nullToEmpty(name).length();
		
		builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_666666)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		builder.append("\t");
		int start2 = builder.length();
		
		end = start2 + ResourceUtils.nullToEmpty(code).length();
		
		builder.append(ResourceUtils.nullToEmpty(code));
		
		builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.text_color_ced6e2)), start2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return builder;
	}
	
	private void submitDeferOrder()
	{
		SfundbDeferOrder.Params params = new SfundbDeferOrder.Params();
		params.p_id = orderId;
		
		// The reply comes back through netFinishOk, or through netErr on failure.
		SfundbDeferOrder.doRequest(params, this);
	}
	
	@Override
    public int netErr(String operation, int errNo, String resMsg,
            String keyOrOther) 
    {
    	// 未签署协议时查询待签协议
    	if (RequestInfo.STF_DEFER_ORDER.getOperationType().equals(operation) &&
                errNo == 30002)
        {
    		UnsignAgreement.doRequest("8", "1" , DeferConfirmActivity.this);
        }
        return super.netErr(operation, errNo, resMsg, keyOrOther);
    }

	@Override
	public void netFinishOk(String operation, BaseRes res, String keyOrOther)
	{
		if (RequestInfo.STF_DEFER_ORDER.getOperationType().equals(operation))
		{
			SfundbDeferOrder deferOrder = (SfundbDeferOrder) res;
			// Success needs both the network success code and a Y result; anything else shows the
			// server's message in an alert.
			if (deferOrder.error_code == NetworkResultInfo.SUCCESS.getValue() &&
					"Y".equalsIgnoreCase(deferOrder.result))
			{
				Intent intent = new Intent();
				// The feedback screen receives the order id from the reply and feedback type 4.
				intent.setClass(this, FeedbackDialog.class);
				intent.putExtra("order_id", deferOrder.id);
				intent.putExtra("feedback_type", 4);
				startActivityForResult(intent, 0);
			}
			else
			{
				new CAlertDialog.Builder(this)
								.setTitle(R.string.dialog_title_text)
								.setButtonPositiveText(R.string.btn_confirm_text)
								.setMessage(deferOrder.error_msg)
								.setDrawableLeft(R.drawable.alert_warn)
								.show();
			}
		}
		else if (RequestInfo.S_DEFER_INFO.getOperationType().equals(operation))
		{
			DeferInfo deferInfo = (DeferInfo) res;
			
			ruleHtml = deferInfo.res_data;
			// Flattens list markup for Html.fromHtml: list items become paragraphs, and line
			// breaks and tabs are dropped so only the tags shape the text.
			ruleHtml = ruleHtml.replace("<ul>", "")
			.replace("</ul>", "")
			.replace("<li>", "<p>")
			.replace("</li>", "</p>")
			.replace("\n", "")
			.replace("\r", "")
			.replace("\t", "");
			ruleContent.setText(Html.fromHtml(ruleHtml));
			// Relies on showDeferRule having built the popup and stored the anchor before the
			// request was sent.
			rulePopup.showAsDropDown(anchorView);
		}
		else if (RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(operation))
        {
            UnsignAgreement unsign = (UnsignAgreement) res;
            if(unsign.error_code == NetworkResultInfo.SUCCESS.getValue())
            {
                // The signing screen opens only when at least one unsigned agreement comes back;
                // an empty or null list ends with no visible change.
                if(unsign.res_data != null && unsign.res_data.size() != 0)
                {
                	Intent intent = new Intent(this, DeferAgreeActivity.class);
                	intent.putExtra("unsign_agreement", unsign.res_data);
                	intent.putExtra("from_defer", true);
            		startActivity(intent);    
                }
            }
        }
	}
	
	private void showDeferRule(View anchor)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View content = inflater.inflate(R.layout.defer_rule_layout, null);
		ruleContent = (TextView) content.findViewById(R.id.defer_rule_content);
		// A new popup is built on each call. Being focusable and outside-touchable, it closes on a
		// tap outside it.
		rulePopup = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rulePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.remark_content_bg));
		rulePopup.setFocusable(true);
		rulePopup.setOutsideTouchable(true);
		anchorView = anchor;
		
		// 规则未加载时先请求，返回后再弹出
		if(ResourceUtils.isEmpty(ruleHtml))
		{
			// The wait dialog is keyed by the same operation type as the request it waits for.
			showWaitDialog(null, RequestInfo.S_DEFER_INFO.getOperationType());
			DeferInfo.Params params = new DeferInfo.Params();
			params.p_type = "stf";
			DeferInfo.doRequest(params, this);
		}
		else
		{
			rulePopup.showAsDropDown(anchor);
			ruleContent.setText(Html.fromHtml(ruleHtml));
		}
	}
	
	@Override
	protected void initBar()
	{
		super.initBar();
		getTitleBar().setTitle("申请递延");
        getTitleBar().setLeftImage(R.drawable.btn_back);
        // The right image is the entry to the rule popup through onRightClick.
        getTitleBar().setRightImage(R.drawable.remark);
	}

	@Override
	public void onClick(View v)
	{
		// Non-zero codes never submit. 5 opens the recharge dialog, 1 and 3 close the screen, and
		// any other code, including the disabled-button codes 2 and 4, does nothing.
		if (errorCode != 0)
		{
			if (errorCode == 5)
			{
				showRechargeDialog();
			}
			else if (errorCode == 1 || errorCode == 3)
			{
				finish();
			}
			
			return;
		}
		
		submitDeferOrder();
	}
	
	private void showRechargeDialog()
	{
		new CAlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_text)
						.setDrawableLeft(R.drawable.alert_warn)
						.setMessage("操盘宝余额不足,请先充值!")
						.setButtonNegativeText("取消")
						.setButtonPositiveText("立即充值")
						.setPositiveListener(new CAlertDialog.onPositiveListener() {
							
							@Override
							public void onPositive()
							{
					            // Builds host + product path + ?type=1&session_id=<session> and
					            // opens it in the in-app web screen titled 充值.
					            openWebPage("充值", serviceHost
					                    + RequestInfo.PROD_URL.getOperationType() 
					                    + "?type=" + 1
					                    + "&session_id="
					                    + sessionId);
								
							}
						})
						.show();
	}
	
	public void openWebPage(String title, String url) 
    {
        // Title and url travel as intent extras for the web screen to read.
        Intent intent = new Intent(DeferConfirmActivity.this, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

	@Override
	public void onRightClick(View view)
	{
		// The tapped title-bar view becomes the popup's anchor.
		showDeferRule(view);
	}
}
