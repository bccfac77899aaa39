package com.bridetra.platform.download.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.bridetra.platform.download.Downloads;
import com.bridetra.platform.download.PackageMode;
import com.bridetra.platform.download.listener.DownloadCallback;
import com.bridetra.platform.download.mode.DownloadItemInput;
import com.bridetra.platform.download.mode.QueryInput;
import com.bridetra.platform.download.work.FutureTaskManager;
import com.bridetra.platform.util.PlatformUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The game download manager's entry points: where a game stands, starting its download (a record
 * in DownloadProvider, fetched by FutureTaskManager), and installing a finished one. Records are
 * found by the game's package.
 */
public class PackageHelper {

	/**
	 * Lets the transfers write their progress into the download records and tell the app through
	 * the download broadcasts (running, complete).
	 */
	public static void addDownloadProgressListener() {
		FutureTaskManager.getInstance().setProgressListener(new FutureTaskManager.ProgressListener() {
			@Override
			public void onProgress(long id, int status, long current, long total) {
				Context context = AppUtil.getApplicationContext();
				ContentValues values = new ContentValues();
				values.put(Downloads.Impl.COLUMN_STATUS, status);
				values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
				values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, total);
				context.getContentResolver().update(
						ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id), values, null,
						null);
				if (status == Downloads.Impl.STATUS_RUNNING) {
					BroadcaseSender.send(context, BroadcaseSender.ACTION_DOWNLOAD_RUNNING, id);
				} else if (status == Downloads.Impl.STATUS_SUCCESS) {
					BroadcaseSender.send(context, BroadcaseSender.ACTION_DOWNLOAD_COMPLETE, id);
				}
			}
		});
	}

	/**
	 * The state of the asked game, keyed by the query: installed (in that version or a later
	 * one), downloaded, in the download list, or none (also after a failed download).
	 */
	public static Map<QueryInput, PackageMode> queryPackageStatus(QueryInput query) {
		Context context = AppUtil.getApplicationContext();
		PackageMode mode = new PackageMode();
		mode.status = PackageMode.STATUS_NONE;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(query.packageName, 0);
			if (info.versionCode >= query.versionCode) {
				mode.status = PackageMode.STATUS_INSTALLED;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// not installed
		}
		if (mode.status == PackageMode.STATUS_NONE) {
			int status = findStatus(context, query.packageName);
			if (status == Downloads.Impl.STATUS_SUCCESS) {
				mode.status = PackageMode.STATUS_DOWNLOADED;
			} else if (status != -1 && status != Downloads.Impl.STATUS_ERROR) {
				mode.status = PackageMode.STATUS_DOWNLOADING;
			}
		}
		Map<QueryInput, PackageMode> result = new HashMap<QueryInput, PackageMode>();
		result.put(query, mode);
		return result;
	}

	/**
	 * Records the download (or resets the game's earlier record) as waiting, starts its transfer
	 * and answers with the record's id and URI.
	 */
	public static void download(DownloadItemInput work, DownloadCallback callback) {
		Context context = AppUtil.getApplicationContext();
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_URI, work.getDownloadUrl());
		values.put(Downloads.Impl.COLUMN_TITLE, work.getDisplayName());
		values.put(Downloads.Impl.COLUMN_PACKAGE, work.getPackageName());
		values.put(Downloads.Impl.COLUMN_GAME_ID, work.getGameId());
		values.put(Downloads.Impl.COLUMN_ICON_URL, work.getIconUrl());
		values.put(Downloads.Impl.COLUMN_VERSION, work.getVersion());
		values.put(Downloads.Impl.COLUMN_VERSION_CODE, work.getVersionInt());
		values.put(Downloads.Impl._DATA, PlatformUtil.downloadDir + work.getPackageName() + ".apk");
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
		values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, work.getSize() > 0 ? work.getSize() : -1);
		values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 0);
		long id = findId(context, work.getPackageName());
		Uri record;
		if (id == -1) {
			record = context.getContentResolver().insert(Downloads.Impl.CONTENT_URI, values);
			id = ContentUris.parseId(record);
		} else {
			record = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
			context.getContentResolver().update(record, values, null, null);
		}
		BroadcaseSender.send(context, BroadcaseSender.ACTION_DOWNLOAD_START, id);
		FutureTaskManager.getInstance().submit(id);
		if (callback != null) {
			callback.onDownloadResult(work.getGameId(), true, id, record.toString(), null);
		}
	}

	/**
	 * Opens the package installer on the downloaded file of a record.
	 */
	public static void install(Context context, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	private static long findId(Context context, String packageName) {
		Cursor cursor = query(context, packageName);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	private static int findStatus(Context context, String packageName) {
		Cursor cursor = query(context, packageName);
		try {
			return cursor.moveToFirst() ? cursor.getInt(1) : -1;
		} finally {
			cursor.close();
		}
	}

	private static Cursor query(Context context, String packageName) {
		return context.getContentResolver().query(Downloads.Impl.CONTENT_URI,
				new String[] { Downloads.Impl._ID, Downloads.Impl.COLUMN_STATUS },
				Downloads.Impl.COLUMN_PACKAGE + "=?", new String[] { packageName }, null);
	}
}
