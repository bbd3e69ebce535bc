/*
 * Maps a DownloadThread's download events onto its progress dialog. The total length arrives first
 * and shows the dialog through the manager's handler; progress then sets a percentage. A completed
 * or already downloaded file goes to the manager and closes the dialog, and an error posts
 * DownloadFailedToastRunnable and closes it too.
 */
package com.elbebex.comm.update;

import java.io.File;

import com.elbebex.comm.util.LogUtil;

class ProgressDialogDownloadListener implements DownloadListener {
	final DownloadThread parent;

	ProgressDialogDownloadListener(DownloadThread parent) {
		this.parent = parent;
	}

	private float totalLength;

	@Override
	public void onLength(int length) {
		totalLength = length;

		parent.parent.manager.handler.post(new ShowProgressDialogRunnable(this));
	}

	@Override
	public void onComplete(File file) {
		parent.parent.manager.installApk(file);
		parent.dialog.dismiss();

	}

	@Override
	public void onError(Exception e) {
		LogUtil.e(UpdateManager.TAG, "download failed", e);
		parent.parent.manager.handler
				.post(new DownloadFailedToastRunnable(this));
		parent.dialog.dismiss();
	}

	@Override
	public void onProgress(int progress) {
		// Depends on onLength having set the total: with 2000 bytes total and 500 read, 500 /
		// 2000f × 100 = 25, and the float keeps the division from truncating to 0.
		parent.dialog.setProgress((int) (progress / totalLength * 100));

	}

	@Override
	public void onDownloaded(File file) {
		parent.parent.manager.showInstallProgress(file);
		parent.dialog.dismiss();

	}

}
