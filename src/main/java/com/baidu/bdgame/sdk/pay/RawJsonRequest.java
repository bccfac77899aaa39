/*
 * Sends a request with the base class's default body and returns the reply JSON unchanged when the
 * status is zero, with no field checks.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RawJsonRequest extends BaseRequest<JSONObject> {

	private RawJsonRequest(Context ctx, String endpoint, RequestContext contractor) {
		super(ctx, endpoint, contractor);
	}

	public static RawJsonRequest create(Context ctx) {
        RawJsonRequest request = new RawJsonRequest(ctx, SdkConstants.activeApiUrl, RequestContext.getDefault());
        // Request type 0, unlike the other requests in this package, which use 4.
        request.setRequestType(0);
        request.setRequestCode((short) 371);
        return request;
	}

	@Override
	protected boolean parseResponse(RequestContext contractor, int compose, Pair<String, JSONObject> result, JSONObject json) {
		// A non-zero status returns true and leaves result untouched, so only status 0 yields the
		// JSON.
		if (compose != 0) {
			return true;
		}
		result.second = json;
		return true;
	}

	@Override
	protected JSONObject buildRequestBody(RequestContext contractor) throws JSONException {
		return super.buildRequestBody(contractor);
	}

	@Override
	protected String getUrl() {
		String url = SdkConstants.activeApiUrl;
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		return super.getUrl();
	}

}
