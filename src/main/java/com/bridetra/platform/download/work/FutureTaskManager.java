package com.bridetra.platform.download.work;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.bridetra.platform.download.Downloads;
import com.bridetra.platform.download.utils.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the transfers of the download manager, two at a time: each fetches the URL of a download
 * record into the record's file and tells the progress listener how it goes (running with the
 * bytes so far, then success or error). It also tidies the records when the SDK starts.
 */
public class FutureTaskManager {

	/**
	 * A transfer that has been handed to the pool and has not ended.
	 */
	public static class TaskMode {
		public final long id;

		TaskMode(long id) {
			this.id = id;
		}
	}

	public interface ProgressListener {
		/**
		 * status is a Downloads.Impl status; total is -1 while the size is not known.
		 */
		void onProgress(long id, int status, long current, long total);
	}

	private static FutureTaskManager instance;

	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	private final Map<Long, TaskMode> tasks = new HashMap<Long, TaskMode>();

	private ProgressListener listener;

	public static synchronized FutureTaskManager getInstance() {
		if (instance == null) {
			instance = new FutureTaskManager();
		}
		return instance;
	}

	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the transfer of a download record, unless it is already running.
	 */
	public synchronized void submit(long id) {
		if (tasks.containsKey(id)) {
			return;
		}
		tasks.put(id, new TaskMode(id));
		pool.execute(new Transfer(id));
	}

	private synchronized void finished(long id) {
		tasks.remove(id);
	}

	private synchronized boolean isRunning(long id) {
		return tasks.containsKey(id);
	}

	/**
	 * Starts again every download that was waiting, running or stopped when the app last ended.
	 */
	public void submitIncompleteIfNecessary() {
		for (long id : findByStatus(Downloads.Impl.STATUS_PENDING, Downloads.Impl.STATUS_RUNNING,
				Downloads.Impl.STATUS_PAUSED)) {
			submit(id);
		}
	}

	/**
	 * Marks as stopped the downloads left waiting or running by an earlier run of the app, whose
	 * transfers ended with it; the user can start them again from the download manager.
	 */
	public void filterPausedIfNecessary() {
		for (long id : findByStatus(Downloads.Impl.STATUS_PENDING, Downloads.Impl.STATUS_RUNNING)) {
			if (!isRunning(id)) {
				ContentValues values = new ContentValues();
				values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED);
				context().getContentResolver().update(recordUri(id), values, null, null);
			}
		}
	}

	/**
	 * Deletes the downloaded package file of each game that is now installed, when
	 * AppUtil.isDeletePkgAfterInstallation asks for it.
	 */
	public void filterInstalledIfNecessary() {
		if (!AppUtil.isDeletePkgAfterInstallation()) {
			return;
		}
		Cursor cursor = context().getContentResolver().query(Downloads.Impl.CONTENT_URI,
				new String[] { Downloads.Impl.COLUMN_PACKAGE, Downloads.Impl._DATA },
				Downloads.Impl.COLUMN_STATUS + "=?",
				new String[] { String.valueOf(Downloads.Impl.STATUS_SUCCESS) }, null);
		try {
			while (cursor.moveToNext()) {
				try {
					context().getPackageManager().getPackageInfo(cursor.getString(0), 0);
					new File(cursor.getString(1)).delete();
				} catch (PackageManager.NameNotFoundException e) {
					// not installed: the package file is kept
				}
			}
		} finally {
			cursor.close();
		}
	}

	private List<Long> findByStatus(int... statuses) {
		StringBuilder where = new StringBuilder();
		String[] args = new String[statuses.length];
		for (int i = 0; i < statuses.length; i++) {
			where.append(i == 0 ? "" : " OR ").append(Downloads.Impl.COLUMN_STATUS).append("=?");
			args[i] = String.valueOf(statuses[i]);
		}
		List<Long> ids = new ArrayList<Long>();
		Cursor cursor = context().getContentResolver().query(Downloads.Impl.CONTENT_URI,
				new String[] { Downloads.Impl._ID }, where.toString(), args, null);
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	private static Context context() {
		return AppUtil.getApplicationContext();
	}

	private static Uri recordUri(long id) {
		return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
	}

	private void report(long id, int status, long current, long total) {
		if (listener != null) {
			listener.onProgress(id, status, current, total);
		}
	}

	private class Transfer implements Runnable {
		private final long id;

		Transfer(long id) {
			this.id = id;
		}

		@Override
		public void run() {
			long current = 0;
			long total = -1;
			int status = Downloads.Impl.STATUS_ERROR;
			try {
				String url = null;
				String path = null;
				Cursor cursor = context().getContentResolver().query(recordUri(id),
						new String[] { Downloads.Impl.COLUMN_URI, Downloads.Impl._DATA }, null,
						null, null);
				try {
					if (cursor.moveToFirst()) {
						url = cursor.getString(0);
						path = cursor.getString(1);
					}
				} finally {
					cursor.close();
				}
				if (url == null) {
					return;
				}
				report(id, Downloads.Impl.STATUS_RUNNING, 0, total);
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					total = conn.getContentLength();
					File file = new File(path);
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int lastPercent = -1;
						int n;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
							current += n;
							int percent = total > 0 ? (int) (current * 100 / total) : -1;
							if (percent != lastPercent) {
								lastPercent = percent;
								report(id, Downloads.Impl.STATUS_RUNNING, current, total);
							}
						}
					} finally {
						out.close();
						in.close();
					}
				} finally {
					conn.disconnect();
				}
				status = Downloads.Impl.STATUS_SUCCESS;
				total = current;
			} catch (IOException e) {
				// the record is reported failed below
			} finally {
				finished(id);
			}
			// reported once the transfer no longer counts as running, so that a download started
			// again on this report is not taken for the one still running
			report(id, status, current, total);
		}
	}
}
