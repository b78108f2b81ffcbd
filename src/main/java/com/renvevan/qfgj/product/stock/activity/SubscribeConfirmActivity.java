/*
 * Hosts subscription confirmation. It starts on the agreement-signing screen when the intent
 * carries a non-empty "unsign_agreement" list, otherwise on the confirmation screen. Fragments
 * switch screens through onFragmentChange. Back and the title-bar left button return from the
 * agreement screen to the signing screen instead of leaving.
 */
package com.renvevan.qfgj.product.stock.activity;

import android.os.Bundle;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.AgreementFragment;
import com.renvevan.qfgj.product.comm.fragment.SignAgreementFragment;
import com.renvevan.qfgj.product.stock.fragment.SubscribeConfirmFragment;

import java.util.ArrayList;

public class SubscribeConfirmActivity extends SuperActivity implements FragmentBase.FragmentCallback {

	@Override
	public void onFragmentChange(int fragmentId, Bundle args) {
		changeFragment(fragmentId, args);
	}

	/**
	 * Maps the three screen ids to new fragments and registers this activity as their callback.
	 */
	@Override
	public FragmentBase createFragmentById(int fragmentId) {
		FragmentBase fragment = null;
		switch (fragmentId) {
			case R.id.sign_agreement_fragment:
				fragment = new SignAgreementFragment(fragmentId);
				break;
			case R.id.agreement_fragment:
				fragment = new AgreementFragment(fragmentId);
				break;
			case R.id.subscrible_fragment:
				fragment = new SubscribeConfirmFragment(fragmentId);
				break;
		}
		fragment.setFragmentCallback(this);
		return fragment;
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	@Override
	public void onBackPressed() {
		if (mCurrFragment == R.id.agreement_fragment) {
			changeFragment(R.id.sign_agreement_fragment, null);
		}
		else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra or an empty list both skip signing and open the confirmation screen
		// directly.
		ArrayList<?> agrees = (ArrayList<?>) getIntent().getSerializableExtra("unsign_agreement");

		if (agrees != null && !agrees.isEmpty()) {
			changeFragment(R.id.sign_agreement_fragment, getIntent().getExtras());
		}
		else {
			changeFragment(R.id.subscrible_fragment, getIntent().getExtras());
		}
	}

	@Override
	public void onLeftClick(View view) {
		if (mCurrFragment == R.id.agreement_fragment) {
			changeFragment(R.id.sign_agreement_fragment, null);
		}
		else {
			super.onLeftClick(view);
		}
	}
}
