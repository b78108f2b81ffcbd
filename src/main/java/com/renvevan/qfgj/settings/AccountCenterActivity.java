/*
 * Renders the account center: a header with avatar, nickname and id, and two tables of rows, one
 * for logged-in users and one for logged-out users. findViews and then bindListeners run once in
 * onCreate. Every onResume redraws the header from App.userPrefs, shows the table that matches the
 * login state and asks the server whether to show the qqtd row. Server replies arrive in
 * netFinishOk, keyed by operation type, where user info is stored and redrawn and the qqtd flag
 * may hide its row. onClick opens a native screen or a WebActivity whose URL is an operation type
 * plus a session query.
 */
package com.renvevan.qfgj.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CircularImage;
import com.renvevan.qfgj.home.MsgActivity;
import com.renvevan.qfgj.home.ProdActivity;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.login.SetNickNameActivity;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.mode.login.Qqtd;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.GlobalInfo;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

/**
 * 账户中心
 */
public class AccountCenterActivity extends SuperActivity implements View.OnClickListener {
	
	private CircularImage headImage;
	private TextView nickText;
	private TextView idText;
	private RelativeLayout myInfoBar;
	private RelativeLayout myAccountBar;
	private RelativeLayout prodBar;
	private RelativeLayout protocolBar;
	private RelativeLayout limitBar;
	private RelativeLayout messageBar;
	private RelativeLayout customerServiceBar;
	private RelativeLayout customerFeedbackBar;
	private RelativeLayout customerSetupBar;
	private RelativeLayout qqtdBar;
	/**
	 * Exactly one of these two is visible; onResume picks which by App.isLogin().
	 */
	private View loginTable;
	private View unloginTable;
	/**
	 * Header area; it is enabled only while logged out, when a tap starts login.
	 */
	private RelativeLayout topBg;
	private RelativeLayout customerServiceUnloginBar;
	private RelativeLayout customerFeedbackUnloginBar;
	private RelativeLayout faqUnloginBar;
	
	@Override
	protected void onCreate(Bundle onCreate) {
		super.onCreate(onCreate);
		setContentView(R.layout.activity_account_center);
		
		// Order matters: bindListeners dereferences the fields set here and would fail on null if
		// it ran first.
		findViews();
		bindListeners();
	}
	
	/**
	 * 初始化View实例<br>
	 *
	 */
	private void findViews() {
		headImage = (CircularImage) findViewById(R.id.userHead);
		nickText = (TextView) findViewById(R.id.tv_nick);
		idText = (TextView) findViewById(R.id.tv_id);
		myInfoBar = (RelativeLayout) findViewById(R.id.bar_myinfo);
		myAccountBar = (RelativeLayout) findViewById(R.id.bar_myaccount);
		prodBar = (RelativeLayout) findViewById(R.id.bar_prod);
		protocolBar = (RelativeLayout) findViewById(R.id.bar_protocol);
		limitBar = (RelativeLayout) findViewById(R.id.bar_limit);
		messageBar = (RelativeLayout) findViewById(R.id.bar_message);
		customerServiceBar = (RelativeLayout) findViewById(R.id.bar_customer_service);
		customerFeedbackBar = (RelativeLayout) findViewById(R.id.bar_customer_feedback);
		customerSetupBar = (RelativeLayout) findViewById(R.id.bar_customer_setup);
		qqtdBar = (RelativeLayout) findViewById(R.id.bar_qqtd);
		topBg = (RelativeLayout) findViewById(R.id.top_bg);
		customerServiceUnloginBar = (RelativeLayout) findViewById(R.id.bar_customer_service_unlogin);
		customerFeedbackUnloginBar = (RelativeLayout) findViewById(R.id.bar_customer_feedback_unlogin);
		faqUnloginBar = (RelativeLayout) findViewById(R.id.bar_faq_unlogin);
		
		loginTable = findViewById(R.id.login_table);
		unloginTable = findViewById(R.id.unlogin_table);
	}
	
