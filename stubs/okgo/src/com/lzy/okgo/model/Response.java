/* Stand-in for OkGo's result holder (com.lzy.okgo.model.Response): a small working replacement,
 * not the vendor's code. Holds the converted body of a successful call or the exception of a
 * failed one. */
package com.lzy.okgo.model;

public final class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
