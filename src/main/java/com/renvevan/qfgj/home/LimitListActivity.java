/*
 * A product menu with four bars. Each bar opens LimitDetailActivity with a "p_type" extra of
 * "stock", "spif", "au" or "ag". The four limit TextViews are bound but never written in this
 * class, and netFinishOk only defers to its superclass.
 */
package com.renvevan.qfgj.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.product.SuperActivity;

/**
 * 首页->额度列表
 *
 */
public class LimitListActivity extends SuperActivity implements View.OnClickListener{
	/** 股票 */
	private TextView stockLimitView;
	/** 股指 */
	private TextView futuresLimitView;
	/** 黄金 */
	private TextView goldLimitView;
	/** 白银 */
	private TextView silverLimitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_limit_list);
		bindViews();
		bindClickListeners();
	}
	
	/** 绑定点击监听器 */
	private void bindClickListeners(){
		// All four bars share this activity as their click listener, and onClick tells them apart
		// by view id.
		findViewById(R.id.bar_stock).setOnClickListener(this);
		findViewById(R.id.bar_futures).setOnClickListener(this);
		findViewById(R.id.bar_gold).setOnClickListener(this);
		findViewById(R.id.bar_silver).setOnClickListener(this);
	}
	
	/** 绑定UI控件 */
	private void bindViews(){
		stockLimitView = (TextView)findViewById(R.id.tv_stock_limit);
		futuresLimitView = (TextView)findViewById(R.id.tv_futures_limit);
		goldLimitView = (TextView)findViewById(R.id.tv_gold_limit);
		silverLimitView = (TextView)findViewById(R.id.tv_silver_limit);
	}

	@Override
	public void onBackPressed() {
		// Both back and the title bar's left button simply finish the activity, returning to
		// whatever launched it.
		finish();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The branches differ only in the "p_type" value passed to LimitDetailActivity. Clicks
		// from any other view id start nothing.
		switch (v.getId()) {
		case R.id.bar_stock:
			Intent intent0 = new Intent();
			intent0.setClass(this, LimitDetailActivity.class);
			intent0.putExtra("p_type", "stock");
			startActivity(intent0);
			break;
		case R.id.bar_futures:
			Intent intent1 = new Intent();
			intent1.setClass(this, LimitDetailActivity.class);
			intent1.putExtra("p_type", "spif");
			startActivity(intent1);
			break;
		case R.id.bar_gold:
			Intent intent2 = new Intent();
			intent2.setClass(this, LimitDetailActivity.class);
			intent2.putExtra("p_type", "au");
			startActivity(intent2);
			break;
		case R.id.bar_silver:
			Intent intent3 = new Intent();
			intent3.setClass(this, LimitDetailActivity.class);
			intent3.putExtra("p_type", "ag");
			startActivity(intent3);
			break;
		}
	}

	@Override
	protected void initBar() {
		super.initBar();
		initExtras();
		getTitleBar().setTitle("额度");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}
	
	private void initExtras(){
		
	}

	@Override
	public void netFinishOk(String opName, BaseRes res, String connectUrl) {
		super.netFinishOk(opName, res, connectUrl);
		
	}
	
}
