/*
 * Worker for the silent update check. It asks UpdateManager for the latest version and downloads
 * the APK when the server's version code is higher than the installed one. It then hands the file
 * to the presentation chosen by promptType. It runs without any UI of its own, so failures only
 * end the thread.
 */
package com.elbebex.comm.update;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import com.elbebex.comm.util.LogUtil;

class AutoCheckThread extends Thread {
	final UpdateManager manager;
	final String url;
	final HashMap<String, String> params;
	final PromptType promptType;

	AutoCheckThread(UpdateManager manager, String url, HashMap<String, String> params,
			PromptType promptType) {
		super();
		this.manager = manager;
		this.url = url;
		this.params = params;
		this.promptType = promptType;
	}

	@Override
	public void run() {
		LatestVersionInfo info = manager.queryLatestVersion(url, params);

		// A failed query returns ver -1, which is below any non-negative installed version code,
		// so the thread ends without downloading.
		if (info.ver > manager.versionCode) {
			File file = null;
			try {
				file = manager.downloadApk(info);
				// downloadApk returns null when there is no external Downloads directory; the
				// thread then stops quietly.
				if (file == null) {
					return;
				}
			} catch (IOException e) {
				LogUtil.e(UpdateManager.TAG, "download apk failed.", e);
				return;
			}

			switch (promptType) {
			case Notification:
				manager.showDownloadNotification(file);
				break;
			case Dialog:
				manager.promptUpdateAndInstall(file,info);
				break;
			case DialogAndProgress:
				manager.promptUpdate(file,info);
				break;
			case Direct:
				manager.installApk(file);
				break;

			}
		}

	}

}
