/*
 * Downloads an APK with the system DownloadManager and launches the installer for it. A client
 * binds with the URL in the "Key_Down_Url" extra, and down() reuses the download id saved in
 * preferences or enqueues a new task. A completion broadcast sends the saved id to download(),
 * which installs, waits or restarts depending on the task's status. While the task runs, a content
 * observer starts a 100 ms poll whose byte counts reach the listener as a fraction through
 * downLoadHandler. release() runs on unbind or destroy and undoes the registrations.
 */
package com.welranex.financepay.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welranex.app.App;
import com.welranex.financepay.R;
import com.welranex.utils.FileUtil;
import com.welranex.utils.UesrPreferencesUtil;
import com.welranex.utils.UpdateUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UpdateService extends Service {
    /**
     * Message code that updateProgress posts and the handler checks before reporting progress.
     */
    public static final int HANDLE_DOWNLOAD = 0X001;
    /**
     * Set in onBind and reused whenever download() has to restart the task.
     */
    private String down_url;
    /**
     * Created by the DownloadObserver constructor and shut down in close(), which stops every
     * scheduled poll.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private OnProgressListener onProgressListener;
    private DownloadObserver mDownloadObserver;
    /**
     * Reports downloaded/total as a fraction, for example 512000 of 2048000 bytes gives 0.25. The
     * arg2 > 0 check skips the -1 defaults from getBytesAndStatus and a zero total, so there is no
     * division by zero.
     */
    public Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("onProgressListener","onProgressListener");
            if (null != onProgressListener) {
                if (HANDLE_DOWNLOAD == msg.what && msg.arg1 >= 0 && msg.arg2 > 0) {
                    onProgressListener.onProgress((float) msg.arg1 / msg.arg2);
                }
            }
        }
    };
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    private DownloadManager dm;
    /**
     * Id of the current DownloadManager task, where -1 means no task is known.
     */
    private long enqueue;
    public DownloadBinder binder = new DownloadBinder();
    private BroadcastReceiver receiver;
    @Override
    public void onCreate() {
        super.onCreate();
        // Only builds the receiver here; startDownload registers it once a task is enqueued.
        registerreceiver();
    }
    private void registerreceiver() {
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("接到广播",intent.getAction());
                // Reads the id back from preferences, because the broadcast may concern a task
                // enqueued by an earlier instance of this service.
                if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    Log.d("开始安装",intent.getAction());
                    UesrPreferencesUtil util_id=UesrPreferencesUtil.getInstance(UpdateService.this);
                    Long  enqueue_id=Long.valueOf(util_id.get("downloadId"));
                    download(enqueue_id);
                } else if(intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
                    Log.d("未完成下载",intent.getAction());
                    //点击通知栏打开下载管理
                    Intent intent2=new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    // NEW_TASK is needed because the activity is started from a receiver context
                    // rather than from an activity.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);

                }
            }
        };
    }

    /**
     * 下载后立即安装
     */
    public void installApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "jsonbao.apk");
            Log.d("apkFile",""+apkFile);
            Uri contentUri = FileProvider.getUriForFile(
                    getApplicationContext()
                    , "com.welranex.financepay.provider"
                    , apkFile);
            Log.d("点击安装", "getUriForFile" + contentUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Uri enqueue_uri = dm.getUriForDownloadedFile(enqueue);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(enqueue_uri, "application/vnd.android.package-archive");
        }

        startActivity(intent);
        // The service is stopped once the installer activity has been launched.
        stopSelf();
    }

    /**
     * 开始下载
     */
    private void startDownload(String down_url) {
        try {
            // Deletes any earlier file with the fixed name so the new download can use the path
            // that installApk looks for.
            FileUtil.deleteDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "jsonbao.apk").getAbsolutePath());
            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(down_url));
            downloadRequest.setMimeType("application/vnd.android.package-archive");
            downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "jsonbao.apk");
            // The notification stays visible while the file downloads and after it completes.
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadRequest.setTitle("下载新版本");
            enqueue = dm.enqueue(downloadRequest);
            UesrPreferencesUtil util_id=UesrPreferencesUtil.getInstance(this);
            // The id is saved as a string so a later bind or the completion receiver can find the
            // task.
            util_id.put("downloadId",""+enqueue);
            Log.d("并返回任务唯一id",""+enqueue);
            IntentFilter filter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            registerReceiver(receiver,filter);
        } catch (Exception e) {
            Log.d("startDownload","Exception");
            // Any failure while enqueuing, such as an unparsable URL or a null dm, ends the
            // service.
            stopSelf();
        }
    }

    /**
     * Chooses an action from the task's status. An id of -1, an unknown id or a failed task is
     * removed and enqueued again. Paused, pending and running tasks are left alone. A successful
     * task is installed only when its file passes UpdateUtils.compare.
     */
    private void download(long enqueue_id) {
        if (enqueue_id == -1) {
            // 下载管道ID为-1,新下载
            dm.remove(enqueue);
            Log.d("enqueue", "4");
            startDownload(down_url);
            return;
        }

        int status = getDownloadStatus(App.context, enqueue_id);
        Log.d("status",""+status);
        if (status == -1) {
            // 集合数据中没有ID此下载,新下载
            dm.remove(enqueue);
            Log.d("enqueue", "5");
            startDownload(down_url);
            return;
        }

        switch (status) {
            case DownloadManager.STATUS_FAILED:
                // 清除已下载的内容，重新下载
                dm.remove(enqueue);
                Log.d("enqueue", "6");
                startDownload(down_url);
                break;
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                //判断是否有文件
                Uri file_uri = UpdateUtils.getDownloadUri(dm, App.context, enqueue_id);
                if (file_uri != null) {
                    if (UpdateUtils.compare(App.context, file_uri.getPath())) {
                        if (null != onProgressListener) {
                            onProgressListener.installApk(true);
                        }
                        try {
                            installApk();
                        } finally {
                            stopSelf();
                        }
                        return;
                    } else {
                        dm.remove(enqueue_id);
                        Log.d("enqueue", "7");
                    }
                }
                // Reached when no file URI was found or compare rejected the file.
                startDownload(down_url);
                break;
        }


    }

    private void registerContentObserver() {
        //通过文件观察者来对下载消息进行通知
        if (null != mDownloadObserver) {
            // Watches only this exact URI, since notifyForDescendants is false, and delivers
            // onChange on downLoadHandler's thread.
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, mDownloadObserver);
        }
    }

    private void unregisterContentObserver() {
        if (null != mDownloadObserver) {
            getContentResolver().unregisterContentObserver(mDownloadObserver);
        }
    }

    /**
     * Polls the current task and hands downloaded bytes, total bytes and status to the handler as
     * arg1, arg2 and obj.
     */
    private void updateProgress() {
        int bytesAndStatus[] = getBytesAndStatus(enqueue);
        downLoadHandler.sendMessage(downLoadHandler.obtainMessage(HANDLE_DOWNLOAD, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
    }

    private int[] getBytesAndStatus(long downloadId) {
        // The defaults {-1, -1, 0} remain when the query finds no row for the id, and the handler
        // then ignores the message.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        Cursor c = null;
        try {
            c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
            if (null != c && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    @Override
    public void onDestroy() {
        Log.d("UpdateService", "onDestroy");
        release();
        super.onDestroy();
    }

    public void release() {
        if(receiver!=null){
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver was never
                // registered, or when release already ran. Catching it lets release run from both
                // onDestroy and unbindService.
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // 广播接收器未注册或已注销
            }
        }
        if(downLoadHandler!=null){
            downLoadHandler.removeCallbacksAndMessages(null);
        }
        unregisterContentObserver();
        close();
        stopSelf();
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void CloseProgressListener() {
        this.onProgressListener = null;
    }
    /**
     * 释放资源
     */
    private void close() {
        // Shutting down ends the fixed-rate polls, and clearing the handler drops progress
        // messages still queued.
        if (null != scheduledExecutorService && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
        if(downLoadHandler!=null){
            downLoadHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The URL extra is read before down() so that download() has it for any later restart.
        down_url = intent.getStringExtra("Key_Down_Url");
        Log.d("Key_Down_Url",down_url);
        Log.d("开始新任务","Key_Down_Url");
        down(down_url);
        return binder;
    }

    private void down(String down_url) {
        // If the system download component is unavailable, the user is sent to its settings and dm
        // stays unset.
        if (!UpdateUtils.checkDownloadState(App.context)) {
            Toast.makeText(App.context, R.string.system_download_component_disable, Toast.LENGTH_SHORT).show();
            UpdateUtils.showDownloadSetting(App.context);
            return;
        }
        try{
//            开启系统更新服务
            dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            mDownloadObserver = new DownloadObserver();
            registerContentObserver();
        }catch (Exception e){
            Log.d("新任务异常","Exception");
        }


        try {
            // A missing, empty or unparsable stored id falls back to -1, which forces a new
            // download.
            UesrPreferencesUtil util_id=UesrPreferencesUtil.getInstance(this);
            String str_id=util_id.get("downloadId");
            Log.d(str_id,"为空");
            if(TextUtils.isEmpty(str_id)){
                enqueue=-1L;
                Log.d("enqueue","-1L");
            }else{
                enqueue=Long.valueOf(str_id);
                Log.d("enqueue","Long");
            }


        } catch (Exception e) {
            enqueue=-1L;
        }
        try {
            if (enqueue == -1) {
                // 下载管道ID为-1,新下载
                Log.d("新任务", "startDownload");
                startDownload(down_url);
                return;
            }else{

                // Unlike download(), only a successful task that passes compare is kept. Every
                // other status, including running, removes the task and starts over.
                int status = getDownloadStatus(App.context, enqueue);
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    // 下载完成，安装APP
                    Uri file_uri = UpdateUtils.getDownloadUri(dm, App.context, enqueue);
                    if (file_uri != null) {
                        if (UpdateUtils.compare(App.context, file_uri.getPath())) {
                            try {
                                installApk();
                            } catch (Exception e) {
                                // An install failure is logged, and the finally block still stops
                                // the service.
                                Log.d("enqueue", "onProgressListener.onProgress(1.0f)");
                            } finally {
                                stopSelf();
                            }
                            return;
                        }
                    }
                }
                // 清除已下载的内容，重新下载
                dm.remove(enqueue);
                Log.d("enqueue", "2");
                startDownload(down_url);
            }
        } catch (Exception e) {
            // Any exception in this branch, such as from the status query, falls back to removing
            // the task and enqueuing a new one.
            dm.remove(enqueue);
            Log.d("enqueue", "1");
            startDownload(down_url);
        }
    }

    /**
     * 返回DownloadManager当前下载任务状态
     */
    public int getDownloadStatus(Context context, long downloadId) {
        // Stays -1 when no row matches the id, which callers treat as a task that no longer
        // exists.
        int status = -1;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = dm.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                c.close();
            }
        }
        return status;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        release();
    }

    /**
     * The callbacks run on downLoadHandler's thread for progress, and on the caller's thread for
     * the install notice in download().
     */
    public interface OnProgressListener {
        /**
         * 安装apk
         */
        void installApk(boolean isInstall);

        /**
         * 下载进度
         */
        void onProgress(float progress);

    }

    /**
     * Lets an in-process client get the service so it can call setOnProgressListener or
     * CloseProgressListener.
     */
    public class DownloadBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    public class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            // The observer and the progress reports share downLoadHandler, so both run on the
            // thread that owns its Looper.
            super(downLoadHandler);
            // The executor is created before the observer is registered, so it exists for the
            // first onChange.
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Each change notification schedules another repeating poll, starting at once and
            // repeating every 100 ms on the single executor thread.
            scheduledExecutorService.scheduleAtFixedRate(progressRunnable, 0, 100, TimeUnit.MILLISECONDS);
        }
    }
}
