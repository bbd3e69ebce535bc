/*
 * Thin static wrappers that pass a tag and message straight to the Android Log class at a fixed
 * level.
 */
package com.elbebex.comm.util;

import android.util.Log;

public class LogUtil {
	public static final void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static final void e(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static final void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
