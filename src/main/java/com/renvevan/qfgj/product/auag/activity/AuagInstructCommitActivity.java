/*
 * Hosts the order-instruction screen and its agreement page as two swappable fragments, starting
 * on the instruction fragment with the launching intent's extras. While the agreement page is
 * shown, both back and the title-bar back button return to the instruction fragment; otherwise
 * they fall through to the base behaviour. Finishing sends a request to cancel the pre-order.
 */
package com.renvevan.qfgj.product.auag.activity;

import android.os.Bundle;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.mode.product.auag.AuagCancelOrder;
import com.renvevan.qfgj.mode.product.auag.AuagPreOrder;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.auag.fragment.AuagInstructCommitFragment;
import com.renvevan.qfgj.product.comm.fragment.AgreementFragment;

import unnamed.ResourceUtils;

public class AuagInstructCommitActivity extends SuperActivity implements FragmentBase.FragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        changeFragment(R.id.instruct_fragment, getIntent().getExtras());
    }
    
    @Override
    public FragmentBase createFragmentById(int id) {
        // Builds the fragment for one of the two handled ids and registers this activity to
        // receive its switch requests.
        FragmentBase fragment = null;
        
        switch (id) {
            case R.id.agreement_fragment: {
                fragment = new AgreementFragment(id);
                break;
            }
            case R.id.instruct_fragment: {
                fragment = new AuagInstructCommitFragment(id);
                break;
            }
        }
        
        fragment.setFragmentCallback(this);
        return fragment;
    }

    @Override 
    public void onFragmentChange(int id, Bundle bundle) {
        changeFragment(id, bundle);
    }
    
    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }
    
    @Override
    public void onLeftClick(View v) {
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
    
    /**
     * Expects the launching intent to carry a pre_order extra; its match ids are sent comma-joined
     * in one cancel request.
     */
    private void cancelPreOrder() {
        AuagPreOrder preOrder = (AuagPreOrder) getIntent().getSerializableExtra("pre_order");
        AuagCancelOrder.Params params = new AuagCancelOrder.Params();
        params.match_ids = ResourceUtils.join(",", preOrder.pos_match_ids);
        AuagCancelOrder.doRequest(params);
    }
    
    @Override
    public void finish() {
        // Runs before finishing, so every finish sends the cancel request.
        cancelPreOrder();
        super.finish();
    }
    
}
