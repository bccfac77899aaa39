package com.bridetra.platform.download;

import android.net.Uri;

/**
 * The contract of DownloadProvider: its broadcasts, permissions and URIs (filled at SDK init from
 * the app's package name), and in Impl the columns and status codes of a download record.
 */
public final class Downloads {

	public static String ACTION_DOWNLOAD_COMPLETED;
	public static String ACTION_NOTIFICATION_CLICKED;

	public static String PERMISSION_ACCESS;
	public static String PERMISSION_ACCESS_ADVANCED;
	public static String PERMISSION_CACHE;
	public static String PERMISSION_SEND_INTENTS;

	public static Uri CONTENT_URI;

	public static final class Impl {

		public static String ACTION_DOWNLOAD_COMPLETED;
		public static String ACTION_NOTIFICATION_CLICKED;

		public static String PERMISSION_ACCESS;
		public static String PERMISSION_ACCESS_ADVANCED;
		public static String PERMISSION_ACCESS_ALL;
		public static String PERMISSION_CACHE;
		public static String PERMISSION_CACHE_NON_PURGEABLE;
		public static String PERMISSION_NO_NOTIFICATION;
		public static String PERMISSION_SEND_INTENTS;

		/** my_downloads: the downloads of this app; ALL_DOWNLOADS_CONTENT_URI is the same table. */
		public static Uri CONTENT_URI;
		public static Uri ALL_DOWNLOADS_CONTENT_URI;

		public static final String _ID = "_id";
		/** The URL the file is fetched from. */
		public static final String COLUMN_URI = "uri";
		/** The game's name, shown in the download manager. */
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_PACKAGE = "package";
		public static final String COLUMN_GAME_ID = "game_id";
		public static final String COLUMN_ICON_URL = "icon_url";
		public static final String COLUMN_VERSION = "version";
		public static final String COLUMN_VERSION_CODE = "version_code";
		/** The local file the download is written to. */
		public static final String _DATA = "_data";
		public static final String COLUMN_STATUS = "status";
		/** -1 while the size is not known. */
		public static final String COLUMN_TOTAL_BYTES = "total_bytes";
		public static final String COLUMN_CURRENT_BYTES = "current_bytes";

		/** Waiting for its transfer to start. */
		public static final int STATUS_PENDING = 190;
		public static final int STATUS_RUNNING = 192;
		/** Stopped before it finished (the app ended during the transfer); it can be resumed. */
		public static final int STATUS_PAUSED = 193;
		public static final int STATUS_SUCCESS = 200;
		/** The transfer failed; it can be started again. */
		public static final int STATUS_ERROR = 400;
	}
}
