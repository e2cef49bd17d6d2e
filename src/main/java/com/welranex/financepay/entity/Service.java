package com.welranex.financepay.entity;

/**
 * 服务热线
 */
public class Service extends Alart {
}
