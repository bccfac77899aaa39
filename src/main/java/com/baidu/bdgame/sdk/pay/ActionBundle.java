/*
 * Collects up to three action strings and one extra JSON object, then serializes them as a JSON
 * array of action entries. Each static factory fills exactly one field, so a bundle with several
 * parts is built by chaining merge calls. merge copies the other bundle's non-empty values into
 * this one. toString emits the entries in a fixed order and returns an empty string when nothing
 * is set.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionBundle {

	public static ActionBundle ofActionInfo(String actionInfo) {
		ActionBundle ab = new ActionBundle();
		ab.actionInfo = actionInfo;
		return ab;
	}
	
	public static ActionBundle ofSecondaryInfo(String secondaryInfo) {
		ActionBundle ab = new ActionBundle();
		ab.secondaryInfo = secondaryInfo;
		return ab;
	}
	
	public static ActionBundle ofTertiaryInfo(String tertiaryInfo) {
		ActionBundle ab = new ActionBundle();
		ab.tertiaryInfo = tertiaryInfo;
		return ab;
	}
	
	public static ActionBundle ofExtraJson(JSONObject extraJson) {
		ActionBundle ab = new ActionBundle();
		ab.extraJson = extraJson;
		return ab;
	}
	
	private String actionInfo;
	private String secondaryInfo;
	private String tertiaryInfo;
	private JSONObject extraJson;
	
	/**
	 * Mutates and returns this bundle. A null argument, or an empty string or null in other,
	 * leaves the current value in place, so merging never clears a field.
	 */
	public ActionBundle merge(ActionBundle other) {
		if (other == null) {
			return this;
		}
		if (!TextUtils.isEmpty(other.actionInfo)) {
			actionInfo = other.actionInfo;
		}
		if (!TextUtils.isEmpty(other.secondaryInfo)) {
			secondaryInfo = other.secondaryInfo;
		}
		if (!TextUtils.isEmpty(other.tertiaryInfo)) {
			tertiaryInfo = other.tertiaryInfo;
		}
		if (other.extraJson != null) {
			extraJson = other.extraJson;
		}
		return this;
	}
	
	/**
	 * Example: ofActionInfo("a").merge(ofTertiaryInfo("c")) gives
	 * [{"ActionType":"1","ActionInfo":"a"},{"ActionType":"2","ActionInfo":"c"}]. Secondary and
	 * tertiary entries both use type "2", and extraJson is appended unchanged as the last element.
	 */
	public String toString() {
		JSONArray actionArray = new JSONArray();
		if (!TextUtils.isEmpty(actionInfo)) {
			JSONObject action = new JSONObject();
			try {
				action.put("ActionType", "1");
				action.put("ActionInfo", actionInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			actionArray.put(action);
		}
		if (!TextUtils.isEmpty(secondaryInfo)) {
			JSONObject action = new JSONObject();
			try {
				action.put("ActionType", "2");
				action.put("ActionInfo", secondaryInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			actionArray.put(action);
		}
		if (!TextUtils.isEmpty(tertiaryInfo)) {
			JSONObject action = new JSONObject();
			try {
				action.put("ActionType", "2");
				action.put("ActionInfo", tertiaryInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			actionArray.put(action);
		}
		if (extraJson != null) {
			actionArray.put(extraJson);
		}
		if (actionArray.length() > 0) {
			return actionArray.toString();
		}
		return "";
	}
	
}
