/*
 * Shows the welcome layout and moves on to SpeedTestActivity when either SplashThread's 3000 ms
 * pass or the splash view is tapped; openSpeedTest also finishes this activity. When SdkHolder has
 * no config yet, startLibraries builds one from the app's strings, its version name, ANDROID_ID
 * and the Wi-Fi MAC. It then gives StatManager its event names, registers BusinessReceiver for
 * screen, Wi-Fi and connectivity broadcasts, runs Starter and reports startup.
 */
package com.elbebex.trafdete.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.elbebex.comm.init.Starter;
import com.elbebex.comm.plugin.sdk.config.SdkConfig;
import com.elbebex.comm.plugin.sdk.config.SdkHolder;
import com.elbebex.comm.plugin.sdk.remote.analysis.BusinessReceiver;
import com.elbebex.comm.plugin.sdk.remote.analysis.EventParamProvider;
import com.elbebex.comm.plugin.sdk.remote.analysis.StatManager;
import com.elbebex.trafdete.R;
import com.elbebex.trafdete.c.Logger;

/**
 * The splash screen: it opens the speed test after a few seconds or a tap. On the first start in
 * a process it sets up the app's libraries.
 */
public class WelcomeActivity extends Activity {

	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	final Handler handler = new Handler();

	SplashThread splashTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		findViewById(R.id.splash).setOnClickListener(new SplashClickListener(this));
		// A config already in SdkHolder means setup has run; without this check each new instance
		// would register another receiver and report startup again.
		if (SdkHolder.getConfig() == null) {
			// The application context is used so that the config and the receiver keep no
			// reference to this short-lived activity.
			startLibraries(getApplicationContext());
		}
		splashTimer = new SplashThread(this, 3000);
		splashTimer.start();
	}

	void openSpeedTest() {
		startActivity(new Intent(this, SpeedTestActivity.class));
		// Finishing means Back from the speed test does not return to the splash.
		finish();
	}

	private static void startLibraries(Context context) {
		// Stays "" when the package can't be found, so SdkConfig never gets a null version.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError("WelcomeActivity", "", e);
		}
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// dhid and uhid are passed as ""; a null ANDROID_ID or MAC would also become "" inside
		// SdkConfig.
		SdkHolder.setConfig(new SdkConfig(context, context.getString(R.string.app_id),
				context.getString(R.string.chan_id), context.getString(R.string.sign_key), version,
				Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
				wifi.getConnectionInfo().getMacAddress(), "", "", context.getString(R.string.stats_url)));

		// Read once so the callback returns fixed strings. Note the pairing: getStatParams returns
		// the alive event and getReportParams the startup event.
		final String startupEvent = context.getString(R.string.event_startup);
		final String aliveEvent = context.getString(R.string.event_alive);
		StatManager.setCallback(new EventParamProvider() {
			@Override
			public String getStatParams() {
				return aliveEvent;
			}

			@Override
			public String getReportParams() {
				return startupEvent;
			}
		});

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// One receiver handles all four actions: screen on, screen off, Wi-Fi state change and
		// connectivity change.
		context.registerReceiver(new BusinessReceiver(), filter);

		// Starter runs before reportStartup, so its setup is in place before the first events are
		// stored.
		new Starter().start(context);
		StatManager.reportStartup();
	}
}
