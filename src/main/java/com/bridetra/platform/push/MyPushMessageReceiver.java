/*
 * Receives push service callbacks and turns them into stored ids, tags, statistics and
 * notifications. On a successful bind it saves the channel and user ids and sends tags. On a
 * pass-through message it reports arrival, parses the JSON payload into a PushMessage, loads the
 * icon with Picasso and hands the bitmap to the PushNotifier singleton. Notification arrival and
 * clicks are reported with their title and description, and each click is also appended with a
 * time stamp to the shared PushLogBuffer text. The tag and unbind callbacks only log their
 * results.
 */
package com.bridetra.platform.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.bridetra.platform.stat.StatReporter;
import com.bridetra.platform.util.PreferenceHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {

	public static final String TAG = MyPushMessageReceiver.class
			.getSimpleName();

	// Picasso holds targets weakly, so pending icon targets are kept here until they finish.
	private static final List<Target> sTargets = new ArrayList<Target>();

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		// Only error code 0 stores the ids and sets tags; any other code leaves preferences
		// untouched.
		if (errorCode == 0) {
			PreferenceHelper.getInstance(context).putString("push_channelid", channelId);
			PreferenceHelper.getInstance(context).putString("push_userid", userId);
			// The tag list always holds the fixed "3.7.4" string, plus the stored app id when it
			// is not an empty string; both go to the push service in one setTags call.
			List<String> mTags = new ArrayList<String>();
			mTags.add("3.7.4");
			PreferenceHelper sp = PreferenceHelper.getInstance(context);
			String appId = sp.getString("mAppid");
			if (!"".equals(appId)) {
				mTags.add(appId);
			}
			PushManager.setTags(context, mTags);
		}
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		// Arrival is counted before the payload is checked, so empty or unusable messages are
		// still reported.
		StatReporter.getInstance().reportEvent("74");
		StatReporter.getInstance().reportAppEvent(context, "bd_push_arrivel_t");
		Log.d("push", "透传消息 message=\"" + message + "\" customContentString="
				+ customContentString);
		if (TextUtils.isEmpty(message)) {
			return;
		}
		PushMessage pushMessage = parseMessage(message);
		// A payload without an icon URL shows no notification, because the notification is only
		// built once the icon bitmap has loaded.
		if (pushMessage == null || TextUtils.isEmpty(pushMessage.getIconUrl())) {
			return;
		}
		Picasso.with(context).load(pushMessage.getIconUrl())
				.into(new Target() {
					{
						// The instance initializer adds the target to sTargets before Picasso
						// receives it, so a strong reference exists for the whole load.
						sTargets.add(this);
					}

					@Override
					public void onBitmapFailed(Drawable arg0) {
						// Removing the target on failure as well as on success keeps sTargets from
						// growing with finished loads.
						sTargets.remove(this);
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap,
							Picasso.LoadedFrom arg1) {
						sTargets.remove(this);
						if (bitmap != null) {
							// The bitmap, the Context and the parsed message captured from
							// onMessage are handed to the single notifier instance.
							PushNotifier.getInstance(context).show(context,bitmap, pushMessage);
						}
					}

					@Override
					public void onPrepareLoad(Drawable arg0) {

					}
		});
	}

	/**
	 * @param response
	 * @return pushmessage解析
	 */
	private PushMessage parseMessage(String response) {
		// The PushMessage is created before parsing, so a JSON error returns an object with no
		// fields set rather than null.
		PushMessage pushMessage = null;
		try {
			pushMessage = new PushMessage();
			JSONObject json = new JSONObject(response);
			// optString returns an empty string for a missing key, so absent fields arrive as ""
			// rather than as an exception.
			String message = json.optString("content");
			pushMessage.setContent(message);
			pushMessage.setIconUrl(json.optString("iconurl"));
			pushMessage.setId(json.optString("id"));
			pushMessage.setPackageName(json.optString("pkgname"));
			pushMessage.setTitle(json.optString("title"));
			pushMessage.setUrl(json.optString("url"));
			pushMessage.setType(json.optString("type"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pushMessage;
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The click is logged to the buffer and then reported as event "33", with the title and
		// description as its two detail values.
		appendLog(context, notifyString);
		StatReporter.getInstance().reportEventDetail("33", title, description);
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);

	}

	/**
	 * Rebuilds the buffer as the old text, a newline when that text is not empty, an HH-mm-ss
	 * stamp and the new text. For example, with log "a" at 10:05:07 and text "x", log becomes
	 * "a\n10-05-07: x", so the buffer grows by one line per click.
	 */
	private void appendLog(Context context, String text) {
		Log.d(TAG, "updateContent");
		String sep = PushLogBuffer.log + "";
		if (!sep.equals("")) {
			sep += "\n";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
		sep += sdf.format(new Date()) + ": ";
		String print = sep + text;
		PushLogBuffer.log = print;
	}

	/**
	 * 通知消息抵达
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String desc, String customContent) {
		Log.i("onNotificationArrived", title + desc + customContent);
		// Arrival of a system notification is reported as event "32" with its title and
		// description.
		StatReporter.getInstance().reportEventDetail("32", title, desc);
	}

}
