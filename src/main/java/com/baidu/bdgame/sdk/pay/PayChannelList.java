/*
 * Parses an activity's info string, a JSON array of objects, into their non-empty PayChannelId
 * values in array order.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayChannelList {
	private List<String> channelIds;
	
	public List<String> getChannelIds() {
		return channelIds;
	}
	
	public void setChannelIds(List<String> channelIds) {
		this.channelIds = channelIds;
	}
	
	public PayChannelList(String info) {
		parse(info);
	}

	private void parse(String info) {
		// Empty input, or text that fails to parse as a JSON array, leaves channelIds null.
		if (TextUtils.isEmpty(info)) {
			return;
		}
		
		try {
			JSONArray array = new JSONArray(info);
			if (!JSONObject.NULL.equals(array)) {
				channelIds = new ArrayList<String>();
				for (int i = 0; i < array.length(); ++ i) {
					JSONObject obj = array.optJSONObject(i);
					String id = JsonUtils.getString(obj, "PayChannelId");
					if (!TextUtils.isEmpty(id)) {
						// Duplicate ids are kept.
						channelIds.add(id);
					}
				}
			}
			
		} catch (JSONException e) {
		}
	}
}
