/*
 * Maps system broadcasts to the analytics flow: screen-on and Wi-Fi state changes trigger the
 * once-a-day alive record, while screen-off and connectivity changes start an upload attempt for
 * stored events.
 */
package com.elbebex.comm.plugin.sdk.remote.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elbebex.comm.plugin.sdk.remote.log.RemoteLog;

public class BusinessReceiver extends BroadcastReceiver {

	private final String tag = "BusinessReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		RemoteLog.debug(tag, "onReceive: " + action);
		// A broadcast with no action is logged and ignored; action strings are compared without
		// regard to case.
		if (action == null) {
			return;
		}

		if (action.equalsIgnoreCase("android.intent.action.SCREEN_ON")) {
			StatManager.reportAlive();
		} else if (action.equalsIgnoreCase("android.intent.action.SCREEN_OFF")) {
			ReportManager.getInstance().startReport();
		}else if (action.equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {
			StatManager.reportAlive();
		} else if (action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
			ReportManager.getInstance().startReport();
		}
	}
}
