/*
 * Receives the changed cursor together with its previous count and start index.
 */
package com.renvevan.qfgj.product.ui.chart;

public interface IDisplayCursorListener {
	void onCursorChanged(IDataCursor cursor, int oldNumber, int oldFrom);
}
