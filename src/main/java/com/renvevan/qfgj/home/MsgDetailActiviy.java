/*
 * Shows one message. The title comes from the intent's "name" extra, and the body is fetched by a
 * MsgDetail request for the "id" extra, then rendered as HTML. loadDetail relies on initBar having
 * already read these extras, because otherwise msgId would still be its default 0.
 */
package com.renvevan.qfgj.home;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.home.MsgDetail;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.AppLog;
import unnamed.ResourceUtils;

/**
 * 首页->消息通知->消息内容
 */
public class MsgDetailActiviy extends SuperActivity implements View.OnClickListener {
	private long msgId = 0;

	private int msgFlag = 0;

	private String msgName = "";

	private MsgDetail msgDetail;

	private TextView titleView;
	
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		bindViews();
		loadDetail();
	}
	
	/** 加载消息详情 */
	private void loadDetail(){
		AppLog.error("MsgDetailActiviy", "name=" + msgName);
		// getStringExtra returns null when "name" is absent, and the title view is then left
		// unchanged.
		if (msgName != null) {
			titleView.setText(msgName);
		}
		showWaitDialog(null, RequestInfo.MSG_CONTENT.getOperationType());
		MsgDetail.Params p = new MsgDetail.Params();
		p.msgId = msgId;
		MsgDetail.doRequest(p, this);
	}
	
	/** 绑定UI控件 */
	private void bindViews(){
		titleView = (TextView)findViewById(R.id.tv_title);
		contentView = (TextView)findViewById(R.id.tv_content);
	}

	@Override
	protected void initBar() {
		super.initBar();
		// A missing "id" extra yields 0.
		msgId = getIntent().getLongExtra("id", 0);
		msgName = getIntent().getStringExtra("name");
		getTitleBar().setTitle("我的消息");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	public void netFinishOk(String opName, BaseRes res, String connectUrl) {
		super.netFinishOk(opName, res, connectUrl);
		if(RequestInfo.MSG_CONTENT.getOperationType().equals(opName)){
			msgDetail = (MsgDetail)res;
			// The message text goes through ResourceUtils.toHtml, and Html.fromHtml then parses
			// it, so its markup shows as styled text.
			contentView.setText(Html.fromHtml(ResourceUtils.toHtml(msgDetail.message)));
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
