package com.welranex.financepay.entity;

/**
 * 保险公司电话
 */
public class Safe extends Alart {
}
