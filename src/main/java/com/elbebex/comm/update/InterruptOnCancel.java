/*
 * Cancel listener for the install progress dialog. Interrupting InstallProgressThread wakes it
 * from sleep, so it dismisses the dialog and skips installing.
 */
package com.elbebex.comm.update;

import android.content.DialogInterface;

class InterruptOnCancel implements DialogInterface.OnCancelListener {
	final InstallProgressRunnable owner;
	final Thread thread;

	InterruptOnCancel(InstallProgressRunnable owner, Thread thread) {
		this.owner = owner;
		this.thread = thread;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (thread != null) {
			thread.interrupt();
		}
	}

}
