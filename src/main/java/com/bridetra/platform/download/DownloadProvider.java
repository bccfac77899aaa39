package com.bridetra.platform.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The records of the game download manager, one row per game download (columns in
 * Downloads.Impl), kept in the database downloads.db. SDK init fills AUTHORITY, the URI codes of
 * sURIMatcher (1 my_downloads, 2 one of them, 3 all_downloads, 4 one of them; the download paths
 * share codes 1 and 2) and BASE_URIS. A downloaded file is read through the URI of its row.
 */
public class DownloadProvider extends ContentProvider {

	public static String AUTHORITY;

	public static UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public static Uri[] BASE_URIS;

	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "downloads";

	private static final int MY_DOWNLOADS = 1;
	private static final int MY_DOWNLOADS_ID = 2;
	private static final int ALL_DOWNLOADS = 3;
	private static final int ALL_DOWNLOADS_ID = 4;

	private SQLiteOpenHelper openHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + "("
					+ Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ Downloads.Impl.COLUMN_URI + " TEXT,"
					+ Downloads.Impl.COLUMN_TITLE + " TEXT,"
					+ Downloads.Impl.COLUMN_PACKAGE + " TEXT,"
					+ Downloads.Impl.COLUMN_GAME_ID + " TEXT,"
					+ Downloads.Impl.COLUMN_ICON_URL + " TEXT,"
					+ Downloads.Impl.COLUMN_VERSION + " TEXT,"
					+ Downloads.Impl.COLUMN_VERSION_CODE + " INTEGER,"
					+ Downloads.Impl._DATA + " TEXT,"
					+ Downloads.Impl.COLUMN_STATUS + " INTEGER,"
					+ Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER,"
					+ Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		openHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case MY_DOWNLOADS:
		case ALL_DOWNLOADS:
			return "vnd.android.cursor.dir/download";
		case MY_DOWNLOADS_ID:
		case ALL_DOWNLOADS_ID:
			return "vnd.android.cursor.item/download";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Selection where = new Selection(uri, selection, selectionArgs);
		Cursor cursor = openHelper.getReadableDatabase().query(TABLE, projection, where.text,
				where.args, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = sURIMatcher.match(uri);
		if (match != MY_DOWNLOADS && match != ALL_DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		long id = openHelper.getWritableDatabase().insert(TABLE, null, values);
		notifyChange();
		return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Selection where = new Selection(uri, selection, selectionArgs);
		int count = openHelper.getWritableDatabase().update(TABLE, values, where.text, where.args);
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Selection where = new Selection(uri, selection, selectionArgs);
		int count = openHelper.getWritableDatabase().delete(TABLE, where.text, where.args);
		notifyChange();
		return count;
	}

	/**
	 * The downloaded file of one row, read only (for the package installer).
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor cursor = query(uri, new String[] { Downloads.Impl._DATA }, null, null, null);
		String path = null;
		try {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		if (path == null) {
			throw new FileNotFoundException("No file for " + uri);
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private void notifyChange() {
		for (Uri uri : BASE_URIS) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	/**
	 * The where clause of a URI: the caller's selection, and for a single row also its id.
	 */
	private static class Selection {
		String text;
		String[] args;

		Selection(Uri uri, String selection, String[] selectionArgs) {
			switch (sURIMatcher.match(uri)) {
			case MY_DOWNLOADS:
			case ALL_DOWNLOADS:
				text = selection;
				args = selectionArgs;
				break;
			case MY_DOWNLOADS_ID:
			case ALL_DOWNLOADS_ID:
				text = Downloads.Impl._ID + "=?";
				if (selection != null) {
					text = text + " AND (" + selection + ")";
				}
				int count = selectionArgs == null ? 0 : selectionArgs.length;
				args = new String[count + 1];
				args[0] = uri.getLastPathSegment();
				for (int i = 0; i < count; i++) {
					args[i + 1] = selectionArgs[i];
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
		}
	}
}
