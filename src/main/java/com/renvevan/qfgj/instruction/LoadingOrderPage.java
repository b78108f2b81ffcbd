/*
 * Shows one full-screen page of the instruction flow, inflated from a given layout resource, which
 * ends the flow when tapped. Unless the launching intent asks to go back, a tap records the
 * current version as instructed and opens either the home page or the lock screen, based on the
 * stored user id and session.
 */
package com.renvevan.qfgj.instruction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.login.LockLoginActivity;

public class LoadingOrderPage extends RelativeLayout {

	public LoadingOrderPage(Activity activity,int resource) {
		super(activity);
		inflatePage(activity,resource);
	}

	private void inflatePage(final Activity activity, int resource) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this page itself, so the click listener covers
		// the whole page and not just the inflated child.
		View mainPageLayout = layoutInflater.inflate(resource, this,true);
	
		mainPageLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing "isNeedBack" extra counts as false, so a plain launch takes the
				// forward path; when it is true, nothing is saved or started and the activity just
				// closes.
				if (!activity.getIntent().getBooleanExtra("isNeedBack", false)) {
					App.userPrefs.setLastInstructedVersion(App.getVersionName(activity));
					App.userPrefs.commit();
					Intent intent = new Intent();
					// A stored user and token lead to the lock screen, otherwise straight to the home page
					if (App.userPrefs.getUid() == 0 || App.userPrefs.getSessionId() == null) {
						intent.setClass(activity, ProductHome.class);
					} else {
						intent.setClass(activity, LockLoginActivity.class);
						intent.putExtra("isLaunch", true);
					}
					activity.startActivity(intent);
				}
				// Finishing runs in both branches, so the instruction screen never stays on the
				// back stack.
				activity.finish();
			}
		});
	}

}
