/*
 * Builds and posts a notification through one set of setters that hides the API level. On
 * ICE_CREAM_SANDWICH and later, each setter is forwarded by reflection to a platform
 * Notification.Builder created in the constructor; older versions use a support
 * NotificationCompat.Builder. Callers configure icon, ticker, text, intent, content views and
 * ongoing state, then call show. show builds the Notification, applies custom RemoteViews,
 * auto-cancel and default flags, and posts it under an id fixed at construction. Text and progress
 * updates are throttled to one per 300 ms unless progress has reached its maximum, and progress is
 * only pushed after the notification has been shown.
 */
package com.bridetra.platform.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.Date;

public class NotificationHelper {
	private Context context;
	private Notification notification;
	private RemoteViews remoteViews;
	private PendingIntent pendingIntent;
	private TextPaint textPaint;
	private boolean isShown;
	private int flags;
	private int notificationId;
	private CharSequence contentText;
	private NotificationCompat.Builder compatBuilder;
	private Object platformNotification;
	private NotificationManager notificationManager;

	/**
	 * A value of -1 means unset; the older-version text path adds a percentage only when progress
	 * is not -1.
	 */
	private long progress = -1;
	private long maxProgress = -1;

	/**
	 * Millisecond times of the last accepted progress and text updates, read by the 300 ms
	 * throttle.
	 */
	public long lastProgressUpdate = 0;
	public long lastContentUpdate=0;

	// Checked before and after notifying; when set, the notification is not
	// shown or is cancelled right after being posted.
	private boolean cancelled = false;

	public NotificationHelper(Context context) {
		this.textPaint = new TextPaint();
		this.context = context;
		this.notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.isShown = false;
		// The id is fixed per helper, so each later show on the same helper replaces the
		// notification posted before it.
		this.notificationId = (int) SystemClock.elapsedRealtime();
		// The 16 px text size only affects the 200 px ellipsizing done on older versions.
		textPaint.setTextSize(16);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The platform builder is created reflectively with its Context constructor;
			// createInstance returns null if that fails.
			platformNotification = ReflectionHelper.createInstance(
					"android.app.Notification$Builder",
					new Class<?>[] { Context.class },
					new Context[] { this.context });
		} else {
			compatBuilder = new NotificationCompat.Builder(this.context);
		}
	}

	public void setSmallIcon(int resourceId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ReflectionInvoker.on(platformNotification).invoke("setSmallIcon",
					int.class, resourceId);
		} else {
			compatBuilder.setSmallIcon(resourceId);
		}
	}

	public void setTicker(CharSequence title) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ReflectionInvoker.on(platformNotification).invoke("setTicker",
					CharSequence.class, title);
		} else {
			compatBuilder.setTicker(title);
		}
	}

	public void setContentText(CharSequence text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			contentText = text;
		} else {
			if (text != null) {
				// Older versions middle-ellipsize the text to 200 px, and null becomes an empty
				// string.
				contentText = TextUtils.ellipsize(text, textPaint, 200,
						TextUtils.TruncateAt.MIDDLE);
			} else {
				contentText = "";
			}
		}
		
		Long t = new Date().getTime();
		// The text is stored above even when this update is dropped. While progress and
		// maxProgress are both unset (-1) they are equal, so nothing is throttled. With progress
		// 40 of 100, calls at 1000 ms and 1200 ms send only the first.
		if (t - lastContentUpdate < 300 && progress != maxProgress)
		{
			return;
		}
		else
		{
			lastContentUpdate = t;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ReflectionInvoker.on(platformNotification).invoke("setContentText",
					CharSequence.class, contentText);
		} else {
			if (progress != -1) {
				// The percentage uses long integer division: 37 of 200 gives 3700 / 200 = 18%.
				compatBuilder.setContentText(contentText + "  " + progress * 100
						/ maxProgress + "%");
			} else {
				compatBuilder.setContentText(contentText);
			}
		}
	}

	public void setContentIntent(Intent intent, boolean newTask) {
		// Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent has its
		// extras updated instead of a new one being created.
		if (newTask) {
			pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ReflectionInvoker.on(platformNotification).invoke(
					"setContentIntent", pendingIntent);
		} else {
			compatBuilder.setContentIntent(pendingIntent);
		}
	}

	public void setContent(RemoteViews remoteViews) {
		// The views are kept because show also places them directly on the built notification's
		// contentView.
		this.remoteViews = remoteViews;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ReflectionInvoker.on(platformNotification).invoke("setContent",
					remoteViews);
		} else {
			compatBuilder.setContent(remoteViews);
		}
	}

	public void setOngoing(boolean check) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ReflectionInvoker.on(platformNotification).invoke("setOngoing",
					boolean.class, check);
		} else {
			compatBuilder.setOngoing(check);
		}
	}

	public void show() {
		try {
			if (cancelled) {
				return;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				notification = (Notification) ReflectionInvoker
						.on(platformNotification).invoke("getNotification");
			} else {
				notification = compatBuilder.getNotification();
			}

			if (remoteViews != null) {
				// Custom views override whatever content view the builder produced.
				notification.contentView = remoteViews;
			}

			// put flags into notification
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// DEFAULT_ALL adds the default sound, vibration and lights.
			notification.defaults |= Notification.DEFAULT_ALL;
			notificationManager.notify(notificationId, notification);

			// check again
			if (cancelled) {
				notificationManager.cancel(notificationId);
			} else {
				// Marking the notification shown is what lets later setProgress calls reach the
				// builder.
				isShown = true;
			}
		} catch (Exception ex) {
			// Any exception while building or posting is only printed, and isShown keeps its
			// previous value.
			ex.printStackTrace();
		}
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		// Progress is stored before the throttle, so a dropped update still changes the value used
		// in later percentages.
		this.progress = progress;
		Long t = new Date().getTime();
		if (t - lastProgressUpdate < 300 && progress != maxProgress)
		{
			return;
		}
		else
		{
			lastProgressUpdate = t;
		}
		// Until show has succeeded, progress is recorded but not sent to the builder.
		if (!isShown)
		{
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ReflectionInvoker.on(platformNotification).invoke(
					"setProgress",
					new Class<?>[] { int.class, int.class, boolean.class },
					new Object[] { (int) this.maxProgress, progress, false });
		} else {
			// For example, progress 50 of 100 appends "  50%" to the stored content text.
			long p = this.progress * 100 / maxProgress;
			compatBuilder.setContentText(contentText + "  " + p + "%");
		}
	}

	public void setAutoCancel(boolean check) {
        setFlag(Notification.FLAG_AUTO_CANCEL, check);
    }
	
	/**
	 * Sets or clears the mask bits in flags: with flags 0 and mask 16, true gives 16 and false
	 * clears it back to 0.
	 */
	private void setFlag(int mask, boolean value) {
        if (value) {
            flags |= mask;
        } else {
            flags &= ~mask;
        }
    }
	
}
