package com.welranex.financepay.entity;

/**
 * 支持的银行
 */
public class Bank {

    private String bankName;//银行名称

    public String getBankName() {
        return bankName;
    }
}
