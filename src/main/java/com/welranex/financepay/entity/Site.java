package com.welranex.financepay.entity;

/**
 * 站点
 */
public class Site extends Station {
}
