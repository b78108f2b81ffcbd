/*
 * Lists the agreements for user type 1. The list is requested on create and again whenever an
 * existing instance receives a new intent. A reply fills the adapter only when its error code
 * equals the success value.
 */
package com.renvevan.qfgj.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.settings.ProtocolList;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.settings.adapter.ProtocolAdapter;

import unnamed.AppLog;

public class ProtocolListActiviy extends SuperActivity implements View.OnClickListener {
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("协议列表");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	private ListView listView;
	private ProtocolAdapter adapter;
	private ProtocolList protocolList;

	private void initList() {
		listView = (ListView) findViewById(R.id.protocol_list);
		adapter = new ProtocolAdapter(this);
		listView.setAdapter(adapter);

	}

	private void requestList() {
		ProtocolList.Params params = new ProtocolList.Params();
		// The user type is fixed at 1 for every request from this screen.
		params.user_type = 1;
		// The operation type serves as the request tag and as the wait dialog key, and netFinishOk
		// uses it to recognise the list reply.
		ProtocolList.doRequest(this, params, this, RequestInfo.PROTOCOL_LIST.getOperationType());
		showWaitDialog(null, RequestInfo.PROTOCOL_LIST.getOperationType());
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
		setContentView(R.layout.activity_protocol_list);
		AppLog.error("ProtocolListActiviy", "onCreate");
		initList();
		requestList();
	}

	@Override
	public void netFinishOk(String url, BaseRes resData, String obj) {

		if (RequestInfo.PROTOCOL_LIST.getOperationType().equals(url)) {
			protocolList = (ProtocolList) resData;
			// When the error code is not success, the adapter keeps its previous list, which is
			// empty on the first load.
			if (protocolList.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				adapter.setList(protocolList.res_data);
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.error("ProtocolListActiviy", "onNewIntent");
		// A new intent delivered to the existing instance triggers a fresh request, so the list is
		// reloaded without recreating the screen.
		requestList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
