/*
 * Bundles one snapshot for HandicapChartOther: sell rows drawn above the left panel's middle line,
 * buy rows below it, detail rows for the right panel, and two strings. The quantization row draws
 * thanCommission in its first cell and commission in its second.
 */
package com.renvevan.qfgj.product.ui.chart;

import java.util.List;

public class HandicapEntity {
    private List<HandicapDataEntity> sellFive;
    private List<HandicapDataEntity> buyFive;
    private List<HandicapDataEntity> detail;
    private String commission;
    private String thanCommission;


    public HandicapEntity() {
        super();
    }

    /**
     * Parameters take buyFive before sellFive, the reverse of the field order, so swapped
     * arguments swap the two halves of the left panel.
     */
    public HandicapEntity(List<HandicapDataEntity> buyFive,
                          List<HandicapDataEntity> sellFive,
                          List<HandicapDataEntity> detail,
                          String commission,
                          String thanCommission) {
        super();
        this.buyFive = buyFive;
        this.sellFive = sellFive;
        this.detail = detail;
        this.commission = commission;
        this.thanCommission = thanCommission;
    }


    public List<HandicapDataEntity> getBuyFive() {
        return buyFive;
    }

    public String getCommission() {
        return commission;
    }

    public List<HandicapDataEntity> getDetail() {
        return detail;
    }

    public List<HandicapDataEntity> getSellFive() {
        return sellFive;
    }

    public String getThanCommission() {
        return thanCommission;
    }


    public void setBuyFive(List<HandicapDataEntity> buyFive) {
        this.buyFive = buyFive;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setDetail(List<HandicapDataEntity> detail) {
        this.detail = detail;
    }


    public void setSellFive(List<HandicapDataEntity> sellFive) {
        this.sellFive = sellFive;
    }

    public void setThanCommission(String thanCommission) {
        this.thanCommission = thanCommission;
    }

}
