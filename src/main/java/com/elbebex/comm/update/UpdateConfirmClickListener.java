/*
 * Positive-button listener of the update dialog. It runs the owner's onConfirm action, so one
 * dialog serves the download, install and install-progress flows.
 */
package com.elbebex.comm.update;

import android.content.DialogInterface;

class UpdateConfirmClickListener implements DialogInterface.OnClickListener {
	final UpdateDialogRunnable owner;

	UpdateConfirmClickListener(UpdateDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.onConfirm.run();

	}

}
