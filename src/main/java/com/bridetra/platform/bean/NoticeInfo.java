package com.bridetra.platform.bean;

import org.json.JSONObject;

/**
 * One notice of the announcement list.
 */
public class NoticeInfo {

	private String title;
	private String content;
	private String time;

	public NoticeInfo(JSONObject json) {
		title = json.optString("title", null);
		content = json.optString("content", null);
		time = json.optString("time", null);
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
