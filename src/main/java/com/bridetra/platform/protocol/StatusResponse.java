package com.bridetra.platform.protocol;

import org.json.JSONObject;

/**
 * Reply of an upload (request type 105): the status text the server sends under "errorstring".
 */
public class StatusResponse extends Response {

	private String errorString;

	public StatusResponse(JSONObject json) {
		errorString = json.optString("errorstring", null);
	}

	public String getErrorString() {
		return errorString;
	}
}
