package com.bridetra.platform.download.mode;

/**
 * A download record of the app store (AppInfoDao).
 */
public class DownloadAppInfo {
}
