package com.renvevan.qfgj.product.sfundb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.product.sfundb.activity.SfundbActivity;
import com.renvevan.qfgj.product.sfundb.assist.ChooseSfundbActivity;
import com.renvevan.qfgj.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Graded fund B point-buy trading, from the fund chooser and SfundbActivity. */
public class SfundbTest extends AppTestBase {

	@Test
	public void chooseFund() {
		Activity home = Robolectric.buildActivity(ProductHome.class).setup().get();
		home.findViewById(R.id.rl_stf).performClick();
		final Activity choose = next(home);
		assertEquals(ChooseSfundbActivity.class, choose.getClass());
		final ExpandableListView list = (ExpandableListView) choose.findViewById(R.id.sfundb_expandablelist);
		for (int i = 0; i < 20; i++) { advance(100); }
		System.out.println("DBG count=" + list.getCount() + " children=" + list.getChildCount() + " adapter=" + list.getExpandableListAdapter().getGroupCount() + " app=" + com.renvevan.qfgj.comm.App.getGroupList());
		waitFor(() -> texts(choose).contains("银华锐进"));
		System.out.println("SCREEN " + texts(choose));
		// local search: one hit shows the hit and its similar funds
		((EditText) choose.findViewById(R.id.search)).setText("锐进");
		advance(600);
		System.out.println("SCREEN " + texts(choose));
		Activity buy = next(choose);
		System.out.println("SCREEN " + texts(buy));
	}
}
