/*
 * Hosts the instruction confirmation page and the agreement page as two fragments in one
 * container, switching between them on request. onCreate shows the instruction page with the
 * intent extras, and fragments switch pages through onFragmentChange. From the agreement page, the
 * title-bar back button and the back key return to the instruction page. Every finish first sends
 * a request to cancel the pre-order passed in the intent.
 */
package com.renvevan.qfgj.product.future.activity;

import android.os.Bundle;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.mode.product.future.FutureCancelOrder;
import com.renvevan.qfgj.mode.product.future.FuturePreOrder;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.AgreementFragment;
import com.renvevan.qfgj.product.future.fragment.FutureInstructCommitFragment;

import unnamed.ResourceUtils;

/**
 * 指令确认界面
 * 
 */
public class FutureInstructCommitActivity extends SuperActivity implements
		FragmentBase.FragmentCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		changeFragment(R.id.instruct_fragment, getIntent().getExtras());
	}
	
	@Override
	public FragmentBase createFragmentById(int id) {
		FragmentBase base = null;
		switch (id) {
		case R.id.instruct_fragment:
			base = new FutureInstructCommitFragment(id);
			break;
		case R.id.agreement_fragment:
			base = new AgreementFragment(id);
			break;
		}

		base.setFragmentCallback(this);
		return base;
	}
	
	@Override
	public void onFragmentChange(int fragmentId, Bundle data) {
		changeFragment(fragmentId, data);
	}
	
	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}
	
	@Override
	public void onLeftClick(View v) {
		// On the agreement page, back returns to the instruction page with no extras instead of
		// leaving.
		if (mCurrFragment == R.id.agreement_fragment) {
			changeFragment(R.id.instruct_fragment, null);
		} else {
			super.onLeftClick(v);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mCurrFragment == R.id.agreement_fragment) {
			changeFragment(R.id.instruct_fragment, null);
		} else {
			super.onBackPressed();
		}
	}
	
	private void cancelOrder(){//请求取消订单
		// Reads the pre_order extra and sends a cancel request whose match_ids are its
		// pos_match_ids joined with commas.
		FuturePreOrder order = (FuturePreOrder)getIntent().getSerializableExtra("pre_order");
		FutureCancelOrder.Params params = new FutureCancelOrder.Params();
		params.match_ids = ResourceUtils.join(",", order.pos_match_ids);
		FutureCancelOrder.doRequest(params);
	}
	
	@Override
	public void finish() {
		// The cancel request goes out on every finish, before the activity closes.
		cancelOrder();
		super.finish();
	}
	
}
