package com.elbebex.trafdete.ui;

/**
 * A runnable for terminating the splash screen
 * 
 */
class SplashDoneRunnable implements Runnable {
    final SplashThread splashThread;

    SplashDoneRunnable(SplashThread splashThread) {
        this.splashThread = splashThread;
    }

	@Override
	public void run() {
        // Runs on the handler's thread, posted after the splash loop ends.
        splashThread.activity.openSpeedTest();
	}
}
