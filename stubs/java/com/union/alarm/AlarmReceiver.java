/*
 * Stand-in for the outside SDK's alarm receiver, which can't be had: it registers itself for its
 * own alarm action, sets an AlarmManager alarm for that action and logs each alarm it gets.
 */
package com.union.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_ALARM = "com.union.alarm.ACTION_ALARM";

	private final Context context;

	public AlarmReceiver(Context context) {
		this.context = context.getApplicationContext();
	}

	public void RegisterReceiver() {
		context.registerReceiver(this, new IntentFilter(ACTION_ALARM));
	}

	public void StartAlarm(boolean repeat) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM),
				PendingIntent.FLAG_UPDATE_CURRENT);
		long first = SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR;
		if (repeat) {
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, first, AlarmManager.INTERVAL_HOUR, operation);
		} else {
			alarms.set(AlarmManager.ELAPSED_REALTIME, first, operation);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AlarmReceiver", "alarm: " + intent.getAction());
	}
}
