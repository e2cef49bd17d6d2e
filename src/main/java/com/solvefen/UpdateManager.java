/*
 * Runs the app's self-update flow as a singleton that is also its own OkDownload listener.
 * requestUpdate asks the server about the installed version code and parses the reply with Gson.
 * It then reports that no update is needed, resumes an existing download task for the returned
 * URL, or shows a dialog whose confirm button starts a new download. OkDownload calls onStart,
 * onProgress, onError and onFinish, and these are forwarded to the single OnUpdateListener, with
 * mustUpdate deciding which finish callback fires. Callers set the listener before requesting and
 * call release when done, which pauses and saves an active download.
 */
package com.solvefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.welranex.financepay.activity.AboutJsonBaoActivity;
import com.welranex.utils.DesUtil;
import com.welranex.view.MandatoryUpDateDialog;

import java.io.File;
import java.util.List;

/**
 * @describe 更新管理类
 */
public class UpdateManager extends DownloadListener {

    /**
     * Key this manager registers under on each DownloadTask; release unregisters with the same
     * key, so the two must match.
     */
    private static final String LISTENER_TAG = "LISTENER_TAG";
    private OnUpdateListener onUpdateListener;
    /**
     * Set from the latest server reply in requestUpdate and read later when a download finishes,
     * to choose between onDownloadFinish and onDownloadFinishAndMustUpdate; it carries over
     * between requests on the singleton.
     */
    private boolean mustUpdate;
    private boolean requesting; // 是否正在进行数据请求
    /**
     * Dialog most recently built by onForceUpdate or onNormalUpdate; release drops the reference
     * without dismissing it.
     */
    private MandatoryUpDateDialog UpdateDialog;
    private OkDownload okDownload;
    /**
     * Task this manager currently drives; each start, restart or continue call replaces it, and
     * the no-argument startDownload reuses it.
     */
    private DownloadTask task;
    private static UpdateManager manager;

