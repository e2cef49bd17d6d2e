/* Stand-in for OkServer's DownloadTask: a small working replacement on okhttp3, not the vendor's
 * code. Sends the task's request, writes the reply body to folder + fileName (resuming with a
 * Range header after a pause or an error), and reports to the registered listeners on the main
 * thread. The state is saved to DownloadManager on every change of status. */
package com.lzy.okserver.download;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike OkServer's DownloadTask, this stub has no remove method, so no code here ever calls a
 * listener's onRemove.
 */
public class DownloadTask {

    public Progress progress;

    private final Map<String, DownloadListener> listeners = new LinkedHashMap<>();
    private final Handler delivery = OkGo.getInstance().getDelivery();
    /** Bumped by pause: a running download of an older generation stops quietly. */
    private volatile int generation;
    private volatile Call call;

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        progress.filePath = new File(progress.folder, fileName).getAbsolutePath();
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    /**
     * Starts or resumes the download. A running task is left alone; a finished task whose file is
     * still there reports onFinish again, one whose file is gone downloads anew.
     */
    public void start() {
        if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
            return;
        }
        if (progress.status == Progress.FINISH) {
            final File file = new File(progress.folder, progress.fileName);
            if (file.exists()) {
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadListener l : snapshot()) {
                            l.onFinish(file, progress);
                        }
                    }
                });
                return;
            }
            reset();
        }
        progress.exception = null;
        progress.status = Progress.WAITING;
        final int myGeneration = generation;
        delivery.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : snapshot()) {
                    l.onStart(progress);
                }
            }
        });
        OkDownload.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                download(myGeneration);
            }
        });
    }

    /** Deletes the file and downloads from the beginning. */
    public void restart() {
        pause();
        new File(progress.folder, progress.fileName).delete();
        reset();
        DownloadManager.getInstance().replace(progress);
        start();
    }

    public void pause() {
        generation++;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
        if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
            progress.status = Progress.PAUSE;
            DownloadManager.getInstance().replace(progress);
            postProgress();
        }
    }

    private void reset() {
        progress.currentSize = 0;
        progress.totalSize = 0;
        progress.fraction = 0;
        progress.exception = null;
        progress.status = Progress.NONE;
    }

    private void download(int myGeneration) {
        if (myGeneration != generation) {
            return;
        }
        progress.status = Progress.LOADING;
        File folder = new File(progress.folder);
        folder.mkdirs();
        File file = new File(folder, progress.fileName);
        progress.filePath = file.getAbsolutePath();
        long start = progress.currentSize;
        if (start > 0 && !file.exists()) {
            fail(myGeneration, new IOException("breakpoint file does not exist"));
            return;
        }
        okhttp3.Request request = progress.request.build(null);
        if (start > 0) {
            request = request.newBuilder().header("Range", "bytes=" + start + "-").build();
        }
        Response response = null;
        RandomAccessFile out = null;
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(request);
            response = call.execute();
            if (!response.isSuccessful()) {
                throw new IOException("network error! http response code is " + response.code());
            }
            if (start > 0 && response.code() != 206) {
                start = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            progress.currentSize = start;
            progress.totalSize = length >= 0 ? start + length : -1;
            out = new RandomAccessFile(file, "rw");
            out.setLength(start);
            out.seek(start);
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (myGeneration != generation) {
                    return;
                }
                out.write(buffer, 0, read);
                progress.currentSize += read;
                if (progress.totalSize > 0) {
                    progress.fraction = progress.currentSize * 1.0f / progress.totalSize;
                }
                long now = System.currentTimeMillis();
                if (now - lastReport >= 200) {
                    lastReport = now;
                    // OkServer also writes the progress to its database on each of these progress
                    // reports; this stub does not, so a saved record keeps the sizes from the last
                    // change of status.
                    postProgress();
                }
            }
            if (myGeneration != generation) {
                return;
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1;
            progress.status = Progress.FINISH;
            DownloadManager.getInstance().replace(progress);
            postProgress();
            final File done = file;
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener l : snapshot()) {
                        l.onFinish(done, progress);
                    }
                }
            });
        } catch (IOException e) {
            fail(myGeneration, e);
        } finally {
            call = null;
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (response != null) {
                response.close();
            }
        }
    }

    private void fail(int myGeneration, Throwable e) {
        if (myGeneration != generation) {
            return;
        }
        progress.exception = e;
        progress.status = Progress.ERROR;
        DownloadManager.getInstance().replace(progress);
        delivery.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : snapshot()) {
                    l.onError(progress);
                }
            }
        });
    }

    private void postProgress() {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : snapshot()) {
                    l.onProgress(progress);
                }
            }
        });
    }

    private List<DownloadListener> snapshot() {
        return new ArrayList<>(listeners.values());
    }
}
