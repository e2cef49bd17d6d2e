/* Stand-in for OkGo's PostRequest: a small working replacement on okhttp3, not the vendor's code.
 * Text params go as a form body; once a file is added, params and files go as multipart. */
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T> {

    private final List<String[]> textParams = new ArrayList<>();
    private final List<Object[]> fileParams = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, String value) {
        textParams.add(new String[]{key, value});
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        fileParams.add(new Object[]{key, file});
        return this;
    }

    @Override
    protected RequestBody createBody() {
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : textParams) {
                form.add(p[0], p[1]);
            }
            return form.build();
        }
        // There is no isMultipart switch, so text-only params always go as a form body, unlike
        // OkGo, which can force multipart.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] p : textParams) {
            multipart.addFormDataPart(p[0], p[1]);
        }
        for (Object[] p : fileParams) {
            File file = (File) p[1];
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            multipart.addFormDataPart((String) p[0], file.getName(), RequestBody.create(file, mediaType));
        }
        return multipart.build();
    }

    @Override
    protected String method() {
        return "POST";
    }
}
