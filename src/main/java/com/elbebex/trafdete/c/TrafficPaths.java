package com.elbebex.trafdete.c;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder the app keeps its files in: on external storage when it is mounted, else in the
 * app's internal files folder.
 */
public class TrafficPaths {
	/**
	 * True when the files are kept on mounted external storage.
	 */
	public static boolean external = false;

	private static File baseDir = null;

	public static File getBaseDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		external = dir != null;
		baseDir = external ? dir : context.getFilesDir();
		return baseDir;
	}

	/**
	 * The folder found by the last getBaseDir(Context).
	 */
	public static File getBaseDir() {
		return baseDir;
	}
}
