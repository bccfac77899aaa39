/*
 * Wraps status-bar notification building behind one abstract setter API, so callers build a
 * download notification the same way whatever the Android level. getInstance picks the
 * implementation by SDK level. LegacyNotification keeps each setter's value in its own field and
 * copies them into a bare Notification inside getNotification, drawing a custom RemoteViews
 * progress layout when no view is given. BuilderNotification forwards each call straight to a
 * platform Notification.Builder. Callers set values first and call getNotification last, and each
 * call builds the Notification from the state held so far.
 */
package com.bridetra.platform.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.bridetra.platform.util.ResourceUtil;

/**
 * 针对不同版本的通知栏封装
 */
public abstract class VersionedNotification
{

  /**
   * Levels below 14 get the field-copying implementation, and 14 and above get the Builder-backed
   * one, so the caller never checks the SDK level itself.
   */
  public static VersionedNotification getInstance(Context context)
  {
    if (Build.VERSION.SDK_INT < 14)
    {
      return new LegacyNotification(context);
    }
    else
    {
      return new BuilderNotification(context);
    }
  }

  public abstract Notification getNotification();

  public abstract void setAutoCancel(boolean b);

  public abstract void setContent(RemoteViews view);

  public abstract void setContentInfo(CharSequence s);

  public abstract void setContentIntent(PendingIntent intent);

  public abstract void setContentText(CharSequence s);

  public abstract void setContentTitle(CharSequence s);

  public abstract void setDefaults(int i);

  public abstract void setDeleteIntent(PendingIntent intent);

  public abstract void setFullScreenIntent(PendingIntent intent,
      boolean highPriority);

  public abstract void setLargeIcon(Bitmap icon);

  public abstract void setLights(int argb, int onMs, int offMs);

  public abstract void setNumber(int i);

  public abstract void setOngoing(boolean ongoing);

  public abstract void setOnlyAlertOnce(boolean onlyAlertOnce);

  public abstract void setProgress(int max, int progress,
      boolean indeterminate);

  public abstract void setSmallIcon(int i, int level);

  public abstract void setSmallIcon(int i);

  public abstract void setSound(Uri uri);

  public abstract void setSound(Uri uri, int streamType);

  public abstract void setTicker(CharSequence tickerText, RemoteViews views);

  public abstract void setTicker(CharSequence tickerText);

  public abstract void setVibrate(long[] vibrate);

  public abstract void setWhen(long l);

  public abstract void setLatestEventInfo(boolean latestEventInfo);

  /**
   * Holds every setter's value in a plain field until getNotification assembles them. Some values,
   * such as contentInfo, largeIcon, tickerView and fullScreenIntent, are stored here but never
   * copied into the result.
   */
  static final class LegacyNotification extends VersionedNotification
  {
    private Context context;

    private long when;

    private int icon;

    private int iconLevel;

    private int number;

    private RemoteViews contentView;

    private PendingIntent contentIntent;

    private PendingIntent deleteIntent;

    private CharSequence ticker;

    private RemoteViews tickerView;

    private CharSequence contentTitle;

    private CharSequence contentText;

    private CharSequence contentInfo;

    private boolean latestEventInfo;

    private Bitmap largeIcon;

    private int defaults;

    private long[] vibrate;

    private Uri sound;

    private int audioStreamType;

    private int ledArgb;

    private int ledOnMs;

    private int ledOffMs;

    private int flags;

    private PendingIntent fullScreenIntent;

    /**
     * Despite the name, this field holds the maximum passed to setProgress, and progressMax holds
     * the current value. createView reads them in that swapped order, so the two swaps cancel out.
     */
    private int progress;

    private int progressMax;

    private boolean indeterminate;

    public LegacyNotification(Context context)
    {
      this.context = context;
    }

