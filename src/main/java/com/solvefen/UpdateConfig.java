/*
 * Stores the FileProvider authority and the app name in static fields, then sets up OkGo's HTTP
 * client with three-second timeouts and restores saved download tasks. UpdateManager reads
 * authority in installApk, so init has to run before any update or install call.
 */
package com.solvefen;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 *      *  更新配置文件
 *      
 */
public class UpdateConfig {
    static String authority;
    static String appName;

    /**
     * init，配置信息
     *
     * @param application application
     */
    public static void init(Application application, String authority, String appName) {
        UpdateConfig.authority = authority;
        UpdateConfig.appName = appName;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(3000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(3000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(3000L, TimeUnit.MILLISECONDS);
        OkGo.getInstance()
                .setOkHttpClient(builder.build())
                .init(application);
        // Loads the download records kept by DownloadManager back into OkDownload, so hasTask and
        // getTask in UpdateManager can find interrupted downloads after a restart.
        OkDownload.restore(DownloadManager.getInstance().getAll());
    }

}