    /**
     * Private, so getManager is the only way to get an instance; the super call gives this
     * listener its tag.
     */
    private UpdateManager() {
        super(LISTENER_TAG);
        okDownload = OkDownload.getInstance();
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so the
     * listener, task and mustUpdate are shared by every caller.
     */
    public static UpdateManager getManager() {
        if (manager == null) {
            manager = new UpdateManager();
        }
        return manager;
    }

    /**
     * @return 是否正在请求中
     */
    public boolean isRequesting() {
        return requesting;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    /**
     * Drops the listener and detaches from the task. A download still loading is paused and saved
     * first, so a later continueDownLoad can resume it from OkDownload's record.
     */
    public void release() {
        onUpdateListener = null;
        if (task != null) {
            if (task.progress.status == Progress.LOADING) {
                task.pause();
                task.save();
            }
            task.unRegister(LISTENER_TAG);
            task = null;
        }
        if (UpdateDialog != null) {
            UpdateDialog = null;
        }
    }

    /**
     * 请求更新
     */
    public void requestUpdate(final Context context) {
        // The installed version code goes into the request path, so the server decides from it
        // whether an update is needed.
        int versionCode = AppUtils.getAppVersionCode(context);
        String url = "http://update.example/appcenter/version/free/app/" + versionCode
                + "/and/check.htm";
        // Cleared in both onSuccess and onError, so isRequesting is true only while the request is
        // in flight.
        requesting = true;
        OkGo.get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(
                    Response<String> response) {
                requesting = false;
                String responseStr = null;
                try {
                    // The raw body goes through DesUtil.doWork with a fixed key and mode 1 before
                    // JSON parsing; an exception here is reported as a parse error.
                    responseStr = DesUtil.doWork(response.body(),
                            "your_des_key", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onUpdateListener != null) {
                        onUpdateListener
                                .onRequestUpdateError("解析数据异常");
                        return;
                    }
                }
                if (responseStr == null) {
                    if (onUpdateListener != null) {
                        onUpdateListener
                                .onRequestUpdateError("获取更新信息异常");
                        return;
                    }
                }
                Gson gson = new Gson();
                try {
                    UpdateResponse updateResponse = gson.fromJson(responseStr,
                            UpdateResponse.class);
                    // Expected codes are "noneed" and "need"; any other string is reported as a
                    // request error, and a null code makes the switch throw, which the catch below
                    // reports.
                    String code = updateResponse.getCode();
                    switch (code) {
                        case "noneed":
                            if (onUpdateListener != null) {
                                onUpdateListener.onNoNeedUpdate();
                            }
                            break;
                        case "need":
                            String downLoadUrl = updateResponse.getValue()
                                    .getDownLoadUrl();
                            // Kept on the instance because the finish callbacks run later and need
                            // it; only the exact string "yes" counts as a forced update.
                            mustUpdate = "yes".equals(updateResponse
                                    .getValue()
                                    .getMustUpdate());
                            // If OkDownload already knows this URL, for example after
                            // UpdateConfig.init restored it, the download resumes without a
                            // dialog; otherwise the user is asked first.
                            boolean hasTask = okDownload.hasTask(downLoadUrl);
                            if (hasTask) {
                                continueDownLoad(downLoadUrl);
                            } else {
                                update(context, updateResponse);
                            }
                            break;
                        default:
                            if (onUpdateListener != null) {
                                onUpdateListener.onRequestUpdateError("获取更新信息异常");
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onUpdateListener != null) {
                        onUpdateListener.onRequestUpdateError("解析数据异常");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On a network failure, requesting is cleared and the listener gets one generic
                // retry message.
                requesting = false;
                super.onError(response);
                if (onUpdateListener != null) {
                    onUpdateListener
                            .onRequestUpdateError("请求更新数据异常，请稍候重试");
                }
            }
        });
    }

    /**
     *
     * @param updateResponse 更新包的实体类
     */
    private void update(final Context context,
            final UpdateResponse updateResponse) {
        final UpdateResponse.ValueBean value = updateResponse.getValue();
        // Recomputes the forced flag from the same field requestUpdate already stored; here it
        // only picks which dialog to show.
        boolean mustUpdate = "yes".equals(value
                .getMustUpdate());
        if (mustUpdate) {
            onForceUpdate(context, value);
        } else {
            onNormalUpdate(context, value);
        }
    }

    /**
     * Forced-update dialog: confirm downloads unless the context is AboutJsonBaoActivity, where it
     * only drops the listener. The second button, labelled exit, calls onExit instead of
     * cancelling.
     */
    private void onForceUpdate(final Context context, final
                               UpdateResponse.ValueBean value) {

        UpdateDialog = new MandatoryUpDateDialog(
                context,
                value.getVersionDesc(), "更新提示",
                "立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof AboutJsonBaoActivity) {
                    onUpdateListener = null;
                } else {
                    startDownload(value.getDownLoadUrl());
                }
            }
        },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onUpdateListener != null) {
                            onUpdateListener.onExit();
                        }
                    }
                }, "退出");

        // The context must be an Activity because of this cast; the dialog is not shown while that
        // activity is finishing.
        if (!((Activity) context).isFinishing()) {
            UpdateDialog.show();
        }
    }

    /**
     * Optional-update dialog: confirm starts the download, and cancel dismisses the dialog and
     * reports onUpdateCancel.
     */
    private void onNormalUpdate(final Context context, final
                                UpdateResponse.ValueBean value) {

        UpdateDialog = new MandatoryUpDateDialog(
                context,
                value.getVersionDesc(), "更新提示",
                "立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(value.getDownLoadUrl());
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateDialog.dismiss();
                if (onUpdateListener != null) {
                    onUpdateListener.onUpdateCancel();
                }
            }
        }, "取消");

        if (!((Activity) context)
                .isFinishing()) {
            UpdateDialog.show();
        }
    }

    /**
     * Builds a task keyed by the URL that uses a POST request, names the file after the URL's last
     * path segment, saves the task record and registers this manager as its listener.
     */
    private DownloadTask getDownloadTask(String url) {
        return OkDownload.request(url,
                OkGo.<File>post(url))
                .fileName(getDownloadFileName(url))
                .save().register(this);
    }

    /**
     * Takes everything after the last slash, e.g. "a/b/app-2.apk" gives "app-2.apk"; with no slash
     * lastIndexOf is -1, so the whole URL is returned.
     */
    private String getDownloadFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Replaces task with a new one for the URL and starts it; progress then arrives through the
     * DownloadListener overrides below.
     */
    public void startDownload(String downLoadUrl) {
        task = getDownloadTask(downLoadUrl);
        task.start();
    }

    /**
     * Like startDownload, but calls restart, so the transfer begins again from the start instead
     * of from saved progress.
     */
    private void restartDownload(String downLoadUrl) {
        task = getDownloadTask(downLoadUrl);
        task.restart();
    }

    /**
     * Resumes the task OkDownload already holds for the URL; requestUpdate calls this only after
     * hasTask confirms the task exists.
     */
    public void continueDownLoad(String url) {
        task = okDownload.getTask(url);
        // Registration is needed again because release unregisters this manager, and restored
        // tasks start without it.
        task.register(this);
        switch (task.progress.status) {
            case Progress.LOADING:
                // A task marked as loading is paused and started again, so it runs on from its
                // saved point with the listener just registered.
                task.pause();
                task.start();
                break;
            case Progress.ERROR:
                task.start();
                break;
            case Progress.FINISH:
                // 判断文件存不存在
                File file = new File(okDownload.getFolder() + getDownloadFileName(url));
                boolean fileValid = FileUtils.isFileValid(file);
                if (fileValid) {
                    // 文件存在的话，就回调下载成功
                    if (onUpdateListener != null) {
                        if (this.mustUpdate) {
                            onUpdateListener.onDownloadFinishAndMustUpdate(file);
                        } else {
                            onUpdateListener.onDownloadFinish(file);
                        }
                    }
                } else {
                    // A missing or empty file starts over, since there is no partial data to
                    // resume from.
                    restartDownload(url);
                }
                break;
            // Other statuses, such as waiting or paused, simply start.
            default:
                task.start();
                break;
        }
    }

    /**
     * Opens the system package installer for the file. On SDK versions above M, a FileProvider
     * content URI built with UpdateConfig.authority is used and read permission is granted; older
     * versions use a plain file URI.
     */
    public void installApk(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri uri = FileProvider.getUriForFile(context, UpdateConfig.authority,
                    file); // 此处传入FileProvider的唯一标识
            intent.setDataAndType(
                    uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        // Launches only if some activity can handle the intent, otherwise nothing happens; request
        // code 100 identifies the result in the calling activity.
        List<ResolveInfo> list =
                context.getPackageManager().queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            ((Activity) context).startActivityForResult(intent, 100);
        }
    }

    /**
     * Starts the current task again; does nothing if no task was created or release has cleared
     * it.
     */
    public void startDownload() {
        if (task != null) {
            task.start();
        }
    }

    /**
     * Each download callback is forwarded only when a listener is set, so after release these
     * events are dropped.
     */
    @Override
    public void onStart(Progress progress) {
        if (onUpdateListener != null) {
            onUpdateListener.onDownloadStart(progress);
        }
    }

    @Override
    public void onProgress(Progress progress) {
        if (onUpdateListener != null) {
            onUpdateListener.onDownloadProgress(progress);
        }
    }

    /**
     * 断点文件不存在时重新下载，其他错误回调下载错误
     */
    @Override
    public void onError(Progress progress) {
        // A message containing "breakpoint file does not exist" means the partial file is gone, so
        // the download restarts from scratch; an empty message or any other text goes to
        // onDownloadError.
        Throwable exception = progress.exception;

        String s = exception.getMessage();
        if (!TextUtils.isEmpty(s) && s.contains("breakpoint file does not exist")) {
            restartDownload(progress.url);
            return;
        }

        if (onUpdateListener != null) {
            onUpdateListener.onDownloadError();
        }
    }

    @Override
    public void onFinish(File file, Progress progress) {
        // mustUpdate comes from the last requestUpdate reply, so a forced update reports
        // onDownloadFinishAndMustUpdate and an optional one reports onDownloadFinish.
        if (onUpdateListener != null) {
            if (this.mustUpdate) {
                onUpdateListener.onDownloadFinishAndMustUpdate(file);
            } else {
                onUpdateListener.onDownloadFinish(file);
            }
        }
    }

    /**
     * Task removal needs no handling in this manager.
     */
    @Override
    public void onRemove(Progress progress) {

    }

}
