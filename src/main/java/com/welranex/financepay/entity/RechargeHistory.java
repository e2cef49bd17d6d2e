/*
 * Holds one top-up order as six strings: code, time, requested amount, actual amount, type and
 * state, each with a plain getter and setter. It carries the same rc fields as Recharge except the
 * user and the type display text. The two classes share no code, so a change to one is not seen by
 * the other.
 */
package com.welranex.financepay.entity;

/**
 * 充值下单
 */
public class RechargeHistory {

        private String rcCode;
        private String rcDateStr;//充值时间
        private String rcMoney;  //充值金额

        private String rcRealMoney;  //实际充值金额

        private String rcType; //充值类型
    public String getRcRealMoney() {
        return rcRealMoney;
    }

    public void setRcRealMoney(String rcRealMoney) {
        this.rcRealMoney = rcRealMoney;
    }



        public String getRcType() {
            return rcType;
        }

        public void setRcType(String rcType) {
            this.rcType = rcType;
        }

        public String getRcState() {
            return rcState;
        }

        public void setRcState(String rcState) {
            this.rcState = rcState;
        }

        /**
         * Declared after its accessors; Java resolves field references regardless of declaration
         * order.
         */
        private String rcState;  //充值状态

        public String getRcCode() {
            return rcCode;
        }

        public void setRcCode(String rcCode) {
            this.rcCode = rcCode;
        }

        public String getRcDateStr() {
            return rcDateStr;
        }

        public void setRcDateStr(String rcDateStr) {
            this.rcDateStr = rcDateStr;
        }

        public String getRcMoney() {
            return rcMoney;
        }

        public void setRcMoney(String rcMoney) {
            this.rcMoney = rcMoney;
        }
    }
