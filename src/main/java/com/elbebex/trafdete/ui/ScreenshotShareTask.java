/*
 * Saves a screenshot of the activity as a temporary PNG off the UI thread, then offers it to other
 * apps through a chooser. The constructor shows a progress dialog. doInBackground writes the file
 * through saveScreenshot, and onPostExecute calls shareScreenshot on the UI thread, which closes
 * the dialog and sends the image with a slow or fast message picked from the speed.
 */
package com.elbebex.trafdete.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.elbebex.trafdete.R;
import com.elbebex.trafdete.c.ScreenShots;
import com.elbebex.trafdete.c.StorageUtil;
import com.elbebex.trafdete.c.TrafficPaths;

import java.io.File;

class ScreenshotShareTask extends AsyncTask<Void, Void, Void> {
	private Activity activity = null;
	private ProgressDialog progressDialog = null;
	private float speed = 0f;
	private String fileName = "temp.png";
	ScreenshotShareTask(Activity activity, float speed) {
		this.activity = activity;
		this.speed = speed;
		// The dialog shows as soon as the task is built, before execute, and only shareScreenshot
		// dismisses it.
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setTitle(this.activity.getText(R.string.speed_screenshot_dialog_title));
		progressDialog.setMessage(this.activity.getText(R.string.speed_screenshot_dialog_msg));
		progressDialog.show();
	}
	protected Void saveScreenshot(Void... params) {
		// generate temporary screenshot png
		ScreenShots.saveScreenshot(fileName, activity);
		return null;
	}
	protected void shareScreenshot(Void result) {
		progressDialog.dismiss();
		// share the screenshot
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		File png = ScreenShots.getScreenshotFile(activity, fileName);
		// A file in internal app storage is made readable, not writable, by other apps so the
		// receiving app can read it through a file URI.
		if (png.exists() && !TrafficPaths.external) {
			StorageUtil.changePermission("644", png.getAbsolutePath());
		}
		String content = null;
		// A speed below 50 picks the slow text; exactly 50 or more picks the fast one.
		if (speed < 50f) {
			content = activity.getResources().getString(R.string.share_content_slow);
		} else {
			content = activity.getResources().getString(R.string.share_content_fast);
		}
		// Attached as a file URI whether or not the save produced the file.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(shareIntent,
				activity.getResources().getString(R.string.share_title)));
	}
	@Override
	protected void onPostExecute(Void result) {
		shareScreenshot(result);
	}
	@Override
	protected Void doInBackground(Void... params) {
		return saveScreenshot(params);
	}
}
