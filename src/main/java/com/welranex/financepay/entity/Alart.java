package com.welranex.financepay.entity;

/**
 * 紧急电话
 */
public class Alart {

    private String callName;//名称
    private String callNumber;//电话号码

    public String getCallName() {
        return callName;
    }

    public String getCallNumber() {
        return callNumber;
    }
}
