package com.bridetra.platform.bean;

import org.json.JSONObject;

/**
 * A game shown in the exit dialog: its package, banner image, title and the page a tap opens.
 */
public class BackAdInfo {

	private String packageName;
	private String imageUrl;
	private String operateUrl;
	private String title;

	public BackAdInfo(JSONObject json) {
		packageName = json.optString("packagename", null);
		imageUrl = json.optString("imageurl", null);
		operateUrl = json.optString("operateurl", null);
		title = json.optString("title", null);
	}

	public String getPackageName() {
		return packageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getOperateUrl() {
		return operateUrl;
	}

	public String getTitle() {
		return title;
	}
}
