/*
 * Serializable base record that holds an order's numeric trade id and its serial-number string.
 */
package com.renvevan.qfgj.product.comm;

import java.io.Serializable;

public class OrderStructBase implements Serializable{
    private static final long serialVersionUID = 3740007834461217187L;

    public int id;// 交易ID
    public String pno; // 交易流水号
}
