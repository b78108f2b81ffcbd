/*
 * Hosts the sell-side screen: it sets the title bar and passes the intent's extras, with from_sell
 * set to true, to the fragment that createFragmentById builds. That method returns an
 * AuagBuyFragment for any id it is given.
 */
package com.renvevan.qfgj.product.auag.activity;

import android.os.Bundle;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.auag.fragment.AuagBuyFragment;

/**
 * 点卖主界面Activity
 */
public class AuagSellMainActivity extends SuperActivity {

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("点卖操作");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is put before getExtras() is read, so the bundle given to changeFragment
        // carries from_sell.
        getIntent().putExtra("from_sell", true);
        changeFragment(R.id.default_fragment, getIntent().getExtras());
    }

    @Override
    public FragmentBase createFragmentById(int id) {
        return new AuagBuyFragment(id);
    }
}
