/*
 * Hosts the instruction and agreement fragments of an order step and switches between them with
 * changeFragment. The first fragment receives the intent's extras. Back and the title bar's left
 * button return from the agreement to the instruction fragment with null arguments, and otherwise
 * keep the base behaviour. Each finish call sends a cancel request for the pre-order's match ids.
 */
package com.renvevan.qfgj.product.sfundb.activity;

import android.os.Bundle;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.mode.product.sfundb.SfundbCancelOrder;
import com.renvevan.qfgj.mode.product.sfundb.SfundbPreOrder;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.AgreementFragment;
import com.renvevan.qfgj.product.sfundb.fragment.InstructCommitFragment;

import unnamed.ResourceUtils;

public class InstructCommitActivity extends SuperActivity implements FragmentBase.FragmentCallback
{

    @Override
    protected void initBar()
    {
        super.initBar();
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        changeFragment(R.id.instruct_fragment, getIntent().getExtras());
    }

    @Override
    public void onBackPressed()
    {
        // From the agreement, back returns to the instruction fragment instead of leaving.
        if (mCurrFragment == R.id.agreement_fragment)
        {
            changeFragment(R.id.instruct_fragment, null);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onLeftClick(View v)
    {
        if (mCurrFragment == R.id.agreement_fragment)
        {
            changeFragment(R.id.instruct_fragment, null);
        }
        else
        {
            super.onLeftClick(v);
        }
    }

    @Override
    public void onTabClick(int fragmentTag)
    {
        changeFragment(fragmentTag, getIntent().getExtras());
    }

    /**
     * Maps the two fragment tags to their fragments and registers this activity as their callback,
     * so that onFragmentChange can switch between them.
     */
    @Override
    public FragmentBase createFragmentById(int fragmentTag)
    {
        FragmentBase fragment = null;
        switch (fragmentTag)
        {
            case R.id.instruct_fragment:
                fragment = new InstructCommitFragment(fragmentTag);
                break;
            case R.id.agreement_fragment:
                fragment = new AgreementFragment(fragmentTag);
                break;
        }
        fragment.setFragmentCallback(this);
        return fragment;
    }

    private void cancelOrder()
    {
        // Reads the SfundbPreOrder passed as pre_order and cancels its pos_match_ids, joined with
        // commas.
        SfundbPreOrder preOrder = (SfundbPreOrder) getIntent().getSerializableExtra("pre_order");
        SfundbCancelOrder.Params params = new SfundbCancelOrder.Params();
        params.match_ids = ResourceUtils.join(",", preOrder.pos_match_ids);
        SfundbCancelOrder.doRequest(params);
    }

    @Override
    public void onFragmentChange(int fragmentTag, Bundle arg)
    {
        changeFragment(fragmentTag, arg);
    }

    @Override
    public void finish()
    {
        // Runs before the base finish on each call, so closing this screen also cancels the
        // pre-order.
        cancelOrder();
        super.finish();
    }
}
