/*
 * Posts an access token and reads back a SecurityInfo string. Success needs both code 0 and a
 * non-empty string, which is wrapped in a SecurityInfo of type 2 and stored as result.second.
 * Instances come only from create, which sets request type 4 and id 18.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityInfoRequest2 extends BaseRequest<SecurityInfo> {
	
	private static final short REQUEST_ID = 18;
	
	private String accessToken;

	private SecurityInfoRequest2(Context context, String url, RequestContext requestContext) {
		super(context, url, requestContext);
	}

	public static SecurityInfoRequest2 create(Context context, String accessToken) {
		SecurityInfoRequest2 request = new SecurityInfoRequest2(context, 
				SdkConstants.gameApiUrl,
				RequestContext.create());
		request.setRequestType(4);
		request.setRequestId(REQUEST_ID);
		request.accessToken = accessToken;
		return request;
	}
	
	@Override
	protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("AccessToken", accessToken);
		return obj;
	}
	
	@Override
	protected boolean handleResponse(RequestContext requestContext,
			int errCode, Pair<String, SecurityInfo> result, JSONObject data) {
		super.handleResponse(requestContext, errCode, result, data);
		
		// Code 0 with an empty or missing SecurityInfo leaves result unchanged, so the caller sees
		// no "ok".
		if (errCode == 0) {
			// Success
			String info = JsonUtils.getString(data, "SecurityInfo");
			if (!TextUtils.isEmpty(info)) {
				result.first = "ok";
				
				SecurityInfo secInfo = new SecurityInfo();
				secInfo.setInfo(info);
				// Type 2 is set for every info built here.
				secInfo.setType(2);
				result.second = secInfo;
			}
		}
		
		return true;
	}

	@Override
	protected String getRequestUrl() {
		// Uses the game API URL when it is non-empty, otherwise the base class URL.
		if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
			return SdkConstants.gameApiUrl;
		}
		return super.getRequestUrl();
	}
	
}
