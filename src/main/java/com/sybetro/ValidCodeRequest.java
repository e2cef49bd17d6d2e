/*
 * Holds the mobile number, code type and random value for a verification-code request; HttpRunner
 * sends each non-null field under its field name.
 */
package com.sybetro;

/**
 * 获取验证码
 */
public class ValidCodeRequest {

    private String mobile;

    private String verCodeType;

    private String random;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVerCodeType() {
        return verCodeType;
    }

    public void setVerCodeType(String verCodeType) {
        this.verCodeType = verCodeType;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }
}
