/*
 * Applies the stored activity config to a list of pay channels. The config is loaded through
 * ActivityConfigLoader and each activity is then handled by id: "1" turns on a saved preference
 * flag that isActivityFlagSet reads back. Id "2" sets the priority of the channels it names to 99
 * while it is in its period, changing the passed PayChannel objects in place. The callback gets 0
 * after the config is applied, and Integer.MIN_VALUE when the list is empty or the load yields no
 * activity list.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ActivityDispatcher {
	private static final String TYPE_ONE = "1";
	private static final String TYPE_TWO = "2";
	// Fallback distance from now for an activity without begin or end time
	private static final long OFFSET_MILLIS = 1112096768L;
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public ActivityDispatcher() {
		configLoader = new ActivityConfigLoader();
	}

	public void handleActivities(final PayCenterPresenter presenter,
			final List<PayChannel> items,
			final ResultCallback4<?> callback) {
		applyActivities(items, presenter, callback);
	}

	private void applyActivities(final List<PayChannel> items,
			final PayCenterPresenter presenter,
			final ResultCallback4<?> callback) {
		// An empty channel list fails at once without reading the config.
		if (items == null || items.isEmpty()) {
			if (callback != null) {
				CallbackWrapper.wrap(callback).onResult(Integer.MIN_VALUE, null, null);
			}
			return;
		}

		configLoader.loadActivities(presenter.getContext(),
				new ResultCallback4<ActivityList>() {
					@Override
					public void onResult(int resultCode, String msg,
							ActivityList data) {
						// The flag is cleared before the loop, so a failed load or a config
						// without id "1" leaves it off.
						setActivityFlag(presenter.getContext(), false);
						if (resultCode == 0 && data != null
								&& data.getActivities() != null) {
							for (ActivityInfo activity : data.getActivities()) {
								// getId is non-null here because ActivityList skips entries with
								// an empty id.
								if (activity.getId().equals(TYPE_ONE)) {
									setActivityFlag(presenter.getContext(),
											true);
								} else if (activity.getId().equals(TYPE_TWO)) {
									markActivityEligible(presenter, activity,
											items);
								}
							}
							if (callback != null) {
								CallbackWrapper.wrap(callback).onResult(0, null, null);
							}
						} else {
							if (callback != null) {
								CallbackWrapper.wrap(callback).onResult(Integer.MIN_VALUE, null, null);
							}
						}
					}
				});
	}

	private void setActivityFlag(Context context, boolean flag) {
		SdkPreferences.setPriorChannelOpen(context, flag);
	}

	public static boolean isActivityFlagSet(Context context) {
		return SdkPreferences.isPriorChannelOpen(context);
	}

	private void markActivityEligible(PayCenterPresenter presenter,
			ActivityInfo activity, List<PayChannel> items) {
		if (activity == null) {
			return;
		}

		if (!isWithinPeriod(activity)) {
			return;
		}

		// info holds a JSON array; each PayChannelId in it is matched against every item, so ids
		// ["a","b"] raise both matching channels to 99.
		String info = activity.getInfo();
		if (info != null && !JSONObject.NULL.equals(info)) {
			PayChannelList channelList = new PayChannelList(info);
			if (channelList.getChannelIds() != null
					&& !channelList.getChannelIds().isEmpty()) {
				for (String id : channelList.getChannelIds()) {
					for (PayChannel channel : items) {
						if (id.equals(channel.getChannelId())) {
							channel.setPriority(99);
						}
					}
				}
			}
		}
	}

	private boolean isWithinPeriod(ActivityInfo activity) {
		// With the expired flag set, the activity counts only while now is strictly between begin
		// and end; with the flag clear it always counts. A missing begin or end is written back
		// onto the activity as now minus or plus OFFSET_MILLIS before parsing.
		if (activity.isExpired()) {
			if (TextUtils.isEmpty(activity.getBeginTime())) {
				String time = DateUtils.formatDate(
						DateUtils.toDate(Clock.now() - OFFSET_MILLIS),
						DATE_PATTERN);
				activity.setBeginTime(time);
			}

			if (TextUtils.isEmpty(activity.getEndTime())) {
				String time = DateUtils.formatDate(
						DateUtils.toDate(Clock.now() + OFFSET_MILLIS),
						DATE_PATTERN);
				activity.setEndTime(time);
			}

			Date begin = DateUtils.parseDate(activity.getBeginTime(),
					DATE_PATTERN);
			Date end = DateUtils.parseDate(activity.getEndTime(), DATE_PATTERN);
			Date now = new Date();
			if (now.after(begin) && now.before(end)) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	private ActivityConfigLoader configLoader;
}
