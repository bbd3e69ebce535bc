package com.elbebex.trafdete.b;

import com.elbebex.trafdete.c.TrafficPaths;

import java.io.File;

/**
 * Where the speed test saves the candidates' APKs.
 */
public class DownloadPaths {
	public static File getDownloadDir() {
		File dir = new File(TrafficPaths.getBaseDir(), "download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
