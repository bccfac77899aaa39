package com.bridetra.platform.bean;

import com.bridetra.platform.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reply of the logo request (request type 43): the splash logos under "logos".
 */
public class LogoResponse extends Response {

	private ArrayList<LogoInfo> logoList = new ArrayList<LogoInfo>();

	public LogoResponse(JSONObject json) throws JSONException {
		JSONArray logos = json.optJSONArray("logos");
		if (logos != null) {
			for (int i = 0; i < logos.length(); i++) {
				logoList.add(new LogoInfo(logos.getJSONObject(i)));
			}
		}
	}

	public ArrayList<LogoInfo> getLogoList() {
		return logoList;
	}
}
