package com.welranex.financepay.entity;

/**
 * 二桥月票充值记录
 */
public class SecondBridgeRecharge {

    private String id;
    private String createTimeStr;//充值时间
    private String price;//金额
    private String title;//标题

    public String getId() {
        return id;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
