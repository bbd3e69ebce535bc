/*
 * Runs StatManager and ReportManager against StandInServer on port 18080. Each test puts a fresh
 * SdkConfig in SdkHolder and sets fixed event names, then stores events, uploads them, and counts
 * both stat_log rows and the batches the server received. Waits.until keeps the main looper
 * running while the background insert and upload threads finish.
 */
package com.elbebex.comm.plugin.sdk.remote.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.elbebex.Waits;
import com.elbebex.comm.plugin.sdk.config.SdkConfig;
import com.elbebex.comm.plugin.sdk.config.SdkHolder;
import com.elbebex.comm.plugin.sdk.remote.analysis.stat.StatDbHelper;
import com.elbebex.trafdete.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Saved so tearDown can restore the key that one test changes.
	 */
	private final String serverKey = StandInServer.key;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// events is static and shared across tests, so it is cleared before counting.
		StandInServer.events.clear();
		server = StandInServer.start(18080);
		SdkHolder.setConfig(new SdkConfig(app, app.getString(R.string.app_id), app.getString(R.string.chan_id),
				app.getString(R.string.sign_key), "1.0", "", "", "", "", app.getString(R.string.stats_url)));
		StatManager.setCallback(new EventParamProvider() {
			@Override
			public String getStatParams() {
				return "alive";
			}

			@Override
			public String getReportParams() {
				return "startup";
			}
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
		StandInServer.key = serverKey;
	}

	private static long rows() {
		return DatabaseUtils.queryNumEntries(StatDbHelper.getInstance().getReadableDatabase(), "stat_log");
	}

	private static void store(int count) {
		for (int i = 0; i < count; i++) {
			// Each row gets a distinct param: {"n":0}, {"n":1}, and so on.
			StatManager.getInstance().insertStat("fnuse", "{\"n\":" + i + "}");
		}
	}

	private static void report() throws Exception {
		ReportManager.getInstance().startReport();
		// An upload runs in the background; the test waits for the reporting flag to drop.
		Waits.until(() -> !ReportManager.getInstance().reporting);
	}

	@Test
	public void startupStoresTheStartupAndTheAliveEventsAndAliveOnceADay() throws Exception {
		StatManager.reportStartup();
		Waits.until(() -> rows() == 2);
		String params = DatabaseUtils.stringForQuery(StatDbHelper.getInstance().getReadableDatabase(),
				"SELECT group_concat(param) FROM stat_log", null);
		// The concatenated params must hold both events, told apart by funcId.
		assertTrue(params, params.contains("\"funcId\":\"startup\"") && params.contains("\"funcId\":\"alive\""));
		StatManager.reportAlive();
		// Gives a stray insert time to land; the count stays 2 because alive is stored once a day.
		Thread.sleep(500);
		assertEquals(2, rows());
	}

	@Test
	public void uploadSendsSignedBatchesOfTwoAndDeletesThemAtMostOnceInFourHours() throws Exception {
		store(5);
		report();
		// Five rows go out in batches of at most two, so there are three posts of 2, 2 and 1 rows.
		assertEquals(3, StandInServer.events.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(i < 2 ? 2 : 1, new JSONArray(StandInServer.events.get(i)).length());
		}
		assertEquals(0, rows());
		store(1);
		// A second upload inside the four-hour gap sends nothing: the new row stays and the server
		// still has three batches.
		report();
		assertEquals(1, rows());
		assertEquals(3, StandInServer.events.size());
	}

	@Test
	public void aBatchTheServerRefusesKeepsItsRows() throws Exception {
		// The server now signs with a different key, so it refuses each batch and all three rows
		// remain.
		StandInServer.key = "another key";
		store(3);
		report();
		assertEquals(3, rows());
	}

	@Test
	public void broadcastsTurnIntoTheAliveEventAndAnUpload() throws Exception {
		BusinessReceiver receiver = new BusinessReceiver();
		// An intent with no action stores nothing; only SCREEN_ON leads to the first alive row.
		receiver.onReceive(app, new Intent());
		receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		Waits.until(() -> rows() == 1);
		// Clearing pref_stat forgets that alive was stored today, so the Wi-Fi broadcast stores a
		// second one.
		app.getSharedPreferences("pref_stat", Context.MODE_PRIVATE).edit().clear().commit();
		receiver.onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		Waits.until(() -> rows() == 2);

		// SCREEN_OFF starts an upload that empties the table.
		receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		Waits.until(() -> rows() == 0);
		// Clearing pref_report drops the last upload time, so the four-hour gap no longer blocks
		// the next one.
		app.getSharedPreferences("pref_report", Context.MODE_PRIVATE).edit().clear().commit();
		store(1);
		// Lets any upload already under way finish before the broadcast under test.
		Waits.until(() -> !ReportManager.getInstance().reporting);
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Waits.until(() -> rows() == 0);
		// Two posts in all: one batch holding the first two rows, then one holding the single new
		// row.
		assertEquals(2, StandInServer.events.size());
	}
}
