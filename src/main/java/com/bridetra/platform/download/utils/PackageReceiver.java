package com.bridetra.platform.download.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the download manager's broadcasts (start, running, pause, cancel, complete). A finished
 * download opens the package installer for the game, as AppUtil.isShowInstallTipAfterDownloading
 * asks; the other broadcasts need nothing here, the download manager screen reads the records
 * itself.
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BroadcaseSender.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
				&& AppUtil.isShowInstallTipAfterDownloading()) {
			PackageHelper.install(context,
					intent.getLongExtra(BroadcaseSender.EXTRA_DOWNLOAD_ID, -1));
		}
	}
}
