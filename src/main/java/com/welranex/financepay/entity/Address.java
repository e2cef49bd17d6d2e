package com.welranex.financepay.entity;

/**
 * 收货地址
 */
public class Address {

    private String id;
    private String name;//收件人
    private String mobile;//手机号
    private String area;//所在地区
    private String address;//详细地址
    private String isDefault;//是否默认 Y/N

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getIsDefault() {
        return isDefault;
    }
}
