/*
 * Shows the credit limit for one product type and offers to raise it. initBar reads the "p_type"
 * extra and sets the matching title. onResume hides the commit button and calls requestLimit.
 * netFinishOk then picks the quota for that type from the reply, fills the base, today and ratio
 * texts, sets the button state and shows the button again. Clicking the button opens
 * LimitDoubleActivity with this screen's extras. pType is set only in initBar, so the request and
 * the reply handling rely on it having run first.
 */
package com.renvevan.qfgj.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.home.LimitRisk;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.ResourceUtils;

public class LimitDetailActivity extends SuperActivity implements View.OnClickListener {

	private String pType;
	private TextView todayValueText;
	private TextView baseValueText;
	private TextView ratioValueText;
	/**
	 * Last quota received; kept so onResume can set the button's state from it before the new
	 * reply arrives.
	 */
	private LimitRisk.Quota quota;
	private Button commitButton;

	private void initViews() {
		todayValueText = (TextView) findViewById(R.id.tv_limit_today_value);
		baseValueText = (TextView) findViewById(R.id.tv_limit_base_value);
		ratioValueText = (TextView) findViewById(R.id.tv_limit_ratio_value);
		commitButton = (Button) findViewById(R.id.double_commit);
	}

	private void requestLimit() {
		LimitRisk.Params params = new LimitRisk.Params();
		// The request carries the signed-in user's uid and the product type from the intent.
		params.uid = App.userPrefs.getUid();
		params.p_type = pType;
		if (pType.equals("spif")) {
			params.p_type = "spif";
		}
		LimitRisk.doRequest(params, this);
	}

	private void bindListeners() {
		commitButton.setOnClickListener(this);
	}

