package com.welranex.financepay.entity;

/**
 * 月票充值月数选项
 */
public class Account {

    private String money;//金额
    private String month;//月数
    private boolean onclick;//是否选中

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public boolean isOnclick() {
        return onclick;
    }

    public void setOnclick(boolean onclick) {
        this.onclick = onclick;
    }
}
