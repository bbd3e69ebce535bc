/*
 * Signs request parameters: the lowercase MD5 of name=value pairs sorted by name, joined by &,
 * with the key appended.
 */
package com.elbebex.comm.plugin.sdk.remote.log;

import com.elbebex.comm.util.Md5Util;

import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

	public static String sign(Map<String, String> params, String key) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(param.getKey()).append('=').append(param.getValue());
		}
		return Md5Util.md5(text.append(key).toString());
	}
}