    @Override
    public Notification getNotification()
    {
      // A new Notification is filled on every call, so the method can be called again after more
      // setters to get an updated copy.
      Notification notification = new Notification();
      notification.when = when;
      notification.icon = icon;
      notification.iconLevel = iconLevel;
      notification.number = number;
      // When no view was set, this builds the layout from the fields as they stand now, so title,
      // icon and progress set after setContent are still shown.
      notification.contentView = getContentView();
      notification.contentIntent = contentIntent;
      notification.deleteIntent = deleteIntent;
      notification.tickerText = ticker;
      notification.sound = sound;
      notification.audioStreamType = audioStreamType;
      notification.vibrate = vibrate;
      notification.ledARGB = ledArgb;
      notification.ledOnMS = ledOnMs;
      notification.ledOffMS = ledOffMs;
      notification.defaults = defaults;
      notification.flags = flags;
      // 0x1 is the platform's FLAG_SHOW_LIGHTS, and the LED only blinks with it set. For example,
      // setLights(color, 500, 500) adds it, but an off time of 0 does not.
      if ((ledOnMs != 0) && (ledOffMs != 0))
      {
        notification.flags |= 0x1;
      }
      // 0x4 is DEFAULT_LIGHTS. When the default LED pattern is requested through setDefaults, the
      // show-lights flag is also needed for it to take effect.
      if ((defaults & 0x4) != 0)
      {
        notification.flags |= 0x1;
      }
      // The platform call replaces contentView with its standard layout, so a custom or progress
      // view set earlier is discarded when this is true.
      if (latestEventInfo)
      {
        notification.setLatestEventInfo(context, contentTitle, contentText,
            contentIntent);
      }
      return notification;
    }

    @Override
    public void setAutoCancel(boolean b)
    {
      setFlag(Notification.FLAG_AUTO_CANCEL, b);
    }

    @Override
    public void setContent(RemoteViews view)
    {
      if (view != null)
      {
        this.contentView = view;
      }
      else
      {
        // A null view is turned into the progress layout at once, using the field values at this
        // moment. Later setters do not update this stored view.
        this.contentView = createView(ResourceUtil.getLayoutId(context,"dk_status_bar_ongoing_event_progress_bar"));
      }
    }

    @Override
    public void setContentInfo(CharSequence s)
    {
      this.contentInfo = s;
    }

    @Override
    public void setContentIntent(PendingIntent intent)
    {
      this.contentIntent = intent;
    }

    @Override
    public void setContentText(CharSequence s)
    {
      this.contentText = s;
    }

    @Override
    public void setContentTitle(CharSequence s)
    {
      this.contentTitle = s;
    }

    @Override
    public void setDefaults(int i)
    {
      this.defaults = i;
    }

    @Override
    public void setDeleteIntent(PendingIntent intent)
    {
      this.deleteIntent = intent;
    }

    @Override
    public void setFullScreenIntent(PendingIntent intent, boolean highPriority)
    {
      this.fullScreenIntent = intent;
      // There is no Builder here, so the high-priority choice is kept as a bit in flags, like the
      // other boolean options.
      setFlag(Notification.FLAG_HIGH_PRIORITY, highPriority);
    }

    @Override
    public void setLargeIcon(Bitmap icon)
    {
      this.largeIcon = icon;
    }

    @Override
    public void setLights(int argb, int onMs, int offMs)
    {
      this.ledArgb = argb;
      this.ledOnMs = onMs;
      this.ledOffMs = offMs;
    }

    @Override
    public void setNumber(int i)
    {
      this.number = i;
    }

    @Override
    public void setOngoing(boolean ongoing)
    {
      setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
    }

    @Override
    public void setOnlyAlertOnce(boolean onlyAlertOnce)
    {
      setFlag(Notification.FLAG_ONLY_ALERT_ONCE, onlyAlertOnce);
    }

    @Override
    public void setProgress(int max, int progress, boolean indeterminate)
    {
      // Stored swapped: after setProgress(200, 50, false), progress is 200 and progressMax is 50.
      // createView then draws a bar of max 200 at 50 with the text "25%".
      this.progress = max;
      this.progressMax = progress;
      this.indeterminate = indeterminate;
    }

