/*
 * Holds the update server's reply about the newest release in public fields that are set and read
 * directly.
 */
package com.elbebex.comm.update;

/**
 * 服务器返回的最新版本信息
 */
public class LatestVersionInfo {
	public String url;
	public long lastUpdateDt;
	public long createDt;
	public String lastUpdateOpr;
	public String appId;
	public int ver;
	public String downloadUrl;
	public String desc;
	public String verName;
	public String md5;
	public String stat;
}
