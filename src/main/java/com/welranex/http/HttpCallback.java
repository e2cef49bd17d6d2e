package com.welranex.http;

/**
 *
 * HttpClient 与 UI 进行交互的借口
 *
 */
public abstract class HttpCallback {
	public abstract void onSuccess(String strings);
	public abstract void onFailed();
	public void onFailuerShowMsg(String msg){
	}
	/**
	 * 
	 * @param totalByte
	 *            上传文件的总字节数
	 * @param leftByte
	 *            上传文件剩余字节数
	 * @param parcentage
	 *            上传进度 （已上传/总字节数）
	 */
	public void onProgress(long totalByte, long leftByte, int parcentage) {

	}
}
