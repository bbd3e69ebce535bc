/*
 * Worker started by ProgressDialogRunnable that downloads the APK through downloadApkWithListener,
 * reporting to a ProgressDialogDownloadListener. An IOException is logged, a failure toast is
 * posted to the main thread and the progress dialog is dismissed.
 */
package com.elbebex.comm.update;

import android.app.ProgressDialog;

import com.elbebex.comm.util.LogUtil;

import java.io.IOException;

class DownloadThread extends Thread {
	final ProgressDialogRunnable parent;
	final ProgressDialog dialog;

	DownloadThread(ProgressDialogRunnable parent, ProgressDialog dialog) {
		super();
		this.parent=parent;
		this.dialog=dialog;
	}

	@Override
	public void run() {
		try {
			parent.manager.downloadApkWithListener(parent.info,
					new ProgressDialogDownloadListener(this));

		} catch (IOException e) {
			LogUtil.e(UpdateManager.TAG, "", e);
			parent.manager.handler
					.post(new DownloadFailedToastThreadRunnable(this));
			dialog.dismiss();
		}
	}

}
