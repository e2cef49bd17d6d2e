/*
 * Carries the card id and user code of an unbind request, set through its two setters.
 */
package com.sybetro;

/**
 * 信用卡解绑
 */
public class UnbindCreditRequest {

    private String id;

    private String uCode;

    public void setId(String id) {
        this.id = id;
    }

    public void setuCode(String uCode) {
        this.uCode = uCode;
    }
}
