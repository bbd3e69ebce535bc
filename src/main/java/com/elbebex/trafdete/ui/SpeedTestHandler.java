/*
 * Turns messages from the download, monitor and other threads into UI updates on
 * SpeedTestActivity. The activity is held weakly, so a message that arrives after it is collected
 * is dropped. setIgnoreMessages blocks every code except 5, which always updates the analyse bar
 * and text.
 */
package com.elbebex.trafdete.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elbebex.trafdete.R;
import com.elbebex.trafdete.c.Logger;
import com.elbebex.trafdete.ui.info.SpeedInfo;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * The handler of SpeedTestActivity
 * 
 */
class SpeedTestHandler extends Handler {

	private boolean ignoreMessages = false;
	
	/**
	 * At most two fraction digits, e.g. 1.5 becomes "1.5".
	 */
	DecimalFormat speedFormat = new DecimalFormat("##.##");
	
	WeakReference<SpeedTestActivity> activityRef = null;

	public SpeedTestHandler(SpeedTestActivity a) {
		this.activityRef = new WeakReference<SpeedTestActivity>(a);
	}
	
	public void setIgnoreMessages(boolean ignore) {
		this.ignoreMessages = ignore;
	}

	@Override
	public void handleMessage(Message msg) {
		SpeedTestActivity activity = activityRef.get();
		if (activity != null) {
			if (!ignoreMessages) {
				switch (msg.what) {
				case 0:
					SpeedInfo progressInfo = (SpeedInfo) msg.obj;
					activity.showSpeed(progressInfo);
					activity.refreshSpeedView(progressInfo);
					
					// arg1 is a percentage from 0 to 100.
					activity.downloadProgressBar.setProgress(msg.arg1);
					Logger.logInfo("SpeedTestActivity", "--MSG_PROGRESS-100 * msg.arg1-----" + (100 * msg.arg1 ));
					break;
				case 2:
					SpeedInfo resultInfo = (SpeedInfo) msg.obj;
					activity.downloadProgressBar.setProgress(100);
					activity.showResult(resultInfo);
					activity.stopTest();
					break;
				case -1:
					activity.stopTest();
					Toast.makeText(activity, activity.getResources().getString(R.string.speed_server_data),
							Toast.LENGTH_SHORT).show();
					break;
				case 6:
					activity.stopTest();
					String size;
					// Example: 2097152 bytes is 2048 KB, at least 1024, so "2MB"; 512000 bytes
					// shows as "500KB".
					if ((msg.arg1 / 1024.0f) >= 1024.0f) {
						size = speedFormat.format(msg.arg1 / 1024.0f / 1024.0f) + "MB";
					} else {
						size = speedFormat.format(msg.arg1 / 1024.0f) + "KB";
					}
					Toast.makeText(activity, activity.getResources().getString(R.string.speed_no_space, size),
							Toast.LENGTH_SHORT).show();
					activity.stopTest();
					break;
				case 3:
					activity.downloadProgressBar.setProgress(msg.arg1);
					Logger.logInfo("SpeedTestActivity", "--MSG_PROGRESS-100 * msg.arg1-----" + (100 * msg.arg1 ));
					break;
				case 4:
					// ProgressMonitorThread reads this static flag, together with hasPaused, to
					// wake the paused download thread.
					SpeedTestActivity.netInterrupted = true;
					activity.onNetInterrupted();
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
			// Outside the ignoreMessages check, so analyse progress still updates while other
			// messages are ignored.
			if (msg.what == 5) {
				int sec = msg.arg1;
				activity.analyseProgressBar.setProgress(sec);
				activity.updateAnalyseText(sec);
			}
		}
	}
}
