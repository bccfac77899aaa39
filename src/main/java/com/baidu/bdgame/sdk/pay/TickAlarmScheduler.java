/*
 * Schedules and cancels a one-shot alarm that starts BDPlatformService with the tick action thirty
 * minutes after the current elapsed-realtime reading. Scheduling and cancelling build the same
 * intent with request code 0, so a cancel matches the alarm last set. The alarm does not repeat,
 * so every further tick needs another startTick. isAppInForeground compares the top task's package
 * with this app's package.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.baidu.platformsdk.BDPlatformService;

public class TickAlarmScheduler {
	public static final String ACTION_TICK = "com.baidu.platformsdk.BDPlatformService.tick";
	/**
	 * Thirty minutes in milliseconds. It is added to elapsedRealtime, so wall-clock changes do not
	 * shift the trigger.
	 */
	private static final long INTERVAL_MS = 1800000L;

	private TickAlarmScheduler() {
	}

	public static void stopTick(Context context) {
		cancelAlarm(context);
	}
	
	public static void startTick(Context context) {
		scheduleAlarm(context);
	}
	
	private static void cancelAlarm(Context context) {
		// FLAG_CANCEL_CURRENT replaces any matching PendingIntent. The new one is cancelled and
		// passed to AlarmManager.cancel, which removes alarms with a matching intent.
		PendingIntent pendingIntent = PendingIntent.getService(
				context, 0, buildTickIntent(context),
				PendingIntent.FLAG_CANCEL_CURRENT);
		pendingIntent.cancel();
		((AlarmManager) context.getSystemService("alarm"))
				.cancel(pendingIntent);
	}
	
	private static Intent buildTickIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_TICK);
		intent.setClass(context, BDPlatformService.class);
		return intent;
	}
	
	public static void scheduleAlarm(Context context) {
		// Because the PendingIntent matches on each call, a repeat call replaces the pending alarm
		// rather than adding a second one.
		PendingIntent pendingIntent = PendingIntent.getService(
				context, 0, buildTickIntent(context),
				PendingIntent.FLAG_CANCEL_CURRENT);
		((AlarmManager) context.getSystemService("alarm")).set(3,
				INTERVAL_MS + SystemClock.elapsedRealtime(), pendingIntent);
	}

	public static boolean isAppInForeground(Context context) {
		// getRunningTasks(1) returns only the front task, and its top activity's package must
		// equal this app's.
		ComponentName topActivity = ((ActivityManager) context
				.getSystemService("activity")).getRunningTasks(1).get(0).topActivity;
		if (!context.getPackageName().equals(
				topActivity.getPackageName()))
			return false;
		return true;
	}
}
