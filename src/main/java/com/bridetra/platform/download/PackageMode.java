package com.bridetra.platform.download;

/**
 * Where a game stands for the download manager (status): not there (0, it can be downloaded),
 * in the download list, downloaded, or installed.
 */
public class PackageMode {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_DOWNLOADED = 2;
	public static final int STATUS_INSTALLED = 3;

	public int status;
}
