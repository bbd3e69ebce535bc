/*
 * Ends the splash early by setting the stop flag on the activity's splash thread, whose loop then
 * exits within about 100 ms and opens the speed test.
 */
package com.elbebex.trafdete.ui;

import android.view.View;

import com.elbebex.trafdete.c.Logger;

/**
 * The click listener for terminating the splash
 * 
 */
class SplashClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    SplashClickListener(WelcomeActivity a) {
        this.activity = a;
    }

	@Override
	public void onClick(View v) {
		activity.splashTimer.setStopped(true);
		Logger.logVerbose("SplashThread", "splash stop!");
	}
}
