/*
 * Fills the progress bar from 1 to 100 with 25 ms pauses, about 2.5 seconds in all, then dismisses
 * the dialog and installs the APK.
 */
package com.elbebex.comm.update;

import android.app.ProgressDialog;

class InstallProgressThread extends Thread {
	final InstallProgressRunnable owner;
	final ProgressDialog dialog;

	InstallProgressThread(InstallProgressRunnable owner, ProgressDialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		try {
			for (int i = 1; i <= 100; i++) {
				dialog.setProgress(i);
				Thread.sleep(25);
			}
		} catch (InterruptedException e) {
			dialog.dismiss();
			return;
		}
		dialog.dismiss();
		owner.manager.installApk(owner.file);

	}

}
