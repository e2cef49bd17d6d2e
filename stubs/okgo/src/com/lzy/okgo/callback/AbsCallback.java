/* Stand-in for OkGo's callback base (com.lzy.okgo.callback.AbsCallback): a small working
 * replacement, not the vendor's code. convertResponse runs on the network thread; onSuccess,
 * onError and uploadProgress run on the main thread. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    /** Turns the raw reply of a successful (2xx) call into the body handed to onSuccess. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    /** A failed connection, a non-2xx reply or an exception from convertResponse. */
    public void onError(Response<T> response) {
    }

    /** Progress of the request body being sent (POST with params). */
    public void uploadProgress(Progress progress) {
    }
}
