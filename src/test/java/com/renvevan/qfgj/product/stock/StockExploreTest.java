package com.renvevan.qfgj.product.stock;

import android.app.Activity;
import android.content.Intent;

import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.product.stock.activity.StockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StockExploreTest extends StockTestBase {

	@Test
	public void explore() {
		login();
		Activity a = Robolectric.buildActivity(StockActivity.class, new Intent(App.getContext(), StockActivity.class)).setup().get();
		advance(3500);
		waitFor(() -> texts(a).contains("浦发"));
		System.out.println("SCREEN " + texts(a));
	}
}
