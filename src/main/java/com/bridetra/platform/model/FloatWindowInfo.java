package com.bridetra.platform.model;

import org.json.JSONObject;

/**
 * What the float window shows for the logged-in user: the page behind the icon, the hint and
 * unread marks, and the bubble with its action (a page, or a game to start or download).
 */
public class FloatWindowInfo extends Response {

	private String floatUrl;
	private int hintFlag;
	private int unreadCount;
	private String packageName;
	private String bubbleAction;
	private String bubbleUrl;
	private String downloadUrl;
	private String bubbleType;
	private String bubbleContent;
	private String bubbleButtonText;
	private int extraCount;
	private String downloadTitle;
	private String downloadVersion;
	private String downloadSize;
	private String downloadExtra;

	public FloatWindowInfo(JSONObject json) {
		floatUrl = json.optString("floaturl", null);
		hintFlag = json.optInt("hintflag");
		unreadCount = json.optInt("unreadcount");
		packageName = json.optString("packagename", null);
		bubbleAction = json.optString("bubbleaction", null);
		bubbleUrl = json.optString("bubbleurl", null);
		downloadUrl = json.optString("downloadurl", null);
		bubbleType = json.optString("bubbletype", null);
		bubbleContent = json.optString("bubblecontent", null);
		bubbleButtonText = json.optString("bubblebuttontext", null);
		extraCount = json.optInt("extracount");
		downloadTitle = json.optString("downloadtitle", null);
		downloadVersion = json.optString("downloadversion", null);
		downloadSize = json.optString("downloadsize", null);
		downloadExtra = json.optString("downloadextra", null);
	}

	public String getFloatUrl() {
		return floatUrl;
	}

	public int getHintFlag() {
		return hintFlag;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getBubbleAction() {
		return bubbleAction;
	}

	public String getBubbleUrl() {
		return bubbleUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getBubbleType() {
		return bubbleType;
	}

	public String getBubbleContent() {
		return bubbleContent;
	}

	public String getBubbleButtonText() {
		return bubbleButtonText;
	}

	public int getExtraCount() {
		return extraCount;
	}

	public String getDownloadTitle() {
		return downloadTitle;
	}

	public String getDownloadVersion() {
		return downloadVersion;
	}

	public String getDownloadSize() {
		return downloadSize;
	}

	public String getDownloadExtra() {
		return downloadExtra;
	}
}
