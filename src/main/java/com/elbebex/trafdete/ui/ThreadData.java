package com.elbebex.trafdete.ui;

class ThreadData {
    final SpeedTestActivity activity;
	/**
	 * Written and read under the object's monitor when pausing and resuming.
	 */
	public boolean hasPaused;
	// The time at which the latest read started
	public long startTime;
	
	ThreadData(SpeedTestActivity a) {
	    this.activity = a;
		this.hasPaused = false;
	}
}
