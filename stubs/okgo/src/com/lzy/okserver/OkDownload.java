/* Stand-in for OkServer's download manager (com.lzy.okserver.OkDownload): a small working
 * replacement, not the vendor's code. Keeps one DownloadTask per tag and runs them on a small
 * thread pool; files go to <external storage>/download/. */
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OkDownload {

    private static OkDownload instance;

    private final String folder;
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "OkDownload");
            thread.setDaemon(true);
            return thread;
        }
    });

    private OkDownload() {
        folder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "download" + File.separator;
    }

    public static synchronized OkDownload getInstance() {
        if (instance == null) {
            instance = new OkDownload();
        }
        return instance;
    }

    /** The task of this tag (its request replaced by the given one), or a new task. */
    public static DownloadTask request(String tag, Request<File> request) {
        OkDownload okDownload = getInstance();
        synchronized (okDownload.tasks) {
            DownloadTask task = okDownload.tasks.get(tag);
            if (task == null) {
                Progress progress = new Progress();
                progress.tag = tag;
                progress.folder = okDownload.folder;
                progress.status = Progress.NONE;
                task = new DownloadTask(progress);
                okDownload.tasks.put(tag, task);
            }
            task.progress.url = request.getUrl();
            task.progress.request = request;
            return task;
        }
    }

    /** Makes tasks of saved records; a task that was running when the app ended is paused. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        OkDownload okDownload = getInstance();
        List<DownloadTask> restored = new ArrayList<>();
        synchronized (okDownload.tasks) {
            for (Progress progress : progressList) {
                DownloadTask task = okDownload.tasks.get(progress.tag);
                if (task == null) {
                    if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
                        progress.status = Progress.PAUSE;
                    }
                    task = new DownloadTask(progress);
                    okDownload.tasks.put(progress.tag, task);
                }
                restored.add(task);
            }
        }
        return restored;
    }

    public String getFolder() {
        return folder;
    }

    public boolean hasTask(String tag) {
        synchronized (tasks) {
            return tasks.containsKey(tag);
        }
    }

    public DownloadTask getTask(String tag) {
        synchronized (tasks) {
            return tasks.get(tag);
        }
    }

    /** Pool the tasks run on. */
    public ExecutorService getExecutor() {
        return executor;
    }
}
