package com.welranex.financepay.entity;

/**
 * 优惠券
 */
public class Coupon {

    private String id;
    private String productName;//优惠券名称
    private String productMoney;//优惠金额
    private String productExpiredTime;//有效期
    private String accessLimit;//满多少元可用

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductMoney() {
        return productMoney;
    }

    public String getProductExpiredTime() {
        return productExpiredTime;
    }

    public String getAccessLimit() {
        return accessLimit;
    }
}
