/*
 * Gives an item a readable and writable date held as an int.
 */
package com.renvevan.qfgj.product.ui.chart;

public interface IHasDate {
    int getDate();

    void setDate(int date);
}
