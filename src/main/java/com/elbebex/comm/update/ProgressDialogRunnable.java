/*
 * Runs on the main thread, posted by startDownloadWithProgress. It builds a cancelable horizontal
 * progress dialog, starts a DownloadThread for the given version and makes cancelling the dialog
 * interrupt that thread.
 */
package com.elbebex.comm.update;

import android.app.ProgressDialog;

class ProgressDialogRunnable implements Runnable {
	final UpdateManager manager;
	final LatestVersionInfo info;

	ProgressDialogRunnable(UpdateManager manager,LatestVersionInfo info) {
		this.manager = manager;
		this.info=info;
	}

	@Override
	public void run() {
		ProgressDialog dialog = new ProgressDialog(manager.context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(UpdateStringIds.up_progress_title);
		dialog.setMessage(manager.context
				.getText(UpdateStringIds.up_progress_message));
		dialog.setIndeterminate(false);
		dialog.setMax(100);
		dialog.setProgress(1);
		dialog.setCancelable(true);

		// 对话框在得知文件大小后才显示
		Thread thread = new DownloadThread(this,dialog);
		thread.start();
		dialog.setOnCancelListener(new CancelThreadOnCancel(this,thread));
	}

}
