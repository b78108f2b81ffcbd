/*
 * Hosts the deferral-agreement screens and switches between a sign-agreement fragment and an
 * agreement fragment. It opens the sign fragment at start only when the intent carries a non-empty
 * "unsign_agreement" list, and passes the intent's extras along. Fragments ask for switches
 * through onFragmentChange. Pressing back or the title bar's left button while on the agreement
 * fragment returns to the sign fragment instead of closing the activity.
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

public class DeferAgreeActivity extends SuperActivity implements FragmentBase.FragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList extenOrderList = (ArrayList) getIntent().getSerializableExtra("unsign_agreement");
        if (extenOrderList != null && !extenOrderList.isEmpty()) {
            changeFragment(R.id.sign_agreement_fragment, getIntent().getExtras());
        }
    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("递延协议");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    public FragmentBase createFragmentById(int id) {
        FragmentBase fragment = null;
        switch (id) {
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
    public void onLeftClick(View v) {
        // Leaving the agreement view goes to the sign view with no data; from any other fragment
        // the base behavior runs.
        if (mCurrFragment == R.id.agreement_fragment) {
            changeFragment(R.id.sign_agreement_fragment, null);
        } else {
            super.onLeftClick(v);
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
    public void onFragmentChange(int fagmentId, Bundle data) {
        changeFragment(fagmentId, data);
    }

}
