package com.welranex.financepay.entity;

/**
 * 过江通道
 */
public class Passway extends CarType {
}
