package com.elbebex.comm.update;

class ShowDialogRunnable implements Runnable {
	
	final CheckUpdateThread owner;
	final LatestVersionInfo info;
	ShowDialogRunnable(CheckUpdateThread owner,LatestVersionInfo info) {
		this.owner = owner;
		this.info=info;
	}

	@Override
	public void run() {
		
		owner.manager.startDownloadWithProgress(info);
	}

}
