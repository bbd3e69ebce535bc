/*
 * Sleeps in 100 ms steps until durationMillis have passed or setStopped is called. In either case
 * it then posts a runnable to the activity's handler that opens the speed test on the handler's
 * thread.
 */
package com.elbebex.trafdete.ui;

import com.elbebex.trafdete.c.Logger;

/**
 * The thread for splash
 * 
 */
class SplashThread extends Thread {
    final WelcomeActivity activity;

    private long startTime;

	private boolean stopped = false;

	private long durationMillis;
	
	public SplashThread(WelcomeActivity a, long durationMillis) {
		super();
		this.activity = a;
		this.durationMillis = durationMillis;
		// Taken at construction, so any delay before start() counts toward the duration.
		this.startTime = System.currentTimeMillis();
	}

	public void setStopped(boolean stop) {
		this.stopped = stop;
	}
	
	@Override
	public void run() {
		while ((!stopped) && System.currentTimeMillis() - startTime <= durationMillis) {
			Logger.logVerbose("SplashThread", "splash...");
			try  {
				sleep(100);
			} catch (InterruptedException e) {
				Logger.logError("SplashThread", "", e);
			}
		}
		Logger.logVerbose("SplashThread", "splash done!");
		activity.handler.post(new SplashDoneRunnable(this));
	}
}
