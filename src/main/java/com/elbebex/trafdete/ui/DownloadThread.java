/*
 * Downloads one app package, chosen by the activity, into the download directory and times each
 * read to measure download speed. It runs off the UI thread and reports to the activity's handler:
 * message 0 for progress after about 800 ms of read time, 2 for the final result, 6 when there is
 * not enough free space, and -1 when no candidate reports a content length. It shares ThreadData
 * with ProgressMonitorThread. It stamps startTime before each read, and while
 * SppedTestActivity.paused is set it marks hasPaused and waits on that object until the monitor
 * wakes it.
 */
package com.elbebex.trafdete.ui;

import android.os.Message;

import com.elbebex.trafdete.b.DownloadPaths;
import com.elbebex.trafdete.c.Logger;
import com.elbebex.trafdete.c.StorageUtil;
import com.elbebex.trafdete.ui.info.AppInfo;
import com.elbebex.trafdete.ui.info.SpeedInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * The downloading thread
 * 
 */
class DownloadThread extends Thread {
	final SpeedTestActivity activity;

	/**
	 * Volatile so a setStopped call from another thread is seen by the read loop. The flag is
	 * checked before each read, so stopping leaves a partial file and sends no final result.
	 */
	private volatile boolean stopped = false;

	/**
	 * Shared with ProgressMonitorThread; both synchronize on this object for the pause and resume
	 * handshake.
	 */
	private ThreadData threadData;

	private List<AppInfo> apps;

	public DownloadThread(SpeedTestActivity a, List<AppInfo> apps, ThreadData td) {
		super();
		this.activity = a;
		this.threadData = td;
		this.apps = apps;
	}

	public void updateStartTime() {
		// Stamps the same shared time that the read loop refreshes before each read.
		this.threadData.startTime = System.currentTimeMillis();
	}

