/*
 * Sends an access token as the AccessToken field of a JSON body and, on a zero return code, hands
 * back the whole response JSON as the result.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends BaseRequest<JSONObject> {

	private String accessToken;

	private AccessTokenRequest(Context context, String urlAddr, RequestContext requestContext) {
		super(context, urlAddr, requestContext);
	}

	/**
	 * The only way to build one: it fixes the URL, request type, command id and token before the
	 * request is used.
	 */
	public static AccessTokenRequest create(Context context, String accessToken) {
		RequestContext requestContext = RequestContext.create();
		AccessTokenRequest iRequest = new AccessTokenRequest(context, SdkConstants.activeApiUrl, requestContext);
		iRequest.setRequestType(4);
		iRequest.setCommandId((short) 375);
		iRequest.accessToken = accessToken;
		return iRequest;
	}

	@Override
	protected boolean parseResponse(RequestContext requestContext, int returnCode, Pair<String, JSONObject> result,
	                                JSONObject jsonObject) {
		if (returnCode != 0) {
			return true;
		}
		result.second = jsonObject;
		return true;
	}

	@Override
	protected JSONObject buildBody(RequestContext requestContext) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("AccessToken", accessToken);
		return body;
	}

	@Override
	protected String getUrl() {
		// Reads the static URL again at send time rather than using the value passed at create,
		// and falls back to the base URL when it is empty.
		if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
			return SdkConstants.activeApiUrl;
		}
		return super.getUrl();
	}

}
