/*
 * Holds one broker record as public fields: the broker, its department, its province and its city
 * each appear as a numeric id paired with a name, and the creation time is kept as text rather
 * than as a date type.
 */
package com.renvevan.qfgj.mode.comm.sqlite;

import java.io.Serializable;

public class DBBrokerRes implements Serializable {

    /**
     * Keeping this value fixed lets Java serialization read back instances written earlier;
     * changing it makes those streams fail to deserialize.
     */
    private static final long serialVersionUID = -9092741090352753112L;
    /**
     * 自增长记录标识
     */
    public long id;
    /**
     * 经纪人id
     */
    public long trader_id;
    /**
     * 经纪人名称
     */
    public String name;
    /**
     * 所在营业部ID
     */
    public long department_id;
    /**
     * 所在营业部名称
     */
    public String department;
    /**
     * 经纪人所在省份ID
     */
    public long province_id;
    /**
     * 经纪人所在省份名称
     */
    public String province;
    /**
     * 经纪人所在城市ID
     */
    public long city_id;
    /**
     * 经纪人所在城市名称
     */
    public String city;
    /**
     * 创建时间
     */
    public String create_time;
}
