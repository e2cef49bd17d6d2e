package com.sybetro;

/**
 * 信用卡解绑
 */
public class UnbindCreditResponse extends BaseResponse {

}
