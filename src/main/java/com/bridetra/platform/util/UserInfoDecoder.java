package com.bridetra.platform.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the public parameter of the request encoder into the user info text the float pages get.
 * The encoder gives that parameter as plain JSON, so decoding reads it as a JSON object and writes
 * it back; text that is not a JSON object is given back unchanged.
 */
public class UserInfoDecoder {

	public String decode(String text) {
		try {
			return new JSONObject(text).toString();
		} catch (JSONException e) {
			return text;
		}
	}
}
