package com.bridetra.platform.bean;

import org.json.JSONObject;

/**
 * Reply of the ad request (request type 44); it is the AdInfo the ad page reads back.
 */
public class AdResponse extends AdInfo {

	public AdResponse(JSONObject json) {
		super(json);
	}
}
