/*
 * Posts parameters, form-encoded in UTF-8, to one address and returns the reply's body.
 */
package com.elbebex.comm.plugin.sdk.remote.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Keeps only the address; each post opens and closes its own connection.
 */
public class HttpClient2 {

	private final String url;

	public HttpClient2(String url) {
		this.url = url;
	}

	/**
	 * Encodes each name and value as UTF-8 form data, so {q: "a b", n: "1"} becomes q=a+b&n=1 in
	 * the map's order. IOException comes from connecting, writing, or reading an error status.
	 */
	public String post(Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Only pairs after the first get an &, so an empty map posts an empty body.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits at most 5 s to connect and 10 s for each read.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int len;
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			// The reply is decoded as UTF-8 in one step, so a character split across 2 KiB chunks
			// is kept whole.
			return reply.toString("UTF-8");
		} finally {
			// Runs on success and on failure alike.
			conn.disconnect();
		}
	}
}
