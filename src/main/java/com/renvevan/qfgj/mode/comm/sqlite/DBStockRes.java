/*
 * Holds one stock record as public string fields: an id, two forms of the stock code, a display
 * name, its pinyin abbreviation and a creation time kept as text.
 */
package com.renvevan.qfgj.mode.comm.sqlite;

import java.io.Serializable;

public class DBStockRes implements Serializable {

    private static final long serialVersionUID = 3908040129089140454L;

    /**
     * 唯一标识id
     */
    public String id;
    /**
     * 股票代码
     */
    public String code;
    /**
     * 股票和深圳代码
     */
    public String code_shsz;
    /**
     * 股票名称(中文或混合)
     */
    public String name;
    /**
     * 股票名称的拼音简写
     */
    public String abbr;

    /**
     * 创建时间
     */
    public String create_time;


}
