/*
 * Shows the sell screen by loading FutureBuyFragment under the default fragment id with the
 * launching intent's extras plus a from_sell flag. createFragmentById returns that same fragment
 * class for every id.
 */
package com.renvevan.qfgj.product.future.activity;

import android.os.Bundle;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.future.fragment.FutureBuyFragment;

public class FutureSellMainActivity extends SuperActivity {

    @Override
    public FragmentBase createFragmentById(int fragId) {
        return new FutureBuyFragment(fragId);
    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("点卖操作");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before getExtras so that the Bundle handed to the fragment includes
        // from_sell=true.
        getIntent().putExtra("from_sell", true);
        changeFragment(R.id.default_fragment, getIntent().getExtras());
    }

}
