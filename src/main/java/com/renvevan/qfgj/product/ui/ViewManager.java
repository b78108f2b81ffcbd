/*
 * Groups views by identifier. A static map holds one manager per identifier, created on first
 * lookup, and each manager keeps the IOtherShowed listeners registered for that group.
 * notifyShowChart tells every listener except the given view that another one was shown.
 */
package com.renvevan.qfgj.product.ui;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewManager {

	private static HashMap<IIdentifier, ViewManager> sMap = new HashMap<IIdentifier, ViewManager>();

	public static ViewManager getInstance(IIdentifier identifier) {
		ViewManager manager = sMap.get(identifier);
		if (manager == null) {
			manager = new ViewManager();
			Log.v("chartdev", "getInstance identifier = " + identifier);
			sMap.put(identifier, manager);
		}
		return manager;
	}

	/**
	 * After removal, a later getInstance for the same identifier builds a new, empty manager, so
	 * earlier listeners are no longer notified.
	 */
	public static void removeInstance(IIdentifier identifier) {
		Log.v("chartdev", "removeInstance identifier = " + identifier);
		sMap.remove(identifier);
	}

	private final ArrayList<IOtherShowed> mListeners = new ArrayList<IOtherShowed>();

	private ViewManager() {
	}

	public void notifyShowChart(View view) {
		for (IOtherShowed showed : mListeners) {
			if (showed != view) {
				showed.onOtherShowed();
			}
		}
	}

	public void setOtherShowedListener(IOtherShowed showed) {
		if (showed != null) {
			mListeners.add(showed);
		}
	}
}
