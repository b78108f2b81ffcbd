/*
 * Shows an account screen as a one-row list. Each time the screen resumes it sends a product
 * query. When the matching response arrives, the available and frozen amounts are formatted into a
 * string-resource template and passed to the adapter. The adapter's row shows the avatar, the
 * username and both amounts. Its deposit, withdraw and account-flow controls open a web page whose
 * URL joins a base URL, the query's operation path, a type number and the stored session id.
 * Pull-to-refresh reruns the same query.
 */
package com.renvevan.qfgj.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CListView;
import com.renvevan.qfgj.mode.home.ProdQuery;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.GlobalInfo;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

public class ProdActivity extends SuperActivity implements View.OnClickListener{
	AccountAdapter adapter;
	private CListView listView;
	/**
	 * Starts true, so the first load (started from onResume) also closes the list's refresh state;
	 * the refresh listener sets it again.
	 */
	protected boolean refreshing=true;
	private ProdQuery query;
	@Override
	protected void initBar() {
		super.initBar();
		this.getTitleBar().setTitle("操盘宝账户");
		this.getTitleBar().setLeftImage(R.drawable.btn_back);
	}
	private void initList() {
		listView = (CListView) findViewById(R.id.prod_list);
		adapter = new AccountAdapter(this);
		listView.setAdapter(adapter);
	}
	/**
	 * The result comes back through this activity's netFinishOk or netErr callbacks.
	 */
	private void requestData(){
		ProdQuery.doRequest(null, this);
	}
	private void setupListView() {
		listView.setonRefreshListener(new CListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refreshing=true;
				requestData();
			}
		});
		// Only pull-to-refresh is offered; loading more is turned off because the list holds a
		// single row.
		listView.setMoreEnable(false);
	}
	public void openWebPage(String title,String url){
		Intent intent = new Intent(this,WebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}
	@Override
	public int netErr(String type, int errorCode, String httpResult, String errorMsg) {
		// Closes the refresh header before the base class handles the error.
		if(refreshing)listView.onRefreshComplete();
		return super.netErr(type, errorCode, httpResult, errorMsg);
	}
	@Override
	public void netFinishOk(String type, BaseRes baseRes, String jsonRes) {
		super.netFinishOk(type, baseRes, jsonRes);
		// Responses of any other operation type are left to the base class only.
		if(RequestInfo.PROD_QUERY.getOperationType().equals(type)){
			query = (ProdQuery) baseRes;
			// The 【】 placeholder in the template is replaced by the amount in the pattern
			// "###,##0.00", so 1234.5 becomes "1,234.50".
			String availableStr = ResourceUtils.getString(R.string.product_home_prod_value).replace("【】", ResourceUtils.formatNumber("###,##0.00", query.available));
			String freezeStr = ResourceUtils.getString(R.string.product_home_prod_value).replace("【】", ResourceUtils.formatNumber("###,##0.00", query.freeze));
			adapter.setAmounts(availableStr, freezeStr);
			// Makes the list call getView again, which copies the new text into the row.
			adapter.notifyDataSetChanged();
			if(refreshing)listView.onRefreshComplete();
		}
		
	}
	/**
	 * A list adapter with a fixed single row. It holds the formatted amounts between setAmounts
	 * and the next getView.
	 */
	class AccountAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context;
		private TextView availableView;
		private TextView freezeView;
		private TextView depositView;
		private TextView withdrawView;
		private RelativeLayout flowBar;
		private String availableText = "";
		private String freezeText = "";
		private ImageView avatar;
		private TextView usernameView;
		private UserInfo userInfo;
		private String sessionId ;
		private String baseUrl;

		/**
		 * User info, session id and base URL are read once here, so later changes to them are not
		 * seen by this adapter.
		 */
		AccountAdapter(Context context) {
			this.context = context;
			this.userInfo = App.userPrefs.getUserInfo();
			sessionId = UserPrefs.getInstance(context).getSessionId();
			baseUrl = ResourceUtils.getString(R.string.service_bind);
		}

		public void setAmounts(String availableStr, String freezeStr) {
			this.availableText = availableStr;
			this.freezeText = freezeStr;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rootView = inflater.inflate(R.layout.activity_prod_item,
					null);

			availableView = (TextView) rootView.findViewById(R.id.tv_available);
			freezeView = (TextView) rootView.findViewById(R.id.tv_freeze);
			depositView = (TextView) rootView.findViewById(R.id.tv_deposit);
			withdrawView = (TextView) rootView.findViewById(R.id.tv_withdraw);
			flowBar = (RelativeLayout) rootView
					.findViewById(R.id.bar_accountflow);
			avatar = (ImageView) rootView.findViewById(R.id.iv_head);
			usernameView = (TextView) rootView.findViewById(R.id.prod_username);
			// Without user info, the avatar and name keep the layout's defaults; an empty username
			// also leaves the layout text unchanged.
			if(userInfo!=null){
				GlobalInfo.showAvatar(avatar, userInfo.pic);
				if(!TextUtils.isEmpty(userInfo.prod_username))
					usernameView.setText(userInfo.prod_username);
			}
				
			
			
			availableView.setText(availableText);
			freezeView.setText(freezeText);
			//充值、提现
			depositView.setOnClickListener(this);
			withdrawView.setOnClickListener(this);
			flowBar.setOnClickListener(this);

			return rootView;
		}

		@Override
		public void onClick(View v) {
			// Type 1 is deposit, 2 is withdraw and 3 is account flow, all in the form base + path
			// + "?type=N&session_id=" + session id.
			switch (v.getId()) {
			case R.id.tv_withdraw:
				openWebPage("提现",baseUrl+RequestInfo.PROD_URL.getOperationType()+"?type=2&session_id="+sessionId);
				break;
			case R.id.tv_deposit:
				openWebPage("充值",baseUrl+RequestInfo.PROD_URL.getOperationType()+"?type=1&session_id="+sessionId);
				break;
			case R.id.bar_accountflow: // 交易流水
				openWebPage("交易流水",baseUrl+RequestInfo.PROD_URL.getOperationType()+"?type=3&session_id="+sessionId);
				break;	
			default:
				break;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prod);
		initList();
		setupListView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the amounts are reloaded after returning from one of the web
		// pages.
		requestData();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public void onClick(View v) {
		
	}
}
