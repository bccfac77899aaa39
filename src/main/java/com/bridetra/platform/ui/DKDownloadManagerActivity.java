package com.bridetra.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridetra.platform.download.Downloads;
import com.bridetra.platform.download.utils.PackageHelper;
import com.bridetra.platform.download.work.FutureTaskManager;
import com.bridetra.platform.util.ResourceUtil;

/**
 * The game download manager: every download record, newest first, with its state and progress,
 * kept up to date while the records change. Tapping a finished download installs it; tapping a
 * stopped or failed one starts it again.
 */
public class DKDownloadManagerActivity extends Activity {

	private DownloadAdapter adapter;

	private ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			adapter.changeCursor(queryDownloads());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "dk_download_manager"));
		ListView listView = (ListView) findViewById(ResourceUtil.getId(this, "dk_lv_download"));
		listView.setEmptyView(findViewById(ResourceUtil.getId(this, "dk_tv_download_empty")));
		adapter = new DownloadAdapter(this, queryDownloads());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) adapter.getItem(position);
				int status = cursor.getInt(cursor.getColumnIndex(Downloads.Impl.COLUMN_STATUS));
				if (status == Downloads.Impl.STATUS_SUCCESS) {
					PackageHelper.install(DKDownloadManagerActivity.this, id);
				} else if (status == Downloads.Impl.STATUS_PAUSED
						|| status == Downloads.Impl.STATUS_ERROR) {
					FutureTaskManager.getInstance().submit(id);
				}
			}
		});
		getContentResolver().registerContentObserver(Downloads.Impl.CONTENT_URI, true, observer);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		adapter.changeCursor(null);
		super.onDestroy();
	}

	private Cursor queryDownloads() {
		return getContentResolver().query(Downloads.Impl.CONTENT_URI, null, null, null,
				Downloads.Impl._ID + " DESC");
	}

	private class DownloadAdapter extends CursorAdapter {

		DownloadAdapter(Context context, Cursor cursor) {
			super(context, cursor, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "dk_download_item"), parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int status = cursor.getInt(cursor.getColumnIndex(Downloads.Impl.COLUMN_STATUS));
			long current = cursor.getLong(cursor.getColumnIndex(Downloads.Impl.COLUMN_CURRENT_BYTES));
			long total = cursor.getLong(cursor.getColumnIndex(Downloads.Impl.COLUMN_TOTAL_BYTES));
			((TextView) view.findViewById(ResourceUtil.getId(context, "dk_tv_download_title")))
					.setText(cursor.getString(cursor.getColumnIndex(Downloads.Impl.COLUMN_TITLE)));
			((TextView) view.findViewById(ResourceUtil.getId(context, "dk_tv_download_status")))
					.setText(ResourceUtil.getStringId(context, statusName(status)));
			ProgressBar progress = (ProgressBar) view.findViewById(ResourceUtil.getId(context,
					"dk_pb_download"));
			progress.setMax(100);
			progress.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
		}

		private String statusName(int status) {
			switch (status) {
			case Downloads.Impl.STATUS_RUNNING:
				return "dk_download_status_running";
			case Downloads.Impl.STATUS_PAUSED:
				return "dk_download_status_paused";
			case Downloads.Impl.STATUS_SUCCESS:
				return "dk_download_status_success";
			case Downloads.Impl.STATUS_ERROR:
				return "dk_download_status_failed";
			default:
				return "dk_download_status_pending";
			}
		}
	}
}
