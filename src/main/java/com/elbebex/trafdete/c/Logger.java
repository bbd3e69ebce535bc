/*
 * Sends info, warning, verbose and error messages, with the caller's tag, to android.util.Log at
 * the matching level.
 */
package com.elbebex.trafdete.c;

import android.util.Log;

/**
 * The app's log, to android.util.Log.
 */
public class Logger {
	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void logVerbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void logError(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
