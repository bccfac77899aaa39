package com.bridetra.platform.download;

/**
 * Names of the download module built from the app's package name (PREFIX); SDK init fills them.
 */
public class Constants {

	public static String PREFIX;

	public static String ACTION_RETRY;
	public static String ACTION_REDOWNLOAD;
	public static String ACTION_OPEN;
	public static String ACTION_LIST;
	public static String ACTION_HIDE;

	public static String DEFAULT_DL_SUBDIR;
	public static String DOWNLOAD_ID;
}
