/*
 * Shows the owning download's progress dialog; it is posted to the manager's handler so that show
 * runs on that handler's thread.
 */
package com.elbebex.comm.update;

class ShowProgressDialogRunnable implements Runnable {
	final ProgressDialogDownloadListener owner;

	ShowProgressDialogRunnable(ProgressDialogDownloadListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.parent.dialog.show();
	}

}
