package com.sybetro;

/**
 * 短信验证码
 */
public class ValidCodeResponse extends BaseResponse {


}
