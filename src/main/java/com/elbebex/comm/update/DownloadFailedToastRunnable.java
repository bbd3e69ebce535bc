/*
 * Shows a short download-failed toast, using the manager context reached through
 * owner.parent.parent.manager.
 */
package com.elbebex.comm.update;

import android.widget.Toast;

class DownloadFailedToastRunnable implements Runnable {
	final ProgressDialogDownloadListener owner;

	DownloadFailedToastRunnable(ProgressDialogDownloadListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Toast.makeText(owner.parent.parent.manager.context,
				UpdateStringIds.up_toast_down_failed,
				Toast.LENGTH_SHORT).show();
	}

}
