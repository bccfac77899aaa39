/*
 * Turns a parsed push message and its icon bitmap into a posted notification, through one lazily
 * created instance that owns a single NotificationHelper. show picks a display mode fixed at
 * construction by platform version. On ICE_CREAM_SANDWICH and later it uses a custom RemoteViews
 * layout with title, text and icon; older versions get a plain ticker-and-text notification. Both
 * paths attach a click intent built from the message type. Types "1" and "2" open the message URL,
 * and "3" launches the named package's launcher activity, falling back to the URL.
 */
package com.bridetra.platform.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bridetra.platform.stat.StatReporter;
import com.bridetra.platform.util.ResourceUtil;

import java.util.Iterator;
import java.util.List;

public class PushNotifier {

	private static final Object lock = new Object();
	private static PushNotifier instance;
	private PushMessage currentMessage;
	private Context context;
	/**
	 * One helper serves every message, so all pushes share its notification id and builder, and
	 * each new push replaces the last.
	 */
	private NotificationHelper notificationHelper;
	public int displayMode;
	private RemoteViews remoteViews;

	private PushNotifier(Context context) {
		// Mode 1 is the simple notification and mode 2 the custom layout; show posts nothing for
		// any other value.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			displayMode = 1;
		} else {
			displayMode = 2;
		}

		this.context = context;
		this.notificationHelper = new NotificationHelper(this.context);
	}

	/**
	 * Creation is guarded by lock with a second null check, and the Context from the first call is
	 * kept for the instance's lifetime.
	 */
	public static PushNotifier getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new PushNotifier(context);
				}
			}
		}
		return instance;
	}

	public void show(Context context, Bitmap bitmap, PushMessage message) {
		this.currentMessage = message;
		switch (this.displayMode) {
		case 1:
			showSimpleNotification(context, bitmap, message);
			break;
		case 2:
			showCustomNotification(context, bitmap, message);
			break;
		default:
			break;
		}
	}

	/**
	 * 展示自定义通知栏
	 */
	private void showCustomNotification(Context context, Bitmap bitmap,
			PushMessage message) {
		// Drawable, layout and view ids are looked up by resource name at runtime through
		// ResourceUtil.
		notificationHelper.setSmallIcon(ResourceUtil.getDrawableId(this.context,
				"dk_push_logo"));
		notificationHelper.setTicker(message.getTitle());
		// The layout is inflated from this app's package, and the title, content and bitmap are
		// bound to three named views.
		remoteViews = new RemoteViews(this.context.getPackageName(),
				ResourceUtil.getLayoutId(this.context, "dk_notification_layout"));
		remoteViews.setTextViewText(
				ResourceUtil.getViewId(this.context, "dk_notification_img_title"),
				message.getTitle());
		remoteViews.setTextViewText(
				ResourceUtil.getViewId(this.context, "dk_notification_img_text"),
				message.getContent());
		remoteViews.setImageViewBitmap(
				ResourceUtil.getViewId(this.context, "dk_notification_img_icon"),
				bitmap);
		notificationHelper.setAutoCancel(true);
		notificationHelper.setContentIntent(buildClickIntent(context, message),
				true);
		notificationHelper.setContent(remoteViews);
		notificationHelper.setOngoing(false);
		notificationHelper.show();
	}

	/**
	 * 展示简单通知栏
	 */
	@SuppressWarnings("deprecation")
	private void showSimpleNotification(Context context, Bitmap bitmap,
			PushMessage message) {
		notificationHelper.setSmallIcon(ResourceUtil.getDrawableId(this.context,
				"dk_push_logo"));
		notificationHelper.setTicker(message.getTitle());
		// The text is set before max and progress, so on the first message progress is still -1
		// and no percentage is appended.
		notificationHelper.setContentText(message.getContent());
		notificationHelper.setMaxProgress(100);
		notificationHelper.setAutoCancel(true);
		// Before the first show this only records progress, because the helper has not been shown
		// yet.
		notificationHelper.setProgress(0);
		// true selects an activity PendingIntent, since the intent is built to start an activity.
		notificationHelper.setContentIntent(buildClickIntent(context, message),
				true);
		notificationHelper.setOngoing(false);
		notificationHelper.show();
	}

	private void applyUrlIntent(Context context, Intent intent,
			PushMessage message) {
		// These click events are sent while the intent is being built for posting.
		StatReporter.getInstance().reportEvent("75");
		StatReporter.getInstance().reportAppEvent(context, "bd_push_click_t");
		// An empty URL leaves the intent with no action or data.
		if (TextUtils.isEmpty(message.getUrl())) {
			return;
		}
		Uri uri = Uri.parse(message.getUrl());
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private void applyAppIntent(Context context, PushMessage message,
			Intent intent) {
		StatReporter.getInstance().reportEvent("75");
		StatReporter.getInstance().reportAppEvent(context, "bd_push_click_t");
		if (TextUtils.isEmpty(message.getPackageName())) {
			return;
		}
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			// An uninstalled package leaves info null, which takes the URL fallback below.
			info = manager.getPackageInfo(message.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		if (info != null) {
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(info.packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> resolveInfoList = manager
					.queryIntentActivities(resolveIntent, 0);
			Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
			// The first launcher activity the package manager returns is the one used.
			ResolveInfo resolveInfo = iterator.hasNext() ? iterator.next() : null;
			if (resolveInfo != null) {
				String className = resolveInfo.activityInfo.name;
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// An explicit component makes the intent start that activity directly.
				intent.setComponent(new ComponentName(message.getPackageName(), className));
			} else {
				if (!TextUtils.isEmpty(message.getUrl())) {
					applyUrlIntent(context, intent, message);
				}
			}
		} else {
			if (!TextUtils.isEmpty(message.getUrl())) {
				applyUrlIntent(context, intent, message);
			}
		}
	}

	private Intent buildClickIntent(Context context, PushMessage message) {
		Intent intent = new Intent();
		// Types other than "1", "2" and "3" return an empty Intent.
		if (message.getType().equals("1")) {
			applyUrlIntent(context, intent, message);
		} else if (message.getType().equals("2")) {
			applyUrlIntent(context, intent, message);
		} else if (message.getType().equals("3")) {
			applyAppIntent(context, message, intent);
		}
		return intent;
	}
}
