package com.elbebex.trafdete;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbebex.trafdete.ui.WelcomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its host; not a test, and not run by the README's test
 * command. It does the host's part: starts WelcomeActivity, runs the main looper, starts each
 * activity the app asks for and prints what each screen shows, until the speed test's result
 * shows or a minute passes. The README starts it beside the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// a device reports the free space of its storage
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		int blocks = (int) (files.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(files, blocks, blocks, blocks);

		Activity activity = Robolectric.setupActivity(WelcomeActivity.class);
		String shown = "";
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			} else if (next != null) {
				System.out.println("asks for " + next);
			}
			StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName() + ":");
			texts(activity.getWindow().getDecorView(), screen);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				screen.append("  dialog:");
				texts(dialog.getWindow().getDecorView(), screen);
			}
			if (ShadowToast.getLatestToast() != null) {
				screen.append("  toast: ").append(ShadowToast.getTextOfLatestToast());
			}
			if (!screen.toString().equals(shown)) {
				shown = screen.toString();
				System.out.println(shown);
			}
			View share = activity.findViewById(R.id.share);
			if (share != null && share.isShown()) {
				break;
			}
			Thread.sleep(100);
		}
	}

	private static void texts(View view, StringBuilder screen) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			screen.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
			ProgressBar bar = (ProgressBar) view;
			screen.append(" [").append(bar.getProgress()).append('/').append(bar.getMax()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}
