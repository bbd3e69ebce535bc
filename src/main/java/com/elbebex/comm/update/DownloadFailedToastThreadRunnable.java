/*
 * Shows a short download-failed toast. DownloadThread posts it to the main-thread handler when
 * downloadApkWithListener throws an IOException.
 */
package com.elbebex.comm.update;

import android.widget.Toast;

class DownloadFailedToastThreadRunnable implements Runnable {
	final DownloadThread owner;

	DownloadFailedToastThreadRunnable(DownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Toast.makeText(owner.parent.manager.context,
				UpdateStringIds.up_toast_down_failed,
				Toast.LENGTH_SHORT).show();

	}

}
