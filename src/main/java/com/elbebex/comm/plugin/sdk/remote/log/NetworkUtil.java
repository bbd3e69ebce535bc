/*
 * Tells whether the connectivity service reports a connected network.
 */
package com.elbebex.comm.plugin.sdk.remote.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	private final ConnectivityManager connectivity;

	private NetworkUtil(Context context) {
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Each call makes a new instance; nothing is cached.
	 */
	public static NetworkUtil getInstance(Context context) {
		return new NetworkUtil(context);
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// False both with no active network and with one that is not connected yet.
		return info != null && info.isConnected();
	}
}
