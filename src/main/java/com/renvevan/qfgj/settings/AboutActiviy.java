/*
 * Shows the About screen: the app name and version, plus three rows that open the store page, the
 * beginner guide or the help web page. onCreate lays out the view, and initViews fills in the
 * version text and sends taps on the three rows to onClick. onClick builds a new Intent for
 * whichever row was tapped and starts it.
 */
package com.renvevan.qfgj.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.instruction.LoadingUPdateActivity;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.AppLog;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

/**
 * 关于界面
  */
public class AboutActiviy extends SuperActivity implements
        View.OnClickListener {
	private TextView versionView;
	/**
	 * Reused by every click; each onClick case replaces it with a new Intent before starting it.
	 */
	private Intent intent;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppLog.error( "AboutActiviy","onCreate" );
        initViews();
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        AppLog.error( "AboutActiviy","onNewIntent" );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

	private void initViews() {
		versionView = (TextView) findViewById(R.id.tv_version);
		// Name and version are joined with no separator, so the text is the app name followed
		// directly by the version name.
		versionView.setText(ResourceUtils.getString(R.string.app_name) + App.getVersionName(this));
		// 赞一个
		findViewById(R.id.bar_mark).setOnClickListener(this);
		// 新手指引
		findViewById(R.id.bar_guide).setOnClickListener(this);
		// 帮助与反馈
		findViewById(R.id.bar_help).setOnClickListener(this);
	}
	
	@Override
	protected void initBar()
	{
		super.initBar();
		
		getTitleBar().setTitle("关于");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}
	
	@Override
	public void onBackPressed() {
		finish ();
	}

	// 处理返回功能
	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		// 关闭当前页面
		finish ();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_mark:
				// 赞一个
				// 直接调用market，传递数据，能显示当前app所在market
				Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				intent = new Intent(
						Intent.ACTION_VIEW, uri);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					AppLog.error( "AboutActiviy","no market app" );
				}
				break;
			case R.id.bar_guide:
				// 新手指引
				intent = new Intent();
				intent.putExtra("isNeedBack", true);
				intent.setClass(this,
						LoadingUPdateActivity.class);
				startActivity(intent);
				break;
			case R.id.bar_help:
				// 帮助与反馈
				UserPrefs userPrefs = UserPrefs.getInstance(this);
				String sessionId = userPrefs.getSessionId();

				intent = new Intent();
				intent.putExtra("title", "帮助与反馈");
				// The session id is appended as a query value. If getSessionId returns null,
				// string concatenation writes the literal text null into the URL.
				intent.putExtra("url",
						RequestInfo.ABOUT_HELP
								.getOperationType()
								+ "?session_id="
								+ sessionId);
				intent.setClass(this, WebActivity.class);
				startActivity(intent);
				break;
		}
	}

}