    @Override
    public void setSmallIcon(int i, int level)
    {
      this.icon = i;
      this.iconLevel = level;
    }

    @Override
    public void setSmallIcon(int i)
    {
      this.icon = i;
    }

    @Override
    public void setSound(Uri uri)
    {
      this.sound = uri;
      // -1 is the platform's STREAM_DEFAULT, so this overload clears any stream type chosen by an
      // earlier two-argument call.
      this.audioStreamType = -1;
    }

    @Override
    public void setSound(Uri uri, int streamType)
    {
      this.sound = uri;
      this.audioStreamType = streamType;

    }

    @Override
    public void setTicker(CharSequence tickerText, RemoteViews views)
    {
      this.ticker = tickerText;
      this.tickerView = views;
    }

    @Override
    public void setTicker(CharSequence tickerText)
    {
      this.ticker = tickerText;
    }

    @Override
    public void setVibrate(long[] vibrate)
    {
      this.vibrate = vibrate;
    }

    @Override
    public void setWhen(long l)
    {
      this.when = l;
    }

    /**
     * Sets or clears only the bits in mask and leaves the rest alone. With FLAG_ONGOING_EVENT set,
     * setFlag(FLAG_AUTO_CANCEL, true) keeps both bits, and a later setFlag(FLAG_ONGOING_EVENT,
     * false) leaves only auto-cancel.
     */
    private void setFlag(int mask, boolean value)
    {
      if (value)
      {
        flags |= mask;
      }
      else
      {
        flags &= ~mask;
      }
    }

    private RemoteViews getContentView()
    {
      if (contentView != null)
      {
        return contentView;
      }
      else
      {
        return createView(ResourceUtil.getLayoutId(context,"dk_status_bar_ongoing_event_progress_bar"));
      }
    }

    /**
     * Fills the named views of the progress layout from the current fields. The layout ids are
     * resolved through ResourceUtil by name, so the layout must contain appIcon, title,
     * description, progress_bar and progress_text.
     */
    private RemoteViews createView(int layoutId)
    {
      RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

      // An icon of 0 means none was set, so the icon slot is hidden instead of left empty.
      if (icon != 0)
      {
        views.setImageViewResource(ResourceUtil.getId(context,"appIcon"), icon);
        views.setViewVisibility(ResourceUtil.getId(context,"appIcon"), View.VISIBLE);
      }
      else
      {
        views.setViewVisibility(ResourceUtil.getId(context,"appIcon"), View.GONE);
      }
      // Title and description are only written when set, so a null leaves whatever text the layout
      // itself defines.
      if (contentTitle != null)
      {
        views.setTextViewText(ResourceUtil.getId(context,"title"), contentTitle);
      }
      if (contentText != null)
      {
        views.setTextViewText(ResourceUtil.getId(context,"description"), contentText);
      }
      // Here progress holds the maximum, so a maximum of 0 with a determinate bar hides both the
      // bar and the percentage text.
      if (progress == 0 && !indeterminate)
      {
        views.setViewVisibility(ResourceUtil.getId(context,"progress_bar"), View.GONE);
        views.setViewVisibility(ResourceUtil.getId(context,"progress_text"), View.GONE);
      }
      else
      {
        // Arguments line up with the swapped fields: progress is the bar's maximum and progressMax
        // its current value.
        views.setProgressBar(ResourceUtil.getId(context,"progress_bar"), progress, progressMax, indeterminate);
        views.setTextViewText(ResourceUtil.getId(context,"progress_text"), formatProgress(progress, progressMax));
        views.setViewVisibility(ResourceUtil.getId(context,"progress_text"), View.VISIBLE);
      }
      return views;
    }

