/* Stand-in for OkGo's GetRequest: a small working replacement on okhttp3, not the vendor's code.
 * A GET of the url as given. */
package com.lzy.okgo.request;

import okhttp3.RequestBody;

public class GetRequest<T> extends Request<T> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody createBody() {
        return null;
    }

    @Override
    protected String method() {
        return "GET";
    }
}
