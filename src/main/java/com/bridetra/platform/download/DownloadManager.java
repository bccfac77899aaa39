package com.bridetra.platform.download;

/**
 * The broadcasts of the game download manager; SDK init builds them from the app's package name.
 */
public class DownloadManager {

	public static String ACTION_DOWNLOAD_START;
	public static String ACTION_DOWNLOAD_COMPLETE;
	public static String ACTION_DOWNLOAD_CANCLE;
	public static String ACTION_DOWNLOAD_PAUSE;
	public static String ACTION_DOWNLOAD_PAUSE_BY_USER;
	public static String ACTION_DOWNLOAD_RUNNING;
	public static String ACTION_NOTIFICATION_CLICKED;
	public static String ACTION_VIEW_DOWNLOADS;
}