    /**
     * Returns an empty string for a maximum of zero or less, so the text never divides by zero.
     */
    private String formatProgress(long max, long current)
    {
      if (max <= 0)
      {
        return "";
      }
      else
      {
        // Computed in long so current * 100 cannot overflow int. Division truncates, so 1 of 3
        // gives "33%".
        long percent = current * 100L / max;
        StringBuilder sb = new StringBuilder();
        sb.append(percent).append('%');
        return sb.toString();
      }
    }

    @Override
    public void setLatestEventInfo(boolean latestEventInfo)
    {
      this.latestEventInfo = latestEventInfo;
    }
  }

  /**
   * Only created by getInstance on level 14 or above, which is why the new-API lint warning is
   * suppressed here.
   */
  @SuppressLint({ "NewApi" })
  static final class BuilderNotification extends VersionedNotification
  {

    // All state lives in the platform builder, and this class only forwards calls to it.
    private final Notification.Builder builder;

    public BuilderNotification(Context context)
    {
      builder = new Notification.Builder(context);
    }

    @Override
    public Notification getNotification()
    {
      // The builder owns the assembly, so the flag, lights and content-view handling done by
      // LegacyNotification does not happen here.
      return builder.getNotification();
    }

    @Override
    public void setAutoCancel(boolean b)
    {
      builder.setAutoCancel(b);
    }

    @Override
    public void setContent(RemoteViews view)
    {
      builder.setContent(view);
    }

    @Override
    public void setContentInfo(CharSequence s)
    {
      builder.setContentInfo(s);
    }

    @Override
    public void setContentIntent(PendingIntent intent)
    {
      builder.setContentIntent(intent);
    }

    @Override
    public void setContentText(CharSequence s)
    {
      builder.setContentText(s);
    }

    @Override
    public void setContentTitle(CharSequence s)
    {
      builder.setContentTitle(s);
    }

    @Override
    public void setDefaults(int i)
    {
      builder.setDefaults(i);
    }

    @Override
    public void setDeleteIntent(PendingIntent intent)
    {
      builder.setDeleteIntent(intent);
    }

    @Override
    public void setFullScreenIntent(PendingIntent intent, boolean highPriority)
    {
      builder.setFullScreenIntent(intent, highPriority);
    }

    @Override
    public void setLargeIcon(Bitmap icon)
    {
      builder.setLargeIcon(icon);
    }

    @Override
    public void setLights(int argb, int onMs, int offMs)
    {
      builder.setLights(argb, onMs, offMs);
    }

    @Override
    public void setNumber(int i)
    {
      builder.setNumber(i);
    }

    @Override
    public void setOngoing(boolean ongoing)
    {
      builder.setOngoing(ongoing);
    }

    @Override
    public void setOnlyAlertOnce(boolean onlyAlertOnce)
    {
      builder.setOnlyAlertOnce(onlyAlertOnce);
    }

    @Override
    public void setProgress(int max, int progress, boolean indeterminate)
    {
      builder.setProgress(max, progress, indeterminate);
    }

    @Override
    public void setSmallIcon(int i, int level)
    {
      builder.setSmallIcon(i, level);
    }

    @Override
    public void setSmallIcon(int i)
    {
      builder.setSmallIcon(i);
    }

    @Override
    public void setSound(Uri uri)
    {
      builder.setSound(uri);
    }

    @Override
    public void setSound(Uri uri, int streamType)
    {
      builder.setSound(uri, streamType);
    }

    @Override
    public void setTicker(CharSequence tickerText, RemoteViews views)
    {
      builder.setTicker(tickerText, views);
    }

    @Override
    public void setTicker(CharSequence tickerText)
    {
      builder.setTicker(tickerText);
    }

    @Override
    public void setVibrate(long[] vibrate)
    {
      builder.setVibrate(vibrate);
    }

    @Override
    public void setWhen(long l)
    {
      builder.setWhen(l);
    }

    // The builder path has no matching call, so the value is ignored and the content set through
    // the other methods is used as is.
    @Override
    public void setLatestEventInfo(boolean latestEventInfo)
    {

    }
  }
}
