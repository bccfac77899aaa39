package com.bridetra.platform.download.utils;

/**
 * Installing a downloaded game without asking the user. An app cannot do that, so the SDK has no
 * such installer (AppUtil.isInstallAutomaticllyAfterDownloading is false); only the state type the
 * app store (AppInfoDao) records is here.
 */
public class AppSilentInstaller {

	public enum InstallStatus {
	}
}
