/*
 * Shows one agreement: its title and version come from intent extras, and its body text is fetched
 * from the server by id. initBar reads the extras into fields, and loadDetail uses them, so
 * initBar must have run before onCreate calls loadDetail. loadDetail sends the content request,
 * and netFinishOk renders the reply as HTML. The publish and sign times come from the passed-in
 * list entry, not from the reply. A type of 1 puts the screen in signing mode, which changes the
 * title and shows the sign button.
 */
package com.renvevan.qfgj.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.settings.ProtocolDetail;
import com.renvevan.qfgj.mode.settings.ProtocolList;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.AppLog;
import unnamed.DateFormats;
import unnamed.ResourceUtils;

public class ProtocolDetailActiviy extends SuperActivity implements View.OnClickListener {
	private TextView contentView, titleView, timeView, signTimeView;
	private Button commitButton;
	private ProtocolDetail detail;
	private ProtocolList.ResData protocol;
	private int id = 0, type = 0;
	private String protocolName = "";

	protected void initBar() {
		super.initBar();
		// Both id and type default to 0 when the extra is absent, so a missing id still sends a
		// request with id 0.
		id = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", 0);
		protocolName = getIntent().getStringExtra("name");
		// Can be null when the caller passes no "data" extra; every later use checks for null
		// before dereferencing it.
		protocol = (ProtocolList.ResData) getIntent().getSerializableExtra("data");
		getTitleBar().setTitle(type == 1 ? "协议签署" : "协议详情");
		getTitleBar().setLeftImage(R.drawable.btn_back);

	}

	private void loadDetail() {
		AppLog.error("ProtocolDetailActiviy", "name=" + protocolName);
		if (null != protocolName && protocol != null) {
			// The title shows the trimmed name and the version on two lines, for example " Privacy
			// " and "v2" give "Privacy\nv2". It is set only when both the name and the list entry
			// are present.
			titleView.setText(protocolName.trim() + "\n" + protocol.version);
		}
		// The sign button is only shown when the screen is opened for signing
		commitButton.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		showWaitDialog(null, RequestInfo.PROTOCOL_CONTENT.getOperationType());
		ProtocolDetail.Params params = new ProtocolDetail.Params();
		params.id = id;
		// The reply comes back through netFinishOk, which picks it out by comparing the url with
		// the same operation type used for the wait dialog.
		ProtocolDetail.doRequest(params, this);
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		commitButton = (Button) findViewById(R.id.sign_commit);
		timeView = (TextView) findViewById(R.id.tv_protocol_time);
		signTimeView = (TextView) findViewById(R.id.tv_protocol_sign_time);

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
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol_detail);
		bindViews();
		loadDetail();
	}

	@Override
	public void netFinishOk(String url, BaseRes resData, String obj) {
		// The base class handles the reply first, and only then are the views filled.
		super.netFinishOk(url, resData, obj);

		// protocol is only dereferenced here when present, as in loadDetail, and its
		// publish_time and sign_time are parsed as longs.
		if (RequestInfo.PROTOCOL_CONTENT.getOperationType().equals(url)) {
			detail = (ProtocolDetail) resData;
			// The content goes through ResourceUtils.toHtml and then Html.fromHtml, so markup in
			// the content is rendered rather than shown as plain text.
			contentView.setText(Html.fromHtml(ResourceUtils.toHtml(detail.content)));
			if (protocol != null) {
				timeView.setText(ResourceUtils.getString(R.string.settings_protocol_time)
						+ DateFormats.formatDate(Long.valueOf(protocol.publish_time)));
				signTimeView.setText(ResourceUtils.getString(R.string.settings_protocol_sign_time)
						+ DateFormats.formatDate(Long.valueOf(protocol.sign_time)));
			}
		}

	}
}
