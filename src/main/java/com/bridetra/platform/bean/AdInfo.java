package com.bridetra.platform.bean;

import com.bridetra.platform.model.Response;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The pause ad: its image, the page a tap opens and a line of text. It is cached on disk as
 * received and read back by the ad page.
 */
public class AdInfo extends Response implements Serializable {

	private String clickUrl;
	private String imageUrl;
	private String desc;

	public AdInfo() {
	}

	public AdInfo(JSONObject json) {
		clickUrl = json.optString("clickurl", null);
		imageUrl = json.optString("imageurl", null);
		desc = json.optString("desc", null);
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDesc() {
		return desc;
	}
}