	/**
	 * 绑定监听事件<br>
	 */
	private void bindListeners() {
		myInfoBar.setOnClickListener(this);
		myAccountBar.setOnClickListener(this);
		prodBar.setOnClickListener(this);
		protocolBar.setOnClickListener(this);
		limitBar.setOnClickListener(this);
		messageBar.setOnClickListener(this);
		customerServiceBar.setOnClickListener(this);
		customerFeedbackBar.setOnClickListener(this);
		customerSetupBar.setOnClickListener(this);
		qqtdBar.setOnClickListener(this);
		topBg.setOnClickListener(this);
		customerServiceUnloginBar.setOnClickListener(this);
		customerFeedbackUnloginBar.setOnClickListener(this);
		faqUnloginBar.setOnClickListener(this);
	}
	
	@Override 
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override 
	protected void onResume() 
	{
		super.onResume();
		
		// Runs on every resume, so returning from login or from the profile screens re-renders the
		// header from App.userPrefs.
		refreshUserInfo();

		// 如果登录以后 左上角不可点击
		if (!App.isLogin()) {
			// Logged out: the header becomes the login button and only the unlogin rows (service,
			// feedback, FAQ) show.
			topBg.setEnabled(true);
			loginTable.setVisibility(View.GONE);
			unloginTable.setVisibility(View.VISIBLE);
		} else {
			topBg.setEnabled(false);
			loginTable.setVisibility(View.VISIBLE);
			unloginTable.setVisibility(View.GONE);
		}
		
		// Sent on each resume. The reply can only hide qqtdBar, and nothing in this class shows it
		// again.
		requestQqtdDisplay();
	}

	/** 刷新用户基础数据 */
	private void refreshUserInfo(){
		UserInfo userinfo = App.userPrefs.getUserInfo();
		if (!App.isLogin()) {
            nickText.setText(ResourceUtils.getString(R.string.setting_unlogin));
            idText.setVisibility(View.GONE);
            
		} else {
			idText.setVisibility(View.VISIBLE);
			// Logged in but with no stored UserInfo, the name, id and avatar keep their current
			// content, yet idText is still made visible.
			if (userinfo != null) {
				// 个人信息
				nickText.setText(userinfo.nick_name);
				// The id line is the localized label followed directly by the numeric uid.
				idText.setText(ResourceUtils
						.getString(R.string.product_home_id)
						+ userinfo.uid);
				GlobalInfo.showAvatar(headImage, userinfo.pic);
			}
		}
	}
	
	/** 请求获取用户信息 */
	private void requestUserInfo() {
		UserInfo.Params params = new UserInfo.Params();

		params.uid = App.userPrefs.getUid();

		// The reply comes back through netFinishOk under the USER_INFO operation type; the wait
		// dialog is tagged with that same type.
		UserInfo.doRequest(params, this);
		
		showWaitDialog(null, RequestInfo.USER_INFO.getOperationType());
	}
	
	/** 请求是否显示qqtd入口 */
	private void requestQqtdDisplay() {
		Qqtd.doRequest(this);
	}

	@Override
	protected void initBar()
	{
		super.initBar();
		
		getTitleBar().setTitle("账户中心");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}
	
