package com.elbebex.comm.update;

class ProgressUpdateRunnable implements Runnable {
	final DownloadListenerAdapter owner;

	ProgressUpdateRunnable(DownloadListenerAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.parent.dialog.show();
	}

}
