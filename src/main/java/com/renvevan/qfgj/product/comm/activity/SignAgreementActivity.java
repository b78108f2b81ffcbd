/*
 * Hosts the agreement-signing screens and swaps fragments by id through changeFragment, with
 * mCurrFragment tracking which one is showing. Fragments ask for a switch through
 * onFragmentChange, which this activity receives because createFragmentById registers it as their
 * callback. Both the system back button and the title bar's back arrow go from the
 * single-agreement view back to the signing list instead of closing the activity. On creation the
 * activity shows the signing list only when the "unsign_agreement" extra holds at least one entry.
 */
package com.renvevan.qfgj.product.comm.activity;

import android.os.Bundle;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.AgreementFragment;
import com.renvevan.qfgj.product.comm.fragment.SignAgreementFragment;

import java.util.ArrayList;

import unnamed.AppLog;

public class SignAgreementActivity extends SuperActivity implements FragmentBase.FragmentCallback {

    @Override
    public void onFragmentChange(int fragId, Bundle arg) {
        changeFragment(fragId, arg);
    }

    @Override
    public FragmentBase createFragmentById(int id) {
        // Each fragment is created for its id and gets this activity as callback, so its change
        // requests reach changeFragment.
        FragmentBase fragment = null;
        switch (id) {
            case R.id.sign_agreement_fragment:
                fragment = new SignAgreementFragment(id);
                break;
            case R.id.agreement_fragment:
                fragment = new AgreementFragment(id);
                break;
        }
        fragment.setFragmentCallback(this);
        return fragment;
    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("协议签署");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }
    
    @Override
    public void onLeftClick(View view) {
        // From the agreement view, back returns to the signing list with no arguments; from any
        // other fragment the inherited handling runs.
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
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final ArrayList<?> agreements = (ArrayList<?>) getIntent().getSerializableExtra("unsign_agreement");
        // The flag is added before getExtras is read, so the signing fragment receives it in its
        // argument bundle together with the agreement list.
        getIntent().putExtra("from_sign_agreement_activity", true);
        // With a null or empty list, no fragment is shown.
        if (agreements != null && !agreements.isEmpty()) {
            AppLog.debug("ccc", "ccc SignAgreementActivity 3333333333333333");
            changeFragment(R.id.sign_agreement_fragment, getIntent().getExtras());
        }
    }
}
