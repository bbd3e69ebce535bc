/*
 * Confirm action for DialogAndProgress: after the user agrees, it asks the manager to post the
 * install progress dialog.
 */
package com.elbebex.comm.update;

import java.io.File;

class ShowInstallProgressRunnable implements Runnable {

	final UpdateManager manager;
	final File file;

	ShowInstallProgressRunnable(UpdateManager manager, File file) {
		this.manager = manager;
		this.file = file;
	}

	@Override
	public void run() {
		manager.showInstallProgress(file);
	}

}
