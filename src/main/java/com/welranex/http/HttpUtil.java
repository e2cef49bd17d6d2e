/*
 * Shares one AsyncHttpClient across the app and offers thin get and post wrappers that all send
 * through getClient, so a timeout set once applies to every request made through this class. The
 * static block creates the client and sets a 6000 ms timeout when the class is loaded.
 * isNetworkAvailable is a separate check on Android connectivity.
 */
package com.welranex.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {

    private static AsyncHttpClient client;

    static {
        // Runs on class load, so client is non-null before any static method runs; setTimeout
        // depends on this because it reads the field directly.
        getClient().setTimeout(6000);
    }
    /**
     * 设置超时时间
     */
    public static void setTimeout(int ms) {
        // Changes the timeout for every later request through this class, not only the caller's.
        client.setTimeout(ms);
    }


    /**
     * 请求获取获取json，无参数
     */
    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        getClient().get(url, responseHandler);
    }

    /**
     * 请求获取获取json，有参数
     */
    public static void get(String url,RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        getClient().get(url, params,responseHandler);
    }

    /**
     * 请求获取获取json，无参数
     */
    public static void get(String url, JsonHttpResponseHandler responseHandler) {
        getClient().get(url, responseHandler);
    }

    /**
     * 请求获取获取json，有参数
     */
    public static void get(String url, RequestParams params,
                           JsonHttpResponseHandler responseHandler) {
        getClient().get(url,params, responseHandler);
    }

    /**
     * 请求获取获取json，有参数
     */
    public static void post(String url, RequestParams params,JsonHttpResponseHandler responseHandler) {
        getClient().post(url,params, responseHandler);
    }

    /**
     * 请求获取获取binary数据，无参数
     */
    public static void get(String url, BinaryHttpResponseHandler responseHandler) {
        getClient().get(url, responseHandler);
    }

    /**
     * 请求获取获取json，无参数
     */
    public static void post(String url, JsonHttpResponseHandler responseHandler) {
        getClient().post(url, responseHandler);
    }
    /**
     * 请求获取获取json，无参数
     */
    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        getClient().post(url, responseHandler);
    }

    /**
     * 请求获取获取json，有参数
     */
    public static void post(String url,RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Only this overload logs the URL before sending.
        Log.d("url=",url);
        getClient().post(url,params, responseHandler);
    }

    /*
    * 懒加载的单例客户端
    * **/
    public static AsyncHttpClient getClient() {
        // Checked once without the lock for the common case and again inside it, so two threads
        // racing on first use create only one client.
        if (client == null) {
            synchronized (HttpUtil.class) {
                if (client == null) {
                    client = new AsyncHttpClient();
                }
            }
        }
        return client;
    }
    /**
     * Returns true as soon as any network reports CONNECTED. Returns false when there is no
     * connectivity service, no network list or no connected network.
     */
    public static boolean isNetworkAvailable(Context activity) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {

                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception while querying is reported as available, so a failed check lets the
            // caller go ahead with the request.
            return true;
        }
        return false;
    }


}
