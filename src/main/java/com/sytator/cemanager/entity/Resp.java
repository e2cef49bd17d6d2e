package com.sytator.cemanager.entity;

/**
 * Envelope of every YqService answer: {code, message, value}. code is "success" when the request
 * worked; message is shown to the user either way.
 */
public class Resp<T> {

    public String code;
    public String message;
    public T value;

    public boolean success() {
        return "success".equals(code);
    }
}
