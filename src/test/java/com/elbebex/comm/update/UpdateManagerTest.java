/*
 * Drives UpdateManager against StandInServer on port 18080 using a plain Robolectric activity.
 * setUp has the server announce version 2 so an update exists, and tearDown restores version 1 and
 * the default rate for other tests. The dialog tests cover the description, the download and
 * install intent, failure toasts, an MD5 mismatch, a file name with folders, and cancelling. The
 * background tests cover each PromptType.
 */
package com.elbebex.comm.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.elbebex.Waits;
import com.elbebex.trafdete.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private final HashMap<String, String> params = new HashMap<String, String>();
	private HttpServer server;
	private Activity activity;
	private UpdateManager manager;
	private String url;

	@Before
	public void setUp() throws Exception {
		// Set before the server starts, so the first check already sees a newer version.
		StandInServer.ver = 2;
		server = StandInServer.start(18080);
		activity = Robolectric.setupActivity(Activity.class);
		manager = UpdateManager.getInstance(activity);
		url = activity.getString(R.string.update_url);
	}

	@After
	public void tearDown() {
		server.stop(0);
		StandInServer.ver = 1;
		// Restores the default rate that the cancel test lowers.
		StandInServer.rate = 128 * 1024;
	}

	/**
	 * Replaces the file handler with 100 zero bytes: a 404 makes the download fail, while a 200
	 * gives a file whose MD5 doesn't match.
	 */
	private void serveOtherBytes(boolean found) {
		server.removeContext("/files/");
		server.createContext("/files/", ex -> {
			ex.sendResponseHeaders(found ? 200 : 404, 100);
			ex.getResponseBody().write(new byte[100]);
			ex.getResponseBody().close();
		});
	}

	/**
	 * Serves the real update bytes under a file name the test picks through Content-Disposition.
	 */
	private void serveUpdateNamed(String fileName) {
		server.removeContext("/files/");
		server.createContext("/files/", ex -> {
			byte[] apk = StandInServer.files.get("update.apk");
			ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.getResponseBody().close();
		});
	}

	private AlertDialog updateDialog() throws Exception {
		// ProgressDialog extends AlertDialog, so it must be excluded or the wait would stop at the
		// download's progress dialog.
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent assertInstalls() throws Exception {
		// An array lets the lambda store the intent it found, since a lambda can't assign a local
		// variable.
		Intent[] next = new Intent[1];
		Waits.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertInstallIntent(next[0]);
		return next[0];
	}

	private static void assertInstallIntent(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The intent must point at a file that exists, not only carry the APK type.
		assertTrue(new File(intent.getData().getPath()).exists());
	}

	private void checkInBackground(PromptType type) throws Exception {
		// join waits for the thread that checkUpdateInBackground returns, so the check has
		// finished before any assertion.
		manager.checkUpdateInBackground(activity, url, params, type).join();
	}

	@Test
	public void withDialogNoNewerVersionShowsAToast() throws Exception {
		// Equal to the app's version, so no newer version is found and only a toast appears.
		StandInServer.ver = 1;
		manager.checkUpdateWithDialog(activity, url, params);
		Waits.until(() -> activity.getString(R.string.up_not_new_version).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withDialogANewerVersionIsDescribedDownloadedAndInstalled() throws Exception {
		manager.checkUpdateWithDialog(activity, url, params);
		AlertDialog dialog = updateDialog();
		WebView desc = (WebView) shadowOf(dialog).getView();
		// The description from the server is shown as HTML in the dialog's WebView.
		assertTrue(shadowOf(desc).getLastLoadDataWithBaseURL().data.contains("faster tests"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertInstalls();
		// The dialog-driven download shows a ProgressDialog while it runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void withDialogAFailedDownloadShowsAToast() throws Exception {
		serveOtherBytes(false);
		manager.checkUpdateWithDialog(activity, url, params);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until(() -> activity.getString(R.string.up_toast_down_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withDialogAnMd5MismatchDeletesTheFileAndReportsTheError() throws Exception {
		serveOtherBytes(true);
		manager.checkUpdateWithDialog(activity, url, params);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until(() -> activity.getString(R.string.up_toast_down_failed).equals(ShadowToast.getTextOfLatestToast()));
		// A file with the wrong MD5 is removed from the public Downloads folder.
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk").exists());
	}

	@Test
	public void withDialogAFileNameWithFoldersIsSavedInTheDownloads() throws Exception {
		serveUpdateNamed("../escaped.apk");
		manager.checkUpdateWithDialog(activity, url, params);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// "../escaped.apk" keeps only its last name part and lands directly in Downloads.
		assertEquals(new File(downloads, "escaped.apk").getPath(), assertInstalls().getData().getPath());
		assertFalse(new File(downloads.getParentFile(), "escaped.apk").exists());
	}

	@Test
	public void withDialogCancellingTheProgressStopsTheDownload() throws Exception {
		// Slows the server to 8 KiB/s so the download is still running when it is cancelled.
		StandInServer.rate = 8 * 1024;
		manager.checkUpdateWithDialog(activity, url, params);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
		// the whole file takes four seconds
		long end = System.currentTimeMillis() + 6000;
		// Waits longer than the full download would take, so a download that kept going would have
		// reached the install step.
		Waits.until(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk").exists());
	}

	@Test
	public void inBackgroundWithNotification() throws Exception {
		checkInBackground(PromptType.Notification);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The background check posts notification 11, and its content intent holds the install
		// intent.
		assertInstallIntent(shadowOf(shadowOf(notifications).getNotification(11).contentIntent).getSavedIntent());
	}

	@Test
	public void inBackgroundWithDialog() throws Exception {
		checkInBackground(PromptType.Dialog);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertInstalls();
	}

	@Test
	public void inBackgroundWithDialogAndProgress() throws Exception {
		checkInBackground(PromptType.DialogAndProgress);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With DialogAndProgress, accepting the dialog also shows a progress dialog before
		// installing.
		Waits.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertInstalls();
	}

	@Test
	public void inBackgroundDirectInstallsAndFetchesADownloadedFileOnce() throws Exception {
		checkInBackground(PromptType.Direct);
		assertInstalls();
		// The server now returns 404, yet the second check still installs, so the file already
		// downloaded is reused instead of being fetched again.
		serveOtherBytes(false);
		checkInBackground(PromptType.Direct);
		assertInstalls();
	}
}
