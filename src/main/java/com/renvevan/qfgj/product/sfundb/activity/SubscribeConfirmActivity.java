/*
 * Runs the subscription confirmation flow over three fragment pages: agreement signing, agreement
 * text and subscription confirmation. It starts on the signing page when the "unsign_agreement"
 * extra holds a non-empty list, and otherwise on the confirmation page. Fragments move between
 * pages through onFragmentChange. From the agreement-text page, both the back key and the left
 * button return to the signing page with null data instead of leaving.
 */
package com.renvevan.qfgj.product.sfundb.activity;

import android.os.Bundle;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.AgreementFragment;
import com.renvevan.qfgj.product.comm.fragment.SignAgreementFragment;
import com.renvevan.qfgj.product.sfundb.fragment.SubscribeConfirmFragment;

import java.util.ArrayList;

/**
 * 认购确认界面
 */
public class SubscribeConfirmActivity extends SuperActivity implements FragmentBase.FragmentCallback {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<?> unsignList = (ArrayList<?>) getIntent().getSerializableExtra("unsign_agreement");
		// A missing or empty list skips signing and goes straight to confirmation.
		if (null != unsignList && !unsignList.isEmpty()) {
			changeFragment(R.id.sign_agreement_fragment, getIntent().getExtras());
		} else {
			changeFragment(R.id.subscrible_fragment, getIntent().getExtras());
		}
	}
	
	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	@Override
	public void onFragmentChange(int id, Bundle data) {
		changeFragment(id, data);
	}

	@Override
	public FragmentBase createFragmentById(int id) {
		// An unknown id leaves this null, and setFragmentCallback then throws.
		FragmentBase fragment = null;
		switch (id) {
		case R.id.subscrible_fragment:
			fragment = new SubscribeConfirmFragment(id);
			break;
		case R.id.agreement_fragment:
			fragment = new AgreementFragment(id);
			break;
		case R.id.sign_agreement_fragment:
			fragment = new SignAgreementFragment(id);
			break;

		default:
			break;
		}
		fragment.setFragmentCallback(this);
		return fragment;
	}
	
	@Override
	public void onLeftClick(View view) {
		// mCurrFragment holds the id of the page currently shown.
		if (mCurrFragment == R.id.agreement_fragment) {
			changeFragment(R.id.sign_agreement_fragment, null);
		} else {
			super.onLeftClick(view);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mCurrFragment == R.id.agreement_fragment) {
			changeFragment(R.id.sign_agreement_fragment, null);
		} else {
			super.onBackPressed();
		}
	}
	
}
