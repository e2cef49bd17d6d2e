package com.welranex.financepay.entity;

/**
 * 发票申请记录
 */
public class Apply {

    private String count;//张数
    private String money;//金额
    private String createTimeStr;//申请时间
    private String completeTimeStr;//完成时间
    private String logisticsId;//快递单号
    private String logisticsName;//快递公司
    private String logisticsMobile;//快递电话

    public String getCount() {
        return count;
    }

    public String getMoney() {
        return money;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getCompleteTimeStr() {
        return completeTimeStr;
    }

    public String getLogisticsId() {
        return logisticsId;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public String getLogisticsMobile() {
        return logisticsMobile;
    }
}
