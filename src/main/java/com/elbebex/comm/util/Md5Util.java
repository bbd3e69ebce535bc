/*
 * Computes MD5 digests of a file's contents or of a string's UTF-8 bytes and renders them as
 * lowercase hex, returning an empty string when hashing fails. Two hex encoders produce the same
 * output by different means.
 */
package com.elbebex.comm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Util {
	protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String fileMd5(File file) {
		FileInputStream in = null;
		String s = "";

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);

			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1024-byte chunks; the loop ends when read returns 0 or -1, and each full or
			// partial chunk is fed to the digest.
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			s = toHexByTable(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return s;
	}

	public static final String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = s.getBytes("utf-8");
			byte[] hash = digest.digest(buffer);
			return toHex(hash);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static final String toHex(byte[] buffer) {
		StringBuffer sb = new StringBuffer();
		String s = null;
		for (int i = 0; i < buffer.length; i++) {
			s = Integer.toHexString(0xFF & buffer[i]);
			// Pads single-digit results, so byte 0x0A becomes "0a" rather than "a"; a 16-byte MD5
			// therefore always yields 32 characters.
			if (s.length() == 1) {
				sb = sb.append("0").append(s);
			} else {
				sb = sb.append(s);
			}
		}
		return sb.toString();
	}

	private static String toHex(byte[] data, int start, int len) {
		StringBuffer sb = new StringBuffer(len * 2);
		int end = start + len;
		for (int i = start; i < end; i++) {
			appendHexByte(data[i], sb);
		}

		return sb.toString();
	}

	private static void appendHexByte(byte b, StringBuffer sb) {
		// The byte widens to int with sign extension, but the masks keep only the needed bits: for
		// b = -1, 0xF0 & b is 0xF0, which shifts to 15 and gives 'f', and 0xF & b is also 15.
		char c1 = HEX_DIGITS[(0xF0 & b) >> 4];
		char c0 = HEX_DIGITS[0xF & b];

		sb.append(c1);
		sb.append(c0);
	}

	private static String toHexByTable(byte[] data) {
		return toHex(data, 0, data.length);
	}
}
