/*
 * Shows a short toast saying no newer version exists. CheckUpdateThread posts it to the
 * main-thread handler.
 */
package com.elbebex.comm.update;

import android.widget.Toast;

class NotNewVersionToast implements Runnable {
	final CheckUpdateThread owner;

	NotNewVersionToast(CheckUpdateThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Toast.makeText(owner.manager.context,
				UpdateStringIds.up_not_new_version,
				Toast.LENGTH_SHORT).show();

	}

}
