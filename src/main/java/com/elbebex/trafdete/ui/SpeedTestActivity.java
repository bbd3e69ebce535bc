/*
 * Runs the speed test across threads that share one ThreadData. onCreate starts an update check
 * and a background thread that fetches the app list and passes it to startTest, which starts a
 * DownloadThread, a ProgressMonitorThread and a ticker that sends elapsed seconds to
 * SpeedTestHandler. showSpeed, refreshSpeedView, showResult and updateAnalyseText set views
 * directly, so they must run on the UI thread, while showDownloadingApp and onDownloadError post
 * their work there themselves. stopTest makes the handler ignore messages, stops the threads and
 * wakes anything waiting on ThreadData. A stall goes through onNetInterrupted, which pauses and
 * asks the user, and then goOn swaps in a new monitor thread.
 */
package com.elbebex.trafdete.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbebex.comm.plugin.sdk.remote.log.HttpClient2;
import com.elbebex.comm.update.PromptType;
import com.elbebex.comm.update.UpdateManager;
import com.elbebex.trafdete.R;
import com.elbebex.trafdete.c.Logger;
import com.elbebex.trafdete.c.TrafficPaths;
import com.elbebex.trafdete.ui.info.AppInfo;
import com.elbebex.trafdete.ui.info.SpeedInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The speed test: downloads one of the candidate apps from the app list, shows the speed while it
 * runs and the result at the end.
 */
public class SpeedTestActivity extends Activity {

	/**
	 * Set while a stalled network waits for the user to go on or stop.
	 */
	static boolean paused = false;
	/**
	 * Both flags are static and so outlive an instance, which is why onCreate sets them back to
	 * false each time.
	 */
	static boolean netInterrupted = false;

	/**
	 * Receives the ticker's messages; stopTest and onNetInterrupted switch it to ignoring them,
	 * and goOn switches it back.
	 */
	final SpeedTestHandler handler = new SpeedTestHandler(this);
	int contentLength;
	ProgressBar downloadProgressBar;
	ProgressBar analyseProgressBar;

	private final DecimalFormat speedFormat = new DecimalFormat("0.00");
	private ImageView appIcon;
	private TextView appTitle;
	private TextView currentSpeed;
	private TextView averageSpeed;
	private TextView analyseText;
	private TextView result;
	private View share;

