package com.bridetra.platform.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.ui.DKDownloadManagerActivity;

/**
 * A click on a download notification opens the download manager.
 */
public class OpenDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, DKDownloadManagerActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(open);
	}
}
