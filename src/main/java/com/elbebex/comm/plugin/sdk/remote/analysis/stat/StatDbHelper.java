/*
 * The stat_log table that StatManager writes and ReportManager uploads. One helper per process,
 * opened on the context of the SdkConfig in SdkHolder, and opened again when that config's
 * context changes. Its database stays open: StatManager's insert threads and ReportManager's
 * upload share it, and closing it in one of them would fail the others.
 */
package com.elbebex.comm.plugin.sdk.remote.analysis.stat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elbebex.comm.plugin.sdk.config.SdkHolder;

public class StatDbHelper extends SQLiteOpenHelper {

	private static StatDbHelper instance = null;

	private final Context context;

	private StatDbHelper(Context context) {
		super(context, "stat.db", null, 1);
		this.context = context;
	}

	public static synchronized StatDbHelper getInstance() {
		Context context = SdkHolder.getConfig().getContext();
		if (instance == null || instance.context != context) {
			instance = new StatDbHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps a sqlite_sequence row, which ReportManager resets when the table is
		// empty.
		db.execSQL("CREATE TABLE stat_log (id INTEGER PRIMARY KEY AUTOINCREMENT, cmd TEXT,"
				+ " param TEXT, ts INTEGER, flag INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
