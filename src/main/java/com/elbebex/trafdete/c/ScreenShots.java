/*
 * Saves an activity's window as a lossless PNG file under TrafficPaths' base folder.
 */
package com.elbebex.trafdete.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShots {
	/**
	 * Draws the activity's window into a bitmap and saves it as PNG.
	 */
	public static void saveScreenshot(String fileName, Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Matches the view's current size; the view must be laid out already, since a zero width
		// or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			// Goes through getBaseDir(Context), which also refreshes TrafficPaths' stored folder
			// and external flag.
			FileOutputStream out = new FileOutputStream(getScreenshotFile(activity, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// A write failure is only logged, and the method returns normally.
			Logger.logError("ScreenShots", "", e);
		}
	}

	public static File getScreenshotFile(Context context, String fileName) {
		return new File(TrafficPaths.getBaseDir(context), fileName);
	}
}
