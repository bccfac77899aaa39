/*
 * Parses the activity config JSON into ActivityInfo entries taken from its "ActivityList" array.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityList {
	public List<ActivityInfo> getActivities() {
		return activities;
	}

	public void parse(JSONObject json) {
		// activities stays null when there is no JSON or no array, which ActivityDispatcher treats
		// as a failed load.
		if (json == null || JSONObject.NULL.equals(json)) {
			return;
		}

		try {
			JSONArray array = JsonUtils.getJSONArray(json, "ActivityList");
			if (array != null) {
				// Each parse that finds an array replaces the previous list.
				activities = new ArrayList<ActivityInfo>();
				for (int i = 0; i < array.length(); ++i) {
					JSONObject object = array.optJSONObject(i);
					String id = JsonUtils.getString(object, "ActivityId");
					if (TextUtils.isEmpty(id)) {
						continue;
					}
					String expired = JsonUtils.getString(object, "IsExpire");
					// Only an IsExpire of exactly "0", or a missing one, clears the expired flag;
					// any other value such as "1" sets it.
					if (TextUtils.isEmpty(expired)) {
						expired = "0";
					}
					String beginTime = JsonUtils.getString(object, "BeginTime");
					String endTime = JsonUtils.getString(object, "EndTime");

					ActivityInfo item = new ActivityInfo();
					item.setId(id);
					if (expired.equals("0")) {
						item.setExpired(false);
					} else {
						item.setExpired(true);
					}
					item.setBeginTime(beginTime);
					item.setEndTime(endTime);
					item.setInfo(JsonUtils
							.getString(object, "ActivityInfo"));
					activities.add(item);
				}
			}
		} catch (Exception e) {
			// Any exception ends parsing and keeps the entries added so far.
			e.printStackTrace();
		}
	}

	private List<ActivityInfo> activities;
}
