/*
 * Confirm action for the Dialog prompt type: once the user agrees, it launches the package
 * installer for the downloaded file.
 */
package com.elbebex.comm.update;

import java.io.File;

class InstallApkRunnable implements Runnable {

	final UpdateManager manager;
	final File file;

	InstallApkRunnable(UpdateManager manager, File file) {
		this.manager = manager;
		this.file = file;
	}

	@Override
	public void run() {
		manager.installApk(file);
	}
}