	@Override
	protected void initBar() {
		super.initBar();

		// The type comes from the launching intent; a value other than the five known ones leaves
		// the title unset.
		pType = getIntent().getStringExtra("p_type");
		if (pType.equals("stock")) {
			getTitleBar().setTitle(ResourceUtils.getString(R.string.limit_stock));
		} else if (pType.equals("spif")) {
			getTitleBar().setTitle(ResourceUtils.getString(R.string.limit_futures));
		} else if (pType.equals("au")) {
			getTitleBar().setTitle(ResourceUtils.getString(R.string.limit_gold));
		} else if (pType.equals("ag")) {
			getTitleBar().setTitle(ResourceUtils.getString(R.string.limit_silver));
		} else if (pType.equals("stf")) {
			getTitleBar().setTitle(ResourceUtils.getString(R.string.limit_stf));
		}
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	@Override
	public void netFinishOk(String netWorkType, BaseRes res, String errCode) {
		super.netFinishOk(netWorkType, res, errCode);

		// Only the reply to the limit request is handled here; other operation types pass through
		// untouched.
		if (RequestInfo.RISK_LIMIT.getOperationType().equals(netWorkType)) {
			String baseVal = "";
			String todayVal = "";
			double quoVal = 0;
			if (pType.equals("stock")) {
				quota = ((LimitRisk) res).res_data.stock;
				// With no quota for this type, the button is shown but disabled, and the texts
				// keep what they held.
				if (quota == null) {
					commitButton.setEnabled(false);
					commitButton.setVisibility(View.VISIBLE);
					return;
				}
				// Stock amounts are formatted with formatPrice into the template's bracket marker.
				// Today's limit is the base times the risk coefficient, e.g. 100000 with
				// coefficient 0.8 gives 80000.
				baseVal = ResourceUtils.getString(R.string.limit_value_stock).replace("【】", ResourceUtils.formatPrice(quota.quota));
				baseValueText.setText(baseVal);
				quoVal = quota.quota * quota.risk_coefficient;
				todayVal = ResourceUtils.getString(R.string.limit_value_stock).replace("【】", ResourceUtils.formatPrice(quoVal));
				todayValueText.setText(todayVal);
				ratioValueText.setText(quota.risk_coefficient + "");
				// Enabled only when there is a quota, apply_flag is 0 and max_credit_flag is not
				// 1. For example, flags 0 and 0 enable it, while apply_flag 1 or max_credit_flag 1
				// disables it.
				commitButton.setEnabled(quota == null || quota.apply_flag != 0 ? false : quota.max_credit_flag == 1 ? false : true);
			} else if (pType.equals("spif")) {
				quota = ((LimitRisk) res).res_data.spif;
				if (quota == null) {
					commitButton.setEnabled(false);
					commitButton.setVisibility(View.VISIBLE);
					return;
				}
				// Futures amounts are cast to int, which drops any fraction, e.g. 1234.9 shows as
				// 1234.
				baseVal = ResourceUtils.getString(R.string.limit_value_futures).replace("【】", (int) quota.quota + "");
				baseValueText.setText(baseVal);
				quoVal = quota.quota * quota.risk_coefficient;
				todayVal = ResourceUtils.getString(R.string.limit_value_futures).replace("【】", (int) quoVal + "");
				todayValueText.setText(todayVal);
				ratioValueText.setText(quota.risk_coefficient + "");
				commitButton.setEnabled(quota == null || quota.apply_flag != 0 ? false : quota.max_credit_flag == 1 ? false : true);
			} else if (pType.equals("au")) {
				quota = ((LimitRisk) res).res_data.au;
				if (quota == null) {
					commitButton.setEnabled(false);
					commitButton.setVisibility(View.VISIBLE);
					return;
				}
				// Gold, and silver below, use the futures template with the same integer
				// truncation.
				baseVal = ResourceUtils.getString(R.string.limit_value_futures).replace("【】", (int) quota.quota + "");
				baseValueText.setText(baseVal);
				quoVal = quota.quota * quota.risk_coefficient;
				todayVal = ResourceUtils.getString(R.string.limit_value_futures).replace("【】", (int) quoVal + "");
				todayValueText.setText(todayVal);
				ratioValueText.setText(quota.risk_coefficient + "");
				commitButton.setEnabled(quota == null || quota.apply_flag != 0 ? false : quota.max_credit_flag == 1 ? false : true);
			} else if (pType.equals("ag")) {
				quota = ((LimitRisk) res).res_data.ag;
				if (quota == null) {
					commitButton.setEnabled(false);
					commitButton.setVisibility(View.VISIBLE);
					return;
				}
				baseVal = ResourceUtils.getString(R.string.limit_value_futures).replace("【】", (int) quota.quota + "");
				baseValueText.setText(baseVal);
				quoVal = quota.quota * quota.risk_coefficient;
				todayVal = ResourceUtils.getString(R.string.limit_value_futures).replace("【】", (int) quoVal + "");
				todayValueText.setText(todayVal);
				ratioValueText.setText(quota.risk_coefficient + "");
				commitButton.setEnabled(quota == null || quota.apply_flag != 0 ? false : quota.max_credit_flag == 1 ? false : true);
			} else if (pType.equals("stf")) {
				quota = ((LimitRisk) res).res_data.stf;
				if (quota == null) {
					commitButton.setEnabled(false);
					commitButton.setVisibility(View.VISIBLE);
					return;
				}
				// stf uses the stock template and formatPrice, like the stock branch.
				baseVal = ResourceUtils.getString(R.string.limit_value_stock).replace("【】", ResourceUtils.formatPrice(quota.quota));
				baseValueText.setText(baseVal);
				quoVal = quota.quota * quota.risk_coefficient;
				todayVal = ResourceUtils.getString(R.string.limit_value_stock).replace("【】", ResourceUtils.formatPrice(quoVal));
				todayValueText.setText(todayVal);
				ratioValueText.setText(quota.risk_coefficient + "");
				commitButton.setEnabled(quota == null || quota.apply_flag != 0 ? false : quota.max_credit_flag == 1 ? false : true);
			}
			// Reached for every handled type that has a quota, and also for an unknown type, where
			// the button keeps the enabled state onResume gave it.
			commitButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back simply closes the screen.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.double_commit:
			Intent i = new Intent();
			i.setClass(this, LimitDoubleActivity.class);
			// Passes on all extras, including p_type, so the next screen works on the same
			// product.
			i.putExtras(getIntent().getExtras());
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_limit_stock);
		initViews();
		bindListeners();

	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The button stays hidden until the fresh reply arrives. Meanwhile its enabled state comes
		// from the last quota, so on the first resume it is disabled.
		commitButton.setVisibility(View.GONE);
		commitButton.setEnabled(quota == null || quota.apply_flag != 0 ? false : quota.max_credit_flag == 1 ? false : true);
		requestLimit();
	}

}
