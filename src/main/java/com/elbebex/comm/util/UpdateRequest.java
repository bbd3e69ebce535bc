/*
 * Asks the update server for the latest version: posts the parameters and returns the reply's
 * body, through HttpClient2.
 */
package com.elbebex.comm.util;

import com.elbebex.comm.plugin.sdk.remote.log.HttpClient2;

import java.io.IOException;
import java.util.HashMap;

public class UpdateRequest {

	private final HttpClient2 client;

	public UpdateRequest(String url) {
		this.client = new HttpClient2(url);
	}

	public String fetch(HashMap<String, String> params) throws IOException {
		return client.post(params);
	}
}
