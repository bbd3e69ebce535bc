/*
 * Chooses how AutoCheckThread presents a downloaded update once a newer version is found.
 */
package com.elbebex.comm.update;

public enum PromptType {
	/**
	 * 将下载的apk通过Notification的方式展示给用户，让用户选择是否安装此apk
	 */
	Notification, 
	/**
	 * 弹出对话框让用户选择是否安装apk
	 */
	Dialog, 
	/**
	 * 弹出对话框让用户选择是否安装，确认后显示进度对话框再安装
	 */
	DialogAndProgress, 
	/**检测到新版本直接安装*/
	Direct, 
}
