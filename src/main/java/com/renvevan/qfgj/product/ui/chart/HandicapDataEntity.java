/*
 * Holds one table row as three colored cells, a title and two values, each a ValueColor supplying
 * text and color. HandicapChartOther draws the title left-aligned and both values right-aligned,
 * skipping any cell left null, as the no-argument constructor leaves all three.
 */
package com.renvevan.qfgj.product.ui.chart;

/*
 * 标题(添加了颜色)，以及数据 数据有一个字符串从的颜色，以及有一个颜色 包括多条目解析 生成的
 */
public class HandicapDataEntity {
    public ValueColor title;
    public ValueColor value1;
    public ValueColor value2;

    public HandicapDataEntity() {
    }

    public HandicapDataEntity(ValueColor title, ValueColor value1,
                              ValueColor value2) {
        super();
        this.title = title;
        this.value1 = value1;
        this.value2 = value2;
    }

    public ValueColor getTitle() {
        return title;
    }


    public ValueColor getValue1() {
        return value1;
    }

    public ValueColor getValue2() {
        return value2;
    }

    public void setTitle(ValueColor title) {
        this.title = title;
    }

    public void setValue1(ValueColor value1) {
        this.value1 = value1;
    }

    public void setValue2(ValueColor value2) {
        this.value2 = value2;
    }
}
