/*
 * Runs the user-triggered version query off the main thread and closes the checking dialog. It
 * then either posts a no-new-version toast or asks UpdateManager to show the update dialog, whose
 * confirm action is a StartDownloadWithProgressRunnable.
 */
package com.elbebex.comm.update;

import android.app.ProgressDialog;

import java.util.HashMap;

class CheckUpdateThread extends Thread {
	final UpdateManager manager;
	final String url;
	final HashMap<String, String> params;
	final ProgressDialog dialog;

	CheckUpdateThread(UpdateManager manager, String url, HashMap<String, String> params,
			ProgressDialog dialog) {
		super();
		this.manager = manager;
		this.url = url;
		this.params = params;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		LatestVersionInfo info = manager.queryLatestVersion(url, params);
		dialog.dismiss();
		if (isInterrupted()) { // the checking dialog was cancelled
			return;
		}
		// A failed query returns ver -1, so it also lands here and shows the no-new-version toast
		// rather than an error.
		if (info.ver <= manager.versionCode) {
			manager.handler.post(new NotNewVersionToast(this));

		} else {
			manager.showUpdateDialog(null, info,
					new StartDownloadWithProgressRunnable(this,info));
		}

	}

}
