/*
 * Sets up image loading with the application context, then creates an AlarmReceiver, registers it
 * and starts its alarm. Any exception is printed and swallowed, so a failure here does not
 * propagate to the caller.
 */
package com.elbebex.comm.init;

import android.content.Context;

import com.union.alarm.AlarmReceiver;
import com.union.image.loader.ImageLoaderSetup;

public class Starter {
	/**
	 * 初始化图片加载，并注册广播、启动定时任务。
	 */
	public void start(Context context){
		try {
			ImageLoaderSetup.init(context.getApplicationContext());
			
            AlarmReceiver alarmReceiver = new AlarmReceiver(context);
            alarmReceiver.RegisterReceiver();
            alarmReceiver.StartAlarm(true);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
