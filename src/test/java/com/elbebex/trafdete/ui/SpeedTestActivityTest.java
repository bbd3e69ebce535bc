package com.elbebex.trafdete.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbebex.Waits;
import com.elbebex.comm.plugin.sdk.config.SdkHolder;
import com.elbebex.comm.plugin.sdk.remote.analysis.BusinessReceiver;
import com.elbebex.comm.plugin.sdk.remote.analysis.stat.StatDbHelper;
import com.elbebex.trafdete.R;
import com.elbebex.trafdete.b.DownloadPaths;
import com.elbebex.trafdete.ui.info.SpeedInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private ActivityController<SpeedTestActivity> speedTest;

	@Before
	public void setUp() throws Exception {
		SdkHolder.setConfig(null);
		server = StandInServer.start(18080);
	}

	@After
	public void tearDown() {
		speedTest.destroy();
		server.stop(0);
	}

	private SpeedTestActivity openSpeedTest(int freeBlocks) throws Exception {
		ShadowStatFs.registerStats(app.getFilesDir(), freeBlocks, freeBlocks, freeBlocks);
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		welcome.findViewById(R.id.splash).performClick();
		Intent[] next = new Intent[1];
		Waits.until(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertTrue(welcome.isFinishing());
		speedTest = Robolectric.buildActivity(SpeedTestActivity.class, next[0]).setup();
		return speedTest.get();
	}

	private static String text(SpeedTestActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startSetsUpTheLibrariesAndATapOpensTheSpeedTest() throws Exception {
		SpeedTestActivity activity = openSpeedTest(100000);
		assertEquals(app.getString(R.string.stats_url), SdkHolder.getConfig().getReportUrl());
		for (String action : new String[] { Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
				WifiManager.WIFI_STATE_CHANGED_ACTION, ConnectivityManager.CONNECTIVITY_ACTION }) {
			assertTrue(action, shadowOf(app).getReceiversForIntent(new Intent(action)).get(0) instanceof BusinessReceiver);
		}
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
		Waits.until(() -> DatabaseUtils.queryNumEntries(StatDbHelper.getInstance().getReadableDatabase(), "stat_log") == 2);
		Waits.until(() -> "Speed Test A".equals(text(activity, R.id.app_title)));
	}

	@Test
	public void speedTestDownloadsACandidateAndShowsTheResult() throws Exception {
		SpeedTestActivity activity = openSpeedTest(100000);
		Waits.until(() -> activity.findViewById(R.id.share).isShown());
		assertEquals(100, activity.downloadProgressBar.getProgress());
		assertTrue(activity.analyseProgressBar.getProgress() > 0);
		assertTrue(text(activity, R.id.current_speed).startsWith("Current: "));
		String result = text(activity, R.id.result);
		assertTrue(result, result.startsWith("Speed Test A: "));
		// the stand-in sends 128 KiB a second
		assertTrue(result, Double.parseDouble(result.replaceAll(".*: ([0-9.]+) KB/s.*", "$1")) < 140);
		assertEquals(384 * 1024, new File(DownloadPaths.getDownloadDir(), "com.example.speedtest.a.apk").length());
		Waits.until(() -> ((ImageView) activity.findViewById(R.id.app_icon)).getDrawable() != null);
	}

	@Test
	public void candidatesWithoutALengthShowTheServerDataToast() throws Exception {
		server.removeContext("/files/");
		server.createContext("/files/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().close();
		});
		openSpeedTest(100000);
		Waits.until(() -> app.getString(R.string.speed_server_data).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tooLittleSpaceShowsTheSizeNeeded() throws Exception {
		openSpeedTest(10);
		Waits.until(() -> app.getString(R.string.speed_no_space, "384KB").equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedDownloadShowsTheErrorAndStopsTheTest() throws Exception {
		server.stop(0);
		SpeedTestActivity activity = openSpeedTest(100000);
		Waits.until(() -> app.getString(R.string.speed_download_failed).equals(text(activity, R.id.result)));
		Thread.sleep(1500);
		Waits.until(() -> true);
		assertEquals(0, activity.analyseProgressBar.getProgress());
	}

	@Test
	public void aStalledReadPausesAndGoingOnResumesTheSameDownload() throws Exception {
		server.removeContext("/files/");
		server.createContext("/files/", ex -> {
			ex.sendResponseHeaders(200, 65536);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(new byte[16384]);
				out.flush();
				Thread.sleep(5000);
				out.write(new byte[49152]);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		SpeedTestActivity activity = openSpeedTest(100000);
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(SpeedTestActivity.paused);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until(() -> activity.findViewById(R.id.share).isShown());
		assertEquals(65536, new File(DownloadPaths.getDownloadDir(), "com.example.speedtest.a.apk").length());
	}

	@Test
	public void shareSavesAScreenshotAndOffersTheResultText() throws Exception {
		server.stop(0);
		SpeedTestActivity activity = openSpeedTest(100000);
		Waits.until(() -> app.getString(R.string.speed_download_failed).equals(text(activity, R.id.result)));
		SpeedInfo result = new SpeedInfo();
		result.downspeed = 20;
		activity.showResult(result);
		activity.findViewById(R.id.share).performClick();
		Intent[] chooser = new Intent[1];
		Waits.until(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_content_slow), send.getStringExtra(Intent.EXTRA_TEXT));
		File png = new File(app.getFilesDir(), "temp.png");
		assertTrue(png.length() > 0);
		// other apps may read it for the share, but not replace it
		assertTrue(Files.getPosixFilePermissions(png.toPath()).contains(PosixFilePermission.OTHERS_READ));
		assertFalse(Files.getPosixFilePermissions(png.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}
}
