/*
 * Request body for the bound-card query, carrying only the uCode that CreditActivity fills from
 * getCode().
 */
package com.sybetro;

public class CreditListRequest {

    private String uCode;
    public String getuCode() {
        return uCode;
    }

    public void setuCode(String uCode) {
        this.uCode = uCode;
    }

}
