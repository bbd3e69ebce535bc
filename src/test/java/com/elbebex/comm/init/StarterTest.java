/*
 * Checks that Starter.start on the Robolectric application initialises ImageLoader, registers an
 * AlarmReceiver for AlarmReceiver.ACTION_ALARM, and schedules a repeating alarm at an hourly
 * interval.
 */
package com.elbebex.comm.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.union.alarm.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

	@Test
	public void startReadiesTheImageLoaderRegistersTheReceiverAndSetsTheAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		// ImageLoader is a process-wide singleton that an earlier test may have set up; destroying
		// it first makes the isInited check depend on this start call alone.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		new Starter().start(app);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(AlarmReceiver.ACTION_ALARM)).get(0) instanceof AlarmReceiver);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
	}
}
