/*
 * Checks the shared ThreadData every 500 ms while a test runs. When the latest read started over
 * 3600 ms ago it sends message 4 to the handler. When the download thread has paused and
 * SpeedTestActivity.netInterrupted is set, it clears both flags and wakes that thread. It ends
 * when SpeedTestActivity.paused or setStopped is set.
 */
package com.elbebex.trafdete.ui;

import com.elbebex.trafdete.c.Logger;

class ProgressMonitorThread extends Thread {
	final SpeedTestActivity activity;
	private boolean stopped = false;
	ThreadData threadData;

	public ProgressMonitorThread(SpeedTestActivity a, ThreadData td) {
		this.activity = a;
		this.threadData = td;
	}

	public void setStopped(boolean stop) {
		this.stopped = stop;
	}

	public void run() {

		boolean stop = SpeedTestActivity.paused;
		while (!stop && !stopped) {
			try {
				Logger.logVerbose("SpeedTestActivity", "----(System.currentTimeMillis() - threadData.startTime)----"+(System.currentTimeMillis() - threadData.startTime));
				// A startTime of 0 means no read has started yet, so nothing is reported.
				if (threadData.startTime != 0 && System.currentTimeMillis() - threadData.startTime > 3600) {
					activity.handler.sendEmptyMessage(4);
				}
				sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.logVerbose("SpeedTestActivity", "----isStop----"+stopped+"---threadData.hasPaused---"+threadData.hasPaused);
			if (!stopped) {
				if (threadData.hasPaused && SpeedTestActivity.netInterrupted) {
					synchronized (threadData) {
						Logger.logInfo("SpeedTestActivity", "-------td.notifyAll()-before--");
						threadData.hasPaused = false;
						SpeedTestActivity.netInterrupted = false;
						threadData.notifyAll();
						Logger.logInfo("SpeedTestActivity", "-------td.notifyAll()-after--");
					}
				}
			}
			stop = SpeedTestActivity.paused;
		}
	}
}
