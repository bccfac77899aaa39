package com.bridetra.platform.bean;

import org.json.JSONObject;

/**
 * An action notice shown after login: type "1" is a text notice (time, title, content, link),
 * type "2" a web page at the notice URL.
 */
public class Announcement {

	private String actionType;
	private String time;
	private String title;
	private String content;
	private String link;
	private String noticeUrl;

	public Announcement(JSONObject json) {
		actionType = json.optString("actiontype", null);
		time = json.optString("time", null);
		title = json.optString("title", null);
		content = json.optString("content", null);
		link = json.optString("link", null);
		noticeUrl = json.optString("actionnoticeurl", null);
	}

	public String getActionType() {
		return actionType;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}
}
