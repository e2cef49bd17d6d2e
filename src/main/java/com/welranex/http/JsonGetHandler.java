/*
 * Handles responses whose body is plain JSON text. The body is parsed, and only when its msg field
 * equals success is the raw text passed to onSuccess(String). Any other msg value goes to
 * onFailuerShowMsg with a fixed text. Subclasses override the three empty hooks.
 */
package com.welranex.http;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welranex.utils.LogUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 接口回调处理
 */
public class JsonGetHandler extends AsyncHttpResponseHandler {
    public static final String TAG = "HTTP_GET";

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jo;
            String str = new String(responseBody);
            LogUtils.d(TAG, str);
            jo = (JsonObject) parser.parse(str);
            if ("success".equals(jo.get("msg").getAsString())) {
                onSuccess(str);
            } else {
                onFailuerShowMsg("获取失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing msg field, a body that is not a JSON object, or an exception thrown from a
            // subclass's onSuccess(String) all land here and call onFailure() with no detail.
            onFailure();
        }
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (error != null && error.getMessage() != null) {
            Log.d(TAG, error.getMessage());
        }
        onFailure();
    }

    /**
     * 请求成功
     */
    public void onSuccess(String msg) {

    }

    /**
     * 程序异常
     */
    public void onFailure() {

    }

    /**
     * 显示失败信息
     */
    public void onFailuerShowMsg(String msg) {

    }
}
