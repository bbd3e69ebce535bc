/*
 * Uploads stored analytics events to a stats endpoint. startReport launches a ReportTask unless
 * one is running, tracked by the reporting flag; the task calls shouldReport to throttle and then
 * reportPendingEvents. That method marks every stat_log row, reads them into JSON batches, signs
 * each batch with the common app and device parameters from SdkConfig, and posts it with
 * HttpClient2.
 */
package com.elbebex.comm.plugin.sdk.remote.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elbebex.comm.plugin.sdk.config.SdkConfig;
import com.elbebex.comm.plugin.sdk.config.SdkHolder;
import com.elbebex.comm.plugin.sdk.remote.analysis.stat.StatDbHelper;
import com.elbebex.comm.plugin.sdk.remote.log.HttpClient2;
import com.elbebex.comm.plugin.sdk.remote.log.RemoteLog;
import com.elbebex.comm.plugin.sdk.remote.log.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {

	private static ReportManager instance = null;
	/**
	 * Set by startReport and cleared by ReportTask when its run ends, so overlapping triggers
	 * start one task at a time.
	 */
	boolean reporting = false;

	public static ReportManager getInstance() {
		if (instance == null) {
			synchronized (ReportManager.class) {
				if (instance == null) {
					instance = new ReportManager();
				}
			}
		}
		return instance;
	}

	final boolean shouldReport() {
		boolean should = false;

		try {
			SdkConfig config = SdkHolder.getConfig();
			SharedPreferences sp = config.getContext().getSharedPreferences("pref_report", Context.MODE_PRIVATE);
			if (null != sp) {
				long now = System.currentTimeMillis();
				long last = sp.getLong("report_time", 0);

				// The window is four hours in milliseconds; the new time is saved before returning
				// true, so a second call inside the window returns false. A missing stored time
				// reads as 0, so the first call passes.
				if (last < now - 4 * 60 * 60 * 1000) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putLong("report_time", now);
					editor.commit();
					should = true;
				}
			}
		} catch (Exception ex) {
			RemoteLog.error("ReportManager", "", ex);
		}

		return should;
	}

	/**
	 * 上报待上报的事件
	 */
	final void reportPendingEvents() {
		SQLiteDatabase db = StatDbHelper.getInstance()
				.getWritableDatabase();

		// Every row is marked before the select, so the select returns all rows present at this
		// moment.
		db.execSQL("UPDATE stat_log SET flag=1");

		Cursor cursor = db.rawQuery("SELECT * FROM stat_log WHERE flag=1", null);
		// With no rows, removing the sqlite_sequence entry for stat_log restarts its AUTOINCREMENT
		// ids.
		if (cursor.getCount() == 0) {
			cursor.close();
			try {
				db.execSQL("DELETE FROM sqlite_sequence WHERE name = 'stat_log'");
			} catch (Exception e) {
				RemoteLog.error("ReportManager", "", e);
			}
		} else {
			JSONArray logsObj = null;
			StringBuilder ids = null;
			String logsStr = null;

			int len = 0;

			ArrayList<String> lstLogs = new ArrayList<String>();
			ArrayList<StringBuilder> lstIds = new ArrayList<StringBuilder>();

			int count = 0;
			logsObj = new JSONArray();
			ids = new StringBuilder();

			while (cursor.moveToNext()) {
				JSONObject event = new JSONObject();
				try {
					if (ids.length() > 0) {
						ids.append(",");
					}
					ids.append(cursor.getString(cursor.getColumnIndex("id")));

					event.put("cmd", cursor.getString(cursor.getColumnIndex("cmd")));

					String param = cursor.getString(cursor.getColumnIndex("param"));
					if (!TextUtils.isEmpty(param)) {
						event.put("param", param);
					}

					event.put("ts", cursor.getLong(cursor.getColumnIndex("ts")));

					count++;
					logsObj.put(event);

					// Rows are grouped two per batch: five rows make batches of 2, 2 and 1, each
					// sent as its own request.
					if (count >= 2) {
						logsStr = logsObj.toString();
						lstLogs.add(logsStr);
						lstIds.add(ids);
						logsObj = new JSONArray();
						ids = new StringBuilder();
						count = 0;
					}

				} catch (JSONException e) {
					RemoteLog.error("ReportManager", "", e);
				}
			}

			cursor.close();

			// Keeps the last, partly filled batch.
			if (count > 0) {
				logsStr = logsObj.toString();
				lstLogs.add(logsStr);
				lstIds.add(ids);
			}

			len = lstLogs.size();
			
			
			String url = SdkHolder.getConfig().getReportUrl();

			if (len > 0) {

				HttpClient2 client = new HttpClient2(url);

				HashMap<String, String> params = buildCommonParams();

				for (int i = 0; i < len; i++) {
					
					// Each request starts from a fresh copy of the common parameters, so one
					// batch's events and sign never carry into the next.
					HashMap<String, String> reportParams = new HashMap<String, String>(params);
					
					logsStr = lstLogs.get(i);
					reportParams.put("events", logsStr);

					// The sign is computed over the parameters including events and then added, so
					// it is not part of its own input.
					String sign = SignUtil.sign(reportParams, SdkHolder.getConfig().getKey());
					reportParams.put("sign", sign);
					// A failed post or unparseable reply is logged and the loop moves on to the
					// next batch; only a batch the server accepted with retCd 0 is deleted, the
					// rows of the others stay for the next report.
					try {
						RemoteLog.debug("ReportManager", "report request: " + reportParams.toString());
						String json = client.post(reportParams);
						RemoteLog.debug("ReportManager", "report return: " + json);

						JSONObject jo = null;
						if (json != null) {
							jo = new JSONObject(json);

							if (jo != null && jo.optInt("retCd", -1) == 0) {
								for (String id : lstIds.get(i).toString().split(",")) {
									db.execSQL("DELETE FROM stat_log WHERE id=?", new String[] { id });
								}
							}
						}
					} catch (Exception e) {
						RemoteLog.error("ReportManager", "", e);
					}
				}
			}
		}
	}

	public void startReport() {
		if (!reporting) {
			reporting = true;

			ReportTask report = new ReportTask(this);
			report.start();
		}
	}

	/**
	 * Builds the fields sent with every batch from the SdkConfig in SdkHolder, plus fixed lang,
	 * pid and st values.
	 */
	public HashMap<String, String> buildCommonParams() {
		SdkConfig info = SdkHolder.getConfig();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", info.getAppId());
		params.put("v", info.getVersion());
		params.put("chanid", info.getChanId());
		params.put("ii", info.getIi());
		params.put("mac", info.getMac());
		params.put("dhid", info.getDhid());
		params.put("uhid", info.getUhid());
		params.put("lang", "cn");
		params.put("pid", "uploadsth");
		params.put("st", "m");

		return params;
	}
}
