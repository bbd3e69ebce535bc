/*
 * Singleton that drives app self-update: it queries a server for the latest version, downloads and
 * MD5-checks the APK into the public Downloads folder, and starts the package installer. Public
 * entry points either run AutoCheckThread silently or show a checking dialog with
 * CheckUpdateThread. The worker threads call back into this class, and it posts UI work as
 * Runnables to a main-looper handler. context, handler and versionCode are shared state set by
 * init, which each entry point calls first so comparisons use the installed version of the current
 * context.
 */
package com.elbebex.comm.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elbebex.comm.util.LogUtil;
import com.elbebex.comm.util.Md5Util;
import com.elbebex.comm.util.UpdateRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UpdateManager {
	
	/**
	 * Log tag shared by the worker threads and runnables of this package.
	 */
	final static String TAG = UpdateManager.class.getSimpleName();
	/**
	 * Installed version code read by init; it stays 0 if the first package lookup fails, so any
	 * server version above 0 then counts as new.
	 */
	int versionCode = 0;


	/**
	 * 查询是否有新版本。
	 * @param url 服务器地址。
	 * @param params 服务器需要的参数
	 */
	public LatestVersionInfo queryLatestVersion(String url,
			HashMap<String, String> params) {

		LatestVersionInfo latestVersionInfo = new LatestVersionInfo();
		// ver -1 marks failure: it is returned when the request or parsing throws, or when retCd
		// is nonzero, and callers then treat it as no newer version.
		latestVersionInfo.ver = -1;
		try {
			UpdateRequest request = new UpdateRequest(url);
			String strVersion = request.fetch(params);

			LogUtil.d(TAG, "lastestVersion:" + strVersion);

			JSONObject json = new JSONObject(strVersion);
			if (json != null) {
				// getInt throws if retCd is missing or not numeric; the catch below then returns
				// the -1 result.
				int retCd = json.getInt("retCd");
				if (retCd != 0) {
					return latestVersionInfo;
				}
				// A missing appVerInfo leaves ver at -1. The opt getters fill absent fields with
				// an empty string or 0, so a present object without ver yields ver 0.
				JSONObject versionInfo = json.optJSONObject("appVerInfo");
				if (versionInfo != null) {
					latestVersionInfo.url = versionInfo.optString("url");
					latestVersionInfo.lastUpdateDt = versionInfo
							.optLong("lastUpdateDt");
					latestVersionInfo.createDt = versionInfo.optLong("createDt");
					latestVersionInfo.lastUpdateOpr = versionInfo
							.optString("lastUpdateOpr");
					latestVersionInfo.appId = versionInfo.optString("appId");
					latestVersionInfo.ver = versionInfo.optInt("ver");
					// url and downloadUrl are both read from the same key; only downloadUrl is
					// used for downloading.
					latestVersionInfo.downloadUrl = versionInfo
							.optString("url");
					latestVersionInfo.desc = versionInfo.optString("desc");
					latestVersionInfo.verName = versionInfo.optString("verName");
					// Expected checksum compared by isAlreadyDownloaded and matchesExpectedMd5.
					latestVersionInfo.md5 = versionInfo.optString("md5");
					latestVersionInfo.stat = versionInfo.optString("stat");

				}
			}
		} catch (Exception e) {
			// Network, request and JSON errors are logged and not thrown; the caller gets the -1
			// marker.
			LogUtil.e(TAG, "Error while getLastestAppInfo.", e);
		}

		return latestVersionInfo;
	}

	/**
	 * 在后台自动更新
	 * @param context 上下文
	 * @param url 服务器地址
	 * @param params 服务器参数
	 * @param promptType 显示类型
	 * @return 后台检测线程
	 */
	public Thread checkUpdateInBackground(Context context, String url,
			HashMap<String, String> params, PromptType promptType) {
		// init first, so versionCode and handler belong to this context before the worker reads
		// them.
		init(context);
		// Kept in workerThread so a later checkUpdateWithDialog can interrupt a silent check still
		// running.
		workerThread = new AutoCheckThread(this,url,params,promptType);
		workerThread.start();
		return workerThread;
	}


	/**
	 * 检查更新是否有新版本。更新过程中会弹出提示框。
	 * @param context 上下文
	 * @param url 服务器地址
	 * @param params 服务器参数
	 */
	public void checkUpdateWithDialog(Context context, String url,
			HashMap<String, String> params) {

		init(context);

		// A manual check interrupts a running silent check before starting its own.
		if(workerThread!=null && workerThread.isAlive()){
			workerThread.interrupt();
		}
		
		ProgressDialog checkDialog = new ProgressDialog(this.context);
		checkDialog.setTitle(UpdateStringIds.up_check_title);
		checkDialog.setMessage(this.context
				.getText(UpdateStringIds.up_check_msg));
		checkDialog.setCancelable(true);
		Thread thread = new CheckUpdateThread(this,url,params,checkDialog);
		// The cancel listener interrupts this thread, and CheckUpdateThread tests that flag after
		// its query.
		checkDialog.setOnCancelListener(new CancelThreadListener(this,thread));
		checkDialog.show();
		// show() is called before start(), so the dismiss() in the thread never comes before the
		// dialog is shown.
		thread.start();


	}
	
	private Thread workerThread;
	/**
	 * Lazily created by getInstance using double-checked locking.
	 */
	private static UpdateManager instance = null;  
	
	/**
	 * Only the first call's context is used to construct the instance; later calls return the same
	 * object, and each entry point re-runs init with its own context.
	 */
	public static UpdateManager getInstance(Context context)  
    {  
        if (instance == null)  
        {  
            synchronized (UpdateManager.class)  
            {  
                if (instance == null)  
                {  
                    instance = new UpdateManager(context);  
                }  
            }  
        }  
        return instance;  
    }  
  
    private UpdateManager(Context context)  
    {  
    	init(context);
    }
	
	/**
	 * Download that reports to a listener, used by DownloadThread. No Downloads directory or an
	 * MD5 mismatch ends in onError. A matching file already present under "_"+name or name ends in
	 * onDownloaded. A fresh download calls onLength, then onProgress per chunk, then onComplete.
	 * After an interrupt there is no callback at all. Connection and stream IOExceptions propagate
	 * to the caller, and listener may be null.
	 */
	public void downloadApkWithListener(LatestVersionInfo latestVersionInfo, DownloadListener listener) throws IOException {
		LogUtil.d(TAG, "md5 in LatestVersionInfo:" + latestVersionInfo.md5);
		File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if(downloadDir == null) {
			if(listener != null) {
				listener.onError(new RuntimeException("no sd card"));
			}
			return;
		}
		if (!downloadDir.exists())
			downloadDir.mkdirs();
		URL url = new URL(latestVersionInfo.downloadUrl);
		URLConnection connection = url.openConnection();
		// Both timeouts are 3000 ms; a stalled connect or read throws a SocketTimeoutException,
		// which is an IOException and propagates.
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(3000);
		connection.connect();
		String fileName = this.resolveFileName(connection, latestVersionInfo.downloadUrl);
		// downloadApk saves under the "_" prefixed name, so a file from the silent path is reused
		// here before the plain name is tried.
		String newFileName = "_" + fileName;
		File file = null;
		// isAlreadyDownloaded deletes an existing file whose MD5 differs, so a stale copy is
		// removed before the fresh download.
		if(isAlreadyDownloaded(downloadDir,newFileName, latestVersionInfo)){ 
			LogUtil.d(TAG, "-----has been download----");
			file = new File(downloadDir, newFileName);
			if(listener != null) {
				listener.onDownloaded(file);
			}
			return;
		}else if(isAlreadyDownloaded(downloadDir,fileName, latestVersionInfo)){
			LogUtil.d(TAG, "-----has been download----");
			file = new File(downloadDir, fileName);
			if(listener != null) {
				listener.onDownloaded(file);
			}
			return;
		}
		// getContentLength returns -1 when the server sends no length, and that value is passed to
		// onLength unchanged.
		int length = connection.getContentLength();
		if(listener != null) {
			listener.onLength(length);
		}
		Log.d(TAG, "Length of file: " + length);


		InputStream is = connection.getInputStream();
		BufferedInputStream inStream = new BufferedInputStream(is);
		// Saved under the plain name; an existing file of that name is truncated and overwritten.
		file = new File(downloadDir, fileName);
		OutputStream outStream = new FileOutputStream(file);

		try {
			byte[] buffer = new byte[2048];
			int hasRead = -1;
			int totalRead = 0;
			// an interrupt (the progress dialog cancelled) stops the download
			while (!Thread.currentThread().isInterrupted() && (hasRead = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, hasRead);
				// totalRead is a cumulative byte count, not a percentage: after two full 2048-byte
				// reads, onProgress receives 4096.
				totalRead += hasRead;
				if(listener != null) {
					listener.onProgress(totalRead);
				}
			}
			LogUtil.w(TAG, "over");
			outStream.flush();
		} finally {
			outStream.close();
			inStream.close();
		}
		// An interrupt ends the loop early; the partial file is deleted and the listener gets no
		// callback.
		if(Thread.currentThread().isInterrupted()) {
			file.delete();
			return;
		}
		// On a mismatch the file is deleted and the error goes to the listener instead of being
		// thrown.
		if(!matchesExpectedMd5(file, latestVersionInfo)) {
			file.delete();
			if(listener != null) {
				listener.onError(new IOException("md5 mismatch for downloaded apk"));
			}
			return;
		}
		if(listener != null) {
			listener.onComplete(file);
		}

	}


	/**
	 * Blocking download used by AutoCheckThread. It returns the verified file, an existing
	 * matching file under "_"+name, or null when there is no Downloads directory. Network errors
	 * and an MD5 mismatch throw IOException. Unlike downloadApkWithListener, it reports no
	 * progress, does not check for interrupts and saves under the "_" prefixed name.
	 */
	File downloadApk(LatestVersionInfo version) throws IOException {
		LogUtil.d(TAG, "md5 in LatestVersionInfo:" + version.md5);

		File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if(downloadDir == null) { //no sdcard
			return null;
		}
		if (!downloadDir.exists())
			downloadDir.mkdirs();
		URL url = new URL(version.downloadUrl);
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(3000);
		connection.connect();
		String fileName = this.resolveFileName(connection, version.downloadUrl);
		String newFileName = "_" + fileName;
		File file = null;
		if(isAlreadyDownloaded(downloadDir,newFileName, version)){
			LogUtil.d(TAG, "-----has been download----");
			file = new File(downloadDir, newFileName);
			return file;
		}
		int length = connection.getContentLength();
		Log.d(TAG, "Length of file: " + length);
		
		
		InputStream is = connection.getInputStream();
		BufferedInputStream inStream = new BufferedInputStream(is);
		file = new File(downloadDir, newFileName);
		OutputStream outStream = new FileOutputStream(file);
		
		try {
			byte[] buffer = new byte[2048];
			int hasRead = -1;
			while ((hasRead = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, hasRead);
			}
			LogUtil.w(TAG, "over");
			outStream.flush();
		} finally {
			outStream.close();
			inStream.close();
		}
		if(!matchesExpectedMd5(file, version)) {
			file.delete();
			// AutoCheckThread catches this IOException, logs it and stops without prompting.
			throw new IOException("md5 mismatch for downloaded apk");
		}
		
		return file;
	}

	/**
	 * A null digest counts as a mismatch, and the comparison ignores letter case, so a checksum
	 * sent in upper case still matches.
	 */
	private boolean matchesExpectedMd5(File file, LatestVersionInfo version) {
		String md5 = Md5Util.fileMd5(file);
		return md5 != null && md5.equalsIgnoreCase(version.md5);
	}
	
	
	/**
	 * Takes the name from the first Content-Disposition header containing filename=. Otherwise it
	 * uses the last path segment of the decoded URL without its query. If that leaves nothing, a
	 * random UUID is used, and if the segment is blank from the start, the MD5 of the URL.
	 */
	private String resolveFileName(URLConnection conn, String downloadUrl) throws UnsupportedEncodingException {
		int index = 0;

		String fileName = null;
		while (true) {
			// getHeaderField(index) returns null past the last header, which ends the scan.
			String value = conn.getHeaderField(index);
			if (value == null) {
				break;
			}
			if ("Content-Disposition".equalsIgnoreCase(conn
					.getHeaderFieldKey(index))) {
				// The leading .* is greedy, so group 1 is everything after the last filename= to
				// the end of the value: attachment; filename="app.apk" gives app.apk once quotes
				// are stripped.
				Pattern pattern = Pattern.compile(".*filename=(.*)");
				Matcher m = pattern.matcher(value);
				if (m.find()) {
					fileName = m.group(1);
					// Re-encoding as ISO-8859-1 and decoding as UTF-8 recovers non-ASCII names
					// whose raw UTF-8 bytes were read one byte per character.
					fileName = new String(fileName.getBytes("iso-8859-1"), "utf-8");
					fileName = fileName.replaceAll("\"", "");
					fileName = fileName.replace("'", "");
					// only the name, so the file stays in the download folder
					fileName = new File(fileName.trim()).getName();
					return fileName;
				}
			}
			index++;
		}

		// 不符合规范，需要从URL中获取文件名
		String decodedUrl = URLDecoder.decode(downloadUrl, "utf-8");
		// lastIndexOf returns -1 when there is no slash, so the whole decoded URL becomes the
		// name.
		fileName = decodedUrl.substring(decodedUrl.lastIndexOf('/') + 1);

		if (fileName != null && !"".equals(fileName.trim())) {
			int find = fileName.indexOf("?");
			if (find != -1) { // 这种情况是文件名结束符不是＂／＂，而是＂?＂
				// 地址类似于：.../apk/wap.apk?test=xxxxx，也即参数也添加了query
				fileName = fileName.substring(0, find);
			}
			fileName = fileName.trim();
			if (fileName.equals("")) {
				// For example, a URL ending in "/?x" gives the segment "?x", which is empty after
				// cutting at "?", so a random UUID is used.
				fileName = UUID.randomUUID().toString();
			}
		} else { // 连URL中都获取不到文件名
			// For example, a URL ending in "/" gives an empty segment, so the MD5 of the whole URL
			// becomes the name.
			fileName = Md5Util.md5(downloadUrl);
		}

		return fileName;
	}


	/**
	 * Main-looper handler set by init; dialogs and toasts needed by the worker threads are posted
	 * through it because those threads run off the main thread.
	 */
	Handler handler;
	/**
	 * Context from the latest init call, used for dialogs, resources, notifications and starting
	 * the installer.
	 */
	Context context;

	void showInstallProgress(File file) {
		// Posted because the caller is the confirm action of a dialog built in a posted Runnable,
		// and the progress dialog must be created on the main thread.
		handler.post(new InstallProgressRunnable(this,file));
	}

	
	/**
	 * DialogAndProgress path: confirming the update dialog shows the 2.5-second install progress
	 * and then installs.
	 */
	void promptUpdate(File file,LatestVersionInfo info){
		showUpdateDialog(file,info, new ShowInstallProgressRunnable(this,file));
	}

	/**
	 * Posts the dialog to the main thread because callers run on worker threads; onConfirm runs
	 * when the user presses the positive button.
	 */
	void showUpdateDialog(File file, LatestVersionInfo info, Runnable onConfirm) {
		handler.post(new UpdateDialogRunnable(this,info,onConfirm));
	}
	
	/**
	 * True only if the file exists and its MD5 matches; an existing file with a different MD5 is
	 * deleted so it is downloaded again.
	 */
	private boolean isAlreadyDownloaded(File dir, String newFileName,
			LatestVersionInfo version) {
		File file = new File(dir, newFileName);
		if (file.exists()) {
			String md5 = Md5Util.fileMd5(file);
			if (md5.equalsIgnoreCase(version.md5)) {
				return true;
			} else {
				file.delete();
			}
		}
		return false;
	}

	private void init(Context context) {
		// Re-runs only when a different Context object is passed, rebuilding the handler and
		// re-reading versionCode; if the package lookup fails, versionCode keeps its previous
		// value.
		if (this.context == null || this.context != context) {
			this.context = context;
			handler = new Handler(Looper.getMainLooper());
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), 0);
				versionCode = pi.versionCode;

			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.e(TAG, "", e);
			}
		}
	}
	
	/**
	 * Posts the progress dialog to the main thread; the dialog then starts the download thread
	 * itself.
	 */
	void startDownloadWithProgress(LatestVersionInfo info) {
		this.handler.post(new ProgressDialogRunnable(this,info));
	}

	/**
	 * Notification path, called from the worker thread. It uses the fixed notification id 11, so a
	 * newer notification replaces the previous one. Tapping it starts the installer intent, and
	 * auto-cancel then removes it.
	 */
	void showDownloadNotification(File file) {
		NotificationManager manager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this.context);
		mBuilder.setOngoing(false);

		Intent destIntent = this.buildInstallIntent(file);
		PendingIntent destPendingIntent = PendingIntent.getActivity(
				this.context, 1, destIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(destPendingIntent);
		// Uses the app's own launcher icon as the small icon.
		mBuilder.setSmallIcon(this.context.getApplicationInfo().icon);

		mBuilder.setContentTitle(this.context.getText(UpdateStringIds.up_notify_title));
		mBuilder.setContentText(this.context
				.getText(UpdateStringIds.up_notify_txt));
		mBuilder.setTicker(this.context.getText(UpdateStringIds.up_has_new_version));

		mBuilder.setAutoCancel(true);

		Notification notification = mBuilder.build();
		manager.notify(11, notification);
	}

	final void promptUpdateAndInstall(File file,LatestVersionInfo info) {

		this.showUpdateDialog(file,info, new InstallApkRunnable(this,file));
	}

	/**
	 * Starts the system installer; FLAG_ACTIVITY_NEW_TASK set in buildInstallIntent allows
	 * starting it from a non-Activity context.
	 */
	final void installApk(File file) {
		Intent intent = this.buildInstallIntent(file);
		this.context.startActivity(intent);
	}

	private Intent buildInstallIntent(File file) {
		// A file URI to the downloaded APK, paired below with the APK MIME type so the package
		// installer handles it.
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}
	

}
