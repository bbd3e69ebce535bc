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

	private volatile boolean stopped = false;

	private ThreadData threadData;

	private List<AppInfo> apps;

	/**
	 * The list is used as a queue of candidates: entries without a content length are removed from
	 * it.
	 */
	public DownloadThread(SpeedTestActivity a, List app, ThreadData td) {
		super();
		this.activity = a;
		this.threadData = td;
		this.apps = app;
	}

	public void updateStartTime() {
		this.threadData.startTime = System.currentTimeMillis();
	}

	public void setStopped(boolean stop) {
		this.stopped = stop;
	}

	@Override
	public void run() {
		// totalSize is an int, so progress and average speed only hold for downloads under 2 GiB.
		byte[] buffer = new byte[4096];
		InputStream is = null;
		FileOutputStream os = null;
		URL loc;
		String shortFileName;
		URLConnection huConn;
		int totalSize = 0;
		long totalSize2 = 0;
		long lenSinceLastInerrupt = 0;
		long startTime = 0;
		long totleMillTime = 0;
		SpeedInfo speedInfo = new SpeedInfo();
		AppInfo appInfo =null;
		try {
			appInfo = activity.selectApp(apps);
			// selectApp runs before this check, so it must cope with a null list.
			if (appInfo != null) {
				loc = new URL(appInfo.getLocUrl());
				huConn = loc.openConnection();
				huConn.setUseCaches(false);
				activity.contentLength = huConn.getContentLength();
				do {
					// A content length of -1 means the server gave none, and the next app is tried
					// instead.
					if (activity.contentLength != -1) {
						if (activity.contentLength > StorageUtil.getAvailableBytes()) {
							// no space
							Message mag = Message.obtain(activity.handler, 6);
							mag.arg1 = activity.contentLength;
							activity.handler.sendMessage(mag);
							stopped = true;
							return;
						}
						is = huConn.getInputStream();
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
										// Woken by ProgressMonitorThread after an interruption;
										// the read resumes on the same stream.
										threadData.wait();
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// Marks the start of each read so the monitor can detect a read that
							// hangs.
							threadData.startTime = System.currentTimeMillis();

							startTime = System.currentTimeMillis();
							count = is.read(buffer);
							lenSinceLastInerrupt += (System.currentTimeMillis() - startTime);
							// On end of stream count is -1, which is no byte read and is not
							// added.
							if (count != -1) {
								totalSize += count;
								totalSize2 += count;
							}

							// Progress is reported about every 800 ms of time spent blocked in
							// reads, not wall-clock time.
							if (lenSinceLastInerrupt >= 800) {
								totleMillTime += lenSinceLastInerrupt;
								// Report progress

								int progress_item = 0;
								if(activity.contentLength != 0 ){
									progress_item = (int) ((totalSize / (double)activity.contentLength) * 100);
								}
								activity.calculateSpeed(speedInfo, lenSinceLastInerrupt, totalSize2, appInfo.getTitle());
								// Multiplied before the division, so a speed below 1,000 bytes a
								// second does not read 0.
								speedInfo.avgSpeed = totalSize * 1000L / totleMillTime;
								Message mag = Message.obtain(activity.handler, 0, speedInfo);
								mag.arg1 = progress_item;
								mag.arg2 = totalSize;
								activity.handler.sendMessage(mag);
								totalSize2 = 0;
								lenSinceLastInerrupt = 0;
							}
							if (count == -1) {
								break;
							}
							os.write(buffer, 0, count);
							os.flush();
						}
						if (!stopped) {
							// The reads since the last progress report count too.
							totleMillTime += lenSinceLastInerrupt;
							Logger.logInfo("SpeedTestActivity", "---totleMillTime---" + totleMillTime);
							// without a content length, use the number of bytes read
							if (activity.contentLength == 0) {
								activity.contentLength = totalSize;
							}
							long bytespersecond = 0;
							if (totleMillTime != 0) {
								bytespersecond = activity.contentLength * 1000L / totleMillTime;
							}
							// Despite the name this is KiB per second: bytes per second divided by
							// 1024.
							double kbitspersecond = bytespersecond / 1024.0;
							double mbitspersecond = kbitspersecond / 1024.0;

							speedInfo.appName =  appInfo.getTitle();
							Logger.logInfo("SpeedTestActivity", "-------isFinish--kilobits----" + kbitspersecond);
							Logger.logInfo("SpeedTestActivity", "-------isFinish--megabits----" + mbitspersecond);
							speedInfo.downspeed = kbitspersecond;
							speedInfo.absolutePath = absolutePath;
							Logger.logInfo("SpeedTestActivity", "---------bytespersecond--isFinish--" + bytespersecond);
							Message mag = Message.obtain(activity.handler, 2, speedInfo);
							activity.handler.sendMessage(mag);
						}
						return;
					}
					// Drops the candidate without a content length and tries the next; finding
					// none left reports a server error.
					apps.remove(appInfo);
					appInfo = activity.selectApp(apps);
					if (appInfo != null) {
						loc = new URL(appInfo.getLocUrl());
					}
					huConn = loc.openConnection();
					huConn.setUseCaches(false);
					activity.contentLength = huConn.getContentLength();
				} while (apps.size() != 0);
				// server error
				Message mag = Message.obtain(activity.handler, -1);
				activity.handler.sendMessage(mag);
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
