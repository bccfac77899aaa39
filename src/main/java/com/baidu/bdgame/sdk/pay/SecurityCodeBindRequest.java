/*
 * Sends an access token and a security code as a JSON body and reports success by setting
 * result.first to "ok" only for code 0. For other codes it leaves the result as the base handler
 * left it. Instances come only from create, which fixes request type 4 and id 17.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCodeBindRequest extends BaseRequest<Void> {
	
	private static final short REQUEST_ID = 17;
	
	private String accessToken;
	private String securityCode;

	private SecurityCodeBindRequest(Context context, String url, RequestContext requestContext) {
		super(context, url, requestContext);
	}

	public static SecurityCodeBindRequest create(Context context, String accessToken, String secCode) {
		SecurityCodeBindRequest request = new SecurityCodeBindRequest(context, 
				SdkConstants.gameApiUrl,
				RequestContext.create());
		request.setRequestType(4);
		request.setRequestId(REQUEST_ID);
		request.accessToken = accessToken;
		request.securityCode = secCode;
		return request;
	}
	
	@Override
	protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("AccessToken", accessToken);
		obj.put("SecurityCode", securityCode);
		return obj;
	}
	
	@Override
	protected boolean handleResponse(RequestContext requestContext,
			int errCode, Pair<String, Void> result, JSONObject data) {
		// The base handler runs first; this override then marks code 0 and returns true for every
		// code.
		super.handleResponse(requestContext, errCode, result, data);
		
		if (errCode == 0) {
			// Success
			result.first = "ok";
		}
		
		return true;
	}

	@Override
	protected String getRequestUrl() {
		// Uses the game API URL when it is non-empty, otherwise the base class URL, even though
		// the constructor already received the same game URL.
		if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
			return SdkConstants.gameApiUrl;
		}
		return super.getRequestUrl();
	}
	
}
