package com.elbebex.trafdete.c;

import android.os.StatFs;

public class StorageUtil {
	/**
	 * The free bytes in the app's base folder.
	 */
	public static long getAvailableBytes() {
		return new StatFs(TrafficPaths.getBaseDir().getPath()).getAvailableBytes();
	}

	/**
	 * Sets the mode of the file at path, as chmod does.
	 */
	public static void changePermission(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			Logger.logError("StorageUtil", "chmod " + mode + " " + path, e);
		}
	}
}
