/*
 * Receives request results: parsed success, failure text, or upload percentage.
 */
package com.sybetro;

public abstract class HttpCallback<R> {


    public abstract void onSuccess(R response);

    public abstract void onFailed(String failedMsg);

    public void onProgress(int progress) {
    }

}
