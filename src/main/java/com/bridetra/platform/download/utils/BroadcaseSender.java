package com.bridetra.platform.download.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the download manager's broadcasts (actions filled at SDK init) to this app, with the id
 * of the download record.
 */
public class BroadcaseSender {

	public static final String EXTRA_DOWNLOAD_ID = "download_id";

	public static String ACTION_DOWNLOAD_COMPLETE;
	public static String ACTION_DOWNLOAD_PAUSE;
	public static String ACTION_DOWNLOAD_PAUSE_BY_USER;
	public static String ACTION_DOWNLOAD_START;
	public static String ACTION_DOWNLOAD_CANCLE;
	public static String ACTION_DOWNLOAD_RUNNING;

	public static void send(Context context, String action, long id) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_DOWNLOAD_ID, id);
		context.sendBroadcast(intent);
	}
}
