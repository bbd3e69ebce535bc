/*
 * Interrupts the download thread when its progress dialog is cancelled. The download loop checks
 * this flag between reads and then deletes the partial file.
 */
package com.elbebex.comm.update;

import android.content.DialogInterface;

class CancelThreadOnCancel implements DialogInterface.OnCancelListener {
	final ProgressDialogRunnable owner;
	final Thread thread;

	CancelThreadOnCancel(ProgressDialogRunnable owner, Thread thread) {
		this.owner = owner;
		this.thread = thread;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(thread!=null){
			thread.interrupt();
		}
	}

}
