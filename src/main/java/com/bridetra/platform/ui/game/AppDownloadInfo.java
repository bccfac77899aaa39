/*
 * Download record that adds a list position, a package mode and a query input to the id, name and
 * package name passed to BaseAppInfo.
 */
package com.bridetra.platform.ui.game;

import com.bridetra.platform.download.PackageMode;
import com.bridetra.platform.download.mode.BaseAppInfo;
import com.bridetra.platform.download.mode.QueryInput;

public class AppDownloadInfo extends BaseAppInfo{
	/**
	 * Starts at -1, which no list position takes, until code assigns it.
	 */
	public int index=-1;
	public PackageMode packageMode;
	public QueryInput queryInput;
	
	public AppDownloadInfo(String downLoadId, String downLoadName, String packageName) {
		super(downLoadId, downLoadName, packageName);
	}
}
