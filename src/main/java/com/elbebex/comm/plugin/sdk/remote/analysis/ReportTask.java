/*
 * Runs one report attempt in the background: the network must be available before and after a
 * one-second pause, then shouldReport throttles, and the manager's reporting flag is always
 * cleared at the end so a later startReport can run.
 */
package com.elbebex.comm.plugin.sdk.remote.analysis;

import android.content.Context;

import com.elbebex.comm.plugin.sdk.config.SdkHolder;
import com.elbebex.comm.plugin.sdk.remote.log.NetworkUtil;
import com.elbebex.comm.plugin.sdk.remote.log.RemoteLog;

class ReportTask extends Thread {

	final ReportManager manager;

	ReportTask(ReportManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			Context context = SdkHolder.getConfig().getContext();
			if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
				try {
					Thread.sleep(1000);

					if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
						if (manager.shouldReport()) {
							manager.reportPendingEvents();
						}
					}
				} catch (InterruptedException e) {
					RemoteLog.error("ReportManager", "", e);
				}
			}
		} finally {
			manager.reporting = false;
		}
	}
}
