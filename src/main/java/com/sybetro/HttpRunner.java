/*
 * Sends a POST or GET to the fixed server base plus a relative path, turning the declared fields
 * of a params object into request parameters through reflection. Response text is returned as is
 * when rClass accepts a String, otherwise Gson converts it to rClass, and the result goes to an
 * HttpCallback. A parsed BaseResponse whose code is "error" is reported through onFailed with its
 * message, and so is a missing or unparseable body. Transport errors are mapped to short
 * user-facing texts. Only doPost passes the body through DesUtil before parsing, and only doPost
 * reports upload progress.
 */
package com.sybetro;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.welranex.utils.DesUtil;
import com.solvefen.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.ResponseBody;

public class HttpRunner<R> {

    private static final String TAG = "HttpRunner";


    /**
     * Object whose own declared fields, read by reflection, become the request parameters; null
     * means no parameters are sent.
     */
    private Object params;

    /**
     * Target type for responses: when it accepts a String the body text is returned as is,
     * otherwise Gson parses the text into it.
     */
    private Class<R> rClass;


    public HttpRunner(Object params, Class<R> rClass) {
        this.params = params;
        this.rClass = rClass;
    }


    /**
     * Builds the POST from params and runs it through OkGo, forwarding results, errors and upload
     * progress to callback. Anything thrown while building the request is caught at the end and
     * reported as a parameter failure.
     */
    public void doPost(String url, final HttpCallback<R> callback) {

        try {


            PostRequest<R> postRequest = OkGo.post("http://m.payserver.example/zpay/" + url);

            // With no params the request is still sent, just without parameters.
            if (params == null) {
                Log.d("doPost", "没有参数");
            } else {

                // getDeclaredFields returns only the fields declared on the params class itself,
                // not inherited ones, and setAccessible lets private fields be read.
                Field[] fields = params.getClass().getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    //参数名称
                    String name = field.getName();
                    //参数值
                    Object value = field.get(params);
                    // Compiler-generated fields, serialVersionUID and null values are never sent.
                    if (field.isSynthetic() || "serialVersionUID".equals(field.getName()) || value == null) {
                        continue;
                    }
                    // A File is attached only if FileUtils.isFileValid accepts it; a rejected file
                    // is dropped without notice and the request still goes out.
                    if (value instanceof File) {
                        File file = (File) value;
                        Log.d(TAG, "要上传的图片的路径：" + file.getAbsolutePath());
                        if (FileUtils.isFileValid(file)) {
                            postRequest = postRequest.params(name, file);
                        }
                    } else if (value instanceof List) {
                        // A List field is treated as files that are all sent under the same name;
                        // an element that is not a File fails the cast inside the loop, which
                        // lands in the outer catch and reports a parameter failure.
                        List<File> files = (List<File>) value;
                        for (File file : files) {
                            if (FileUtils.isFileValid(file)) {
                                postRequest = postRequest.params(name, file);
                            }
                        }
                    } else {
                        // Any other value is sent as its String.valueOf text, so an Integer 3
                        // becomes "3"; an empty text is skipped.
                        String valueStr = String.valueOf(value);
                        Log.d("http_", name + ":" + valueStr);
                        if (!TextUtils.isEmpty(valueStr)) {
                            postRequest.params(name, valueStr);
                        }
                    }

                }


            }


            // convertResponse builds the body object, and onSuccess then receives it inside the
            // Response.
            postRequest.execute(new AbsCallback<R>() {

                @Override
                public R convertResponse(okhttp3.Response response) throws Throwable {
                    // A missing or empty body yields null, which onSuccess turns into the generic
                    // failure text.
                    ResponseBody body = response.body();
                    if (body == null) {
                        return null;
                    }
                    String data = body.string();
                    if (TextUtils.isEmpty(data)) {
                        return null;
                    }
                    // The raw body goes through DesUtil.doWork with a fixed key and flag 1 before
                    // any parsing, so both the logged text and the parsed object come from its
                    // output.
                    data = DesUtil.doWork(data, "DES_KEY_PLACEHOLDER", 1);
                    Log.d("data",data);
                    // isInstance on a String is true only when rClass is String or a supertype
                    // such as Object, and then the text is returned unparsed.
                    if (rClass.isInstance(data)) {
                        return (R) data;
                    } else {
                        try {
                            Gson gson = new Gson();
                            // A Gson failure is logged and turned into null instead of being
                            // thrown, so malformed JSON ends in onFailed with the generic text
                            // rather than in onError.
                            return gson.fromJson(data, rClass);
                        } catch (Exception ex) {
                            Logger.e(ex.getMessage());
                            ex.printStackTrace();
                            return null;
                        }
                    }
                }

                @Override
                public void onSuccess(Response<R> response) {

                    // A null response or null body both give the same generic failure text.
                    if (response == null) {
                        callback.onFailed("请求异常");
                        return;
                    }
                    R r = response.body();
                    if (r == null) {
                        callback.onFailed("请求异常");
                    } else {
                        // Only BaseResponse subclasses are checked for the server error code: the
                        // code "error" sends getMessage to onFailed and skips onSuccess, and any
                        // other code counts as success.
                        if (r instanceof BaseResponse) {

                            BaseResponse baseResponse = (BaseResponse) r;

                            if ("error".equals(baseResponse.getCode())) {
                                String message = baseResponse.getMessage();
                                callback.onFailed(message);
                                return;
                            }

                        }
                        callback.onSuccess(r);
                    }
                }

                @Override
                public void onError(Response<R> response) {

                    Throwable throwable = response.getException();
                    throwable.printStackTrace();
                    String message = throwable.getMessage();
                    // The empty check comes first, so contains is never called on a null message.
                    // A match becomes the connection-failure text, and because that text holds
                    // none of the timeout words, the timeout check below cannot override it.
                    if (TextUtils.isEmpty(message)
                            || message.contains("able to")
                            || message.contains("must be successful response")
                            || message.contains("Failed")
                            || message.contains("host")
                            || message.contains("network error")) {
                        message = "请求失败，无法连接到服务器";
                    }
                    // Example: "connect timed out" matches none of the words above but matches
                    // here, so the timeout text is shown; a message matching neither check is
                    // passed on unchanged.
                    if (message.contains("afterViewSetup") ||
                            message.contains("timeout") || message.contains("time out") || message.contains("connect timed out")) //连接超时
                    {
                        message = "网络异常,请求超时";
                    }
                    callback.onFailed(message);
                }

                @Override
                public void uploadProgress(Progress progress) {
                    // Percentage of bytes sent, computed as a long before the int cast: 512 of
                    // 2048 bytes gives 100*512/2048 = 25.
                    int value = (int) (100 * progress.currentSize / progress.totalSize);
                    callback.onProgress(value);
                }
            });

        } catch (Exception ex) {

            // Exceptions thrown while reading params or while building or starting the request end
            // up here; failures that OkGo reports through the callback arrive in onError instead.
            ex.printStackTrace();

            callback.onFailed("请求参数异常");
        }

    }


    /**
     * GET counterpart of doPost: params go into the query string through appendUrl, the body is
     * parsed without the DesUtil step, and no progress is reported.
     */
    public void doGet(String url, final HttpCallback<R> callback) {


        try {

            String requestUrl = "http://m.payserver.example/zpay/" + url;

            if (params != null) {
                requestUrl = appendUrl(requestUrl);
            }

            Log.d("url", requestUrl);

            OkGo.get(requestUrl)
                    .execute(new AbsCallback<R>() {


                        @Override
                        public R convertResponse(okhttp3.Response response) throws Throwable {


                            ResponseBody body = response.body();
                            if (body == null) {
                                return null;
                            }
                            String data = body.string();
                            if (TextUtils.isEmpty(data)) {
                                return null;
                            }
                            // isAssignableFrom(String.class) holds for String and its supertypes,
                            // so those get the raw text; Logger.json is applied only on the Gson
                            // path.
                            if (rClass.isAssignableFrom(String.class)) {


                                return (R) data;

                            } else {
                                try {
                                    Logger.json(data);
                                    Gson gson = new Gson();
                                    // A parse failure returns null, which onSuccess reports as the
                                    // generic failure.
                                    return gson.fromJson(data, rClass);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return null;
                                }
                            }
                        }

                        @Override
                        public void onSuccess(Response<R> response) {

                            if (response == null) {
                                callback.onFailed("请求异常");
                                return;
                            }

                            R r = response.body();
                            if (r == null) {
                                callback.onFailed("请求异常");
                            } else {

                                if (r instanceof BaseResponse) {

                                    BaseResponse baseResponse = (BaseResponse) r;

                                    if ("error".equals(baseResponse.getCode())) {
                                        String message = baseResponse.getMessage();
                                        callback.onFailed(message);
                                        return;
                                    }

                                }

                                callback.onSuccess(r);
                            }

                        }

                        @Override
                        public void onError(Response<R> response) {


                            String message = response.getException().getMessage();

                            // Unlike doPost, "host" is not in this list and the timeout check
                            // below does not look for "connect timed out", so such messages are
                            // passed through unchanged.
                            if (TextUtils.isEmpty(message)
                                    || message.contains("able to")
                                    || message.contains("must be successful response")
                                    || message.contains("Failed")
                                    || message.contains("network error")) {
                                message = "请求失败，无法连接到服务器";
                            }
                            if (message.contains("afterViewSetup") ||
                                    message.contains("timeout") || message.contains("time out")) //连接超时
                            {
                                message = "网络异常,请求超时";
                            }

                            callback.onFailed(message);
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onFailed("请求参数异常");

        }


    }


    /**
     * Appends each usable field of params as a name=value pair, starting the query with ? and
     * joining later pairs with &. Example: base "x/list.htm" with page=1 and key="a b" gives
     * "x/list.htm?page=1&key=a%20b". The pairs follow the order getDeclaredFields returns, which
     * the JVM does not fix. IllegalAccessException propagates to doGet's catch.
     */
    private String appendUrl(String baseUrl) throws IllegalAccessException {


        StringBuilder urlBuild = new StringBuilder(baseUrl);
        Class c = params.getClass();
        Field[] fields = c.getDeclaredFields();
        //添加普通参数
        for (Field field : fields) {
            field.setAccessible(true);
            //参数名称
            String name = field.getName();
            //参数值
            Object value = field.get(params);
            if (field.isSynthetic() || "serialVersionUID".equals(field.getName())
                    || value == null) {
                continue;
            }
            String valueStr = String.valueOf(value);
            // Besides null values, empty text and the literal text "null" are skipped too.
            if (TextUtils.isEmpty(valueStr) || "null".equals(valueStr)) {
                continue;
            }
            // Only the value is encoded, so characters such as & or = inside it cannot split the
            // pair; the field name is appended as it is.
            valueStr = Uri.encode(valueStr);
            // Because the whole builder is searched for ?, a url that already carries a query gets
            // & before its first added pair.
            if (urlBuild.toString().contains("?")) {
                urlBuild.append("&");
                urlBuild.append(name);
                urlBuild.append("=");
                urlBuild.append(valueStr);
            } else {
                urlBuild.append("?");
                urlBuild.append(name);
                urlBuild.append("=");
                urlBuild.append(valueStr);
            }

        }

        return urlBuild.toString();


    }


}
