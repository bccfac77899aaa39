package com.bridetra.platform.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A splash logo: its image URL, the page a tap opens, the period it is shown in
 * ("yyyy-MM-dd HH:mm:ss") and its level (the lower level wins when two apply).
 */
public class LogoInfo implements Serializable {

	private String url;
	private String click_url;
	private String sdate;
	private String edate;
	private int level;

	public LogoInfo(JSONObject json) {
		url = json.optString("url", null);
		click_url = json.optString("click_url", null);
		sdate = json.optString("sdate", null);
		edate = json.optString("edate", null);
		level = json.optInt("level");
	}

	public String getUrl() {
		return url;
	}

	public String getClick_url() {
		return click_url;
	}

	public String getSdate() {
		return sdate;
	}

	public String getEdate() {
		return edate;
	}

	public int getLevel() {
		return level;
	}
}
