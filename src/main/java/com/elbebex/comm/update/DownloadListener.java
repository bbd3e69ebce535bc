package com.elbebex.comm.update;

import java.io.File;

public interface DownloadListener {
	/**
	 * 需要下载的apk文件大小
	 * @param length
	 */
	void onLength(int length);
	/**
	 * 下载已完成
	 */
	void onComplete(File file);
	/**
	 * 下载出错
	 * @param e
	 */
	void onError(Exception e);
	/**
	 * 下载进度
	 * @param progress
	 */
	void onProgress(int progress);
	/**
	 * 已经下载过了
	 * @param file
	 */
	void onDownloaded(File file);
}
