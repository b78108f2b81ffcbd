/*
 * Hosts the instruction flow by using a LoadingUPdateView as its whole content view.
 */
package com.renvevan.qfgj.instruction;

import android.os.Bundle;
import android.view.KeyEvent;

import com.renvevan.qfgj.comm.BaseActivity;

public class LoadingUPdateActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new LoadingUPdateView(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This branch does nothing, so a first back press is still handled by the base class like
		// any other key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Overridden with an empty body, so a session timeout causes no action while this screen is
	 * open.
	 */
	@Override
	public void sessionTimeout(String act, String msg) {

	}

}
