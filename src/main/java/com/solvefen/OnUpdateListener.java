package com.solvefen;

import com.lzy.okgo.model.Progress;

import java.io.File;

/**
 *      *  自动更新的生命周期监听
 *      */
public interface OnUpdateListener {

    /**
     * 请求更新失败
     *
     * @param error 失败错误信息
     */
    void onRequestUpdateError(String error);

    /**
     * 无需更新
     */
    void onNoNeedUpdate();

    /**
     * 开始下载
     */
    void onDownloadStart(Progress progress);

    /**
     * 下载进度
     */
    void onDownloadProgress(Progress progress);

    /**
     * 下载错误
     */
    void onDownloadError();

    /**
     * 下载完成
     */
    void onDownloadFinish(File file);

    /**
     * 下载完成,必须安装
     */
    void onDownloadFinishAndMustUpdate(File file);

    /**
     * 更新取消
     */
    void onUpdateCancel();

    /**
     * 退出应用
     */
    void onExit();

}
