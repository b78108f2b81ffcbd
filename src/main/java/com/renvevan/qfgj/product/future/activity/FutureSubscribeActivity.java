/*
 * Picks the first page from the launching intent: the signing page when the unsign_agreement list
 * has entries, otherwise the subscribe form. Each page receives this activity as its callback. On
 * the agreement text page, both system back and the title-bar left button return to the signing
 * page instead of leaving the activity.
 */
package com.renvevan.qfgj.product.future.activity;

import android.os.Bundle;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.AgreementFragment;
import com.renvevan.qfgj.product.comm.fragment.SignAgreementFragment;
import com.renvevan.qfgj.product.future.fragment.FutureSubscribeFragment;

import java.util.ArrayList;

/**
 * Hosts the agreement-signing flow ahead of the subscribe form, and lets its fragments switch
 * pages through onFragmentChange.
 */
public class FutureSubscribeActivity extends SuperActivity implements FragmentBase.FragmentCallback {

    @Override
    public FragmentBase createFragmentById(int fragId) {
        FragmentBase fragment = null;
        // Only these three ids are handled; any other id leaves fragment null and the setFragmentCallback
        // call below throws.
        switch (fragId) {
            case R.id.sign_agreement_fragment:
                fragment = new SignAgreementFragment(fragId);
                break;
            case R.id.agreement_fragment:
                fragment = new AgreementFragment(fragId);
                break;
            case R.id.subscrible_fragment:
                fragment = new FutureSubscribeFragment(fragId);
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
        // The signing page is reopened with a null Bundle. Every other page falls through to the
        // default back handling.
        if (mCurrFragment == R.id.agreement_fragment) {
            changeFragment(R.id.sign_agreement_fragment, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra (null) and an empty list both skip signing. Both branches pass the full
        // intent extras to the first page.
        ArrayList list = (ArrayList) getIntent().getSerializableExtra("unsign_agreement");
        if (list != null && !list.isEmpty()) {
            changeFragment(R.id.sign_agreement_fragment, getIntent().getExtras());
        } else {
            changeFragment(R.id.subscrible_fragment, getIntent().getExtras());
        }
    }

    @Override
    public void onFragmentChange(int fragId, Bundle data) {
        // The id and Bundle are passed through unchanged, so a fragment can request any id, and
        // createFragmentById decides which page is built.
        changeFragment(fragId, data);
    }

    @Override
    public void onLeftClick(View v) {
        // This mirrors onBackPressed, so the title-bar arrow and the system back key act the same
        // on every page.
        if (mCurrFragment == R.id.agreement_fragment) {
            changeFragment(R.id.sign_agreement_fragment, null);
        } else {
            super.onLeftClick(v);
        }
    }
}
