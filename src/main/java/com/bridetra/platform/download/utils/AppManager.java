package com.bridetra.platform.download.utils;

import android.content.Context;
import android.database.Cursor;

import com.bridetra.platform.download.Downloads;
import com.bridetra.platform.download.mode.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The games of the download manager: how many downloads it holds, and which of its games are
 * installed.
 */
public class AppManager {

	private static AppManager instance;

	private Context context;

	private AppManager(Context context) {
		this.context = context;
	}

	public static synchronized AppManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppManager(context.getApplicationContext());
		}
		return instance;
	}

	public int getGameCounts() {
		Cursor cursor = context.getContentResolver().query(Downloads.Impl.CONTENT_URI,
				new String[] { Downloads.Impl._ID }, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	public List<InstalledAppInfo> getInstalledGamesFromDB() {
		List<InstalledAppInfo> games = new ArrayList<InstalledAppInfo>();
		Cursor cursor = context.getContentResolver().query(Downloads.Impl.CONTENT_URI,
				new String[] { Downloads.Impl.COLUMN_PACKAGE }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				InstalledAppInfo info = AppUtil.loadAppInfo(context.getPackageManager(),
						cursor.getString(0));
				if (info != null) {
					games.add(info);
				}
			}
		} finally {
			cursor.close();
		}
		return games;
	}
}
