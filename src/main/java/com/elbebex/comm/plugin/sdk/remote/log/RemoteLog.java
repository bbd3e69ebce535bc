/*
 * Static helpers that forward a tag and message to the Android Log at info, error or debug level,
 * the error form also passing a Throwable.
 */
package com.elbebex.comm.plugin.sdk.remote.log;

import android.util.Log;

public class RemoteLog {
	public static final void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static final void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static final void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
