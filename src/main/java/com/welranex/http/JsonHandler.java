/*
 * Handles responses whose body goes through DesUtil.doWork with HttpUrlUtil.key before it is
 * parsed as JSON, then routes by the code field. Four codes (success, noenoughbalance, need,
 * noneed) all reach onSuccess(String) with the decoded text, so a subclass must read code itself
 * to tell them apart. Any other code sends the message field to onFailuerShowMsg.
 * onFailure(String) defaults to onFailuerShowMsg, so both paths end in the same display hook
 * unless it is overridden.
 */
package com.welranex.http;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welranex.utils.DesUtil;
import com.welranex.utils.LogUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 接口回调处理
 */
public class JsonHandler extends AsyncHttpResponseHandler {
    public static final String TAG = "HTTP";

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        try {
            JsonParser parser = new JsonParser();
            JsonObject jo;
            String str = null;
            str = DesUtil.doWork(new String(responseBody),HttpUrlUtil.key,1);
            LogUtils.d(TAG, str);
            jo = (JsonObject) parser.parse(str);
            String code = jo.get("code").getAsString();
            //code:noenoughbalance //余额不足
            //code:failure //失败，包括出现异常，sql异常等
            //code:success //成功，可以从data中取返回结果
            //code:need //需要指定额外的操作，比如取登录密码，进行密码登录，扫描设备编号等
            //code:noneed //不需要指定额外的操作，比如密码不一致
            if ("success".equals(code)) {
                onSuccess(str);
            } else if ("noenoughbalance".equals(code)) {
                onSuccess(str);
            } else if ("need".equals(code) || "noneed".equals(code)) {
                onSuccess(str);
            } else {
                // An unlisted code with no message field throws here and is caught below, ending
                // in onFailure with the fixed text instead.
                onFailuerShowMsg(jo.get("message").getAsString());
                Log.d(TAG, "onFailuerShowMsg------");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure("访问失败");
        }
    }

    //服务器错误  错误状态码4要处理，处理没网络，
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.d(TAG, "onFailure------");
        try {
            // Error responses are decoded the same way so the server's message can be shown. A
            // null body, or one that does not decode to an object with a message field, falls to
            // the catch and the fixed text.
            String str = DesUtil.doWork(new String(responseBody),HttpUrlUtil.key,1);
            LogUtils.d(TAG, str);
            JsonParser parser = new JsonParser();
            JsonObject jo = null;
            jo = (JsonObject) parser.parse(str);
            onFailure(jo.get("message").getAsString());
            if (error != null && error.getMessage() != null) {
                Log.d(TAG, error.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure("访问失败");
        }
    }

    /**
     * 请求成功
     */
    public void onSuccess(String msg) {

    }

    /**
     * 程序异常
     */
    public void onFailure(String msg) {
        onFailuerShowMsg(msg);
    }

    /**
     * 显示失败信息
     */
    public void onFailuerShowMsg(String msg) {

    }
}
