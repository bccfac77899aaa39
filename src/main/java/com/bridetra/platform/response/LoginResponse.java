package com.bridetra.platform.response;

import com.bridetra.platform.model.FloatWindowInfo;

import org.json.JSONObject;

/**
 * Reply of the session request (request type 600): the DK session and user id, together with
 * the float-window data of that user.
 */
public class LoginResponse extends FloatWindowInfo {

	private String sessionId;
	private String userId;

	public LoginResponse(JSONObject json) {
		super(json);
		sessionId = json.optString("sessionid", null);
		userId = json.optString("userid", null);
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserId() {
		return userId;
	}
}
