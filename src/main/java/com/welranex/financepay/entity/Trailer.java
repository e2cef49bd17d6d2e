package com.welranex.financepay.entity;

/**
 * 拖车电话
 */
public class Trailer extends Alart {
}
