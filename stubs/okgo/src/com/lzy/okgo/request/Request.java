/* Stand-in for OkGo's request base: a small working replacement on okhttp3, not the vendor's code.
 * execute sends the request on OkHttp's threads and hands the result to the callback on the main
 * thread. T is the result type that OkDownload expects (File); the callback passed to execute
 * decides the body type of a plain call. */
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public abstract class Request<T> {

    protected final String url;

    protected Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** The body to send, or null for a request without one. */
    protected abstract RequestBody createBody();

    protected abstract String method();

    /**
     * Builds the OkHttp request. With a callback, the upload of the body is reported to its
     * uploadProgress.
     */
    public okhttp3.Request build(AbsCallback<?> callback) {
        RequestBody body = createBody();
        if (body != null && callback != null) {
            body = new ProgressBody(body, callback);
        }
        return new okhttp3.Request.Builder().url(url).method(method(), body).build();
    }

    public <C> void execute(final AbsCallback<C> callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        okhttp3.Request request;
        try {
            request = build(callback);
        } catch (final Exception e) {
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new Response<C>(null, e));
                }
            });
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call is reported at once, unlike OkGo, which by default retries it
                // first.
                deliverError(delivery, callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Every non-2xx code is an error here, unlike OkGo, which treats only 404 and
                    // 5xx this way and passes other codes to convertResponse.
                    if (!response.isSuccessful()) {
                        deliverError(delivery, callback, new IllegalStateException(
                                "network error! http response code is " + response.code()));
                        return;
                    }
                    final C body = callback.convertResponse(response);
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new Response<C>(body, null));
                        }
                    });
                } catch (Throwable t) {
                    deliverError(delivery, callback, t);
                } finally {
                    // The response is closed here after convertResponse returns, so a callback
                    // cannot keep reading the raw body later; OkGo's Response also carries the raw
                    // call and response, which this stub's Response does not.
                    response.close();
                }
            }
        });
    }

    private static <C> void deliverError(Handler delivery, final AbsCallback<C> callback,
                                         final Throwable e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new Response<C>(null, e));
            }
        });
    }

    /** Wraps a body and reports the bytes written to the callback on the main thread. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final AbsCallback<?> callback;

        ProgressBody(RequestBody delegate, AbsCallback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final Handler delivery = OkGo.getInstance().getDelivery();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private long lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = System.currentTimeMillis();
                    if (total > 0 && (written == total || now - lastReport >= 100)) {
                        lastReport = now;
                        final Progress progress = new Progress();
                        progress.totalSize = total;
                        progress.currentSize = written;
                        progress.fraction = written * 1.0f / total;
                        progress.status = written == total ? Progress.FINISH : Progress.LOADING;
                        delivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.uploadProgress(progress);
                            }
                        });
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
