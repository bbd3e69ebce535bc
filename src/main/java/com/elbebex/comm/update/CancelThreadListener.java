/*
 * Cancel listener for the checking dialog. Cancelling interrupts the check thread, which tests the
 * flag after the query and then skips showing any result.
 */
package com.elbebex.comm.update;

import android.content.DialogInterface;

class CancelThreadListener implements DialogInterface.OnCancelListener {
	final UpdateManager manager;
	final Thread thread;

	CancelThreadListener(UpdateManager manager, Thread thread) {
		this.manager = manager;
		this.thread = thread;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		thread.interrupt();
	}


}
