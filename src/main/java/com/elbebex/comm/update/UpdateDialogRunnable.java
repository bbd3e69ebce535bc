/*
 * Runs on the main thread to show the update alert. The server's HTML description is rendered in a
 * WebView as the dialog body. The positive button runs onConfirm, and the negative button only
 * closes the dialog.
 */
package com.elbebex.comm.update;

import android.app.AlertDialog;
import android.webkit.WebView;

class UpdateDialogRunnable implements Runnable {
	final UpdateManager manager;
	final LatestVersionInfo info;
	final Runnable onConfirm;

	UpdateDialogRunnable(UpdateManager manager, LatestVersionInfo info,
			Runnable onConfirm) {
		this.manager = manager;
		this.info = info;
		this.onConfirm = onConfirm;
	}

	@Override
	public void run() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(manager.context);
		dialog.setTitle(UpdateStringIds.up_dialog_title);
		String description = info.desc;
		WebView webview = new WebView(manager.context);
		// A null base URL loads the description as inline HTML decoded as UTF-8.
		webview.loadDataWithBaseURL(null, description, "text/html",
				"utf-8", null);
		dialog.setView(webview);
		dialog.setPositiveButton(UpdateStringIds.up_dialog_btn_yes,
				new UpdateConfirmClickListener(this));
		dialog.setNegativeButton(UpdateStringIds.up_dialog_btn_no, null);
		dialog.show();

	}

}
