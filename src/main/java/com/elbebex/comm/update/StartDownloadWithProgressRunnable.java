/*
 * Holds a version's info until it runs, then calls the manager's startDownloadWithProgress with it
 * on the running thread.
 */
package com.elbebex.comm.update;

class StartDownloadWithProgressRunnable implements Runnable {
	
	final CheckUpdateThread owner;
	final LatestVersionInfo info;
	StartDownloadWithProgressRunnable(CheckUpdateThread owner,LatestVersionInfo info) {
		this.owner = owner;
		this.info=info;
	}

	@Override
	public void run() {
		
		owner.manager.startDownloadWithProgress(info);
	}

}