	public void setStopped(boolean stop) {
		this.stopped = stop;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[4096];
		InputStream is = null;
		FileOutputStream os = null;
		URL loc;
		String shortFileName;
		URLConnection connection;
		int totalSize = 0;
		long bytesSinceLastReport = 0;
		long millisSinceLastReport = 0;
		long startTime = 0;
		long totalMillis = 0;
		SpeedInfo speedInfo = new SpeedInfo();
		AppInfo appInfo =null;
		try {
			// A null choice goes straight to onDownloadError.
			appInfo = activity.selectApp(apps);
			if (appInfo != null) {
				loc = new URL(appInfo.getLocUrl());
				connection = loc.openConnection();
				connection.setUseCaches(false);
				// getContentLength gives -1 when the server sends no length; such an app is
				// skipped below.
				activity.contentLength = connection.getContentLength();
				do {
					if (activity.contentLength != -1) {
						// The free-space check needs the length, which is why only apps with a
						// known length are downloaded.
						if (activity.contentLength > StorageUtil.getAvailableBytes()) {
							// no space
							Message msg = Message.obtain(activity.handler, 6);
							// The byte count goes to the handler, which formats it as KB or MB.
							msg.arg1 = activity.contentLength;
							activity.handler.sendMessage(msg);
							stopped = true;
							return;
						}
						is = connection.getInputStream();
						int count = 0;
						shortFileName = appInfo.getPackageName() + ".apk";
						String absolutePath = DownloadPaths.getDownloadDir() + "/" + shortFileName;

						os = new FileOutputStream(absolutePath);

						activity.showDownloadingApp(appInfo);
						while (!stopped) {

							// Check for pause
							if (SpeedTestActivity.paused) {
								try {
									synchronized (threadData) {
										threadData.hasPaused = true;
										// wait releases the lock until ProgressMonitorThread calls
										// notifyAll; an interrupt just falls through to the next
										// read.
										threadData.wait();
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// Refreshed before every read so the monitor can tell when one read
							// has blocked longer than 3600 ms.
							threadData.startTime = System.currentTimeMillis();

							startTime = System.currentTimeMillis();
							count = is.read(buffer);
							// Only time spent inside read is summed, so pauses and file writes do
							// not lower the speed.
							millisSinceLastReport += (System.currentTimeMillis() - startTime);
							// On end of stream count is -1, which is no byte read and is not
							// added.
							if (count != -1) {
								totalSize += count;
								bytesSinceLastReport += count;
							}

							// Example: reads of 4096 bytes taking 100 ms each reach 800 ms after 8
							// reads, so 32768 bytes are reported and both interval counters reset.
							if (millisSinceLastReport >= 800) {
								totalMillis += millisSinceLastReport;
								// Report progress

								int progress = 0;
								if(activity.contentLength != 0 ){
									// Example: 32768 of 131072 bytes gives 25.
									progress = (int) ((totalSize / (double)activity.contentLength) * 100);
								}
								// Receives only this interval's millis and bytes, while avgSpeed
								// below covers the whole download.
								activity.calculateSpeed(speedInfo, millisSinceLastReport, bytesSinceLastReport, appInfo.getTitle());
								// Multiplied before the division, so a speed below 1,000 bytes a
								// second does not read 0.
								speedInfo.avgSpeed = totalSize * 1000L / totalMillis;
								Message msg = Message.obtain(activity.handler, 0, speedInfo);
								msg.arg1 = progress;
								msg.arg2 = totalSize;
								activity.handler.sendMessage(msg);
								bytesSinceLastReport = 0;
								millisSinceLastReport = 0;
							}
							// Tested after the report so the interval that ends the stream can
							// still be reported.
							if (count == -1) {
								break;
							}
							os.write(buffer, 0, count);
							os.flush();
						}
						if (!stopped) {
							// The reads since the last progress report count too.
							totalMillis += millisSinceLastReport;
							Logger.logInfo("SpeedTestActivity", "---totalMillis---" + totalMillis);
							// without a content length, use the number of bytes read
							if (activity.contentLength == 0) {
								activity.contentLength = totalSize;
							}
							long bytesPerSecond = 0;
							if (totalMillis != 0) {
								// Uses contentLength, not totalSize. Example: 1048576 bytes over
								// 2000 ms gives 524288 bytes a second, 512.0 KB/s, 0.5 MB/s.
								bytesPerSecond = activity.contentLength * 1000L / totalMillis;
							}
							double kbytesPerSecond = bytesPerSecond / 1024.0;
							double mbytesPerSecond = kbytesPerSecond / 1024.0;

							speedInfo.appName =  appInfo.getTitle();
							Logger.logInfo("SpeedTestActivity", "-------isFinish--kilobytes----" + kbytesPerSecond);
							Logger.logInfo("SpeedTestActivity", "-------isFinish--megabytes----" + mbytesPerSecond);
							// downspeed is stored in kilobytes a second.
							speedInfo.downspeed = kbytesPerSecond;
							speedInfo.absolutePath = absolutePath;
							Logger.logInfo("SpeedTestActivity", "---------bytesPerSecond--isFinish--" + bytesPerSecond);
							Message msg = Message.obtain(activity.handler, 2, speedInfo);
							activity.handler.sendMessage(msg);
						}
						return;
					}
					// Drops the app with no known length, so the loop ends once every candidate
					// has been tried.
					apps.remove(appInfo);
					appInfo = activity.selectApp(apps);
					if (appInfo != null) {
						loc = new URL(appInfo.getLocUrl());
					}
					connection = loc.openConnection();
					connection.setUseCaches(false);
					activity.contentLength = connection.getContentLength();
				} while (apps.size() != 0);
				// server error
				Message msg = Message.obtain(activity.handler, -1);
				activity.handler.sendMessage(msg);
				stopped = true;
			} else {
				activity.onDownloadError();
			}
		} catch (MalformedURLException e) {
			Logger.logWarning("SpeedTestActivity", e.getMessage());
			activity.onDownloadError();
		} catch (IOException e) {
			Logger.logWarning("SpeedTestActivity", e.getMessage());
			activity.onDownloadError();
		} finally {
			// Runs on every exit, including the early returns, and ignores close errors.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				
			}
		}
	}
}
