/*
 * Adds to the base code and message a list of bound cards, each with an id, card number, expiry
 * text and bank name. getValue returns the stored list, which is null if nothing fills it.
 */
package com.sybetro;

import java.util.List;

/**
 * 已绑定信用卡列表
 */
public class CreditListResponse extends BaseResponse {

    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {

        private String id;

        private String cardNo;

        private String expired;

        private String bankName;

        public String getId() {
            return id;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getExpired() {
            return expired;
        }

        public String getBankName() {
            return bankName;
        }
    }
}
