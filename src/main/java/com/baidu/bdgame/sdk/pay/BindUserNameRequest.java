/*
 * Sends a request that binds or unbinds a user name for the account behind an access token. Both
 * factories build the same body and use request type 4. They differ only in request ID: 21 binds
 * and 38 unbinds. The response counts as a success only when the result code is 0.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUserNameRequest extends BaseRequest<Void> {

	private String accessToken;

	private String bindUserName;

	private BindUserNameRequest(Context context) {
		super(context, SdkConstants.gameApiUrl, RequestContext.getInstance());
	}

	public static BindUserNameRequest createBind(Context context,
			String accessToken, String bindUserName) {

		BindUserNameRequest request = new BindUserNameRequest(context);

		// ID 21 selects binding; createUnbind is identical except that it uses 38.
		request.setRequestId((short) 21);
		request.setRequestType(4);

		request.accessToken = accessToken;
		request.bindUserName = bindUserName;

		return request;

	}

	public static BindUserNameRequest createUnbind(Context context,
			String accessToken, String bindUserName) {

		BindUserNameRequest request = new BindUserNameRequest(context);

		request.setRequestId((short) 38);
		request.setRequestType(4);

		request.accessToken = accessToken;
		request.bindUserName = bindUserName;

		return request;

	}

	@Override
	protected boolean parseResponse(RequestContext rc, int resultCode,
			Pair<String, Void> result, JSONObject content) {

		super.parseResponse(rc, resultCode, result, content);

		// Only code 0 sets the message to "ok"; any other code keeps whatever the base class put
		// there. The method returns true in every case.
		if (resultCode == 0) {

			result.first = "ok";

		}

		return true;
	}

	@Override
	protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {

		JSONObject body = new JSONObject();
		body.put("AccessToken", accessToken);
		body.put("BindUserName", bindUserName);

		return body;

	}

	@Override
	protected String getUrl() {
		// A non-empty configured game API URL wins; if it is null or empty, the base class chooses
		// the URL.
		if (!TextUtils.isEmpty(SdkConstants.gameApiUrl)) {
			return SdkConstants.gameApiUrl;
		}
		return super.getUrl();
	}

}
