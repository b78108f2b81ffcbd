/*
 * Hosts the instruction fragment and the agreement fragment, swapping them through changeFragment
 * and opening on the instruction fragment with the intent's extras. From the agreement fragment,
 * back and the title bar's left button return to the instruction fragment; otherwise they use the
 * base behaviour. Every finish sends a cancel request for the pre-order's match ids.
 */
package com.renvevan.qfgj.product.stock.activity;

import android.os.Bundle;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.mode.product.stock.StockCancelOrder;
import com.renvevan.qfgj.mode.product.stock.StockPreOrder;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.AgreementFragment;
import com.renvevan.qfgj.product.stock.fragment.InstructCommitFragment;

import unnamed.ResourceUtils;

/**
 * 指令提交Activity
 */
public class InstructCommitActivity extends SuperActivity implements FragmentBase.FragmentCallback {

    @Override
    public FragmentBase createFragmentById(int id) {
        FragmentBase fragment = null;

        switch (id) {
            case R.id.instruct_fragment:
                fragment = new InstructCommitFragment(id);
                break;
            case R.id.agreement_fragment:
                fragment = new AgreementFragment(id);
                break;
        }

        fragment.setFragmentCallback(this);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeFragment(R.id.instruct_fragment, getIntent().getExtras());
    }

    /**
     * The cancel request goes out before closing, so any path that calls finish sends it.
     */
    @Override
    public void finish() {
        requestCancelOrder();
        super.finish();
    }

    @Override
    public void onTabClick(int id) {
        changeFragment(id, getIntent().getExtras());
    }

    /**
     * Requires a StockPreOrder in the pre_order extra; its pos_match_ids are joined with commas
     * into one parameter.
     */
    private void requestCancelOrder() {
        StockPreOrder preOrder = (StockPreOrder) getIntent().getSerializableExtra("pre_order");
        StockCancelOrder.Params params = new StockCancelOrder.Params();
        params.match_ids = ResourceUtils.join(",", preOrder.pos_match_ids);
        StockCancelOrder.doRequest(params);
    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    public void onFragmentChange(int id, Bundle bundle) {
        changeFragment(id, bundle);
    }

    @Override
    public void onLeftClick(View v) {
        if (mCurrFragment == R.id.agreement_fragment) {
            // Returning from the agreement passes no bundle, unlike onCreate and onTabClick, which
            // pass the intent extras.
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
}
