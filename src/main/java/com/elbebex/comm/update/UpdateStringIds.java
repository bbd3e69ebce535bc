/*
 * Copies the update UI's string resource ids from R.string into public int constants that the
 * dialogs, toasts and notification reference.
 */
package com.elbebex.comm.update;

public final class UpdateStringIds {
	public static final int up_app_name = R.string.up_app_name;
	public static final int up_has_new_version = R.string.up_has_new_version;
	/**
	 * Notification title and text used by showDownloadNotification; up_has_new_version is its
	 * ticker.
	 */
	public static final int up_notify_title = R.string.up_notify_title;
	public static final int up_notify_txt = R.string.up_notify_txt;
	/**
	 * Title and button labels of the update dialog built by UpdateDialogRunnable.
	 */
	public static final int up_dialog_title = R.string.up_dialog_title;
	public static final int up_dialog_btn_yes = R.string.up_dialog_btn_yes;
	public static final int up_dialog_btn_no = R.string.up_dialog_btn_no;
	/**
	 * Title and message shared by the download progress and install progress dialogs.
	 */
	public static final int up_progress_title = R.string.up_progress_title;
	public static final int up_progress_message = R.string.up_progress_message;
	/**
	 * Shown by both download-failed toast runnables.
	 */
	public static final int up_toast_down_failed = R.string.up_toast_down_failed;
	public static final int up_not_new_version = R.string.up_not_new_version;
	/**
	 * Title and message of the checking dialog shown by checkUpdateWithDialog.
	 */
	public static final int up_check_title = R.string.up_check_title;
	public static final int up_check_msg = R.string.up_check_msg;

}
