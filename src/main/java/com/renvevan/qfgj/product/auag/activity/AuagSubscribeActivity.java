/*
 * Hosts the subscription flow as fragments inside one activity. On start it shows the
 * agreement-signing fragment when the intent carries a non-empty "unsign_agreement" list, and the
 * subscription fragment otherwise, passing the intent extras to either one. Fragments ask for
 * switches through the FragmentCallback. While the agreement text is shown, the back key and the
 * title-bar left button return to the signing fragment instead of leaving.
 */
package com.renvevan.qfgj.product.auag.activity;

import android.os.Bundle;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.auag.fragment.AuagSubscribeFragment;
import com.renvevan.qfgj.product.comm.fragment.AgreementFragment;
import com.renvevan.qfgj.product.comm.fragment.SignAgreementFragment;

import java.util.ArrayList;

public class AuagSubscribeActivity extends SuperActivity implements FragmentBase.FragmentCallback {

    @Override
    public FragmentBase createFragmentById(int id) {

        FragmentBase fragment = null;

        switch (id) {
        case R.id.subscrible_fragment:
            fragment = new AuagSubscribeFragment(id);
            break;
        case R.id.agreement_fragment:
            fragment = new AgreementFragment(id);
            break;
        case R.id.sign_agreement_fragment:
            fragment = new SignAgreementFragment(id);
        default:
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast to a wildcard list because only emptiness is checked; a missing extra gives null
        // and leads to the subscription fragment.
        ArrayList<?> agreements = (ArrayList<?>) getIntent().getSerializableExtra("unsign_agreement");
        if (agreements != null && !agreements.isEmpty()) {
            changeFragment(R.id.sign_agreement_fragment, getIntent().getExtras());
        } else {
            changeFragment(R.id.subscrible_fragment, getIntent().getExtras());
        }
    }

    @Override
    public void onFragmentChange(int fragmentId, Bundle bundle) {
        changeFragment(fragmentId, bundle);
    }

    @Override
    public void onLeftClick(View v) {
        // While the agreement fragment is current, the left button goes back to the signing
        // fragment with no bundle; anywhere else it keeps the base behaviour.
        if (mCurrFragment == R.id.agreement_fragment) {
            changeFragment(R.id.sign_agreement_fragment, null);
        } else {
            super.onLeftClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        // Same routing as onLeftClick, so the system back key and the title-bar button behave
        // alike.
        if (mCurrFragment == R.id.agreement_fragment) {
            changeFragment(R.id.sign_agreement_fragment, null);
        } else {
            super.onBackPressed();
        }
    }

}
