/*
 * Records analytics events into the stat_log SQLite table, each insert running on its own new
 * thread via StatInsertTask. reportAlive keeps a per-day marker in the pref_stat preferences so
 * the alive event is stored at most once per calendar day, and reportStartup adds a startup event
 * first. Event ids come from the EventParamProvider passed to setCallback, which must be set
 * beforehand.
 */
package com.elbebex.comm.plugin.sdk.remote.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.elbebex.comm.plugin.sdk.config.SdkConfig;
import com.elbebex.comm.plugin.sdk.config.SdkHolder;
import com.elbebex.comm.plugin.sdk.remote.analysis.stat.StatDbHelper;
import com.elbebex.comm.plugin.sdk.remote.log.RemoteLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 汇总
 */
public class StatManager {

	private static StatManager instance = null;
	private static EventParamProvider callback;

	public static void setCallback(EventParamProvider cb) {
		callback = cb;
	}

	public static StatManager getInstance() {
		if (instance == null) {
			synchronized (ReportManager.class) {
				if (instance == null) {
					instance = new StatManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Any failure here, including a missing config or callback, is caught and logged, so this call
	 * never throws.
	 */
	public static void reportAlive() {
		try {

			RemoteLog.debug("RecordManager", "onAlive");
			SdkConfig config = SdkHolder.getConfig();
			SharedPreferences sp = config.getContext().getSharedPreferences("pref_stat", Context.MODE_PRIVATE);
			if (null != sp) {

				long curTime = System.currentTimeMillis();
				DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				String date = df.format(new Date(curTime));
				String onlineDate = sp.getString("online_date", "");
				// The marker is written before the event is recorded, so the day still counts as
				// done even if recording fails.
				if (!date.equalsIgnoreCase(onlineDate)) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("online_date", date);
					editor.commit();
					getInstance().recordFnuse(callback.getStatParams());
					RemoteLog.debug("RecordManager", "RecordFnuse");
				}
			}
		} catch (Exception ex) {
			RemoteLog.error("RecordManager", "", ex);
		}
	}

	/**
	 * Records the startup function use, then the daily alive event.
	 */
	public static void reportStartup() {
		// This line is outside any try, so a null callback or config throws to the caller.
		getInstance().recordFnuse(callback.getReportParams());
		reportAlive();
	}

	public void recordFnuse(String fnid) {
		String cmd = "fnuse";
		// With fnid abc the stored param is {"funcId":"abc","count":"1","src":"00"}.
		String param = "{\"funcId\":\"" + fnid + "\",\"count\":\"1\",\"src\":\"00\"}";
		recordAsync(cmd, param);
	}

	public void insertStat(String cmd, String params) {
		long curTime = System.currentTimeMillis();
		// Null params store nothing; new rows get flag 0, and the timestamp is written into the
		// SQL text while cmd and params are bound.
		if (params != null) {

			SQLiteDatabase db = StatDbHelper.getInstance().getWritableDatabase();
			db.execSQL(
					"INSERT INTO stat_log (id, cmd, param, ts, flag) values(null,?,?," + curTime + ",0)",
					new String[] { cmd, params });
		}
	}

	public void recordAsync(String cmd, String params) {
		StatInsertTask insert = new StatInsertTask(this, cmd, params);
		insert.start();
	}

}