	/**
	 * Created once per startTest and handed to both the download and monitor threads; it is also
	 * the lock that stopTest notifies on.
	 */
	private ThreadData threadData;
	private DownloadThread downloadThread;
	private ProgressMonitorThread monitorThread;
	/**
	 * Has no stop flag of its own; only an interrupt from stopTest ends its loop.
	 */
	private Thread ticker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speed_test);
		appIcon = (ImageView) findViewById(R.id.app_icon);
		appTitle = (TextView) findViewById(R.id.app_title);
		downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		currentSpeed = (TextView) findViewById(R.id.current_speed);
		averageSpeed = (TextView) findViewById(R.id.average_speed);
		analyseProgressBar = (ProgressBar) findViewById(R.id.analyse_progress);
		analyseText = (TextView) findViewById(R.id.analyse_text);
		result = (TextView) findViewById(R.id.result);
		share = findViewById(R.id.share);
		// Fills TrafficPaths' stored folder and external flag, because the no-argument getBaseDir
		// returns null until this call has run once.
		TrafficPaths.getBaseDir(this);
		// Clears a pause left over from an earlier instance, since the flags are static.
		paused = false;
		netInterrupted = false;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", getString(R.string.app_id));
		params.put("chanId", getString(R.string.chan_id));
		// Runs on its own while the test starts; with PromptType.Dialog, a newer version is
		// offered through a dialog on this activity.
		UpdateManager.getInstance(this).checkUpdateInBackground(this, getString(R.string.update_url),
				params, PromptType.Dialog);

		// The address is read here on the main thread, while the blocking fetch and startTest run
		// on the new thread.
		final String appListUrl = getString(R.string.applist_url);
		new Thread() {
			@Override
			public void run() {
				// startTest therefore runs off the UI thread; a null list goes on to
				// DownloadThread as it is.
				startTest(fetchApps(appListUrl));
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the threads and the ticker so none of them keeps posting to a destroyed activity.
		stopTest();
		super.onDestroy();
	}

	/**
	 * The candidates from the app list, or null when there are none.
	 */
	private static List<AppInfo> fetchApps(String url) {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		try {
			// Posts an empty map, so the body is empty; the reply must parse as a JSON array of
			// objects.
			JSONArray list = new JSONArray(new HttpClient2(url).post(new HashMap<String, String>()));
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				AppInfo app = new AppInfo();
				// optString gives "" for a missing key, so an item without a title or icon still
				// becomes an AppInfo.
				app.setTitle(item.optString("title"));
				app.setPackageName(item.optString("packageName"));
				app.setLocUrl(item.optString("locUrl"));
				app.setIcon(item.optString("icon"));
				apps.add(app);
			}
		} catch (Exception e) {
			// Any failure, whether network or JSON, is only logged; items parsed before it stay in
			// the list.
			Logger.logWarning("SpeedTestActivity", "app list: " + e);
		}
		// An empty list becomes null; selectApp treats null and empty the same way.
		return apps.isEmpty() ? null : apps;
	}

	private void startTest(List<AppInfo> apps) {
		threadData = new ThreadData(this);
		downloadThread = new DownloadThread(this, apps, threadData);
		monitorThread = new ProgressMonitorThread(this, threadData);
		ticker = new Thread() {
			@Override
			public void run() {
				// Counts up from 1, so the messages carry arg1 = 1, 2, 3… at roughly one-second
				// steps, always with what = 5.
				int sec = 0;
				try {
					while (true) {
						sleep(1000);
						handler.sendMessage(Message.obtain(handler, 5, ++sec, 0));
					}
				} catch (InterruptedException e) {
					// the test has stopped
				}
			}
		};
		// All three threads start together, after the shared ThreadData and the threads are built.
		downloadThread.start();
		monitorThread.start();
		ticker.start();
	}

	AppInfo selectApp(List<AppInfo> apps) {
		// Always the first candidate in list order, so the same app is tested each run for the
		// same list.
		return apps == null || apps.isEmpty() ? null : apps.get(0);
	}

	void showDownloadingApp(final AppInfo app) {
		// Views may only change on the UI thread, and this may be called from a background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appTitle.setText(app.getTitle());
				ImageLoader.getInstance().displayImage(app.getIcon(), appIcon);
			}
		});
	}

	/**
	 * This interval's speed: KiB/s in kilobytes and downspeed, MiB/s in megabytes.
	 */
	void calculateSpeed(SpeedInfo info, long millis, long bytes, String name) {
		// Example: 512000 bytes in 2000 ms gives 512000 × 1000 / 2000 = 256000 B/s, and / 1024
		// that is 250 KiB/s, about 0.244 MiB/s. The math is done in double, so millis = 0 yields
		// Infinity rather than an exception.
		info.kilobytes = bytes * 1000.0 / millis / 1024.0;
		info.megabytes = info.kilobytes / 1024.0;
		// downspeed carries the same KiB/s figure that showSpeed and showResult format.
		info.downspeed = info.kilobytes;
		info.appName = name;
	}

	void showSpeed(SpeedInfo info) {
		// Two decimals, as the "0.00" pattern shows: 250 KiB/s shows as 250.00.
		currentSpeed.setText(getString(R.string.speed_current, speedFormat.format(info.downspeed)));
	}

	void refreshSpeedView(SpeedInfo info) {
		// avgSpeed is divided by 1024 before formatting; an avgSpeed of 256000 shows as 250.00.
		averageSpeed.setText(getString(R.string.speed_average, speedFormat.format(info.avgSpeed / 1024.0)));
	}

	void showResult(final SpeedInfo info) {
		// Gives the speed both ways: a downspeed of 250 shows as 250.00 and 0.24 (250 / 1024 ≈
		// 0.244).
		result.setText(getString(R.string.speed_result, info.appName, speedFormat.format(info.downspeed),
				speedFormat.format(info.downspeed / 1024.0)));
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new task; the double speed is narrowed to float for it.
				new ScreenshotShareTask(SpeedTestActivity.this, (float) info.downspeed).execute();
			}
		});
	}

	void stopTest() {
		// Set first, so messages still queued stop touching the views once the test is stopping.
		handler.setIgnoreMessages(true);
		// downloadThread is null until startTest has assigned it, and then there is nothing to
		// stop.
		if (downloadThread != null) {
			downloadThread.setStopped(true);
			monitorThread.setStopped(true);
			ticker.interrupt();
			// a download waiting for the user to go on ends instead
			synchronized (threadData) {
				// notifyAll must be called while holding threadData's lock, or it throws
				// IllegalMonitorStateException.
				threadData.notifyAll();
			}
		}
	}

	void onDownloadError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stops everything before showing the failure text, so no later speed update
				// replaces it.
				stopTest();
				result.setText(R.string.speed_download_failed);
			}
		});
	}

	void onNetInterrupted() {
		// Holding messages back while the dialog is up keeps the shown speed frozen during the
		// stall.
		paused = true;
		handler.setIgnoreMessages(true);
		DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					goOn();
				} else {
					stopTest();
				}
			}
		};
		// Not cancelable, so Back can't dismiss it; the user must pick go on or stop.
		new AlertDialog.Builder(this).setMessage(R.string.speed_net_interrupted).setCancelable(false)
				.setPositiveButton(R.string.speed_go_on, choice)
				.setNegativeButton(R.string.speed_stop, choice).show();
	}

	/**
	 * Goes on after a stall: a new monitor wakes the download waiting on the same ThreadData.
	 */
	private void goOn() {
		paused = false;
		handler.setIgnoreMessages(false);
		downloadThread.updateStartTime();
		// A finished Thread can't be started again, so the old monitor is stopped and a new one
		// takes over the same ThreadData.
		monitorThread.setStopped(true);
		monitorThread = new ProgressMonitorThread(this, threadData);
		monitorThread.start();
	}

	void updateAnalyseText(int sec) {
		// Formats the elapsed seconds, for example 12, into the speed_analyse string.
		analyseText.setText(getString(R.string.speed_analyse, sec));
	}
}