	@Override
	public void netFinishOk(String operationType, BaseRes result, String tag) {
		// These are two separate checks, not else-if; each reply matches at most one operation
		// type.
		if (RequestInfo.USER_INFO.getOperationType().equals(
				operationType)) {
			// 获取用户资料
			UserInfo userinfo = (UserInfo) result;
			// An empty nickname sends the user to SetNickNameActivity and closes this screen
			// before the response is saved. The user info is therefore not stored in App.userPrefs on
			// this path.
			if (TextUtils.isEmpty(userinfo.nick_name))
			{
				Intent intent = new Intent(AccountCenterActivity.this, SetNickNameActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			App.userPrefs.setUserInfo(userinfo);
			App.userPrefs.commit();
			// The data is already saved above, so only the on-screen refresh is skipped when the
			// activity is closing.
			if(isFinishing()){
				return;
			}
			refreshUserInfo();
		}
		
		if (RequestInfo.QQTD_DISPLAY.getOperationType().equals(
				operationType)) {
			Qqtd qqtd = (Qqtd) result;
			String isShow = qqtd.big_confirm_web;//是否显示该入口，N 不显示
			// Only the exact value N hides the row; null or any other value leaves it as is.
			// Putting the constant first in equals avoids a null dereference.
			if("N".equals(isShow)) {
				// The hide is handed to App.post as a Runnable instead of changing the view
				// directly in this callback.
				App.post(new Runnable() {

					@Override
					public void run() {
						qqtdBar.setVisibility(View.GONE);
					}
				
				});
			}
		}
	}


	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		UserPrefs userPrefs = UserPrefs.getInstance(this);
		// Read once per tap for every case, including the cases that do not use it.
		final String sessionId = userPrefs.getSessionId();
		switch (v.getId())
		{
			case R.id.top_bg:
				showLoginActivity(new BaseActivity.LoginCallback() {
					
					@Override
					public void onLoginSuccess() {
						// Fetches a fresh profile after login; the header is redrawn when that
						// reply is handled in netFinishOk.
						requestUserInfo();
					}
					
					@Override
					public void onLoginCancel() {
						
					}
				});
				break;
			case R.id.bar_myinfo:
				intent = new Intent(this, UserInfoActivity.class);
				startActivity(intent);
				break;
				
			case R.id.bar_myaccount:
				intent = new Intent(this, UserAccountActivity.class);
				startActivity(intent);
				break;
				
			case R.id.bar_prod:
				// Without stored user info the tap does nothing. A bind id of 0 or below means
				// nothing is bound: for example, 0 opens the bind web page and 12 opens
				// ProdActivity.
				if(App.userPrefs.getUserInfo() != null){
					if (App.userPrefs.getUserInfo().bind_cpb_tblid <= 0)
					{
						intent = new Intent(this, WebActivity.class);
						intent.putExtra("title", "绑定操盘宝");
						intent.putExtra("url", RequestInfo.BIND_PROD.getOperationType() + "?session_id=" + sessionId);
						intent.putExtra("from", "AccountCenter");
						startActivity(intent);
					} else {
						intent = new Intent(this, ProdActivity.class);
						startActivity(intent);
					}
				}
				break;
				
			case R.id.bar_protocol:
				intent = new Intent(this, ProtocolListActiviy.class);
				startActivity(intent);
				break;
				
			case R.id.bar_limit:
				intent = new Intent(this, LimitProgressActivity.class);
				startActivity(intent);
				break;
				
			case R.id.bar_message:
				intent = new Intent(this, MsgActivity.class);
				startActivity(intent);
				break;
				
			case R.id.bar_customer_service:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "我的客服");
				// The logged-in service link carries type=1 and the session id; the unlogin
				// variant below sends only type=1.
				intent.putExtra("url", RequestInfo.CUSTOM_SERVICE.getOperationType() + "?type=1&session_id=" + sessionId);
				startActivity(intent);
				break;
				
			case R.id.bar_customer_feedback:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "意见反馈");
				// Feedback passes the session under the parameter s, not session_id.
				intent.putExtra("url", RequestInfo.CUSTOM_FEEDBACK.getOperationType() + "?s=" + sessionId);
				startActivity(intent);
				break;
				
			case R.id.bar_qqtd:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "确权通道");
				// Unlike the other web rows, this URL gets no session or other query appended.
				intent.putExtra("url", RequestInfo.QQTD_URL.getOperationType());
				startActivity(intent);
				break;
				
			case R.id.bar_customer_setup:
				intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.bar_customer_service_unlogin:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "我的客服");
				intent.putExtra("url", RequestInfo.CUSTOM_SERVICE.getOperationType() + "?type=1");
				startActivity(intent);
				break;
			case R.id.bar_customer_feedback_unlogin:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "意见反馈");
				// Builds the same URL as the logged-in feedback row, session value included.
				intent.putExtra("url", RequestInfo.CUSTOM_FEEDBACK.getOperationType() + "?s=" + sessionId);
				startActivity(intent);
				break;
			case R.id.bar_faq_unlogin:
				intent = new Intent();
				intent.putExtra("title", "常见问题");
				// Uses the same help URL and session_id query as the About screen's help row,
				// under a different title.
				intent.putExtra("url",
						RequestInfo.ABOUT_HELP
								.getOperationType()
								+ "?session_id="
								+ sessionId);
				intent.setClass(this, WebActivity.class);
				startActivity(intent);
				break;
			// Clicks from views not listed above are ignored.
			default:
				break;
		}
	}
}
