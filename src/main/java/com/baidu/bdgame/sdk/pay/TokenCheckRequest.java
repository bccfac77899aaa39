/*
 * Checks an access token with the server using type 4 and ID 9. The body holds only the token, and
 * result code 0 marks the response "ok". LoginManager.verifyToken creates one from the current
 * account's uid.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenCheckRequest extends BaseRequest<Void> {

	private static final short REQUEST_CODE = 9;

	private String accessToken;

	private TokenCheckRequest(Context context, String apiUrl,
			RequestContext requestContext) {
		super(context, apiUrl, requestContext);
	}

	public static TokenCheckRequest create(Context context, String accessToken) {

		TokenCheckRequest cr = new TokenCheckRequest(context,
				SdkConstants.gameApiUrl, RequestContext.getInstance());
		cr.setRequestType(4);
		cr.setRequestId(REQUEST_CODE);
		// Stored now and read when buildRequestBody runs.
		cr.accessToken = accessToken;

		return cr;

	}

	@Override
	protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {

		JSONObject json = new JSONObject();
		json.put("AccessToken", accessToken);

		return json;

	}

	@Override
	protected boolean parseResponse(RequestContext requestContext, int resultCode,
			Pair<String, Void> result, JSONObject content) {

		super.parseResponse(requestContext, resultCode, result, content);

		// A nonzero code keeps the base class's message, and true is returned in every case.
		if (resultCode == 0) {

			result.first = "ok";

		}

		return true;

	}

	@Override
	protected String getUrl() {
		if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
			// A non-empty configured game API URL overrides the base URL.
			return SdkConstants.gameApiUrl;
		}
		return super.getUrl();
	}

}
