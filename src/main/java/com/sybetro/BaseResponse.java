/*
 * Holds the code and message fields shared by the API answers; subclasses add a value.
 */
package com.sybetro;

/**
 * 接口返回基类
 */
public class BaseResponse {

    private String code;

    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
