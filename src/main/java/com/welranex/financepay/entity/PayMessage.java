/*
 * Groups a payment time, summary text and title as three private strings.
 */
package com.welranex.financepay.entity;

/**
 *
 * 支付信息
 */
public class PayMessage {
    private String date;//支付时间
    private String message;  //支付信息汇总

    private String title;

}
