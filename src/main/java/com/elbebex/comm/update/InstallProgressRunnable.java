/*
 * Runs on the main thread, posted by showInstallProgress. It builds a cancelable horizontal
 * progress dialog out of 100 and starts an InstallProgressThread that animates it and installs
 * afterwards. Cancelling the dialog interrupts that thread.
 */
package com.elbebex.comm.update;

import android.app.ProgressDialog;

import java.io.File;

class InstallProgressRunnable implements Runnable {
	final UpdateManager manager;
	final File file;

	InstallProgressRunnable(UpdateManager manager, File file) {
		this.manager = manager;
		this.file = file;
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

		Thread thread = new InstallProgressThread(this, dialog);
		thread.start();
		dialog.setOnCancelListener(new InterruptOnCancel(this, thread));
		dialog.show();

	}

}
