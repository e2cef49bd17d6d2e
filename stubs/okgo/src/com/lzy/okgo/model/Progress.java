/* Stand-in for OkGo's transfer state (com.lzy.okgo.model.Progress): a small working replacement,
 * not the vendor's code. Used for upload progress and for the state of a download task. */
package com.lzy.okgo.model;

import com.lzy.okgo.request.Request;

import java.io.File;

public class Progress {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    /** Task key; OkDownload uses the download url. */
    public String tag;
    public String url;
    /** Folder of the downloaded file, ending with a separator. */
    public String folder;
    public String fileName;
    public String filePath;
    /** 0 to 1. */
    public float fraction;
    public long totalSize;
    public long currentSize;
    public int status;
    public Throwable exception;
    /** The request a download task sends; null for upload progress. */
    public Request<File> request;
}
