package com.welranex.financepay.entity;

/**
 * 车型
 */
public class CarType {

    private String dicValueId;//车型编号
    private String dicValueLabel;//车型名称
    private Integer dicValueOrder;//排序
    private boolean check;//是否选中

    public String getDicValueId() {
        return dicValueId;
    }

    public void setDicValueId(String dicValueId) {
        this.dicValueId = dicValueId;
    }

    public String getDicValueLabel() {
        return dicValueLabel;
    }

    public void setDicValueLabel(String dicValueLabel) {
        this.dicValueLabel = dicValueLabel;
    }

    public Integer getDicValueOrder() {
        return dicValueOrder;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
